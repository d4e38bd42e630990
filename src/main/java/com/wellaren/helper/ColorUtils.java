package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

	/**
	 * White for a dark colour, black for a light one, by its perceived brightness.
	 */
	public static int getContrastColor(int color) {
		double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return brightness > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
