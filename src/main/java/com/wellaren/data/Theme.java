package com.wellaren.data;

/**
 * The app's theme: "DARK" or another primary background, and the action bar colour.
 */
public final class Theme {

	public String PrimaryBgColor;

	public String ActionBarBgColor;
}
