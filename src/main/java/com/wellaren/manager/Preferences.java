/*
 * Wraps the context's default shared preferences; isDownloadOverWifiOnly reads the
 * "download_over_wifi_only" flag, which is false until it is set.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings.
 */
public final class Preferences {

	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isDownloadOverWifiOnly() {
		return preferences.getBoolean("download_over_wifi_only", false);
	}
}
