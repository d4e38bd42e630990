/*
 * Shows one module's web content in a WebView, either by loading a remote address with an
 * Accept-Language header or by rendering stored HTML against a fixed base URL. onCreate looks up
 * the module's Web and Module records. onViewCreated configures the WebView, its clients,
 * downloads, cookies and a JavaScript bridge, then loads or restores the page. AppWebViewClient
 * sends most links the page follows out to other activities, system intents or the download
 * manager, and keeps the pageFinished and redirecting flags that onPrepareOptionsMenu reads to
 * choose between refresh and cancel. AppChromeClient drives the progress bar, action bar title and
 * file choosers, whose picks come back through onActivityResult with request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.common.ThemeManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleUtil;
import com.wellaren.util.FileUtil;
import com.wellaren.util.MimeTypeUtil;
import com.global.news.app.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebViewFragment extends Fragment
{
	/**
	 * Application object cast from the activity's application context; the data, file, preference,
	 * theme, media and tracker services used throughout are reached through it.
	 */
	private ApplicationContext appContext;
	/**
	 * Read from the "ModuleId" argument; Bundle.getLong yields 0 when the key is missing.
	 */
	private Long moduleId;
	/**
	 * Decides the load mode: type "Link" treats getData() as an address, and any other type treats
	 * it as an HTML string.
	 */
	private Web web;
	private ProgressBar progressBar;
	/**
	 * Last address handled in shouldOverrideUrlLoading; an identical next request is swallowed.
	 * onResume resets it to null so the same link can be opened again after returning.
	 */
	private String lastUrl;
	private WebView webView;
	/**
	 * pageFinished and redirecting together track loading: a navigation request arriving before
	 * the current page finished marks a redirect, and onPageFinished only declares the page
	 * finished once no redirect is pending.
	 */
	boolean pageFinished = true;
	boolean redirecting = false;
	private Module module;
	/**
	 * Base for inline HTML, so its relative links resolve to addresses starting with this prefix,
	 * which shouldOverrideUrlLoading and onPageStarted recognize.
	 */
	private String baseUrl = "http://wellaren_base";
	/**
	 * Set when a load error replaced the page with the inline error page, so refresh loads the
	 * module's content again instead of reloading the error page.
	 */
	private boolean needsReload;
	/**
	 * Pending chooser callbacks: fileCallback from openFileChooser, filesCallback from
	 * onShowFileChooser; both are answered and cleared in onActivityResult.
	 */
	private ValueCallback<Uri> fileCallback;
	private ValueCallback<Uri[]> filesCallback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
		this.moduleId = this.getArguments().getLong("ModuleId");

		this.web = appContext.dataManager.getWeb(this.moduleId);
		this.module = appContext.dataManager.getModule(this.moduleId);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the layout root's own layout parameters are not applied
		// against a container.
		return inflater.inflate(R.layout.web_toolbar, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		try
		{
			this.progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
			// Matches the 0 to 100 range that onProgressChanged receives.
			this.progressBar.setMax(100);

			this.webView = (WebView) view.findViewById(R.id.web);

			// Enable DOM storage
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
			{
				this.webView.getSettings().setDomStorageEnabled(true);
			}

			// Do not save form data or passwords
			this.webView.getSettings().setSaveFormData(false);
			this.webView.getSettings().setSavePassword(false);

			// Enable Javascript
			this.webView.getSettings().setJavaScriptEnabled(true);

			// Disable Javascript from opening windows automatically
			this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

			// set custom user agent
			this.webView.getSettings().setUserAgentString(this.appContext.userAgent);

            // disable zoom
            this.webView.getSettings().setSupportZoom(false);
            this.webView.getSettings().setBuiltInZoomControls(false);

			// With multiple windows off, links that target a new window navigate in this view and
			// pass through shouldOverrideUrlLoading.
			this.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			this.webView.getSettings().setSupportMultipleWindows(false);
			this.webView.getSettings().setLoadWithOverviewMode(false);
			this.webView.getSettings().setGeolocationEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				this.webView.getSettings().setDisplayZoomControls(false);
			}

			// With the wide viewport off, the page's viewport meta tag is not used and layout
			// width follows the view width.
			this.webView.getSettings().setUseWideViewPort(false);
			this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// The chrome client needs the activity only for its application context; the cast
			// requires an AppCompatActivity host.
			this.webView.setWebChromeClient(new AppChromeClient((AppCompatActivity) getActivity()));
			this.webView.setWebViewClient(new AppWebViewClient());

			this.webView.setFocusableInTouchMode(true);
			this.webView.setFocusable(true);

			this.webView.setHorizontalScrollBarEnabled(false);

			// Focus is requested on every press and release; returning false leaves the touch to
			// the WebView's own handling, so scrolling and clicks still work.
			this.webView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus())
							{
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});

			// Handles responses the WebView cannot display by queueing them with the system
			// DownloadManager.
			this.webView.setDownloadListener(new DownloadListener()
			{

				@Override
				public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength)
				{

					// DownloadManager exists from API 9, so older devices hand the address to any
					// app that can view it.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return;
					}

					String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (pub.devrel.easypermissions.b_2.a(WebViewFragment.this.getActivity(), perms))
					{
						WebViewFragment.this.appContext.fileManager.prepareDownloadFolder();
						DownloadManager downloadManager = (DownloadManager) WebViewFragment.this.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request request = null;
						String filename = null;

						try
						{
							request = new DownloadManager.Request(Uri.parse(url));
						}
						catch (IllegalArgumentException ex)
						{
							// the download manager takes http and https URLs only
							ErrorLogger.log(ex);
							return;
						}
						// The file manager derives the filename from the address and MIME type;
						// the same name serves as destination, notification title and toast text.
						filename = WebViewFragment.this.appContext.fileManager.getFileName(null, url, mimeType);

						request.setDestinationUri(WebViewFragment.this.appContext.fileManager.getDownloadUri(filename));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						}
						else
						{
							request.setShowRunningNotification(true);
						}

                        // The Wi-Fi-only preference narrows the allowed networks; roaming is
                        // refused in both cases.
                        if (WebViewFragment.this.appContext.preferences.isDownloadOverWifiOnly())
                        {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        }
                        else
                        {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        }

						request.setAllowedOverRoaming(false);

						request.setTitle(filename);
						request.setDescription(url);

						request.setMimeType(mimeType);

						// The id returned by enqueue is not kept, so the fragment does not follow
						// the download once it is queued.
						downloadManager.enqueue(request);
						Toast.makeText(WebViewFragment.this.appContext, WebViewFragment.this.getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();

					}
					else
					{
						pub.devrel.easypermissions.b_2.a(WebViewFragment.this.getActivity(), 123, perms);
					}

				}
			});

			// Page scripts reach the bridge's @JavascriptInterface methods through a global object
			// with this name.
			this.webView.addJavascriptInterface(new ScriptBridge(this.getActivity()), "WellaRen");

			try
			{
				// createInstance must come before CookieSyncManager.getInstance(), which fails
				// otherwise. From Lollipop, third-party cookies are off by default in a WebView,
				// so they are enabled explicitly.
				CookieSyncManager.createInstance(this.getActivity());
				final CookieManager cookieManager = CookieManager.getInstance();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					cookieManager.setAcceptThirdPartyCookies(this.webView, true);
				CookieSyncManager.getInstance().sync();
			}
			catch (Exception e)
			{
				ErrorLogger.log(e);
			}

			// A saved state restores history and the current page; needsReload keeps its default
			// false in that case.
			if (savedInstanceState != null)
			{
				this.webView.restoreState(savedInstanceState);
			}
			else
			{
				// "Link" modules get the device language as Accept-Language; other modules render
				// their HTML with baseUrl as base, UTF-8 and an empty history URL.
				if (this.web.getType().equals("Link"))
				{
					Map<String, String> extraHeaders = new HashMap<String, String>();
					String language = LocaleUtil.getLanguage(this.appContext);
					extraHeaders.put("Accept-Language", language);
					this.webView.loadUrl(this.web.getData(), extraHeaders);
				}
				else
				{
					this.webView.loadDataWithBaseURL(this.baseUrl, this.web.getData(), "text/html", "UTF-8", "");
				}
				this.needsReload = false;
			}
			// Tracking runs for both fresh and restored views; an exception anywhere above is
			// logged and skips it.
			this.appContext.tracker.trackModule(this.module.getGuid());
		}
		catch (Exception exc)
		{
			ErrorLogger.log(exc);
		}

	}

	/**
	 * Receives navigation and page lifecycle events for the fragment's WebView; returning true
	 * from shouldOverrideUrlLoading means the WebView does not load the address itself.
	 */
	final class AppWebViewClient extends WebViewClient
	{
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			Toast.makeText(WebViewFragment.this.appContext, description, Toast.LENGTH_SHORT).show();

			WebViewFragment.this.needsReload = true;
			WebViewFragment.this.webView.loadDataWithBaseURL(WebViewFragment.this.baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
					+ WebViewFragment.this.getString(R.string.page_not_found)
					+ "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
					+ WebViewFragment.this.getString(R.string.page_not_found) + "</h1> <br /> <p>" + WebViewFragment.this.getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>", "text/html", "UTF-8", "");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Trace: page A starts (pageFinished false); a server redirect calls here before A
			// finishes, so redirecting becomes true; onPageFinished then leaves pageFinished false
			// and clears redirecting, and the next finish marks the page done.
			if (!WebViewFragment.this.pageFinished)
			{
				WebViewFragment.this.redirecting = true;
			}
			WebViewFragment.this.pageFinished = false;

			//do not load dummy html
			if (url.endsWith("simple-loading.html"))
			{
				// Returning true drops this navigation entirely.
				return true;
			}
				//open RSS feed links externally
			else if (url.endsWith("/latest.rss"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				WebViewFragment.this.startActivity(intent);
				return true;
			}
			else if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=") || url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb"))
			{
				//open these in external browser
				if (url.startsWith("//"))
				{
					// Protocol-relative addresses get an explicit http scheme so the view intent
					// has one. These external matches run before lastUrl is checked, so repeated
					// taps on them are never swallowed.
					url = "http:" + url;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				WebViewFragment.this.startActivity(intent);
				return true;
			}

			if (url == null)
			{
				return false;
			}

			// Consecutive requests for the same address return true and are dropped until a
			// different address arrives or onResume resets lastUrl.
			if (WebViewFragment.this.lastUrl != null && WebViewFragment.this.lastUrl.equals(url))
			{
				return true;
			}

			WebViewFragment.this.lastUrl = url;

			try
			{
				if (url != null && url.startsWith("market://"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					WebViewFragment.this.startActivity(intent);
					return true;
				}

				try
				{
					final String WELLAREN_YOUTUBE_SCHEME = "wellaren.youtube:";
					// The length test demands at least one character after the prefix. Trace: the
					// prefix followed by "abc" gives videoId "abc", sent as "vnd.youtube:abc" with
					// a VIDEO_ID extra.
					if ((url.startsWith(WELLAREN_YOUTUBE_SCHEME)) && (url.startsWith(WELLAREN_YOUTUBE_SCHEME)) && (url.length() > WELLAREN_YOUTUBE_SCHEME.length()))
					{
						String videoId = url.substring(WELLAREN_YOUTUBE_SCHEME.length());
						final Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
						videoIntent.putExtra("VIDEO_ID", videoId);
						WebViewFragment.this.startActivity(videoIntent);
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}
				try
				{
					//open VIDEO URL with Video APP
					final String WELLAREN_VIDEO_SCHEME = "wellaren.video:";
					if (url.startsWith(WELLAREN_VIDEO_SCHEME))
					{
						String videoUrl = url.replace(WELLAREN_VIDEO_SCHEME, "");
						try
						{
							Intent intent = new Intent(WebViewFragment.this.appContext, ExoMediaPlayerActivity.class);
							intent.putExtra("URL", videoUrl);
							WebViewFragment.this.startActivity(intent);
						}
						catch (Exception exc)
						{
							ErrorLogger.log(exc);
						}
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}

				try
				{
					//open Audio APP
					final String WELLAREN_AUDIO_SCHEME = "wellaren.audio:";
					if (url.startsWith(WELLAREN_AUDIO_SCHEME))
					{
						String audioUrl = url.replace(WELLAREN_AUDIO_SCHEME, "");
						try
						{
							// The audio address is passed as both arguments of setSource and
							// marked as non-video before MediaPlayerActivity opens; the media
							// manager carries it, so the intent has no extra.
							WebViewFragment.this.appContext.mediaManager.setSource(audioUrl, audioUrl);
							WebViewFragment.this.appContext.mediaManager.setVideo(false);
							Intent i = new Intent(getActivity(), MediaPlayerActivity.class);
							WebViewFragment.this.startActivity(i);
						}
						catch (Exception exc)
						{
							ErrorLogger.log(exc);
						}
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}

				try
				{
					if (url.startsWith("http://wellaren_base"))
					{
						final Intent intent = new Intent(WebViewFragment.this.getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
						getActivity().startActivity(intent);
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}

				try
				{
					// Process wtai links
					if (url.startsWith("wtai://wp/"))
					{
						if (url.startsWith("wtai://wp/mc;"))
						{
							// tel: phone number
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
							WebViewFragment.this.startActivity(intent);
							return true;
						}
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
					return false;
				}

				try
				{
					if (url.startsWith(WebView.SCHEME_TEL))
					{
						// ACTION_DIAL fills in the dialer without placing the call.
						final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						WebViewFragment.this.startActivity(intent);
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
					return false;
				}

				if (url.startsWith("about:"))
				{
					// about: pages stay in this WebView.
					return false;
				}

				if (url.startsWith(WebView.SCHEME_MAILTO))
				{
					// ACTION_SENDTO with the mailto address opens an email composer.
					final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					WebViewFragment.this.startActivity(intent);
					return true;
				}

				// While redirecting, load the url in place with the language header
				if (WebViewFragment.this.redirecting)
				{
					try
					{
						Map<String, String> extraHeaders = new HashMap<String, String>();
						String language = LocaleUtil.getLanguage(WebViewFragment.this.appContext);
						extraHeaders.put("Accept-Language", language);
						// Loading here and returning true keeps the redirect target in this
						// WebView with the language header attached; an exception falls through to
						// the http handling below.
						view.loadUrl(url, extraHeaders);
						return true;
					}
					catch (Exception ex)
					{
						ErrorLogger.log(ex);
					}
				}
				// Outside a redirect, every http(s) address leaves this WebView: media types go to
				// WebActionActivity, non-XHTML application types are downloaded, and everything
				// else opens in WebBrowserActivity. Trace: if MimeTypeUtil returns
				// "application/pdf" the file is downloaded, while "application/xhtml+xml" goes to
				// the browser activity.
				if (url.startsWith("http://") || url.startsWith("https://"))
				{
					String mimeType = MimeTypeUtil.getMimeType(url);
					if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image")))
					{
						final Intent intent = new Intent(WebViewFragment.this.getActivity(), WebActionActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);
					}
					else if (mimeType != null && mimeType.contains("application") && !mimeType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					{
						String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (pub.devrel.easypermissions.b_2.a(WebViewFragment.this.getActivity(), perms))
						{
							WebViewFragment.this.appContext.fileManager.prepareDownloadFolder();
							DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = null;
							String filename = null;

							// Unlike in the download listener, an address the request rejects is
							// not caught here; the exception reaches the outer catch, and the
							// address then goes to the ACTION_VIEW fallback at the end.
							request = new DownloadManager.Request(Uri.parse(url));
							filename = WebViewFragment.this.appContext.fileManager.getFileName(null, url, mimeType);

							request.setDestinationUri(WebViewFragment.this.appContext.fileManager.getDownloadUri(filename));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							{
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							}
							else
							{
								request.setShowRunningNotification(true);
							}

                            if (WebViewFragment.this.appContext.preferences.isDownloadOverWifiOnly())
                            {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            }
                            else
                            {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }
							request.setAllowedOverRoaming(false);

							request.setTitle(filename);
							request.setDescription(url);

							request.setMimeType(mimeType);

							downloadManager.enqueue(request);
							Toast.makeText(WebViewFragment.this.appContext, WebViewFragment.this.getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();

						}
						else
						{
							pub.devrel.easypermissions.b_2.a(WebViewFragment.this.getActivity(), 123, perms);
						}
					}
					else
					{
						final Intent intent = new Intent(WebViewFragment.this.getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);
					}
					return true;
				}

				Intent intent;
				try
				{
					// Remaining schemes, including intent: addresses, are parsed into an Intent; a
					// malformed one returns false and the WebView tries it itself.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				}
				catch (URISyntaxException ex)
				{
					Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
					return false;
				}
				try
				{
					// If nothing on the device handles the intent but it names a package, the
					// store is searched for that package instead.
					if (WebViewFragment.this.appContext.getPackageManager().resolveActivity(intent, 0) == null)
					{
						String packagename = intent.getPackage();
						if (packagename != null)
						{
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							WebViewFragment.this.startActivity(intent);
							return true;
						}
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
					return false;
				}

				if (intent != null)
				{
					// Adding BROWSABLE and clearing component and selector make resolution go by
					// action, data and categories instead of an explicitly named target.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					{
						intent.setSelector(null);
					}
				}
				try
				{
					// startActivityIfNeeded returns false when this activity itself would be the
					// best match; then, as after any exception above, the plain ACTION_VIEW
					// fallback below runs.
					if (WebViewFragment.this.getActivity().startActivityIfNeeded(intent, -1))
					{
						return true;
					}
				}
				catch (ActivityNotFoundException ex)
				{
					ErrorLogger.log(ex);
					// No applications can handle it.
				}
			}
			catch (Exception exc)
			{
				ErrorLogger.log(exc);
			}

			try
			{
				// Last resort for any address not handled above; only when this also throws does
				// the WebView load the address itself.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				WebViewFragment.this.getActivity().startActivity(intent);
				return true;
			}
			catch (Exception exc)
			{
				ErrorLogger.log(exc);
			}

			return false;
		}

		/**
		 * Loads the module's own content the same way onViewCreated first loaded it; the comment
		 * and sign-in flows below use it to return to that content.
		 */
		private void loadContent(WebView webview)
		{
			try
			{
				if (WebViewFragment.this.web.getType().equals("Link"))
				{
					Map<String, String> extraHeaders = new HashMap<String, String>();
					String language = LocaleUtil.getLanguage(WebViewFragment.this.appContext);
					extraHeaders.put("Accept-Language", language);
					webview.loadUrl(WebViewFragment.this.web.getData(), extraHeaders);
				}
				else
				{
					webview.loadDataWithBaseURL(WebViewFragment.this.baseUrl, WebViewFragment.this.web.getData(), "text/html", "UTF-8", "");
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// The menu is invalidated so onPrepareOptionsMenu can show cancel while the page
			// loads.
			WebViewFragment.this.pageFinished = false;
			if (WebViewFragment.this.getActivity() != null)
			{
				WebViewFragment.this.getActivity().supportInvalidateOptionsMenu();
			}

			if (url.equals(WebViewFragment.this.baseUrl))
			{
				return;
			}
			else if (url.startsWith("http://comment"))
			{
				loadContent(view);
			}
			else if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/"))
			{
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Pairs with shouldOverrideUrlLoading: a pending redirect consumes this finish by
			// clearing the flag, and the menu is only rebuilt once a finish arrives with no
			// redirect pending.
			if (!WebViewFragment.this.redirecting)
			{
				WebViewFragment.this.pageFinished = true;
			}
			if (WebViewFragment.this.pageFinished && !WebViewFragment.this.redirecting)
			{
				if (WebViewFragment.this.getActivity() != null)
				{
					WebViewFragment.this.getActivity().supportInvalidateOptionsMenu();
				}
			}
			else
			{
				WebViewFragment.this.redirecting = false;
			}

			if (url.startsWith("http://disqus.com/logout"))
			{
				// Logging out removes every stored cookie, then the module content is loaded again
				// and history is cleared.
				CookieManager.getInstance().removeAllCookie();

				loadContent(view);
				WebViewFragment.this.webView.clearHistory();
			}
			else if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/"))
			{
				loadContent(view);
				WebViewFragment.this.webView.clearHistory();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// webView stays null if onViewCreated threw before assigning it.
		if (this.webView != null)
		{
			// WebView.onPause is public only from API 11; on earlier versions it is reached by
			// reflection, and failures are printed and ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				this.webView.onPause();
			}
			else
			{
				try
				{
					Method method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
					method.invoke(this.webView, (Object[]) null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onResume()
	{
		// Cleared so the first link followed after returning is never taken as a duplicate.
		this.lastUrl = null;
		if (this.webView != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				this.webView.onResume();
			}
			else
			{
				try
				{
					Method method = Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null);
					method.invoke(this.webView, (Object[]) null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
        // Requires the host to be MainActivity; any other activity raises ClassCastException here.
        ActionBar actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                // After an error page, refresh loads the module content itself. Otherwise "Link"
                // modules reload the current page, and HTML modules are rendered again from stored
                // data at the same base address.
                if (this.needsReload)
                {
                    if (this.web.getType().equals("Link"))
                    {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        String language = LocaleUtil.getLanguage(this.appContext);
                        extraHeaders.put("Accept-Language", language);
                        this.webView.loadUrl(this.web.getData(), extraHeaders);
                    }
                    else
                    {
                        this.webView.loadDataWithBaseURL(this.baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                    }

                    this.needsReload = false;
                    this.getActivity().supportInvalidateOptionsMenu();
                }
                else
                {
                    if (this.web.getType().equals("Link"))
                    {
                        this.webView.reload();
                    }
                    else
                    {
                        this.webView.loadDataWithBaseURL("http://wellaren_base", this.web.getData(), "text/html", "UTF-8", "");
                    }
                    this.getActivity().supportInvalidateOptionsMenu();
                }
                break;

            case R.id.menu_cancel:
                // pageFinished is left unchanged here; the menu is rebuilt from the current flags.
                this.webView.stopLoading();

                this.getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_forward:
                this.webView.goForward();
                this.getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_backward:
                this.webView.goBack();
                this.getActivity().supportInvalidateOptionsMenu();
                break;
        }
        // Items handled above still fall through to the superclass result instead of returning
        // true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// The back and forward items follow the WebView's history; both stay hidden before the
		// view exists.
		if (this.webView != null && this.webView.canGoBack())
		{
			menu.findItem(R.id.menu_backward).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.menu_backward).setVisible(false);
		}

		if (this.webView != null && this.webView.canGoForward())
		{
			menu.findItem(R.id.menu_forward).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.menu_forward).setVisible(false);
		}

		// Cancel shows while loading or redirecting, refresh otherwise.
		if (pageFinished && !this.redirecting)
		{
			menu.findItem(R.id.menu_cancel).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}

		MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
		MenuItem menuCancel = menu.findItem(R.id.menu_cancel);
		MenuItem menuForward = menu.findItem(R.id.menu_forward);
		MenuItem menuBackward = menu.findItem(R.id.menu_backward);

		// Any theme type other than DARK gets the light icon set.
		if (this.appContext.themeManager.getThemeType() == ThemeManager.ThemeType.DARK)
		{
			menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			menuCancel.setIcon(R.drawable.holo_dark_navigation_cancel);
			menuForward.setIcon(R.drawable.holo_dark_navigation_forward);
			menuBackward.setIcon(R.drawable.holo_dark_navigation_back);
		}
		else
		{
			menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			menuCancel.setIcon(R.drawable.holo_light_navigation_cancel);
			menuForward.setIcon(R.drawable.holo_light_navigation_forward);
			menuBackward.setIcon(R.drawable.holo_light_navigation_back);
		}

		// This overrides the loading-based choice above: non-"Link" modules never show refresh,
		// and "Link" modules show it even while loading, next to cancel.
		if (this.web.getType().equals("Link"))
		{
			menuRefresh.setVisible(true);
		}
		else
		{
			menuRefresh.setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Assumes onViewCreated assigned webView; the saved history is what restoreState reads in
		// onViewCreated.
		this.webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 1 is the one every chooser in AppChromeClient starts with.
		if (requestCode == 1)
		{
			if (this.fileCallback != null)
			{
				// A cancelled or empty pick reports null to the callback; otherwise FileUtil turns
				// the picked URI into a filesystem path, handed back as a file URI.
				Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
				if (result != null)
				{
					String path = FileUtil.getPath(getActivity(), result);

					Uri uri = Uri.fromFile(new File(path));
					this.fileCallback.onReceiveValue(uri);
				}
				else
				{
					this.fileCallback.onReceiveValue(null);
				}
			}

			if (this.filesCallback != null)
			{
				Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
				if (result != null)
				{
					String path = FileUtil.getPath(getActivity(), result);

					Uri uri = Uri.fromFile(new File(path));
					// The multi-file callback gets at most one URI, since only data.getData() is
					// read.
					this.filesCallback.onReceiveValue(new Uri[] { uri });
				}
				else
				{
					this.filesCallback.onReceiveValue(null);
				}
			}

			// Both are cleared so each callback is answered once and a later chooser starts with
			// no stale callback.
			this.fileCallback = null;
			this.filesCallback = null;

		}
	}

	/**
	 * Connects page progress, titles, video loading and file selection to the fragment.
	 */
	final class AppChromeClient extends WebChromeClient
	{
		private AppCompatActivity activity;

		private final FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		private ProgressBar videoProgress;
		private ApplicationContext appContext;

		public AppChromeClient(AppCompatActivity activity)
		{
			this.activity = activity;
			this.appContext = (ApplicationContext) this.activity.getApplicationContext();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg)
		{
			fileCallback = uploadMsg;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
		{
			fileCallback = uploadMsg;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			fileCallback = uploadMsg;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);

		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
		{
			// Keep the callback until the chooser returns in onActivityResult
			filesCallback = filePathCallback;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);

			// Returning true commits to calling filePathCallback, which onActivityResult does.
			return true;

		}

		@Override
		public View getVideoLoadingProgressView()
		{
			// One ProgressBar is created lazily and reused for every video load.
			if (videoProgress == null)
			{
				videoProgress = new ProgressBar(this.appContext);
			}

			return videoProgress;
		}

		@Override
		public void onProgressChanged(WebView webView, int progress)
		{
			// Trace: progress 40 shows the bar at 40; progress 100 hides it and resets it to 0 for
			// the next load.
			if (progress < 100)
			{
				WebViewFragment.this.progressBar.setVisibility(ProgressBar.VISIBLE);
				WebViewFragment.this.progressBar.setProgress(progress);
				return;
			}
			WebViewFragment.this.progressBar.setVisibility(ProgressBar.GONE);
			WebViewFragment.this.progressBar.setProgress(0);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			try
			{
				// Empty or null titles leave the current action bar title in place; the catch
				// covers a missing activity or action bar.
				if (!TextUtils.isEmpty(title))
				{
					((AppCompatActivity) WebViewFragment.this.getActivity()).getSupportActionBar().setTitle(title);
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}
	}

	public final class ScriptBridge
	{
		Context context;

		ScriptBridge(Context context)
		{
			this.context = context;
		}

		@JavascriptInterface
		public void showToast(String toast)
		{
			// context is the activity passed when the bridge was registered.
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public String getDisplayTheme()
		{
			// Hands the page the current theme's PrimaryBgColor value so it can match the app's
			// colors.
			return WebViewFragment.this.appContext.themeManager.currentTheme.PrimaryBgColor;
		}

	}
}
