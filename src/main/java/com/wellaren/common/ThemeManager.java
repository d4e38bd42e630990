package com.wellaren.common;

import com.wellaren.data.Theme;

/**
 * Holds the app's theme from its data file.
 */
public final class ThemeManager {

	public enum ThemeType {
		DARK, LIGHT
	}

	public final Theme currentTheme;

	public ThemeManager(Theme currentTheme) {
		this.currentTheme = currentTheme;
	}

	public ThemeType getThemeType() {
		return "DARK".equals(currentTheme.PrimaryBgColor) ? ThemeType.DARK : ThemeType.LIGHT;
	}
}
