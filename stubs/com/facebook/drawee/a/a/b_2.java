/* Stand-in for the image library's entry point, kept under its obfuscated name. */
package com.facebook.drawee.a.a;

public final class b_2 {

	/** A new controller builder. */
	public static d a() {
		return new d();
	}
}
