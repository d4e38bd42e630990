/* Stand-in for the image library's controller, kept under an obfuscated name: the image to show. */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.request.ImageRequest;

public final class c {

	public final ImageRequest request;

	c(ImageRequest request) {
		this.request = request;
	}
}
