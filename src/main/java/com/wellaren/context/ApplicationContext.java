/*
 * Builds every shared service once per process in onCreate and exposes each as a public field.
 * Activities reach them by casting getApplicationContext(). The order matters: the data manager
 * reads the data file first, its metadata feeds the theme manager, and the forum store needs both
 * the data manager and the credentials.
 */
package com.wellaren.context;

import android.app.Application;

import analytics.Tracker;

import com.wellaren.common.ThemeManager;
import com.wellaren.data.DataManager;
import com.wellaren.data.ForumCredentials;
import com.wellaren.data.ForumStore;
import com.wellaren.data.Metadata;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.Preferences;

/**
 * The app's shared parts, made once from its data file.
 */
public final class ApplicationContext extends Application {

	public Metadata metadata;
	public ThemeManager themeManager;
	public ForumStore forumStore;
	public ForumCredentials forumCredentials;
	public DataManager dataManager;
	public FileManager fileManager;
	public Preferences preferences;
	public Tracker tracker;
	public MediaManager mediaManager;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		// DataManager throws IllegalStateException when the data file cannot be read, which stops
		// the app at startup.
		dataManager = new DataManager(this);
		metadata = dataManager.metadata;
		themeManager = new ThemeManager(metadata.theme);
		forumCredentials = new ForumCredentials(this);
		forumStore = new ForumStore(dataManager, forumCredentials);
		fileManager = new FileManager(this);
		preferences = new Preferences(this);
		tracker = new Tracker();
		mediaManager = new MediaManager();
		// The platform's default HTTP user agent; it is null when the property is not set.
		userAgent = System.getProperty("http.agent");
	}
}
