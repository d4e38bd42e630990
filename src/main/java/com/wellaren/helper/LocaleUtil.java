package com.wellaren.helper;

import android.content.Context;

public final class LocaleUtil {

	/** The language of the app's current locale, such as "en". */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
