/*
 * Keeps a user name and password for each forum module in a private SharedPreferences file, keyed
 * by the session's module id; module 5, for example, uses "user_name_5" and "password_5". Getters
 * return null when nothing is stored.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumSession;

/**
 * The user name and password stored for each forum module.
 */
public final class ForumCredentials {

	private final SharedPreferences preferences;

	public ForumCredentials(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		return preferences.getString("user_name_" + session.moduleId, null);
	}

	public void setUserName(ForumSession session, String userName) {
		// apply updates memory at once and writes to disk in the background, so a following get
		// already sees the new value.
		preferences.edit().putString("user_name_" + session.moduleId, userName).apply();
	}

	public String getPassword(ForumSession session) {
		return preferences.getString("password_" + session.moduleId, null);
	}

	public void setPassword(ForumSession session, String password) {
		preferences.edit().putString("password_" + session.moduleId, password).apply();
	}
}
