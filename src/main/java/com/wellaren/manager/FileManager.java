package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * The app's download folder.
 */
public final class FileManager {

	private final File downloadFolder;

	public FileManager(Context context) {
		downloadFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public void prepareDownloadFolder() {
		downloadFolder.mkdirs();
	}

	/** The given name, or else one guessed from the url and mime type. */
	public String getFileName(String name, String url, String mimeType) {
		return name != null ? name : URLUtil.guessFileName(url, null, mimeType);
	}

	public Uri getDownloadUri(String filename) {
		return Uri.fromFile(new File(downloadFolder, filename));
	}
}
