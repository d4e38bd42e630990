/* Stand-in for the image library's controller builder, kept under its obfuscated name. */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.request.ImageRequest;

public final class d extends com.facebook.drawee.c.b_2 {

	private ImageRequest request;

	public d a(ImageRequest request) {
		this.request = request;
		return this;
	}

	/** The controller to replace; a new one is always built. */
	public d a(c oldController) {
		return this;
	}

	public c c() {
		return new c(request);
	}
}
