package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FileUtil {

	/** The file path of a file Uri, or of a content Uri whose provider names its file. */
	public static String getPath(Context context, Uri uri) {
		if ("content".equals(uri.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
					return cursor.getString(0);
			}
		}
		return uri.getPath();
	}
}
