/*
 * Opens the web modules from MainActivity's list, position 0 a link module and position 1 an HTML
 * module, and drives the WebViewFragment through the WebView's shadowed clients. open builds
 * MainActivity, taps a module and keeps the WebView and its WebViewClient; tap acts out a link
 * followed on a finished page and returns the intent it started. The tests cover loading with a
 * language header, link routing, media players, downloads, the error page, the options menu, the
 * file chooser, the script bridge and recreation.
 */
package com.wellaren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.Button;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.global.news.app.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The web modules (1 a Link, 2 HTML), opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private WebView webView;
	private WebViewClient client;

	private void open(int position) {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// as before Android 7: the application starts no activity outside a new task
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.M;
		shadowOf((ListView) main.findViewById(R.id.modules)).performItemClick(position);
		// Idling the main looper runs the fragment transaction, so the WebView exists before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		webView = (WebView) main.findViewById(R.id.web);
		// The client is kept so tests can call its callbacks the way the WebView would.
		client = shadowOf(webView).getWebViewClient();
	}

	/** A link tapped on a finished page; the intent that it started, if any. */
	private Intent tap(String url) {
		// Finishing a page at the base url first lets the link count as a tap rather than as part
		// of a redirect.
		client.onPageFinished(webView, "http://wellaren_base");
		// Every tapped link must be taken over by the client rather than loaded by the WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		// Null when the link started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Object content(Activity activity) {
		// The first child of the content frame is the view the activity set as its content, such
		// as the browser's WebView or the player's VideoView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Menu preparedMenu() {
		MenuBuilder menu = new MenuBuilder(main);
		// Inflating and then preparing the menu makes item visibility follow the page's current
		// state.
		main.getMenuInflater().inflate(R.menu.web_fragment_option_menu, menu);
		main.getSupportFragmentManager().findFragmentById(R.id.container).onPrepareOptionsMenu(menu);
		return menu;
	}

	private void select(int itemId) {
		main.getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(itemId));
	}

	@Test
	public void linkPageLoadsItsUrlWithTheLanguageAndShowsProgressAndTitle() {
		open(0);
		// The link module's address is loaded with an Accept-Language header of en, and a view is
		// logged under the Tracker tag.
		assertEquals("https://www.example.com/", shadowOf(webView).getLastLoadedUrl());
		assertEquals(Collections.singletonMap("Accept-Language", "en"), shadowOf(webView).getLastAdditionalHttpHeaders());
		assertEquals("module viewed: news", ShadowLog.getLogsForTag("Tracker").get(0).msg);
		ProgressBar progress = (ProgressBar) main.findViewById(R.id.web_progress);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, progress.getProgress());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		// Progress 100 hides the bar instead of showing it full.
		assertEquals(ProgressBar.GONE, progress.getVisibility());
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Example");
		assertEquals("Example", main.getSupportActionBar().getTitle());
	}

	@Test
	public void htmlPageLoadsItsHtmlWithTheBaseUrlAndRefreshReloadsIt() {
		open(1);
		// The HTML module is loaded as data under the same base url that tap finishes pages at.
		assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.startsWith("<h1>About</h1>"));
		assertFalse(preparedMenu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void linksReachTheirTargets() {
		open(1);
		// The png mapping makes a.png known as media further down, so it opens WebActionActivity
		// rather than the browser.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		assertEquals(Uri.parse("http://news.example.com/latest.rss"), tap("http://news.example.com/latest.rss").getData());
		assertEquals(Intent.ACTION_VIEW, tap("https://twitter.com/intent/tweet?url=a").getAction());
		assertEquals(Uri.parse("http://redirect.disqus.com/url?a"), tap("http://redirect.disqus.com/url?a").getData());
		assertEquals(Uri.parse("market://details?id=a.b"), tap("market://details?id=a.b").getData());
		Intent youtube = tap("wellaren.youtube:abc");
		assertEquals(Uri.parse("vnd.youtube:abc"), youtube.getData());
		assertEquals("abc", youtube.getStringExtra("VIDEO_ID"));
		assertEquals(Uri.parse("tel:123"), tap("wtai://wp/mc;123").getData());
		assertEquals(Intent.ACTION_DIAL, tap("tel:456").getAction());
		assertEquals(Intent.ACTION_SENDTO, tap("mailto:a@example.com").getAction());
		Intent base = tap("http://wellaren_basewww.example.com/");
		assertEquals(WebBrowserActivity.class.getName(), base.getComponent().getClassName());
		assertEquals("http://www.example.com/", base.getStringExtra("URL"));
		assertEquals("http://www.example.com/", shadowOf((WebView) content(
				Robolectric.buildActivity(WebBrowserActivity.class, base).setup().get())).getLastLoadedUrl());
		Intent other = tap("https://www.example.org/page");
		assertEquals(WebBrowserActivity.class.getName(), other.getComponent().getClassName());
		Intent media = tap("https://www.example.org/a.png");
		assertEquals(WebActionActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("https://www.example.org/a.png", media.getStringExtra("URL"));
		Intent market = tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
		assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"), market.getData());
		// while a page redirects, an http link loads in place with the language
		client.onPageFinished(webView, "http://wellaren_base");
		// The first call's result is not checked; only the second link must end up loaded by the
		// WebView itself.
		client.shouldOverrideUrlLoading(webView, "https://a.example.com/");
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://b.example.com/"));
		assertEquals("https://b.example.com/", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void videoAndAudioLinksPlayInTheirPlayers() {
		open(1);
		// The wellaren.video prefix is stripped and the rest is played in ExoMediaPlayerActivity,
		// whose VideoView starts at once.
		Intent video = tap("wellaren.video:http://media.example.com/v.mp4");
		VideoView videoView = (VideoView) content(Robolectric.buildActivity(ExoMediaPlayerActivity.class, video).setup().get());
		assertEquals("http://media.example.com/v.mp4", shadowOf(videoView).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

		// Registering the mp3 with a 1000 ms duration and no preparation delay gives the shadow
		// media player something to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example.com/a.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent audio = tap("wellaren.audio:http://media.example.com/a.mp3");
		assertEquals(MediaPlayerActivity.class.getName(), audio.getComponent().getClassName());
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, audio).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://media.example.com/a.mp3", ((TextView) player.findViewById(R.id.title)).getText().toString());
		Button playPause = (Button) player.findViewById(R.id.play_pause);
		// Each click toggles the button's label, first to Play and then back to Pause.
		playPause.performClick();
		assertEquals("Play", playPause.getText().toString());
		playPause.performClick();
		assertEquals("Pause", playPause.getText().toString());
	}

	@Test
	public void downloadsNeedThePermissionAndFollowTheWifiSetting() {
		open(0);
		DownloadListener listener = shadowOf(webView).getDownloadListener();
		// Without the storage permission, a download only requests it with code 123 and queues
		// nothing.
		listener.onDownloadStart("http://files.example.com/report.pdf", "", "", "application/pdf", 10);
		assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(0, downloads.getRequestCount());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		listener.onDownloadStart("http://files.example.com/report.pdf", "", "", "application/pdf", 10);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
		// Once the permission is granted, the file goes to the app's external Download folder
		// under the url's last path segment, over Wi-Fi or mobile while the setting is off.
		assertEquals(Uri.fromFile(new File(app.getExternalFilesDir("Download"), "report.pdf")), request.getDestination());
		assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
				request.getAllowedNetworkTypes());
		assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());
		// A data: url is not queued, so the count stays at one.
		listener.onDownloadStart("data:text/plain;base64,SGk=", "", "", "text/plain", 2);
		assertEquals(1, downloads.getRequestCount());

		// With Wi-Fi only on and pdf known as a type, a tapped pdf link is queued as a download
		// too, now limited to Wi-Fi.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_over_wifi_only", true).commit();
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		tap("http://files.example.com/manual.pdf");
		assertEquals(2, downloads.getRequestCount());
		request = Shadow.extract(downloads.getRequest(1));
		assertEquals("http://files.example.com/manual.pdf", request.getUri().toString());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
	}

	@Test
	public void loadErrorShowsTheErrorPageAndTheMenuFollowsThePageAndTheme() {
		open(0);
		// A failed load toasts the error description and shows the error page as data.
		client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.example.com/");
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
		// Once that page finishes, refresh shows while cancel and back are hidden, and the back
		// icon is the light theme's.
		client.onPageFinished(webView, "http://wellaren_base");
		Menu menu = preparedMenu();
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertEquals(R.drawable.holo_light_navigation_back,
				shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
		// The first refresh after the error loads again with the language header rather than
		// calling reload; only the second calls reload.
		select(R.id.menu_refresh);
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		assertEquals(Collections.singletonMap("Accept-Language", "en"), shadowOf(webView).getLastAdditionalHttpHeaders());
		select(R.id.menu_refresh);
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		shadowOf(webView).pushEntryToHistory("https://www.example.com/");
		shadowOf(webView).pushEntryToHistory("https://www.example.com/next");
		// With history behind it and a page started, back is offered and cancel shows while the
		// page loads.
		client.onPageStarted(webView, "https://www.example.com/next", null);
		menu = preparedMenu();
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		select(R.id.menu_backward);
		// Back and forward each reach the WebView once.
		select(R.id.menu_forward);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());
	}

	@Test
	public void fileChooserScriptBridgeAndSavedState() {
		open(0);
		final Uri[][] chosen = { null };
		// The chooser's result comes back through MainActivity's activity result, and the chosen
		// file's uri reaches the page's callback as a one-item array.
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] uris) {
				chosen[0] = uris;
			}
		}, null);
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/sdcard/notes.txt"))));
		assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/notes.txt") }, chosen[0]);

		// The bridge is registered as WellaRen; it toasts text and reports the LIGHT theme.
		WebViewFragment.ScriptBridge bridge = (WebViewFragment.ScriptBridge) shadowOf(webView).getJavascriptInterface("WellaRen");
		bridge.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals("LIGHT", bridge.getDisplayTheme());

		// Recreating the activity yields a new WebView that has loaded no url, and the module list
		// stays hidden.
		controller.recreate();
		WebView restored = (WebView) controller.get().findViewById(R.id.web);
		assertFalse(restored == webView);
		assertNull(shadowOf(restored).getLastLoadedUrl());
		assertEquals(ListView.GONE, controller.get().findViewById(R.id.modules).getVisibility());
	}
}
