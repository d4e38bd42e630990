/* Stand-in for the image library's image request builder, with the members the app calls. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {

	private final Uri uri;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public ImageRequest build() {
		return new ImageRequest(uri);
	}
}
