/* Stand-in for an error-reporting helper, kept under the obfuscated name the app calls. */
package com.google.c.a.a.a.a;

public final class a_2 {

	/** Prints the stack trace. */
	public static void a(Throwable throwable) {
		throwable.printStackTrace();
	}
}
