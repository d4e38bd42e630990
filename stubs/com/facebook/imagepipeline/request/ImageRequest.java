/* Stand-in for the image library's image request: the Uri of the image to load. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {

	public final Uri uri;

	ImageRequest(Uri uri) {
		this.uri = uri;
	}
}
