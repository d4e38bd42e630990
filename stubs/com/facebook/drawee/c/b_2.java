/* Stand-in for the image library's base controller builder, kept under its obfuscated name. */
package com.facebook.drawee.c;

public abstract class b_2 {

	public boolean d_3;
}
