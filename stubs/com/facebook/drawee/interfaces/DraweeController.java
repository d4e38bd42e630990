/* Stand-in for the image library's controller: the image to show. */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public final class DraweeController {

	public final ImageRequest request;

	public DraweeController(ImageRequest request) {
		this.request = request;
	}
}
