/* Stand-in for the image library's URI helper. */
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {

	/** A "res" Uri naming a drawable resource. */
	public static Uri getUriForResourceId(int resId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
	}
}
