package com.wellaren.helper;

import android.util.Log;

/**
 * Logs errors that the app catches and carries on from.
 */
public final class ErrorLogger {

	public static void log(Throwable throwable) {
		Log.e("ErrorLogger", String.valueOf(throwable.getMessage()), throwable);
	}
}
