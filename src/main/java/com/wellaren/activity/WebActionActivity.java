package com.wellaren.activity;

/**
 * Shows the image, audio or video at "URL" in a web view.
 */
public final class WebActionActivity extends WebBrowserActivity {
}
