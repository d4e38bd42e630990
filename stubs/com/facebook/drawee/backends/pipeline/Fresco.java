/* Stand-in for the image library's entry point. */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
