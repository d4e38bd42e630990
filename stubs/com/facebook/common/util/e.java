/* Stand-in for the image library's URI helper, kept under the obfuscated name the app calls. */
package com.facebook.common.util;

import android.net.Uri;

public final class e {

	/** A "res" Uri naming a drawable resource. */
	public static Uri a(int resId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
	}
}
