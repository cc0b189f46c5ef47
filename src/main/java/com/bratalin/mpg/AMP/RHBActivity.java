/*
 * Shows a payment page in a WebView inside a dimmed panel that scales in, opening it by POSTing
 * the intent's queryString extra to its url extra. Once a finished page's URL contains
 * "mbdefault", a CookieThread polls that page's cookies every 500 ms for PGStatus and PGClose. The
 * first PGStatus of "0" or "1" sets the activity result and notifies MPG's result delegate. A page
 * reaching 100% after PGClose=1 was seen starts an 8-second timer that clears cookies and
 * finishes. Load errors, loss of both wifi and mobile data, and the back button end the session;
 * the currentUrl, cookieThread and flag fields are shared between the WebView callbacks, the
 * receiver and the poller.
 */
package com.bratalin.mpg.AMP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ebworx.mobile.helper.Logger;
import com.ebworx.mobile.helper.TextUtils;
import com.teldavel.yk.R;

import org.apache.http.util.EncodingUtils;

public class RHBActivity extends Activity
{
	public static MPG _mpg;
	/**
	 * Status strings passed to the MPG result delegate; onReceivedError and the network receiver
	 * choose among them from the poller's PGStatus: "0" gives SUCCESS, "1" gives FAILED, anything
	 * else CANCELED.
	 */
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILED = "FAILED";
	public static final String CANCELED = "CANCELED";
	/**
	 * Result codes for setResult; success uses Activity.RESULT_OK instead, so the three outcomes
	 * stay distinct.
	 */
	public static final int RESULT_FAILURE = 1;
	public static final int RESULT_ERROR = 2;
	public static final int ID_WEBVIEW = 2130841602;
	public static final int REQUEST_CODE = 10066329;
	public static final int ID_FRAME = R.drawable.abc_ab_bottom_solid_light_holo;
	/**
	 * Used twice: as the scale-in animation length and as the CookieThread poll interval, both 500
	 * ms.
	 */
	private static final int DELAY_INTERNAL = 500;
	/**
	 * Wait before the auto close that follows PGClose=1.
	 */
	private static final int DELAY_AUTO_CLOSE = 8000;
	private WebView webView;
	private RelativeLayout frame;
	private ProgressDialog dialog;
	/**
	 * Null until the first finished page whose URL contains "mbdefault"; created at most once per
	 * activity, since onPageFinished checks for null.
	 */
	private CookieThread cookieThread;
	/**
	 * Set on every onPageStarted; null before the first page starts, which keeps the progress
	 * dialog from showing.
	 */
	private String currentUrl = null;
	/**
	 * Set once an "mbdefault" page has finished; logout() only navigates when it is true, and
	 * onDestroy only destroys the WebView when it is false.
	 */
	private boolean loginSuccessFlag = false;
	/**
	 * Cleared on a load error or network loss, so a later logout() does not try to load the logout
	 * page.
	 */
	private boolean needPerformLogoutFlag = true;
	/**
	 * Set by onBackPressed after finish(); the next onPageFinished then clears all cookies and
	 * destroys the WebView.
	 */
	private boolean isClickedCancel = false;

	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		// Converts the fixed sizes below to scaled pixels for margins.
		TextUtils localTextUtils = TextUtils
				.getInstance(getApplicationContext());

		/** Set frame layout properties */
		frame = new RelativeLayout(this);
		RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		frame.setLayoutParams(frameLayoutParams);

		/** Set container layout properties */
		RelativeLayout container = new RelativeLayout(this);
		RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The 80-unit top margin pushes the dimmed panel, and the WebView inside it, down from the
		// top edge of the frame.
		containerLayoutParams.topMargin = (int) localTextUtils
				.getScaledPixel(80.0F);
		container.setLayoutParams(containerLayoutParams);
		// semi-transparent black
		container.setBackgroundColor(0xBB000000);

		frame.addView(container);

		/** Set animation */
		AnimationSet set = new AnimationSet(true);
		// Grows from zero to full size in both axes around its own centre; the controller plays it
		// on frame's children, which here is only the container.
		Animation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(DELAY_INTERNAL);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		frame.setLayoutAnimation(controller);

		// Instance cookie synchronization
		CookieSyncManager.createInstance(this);

		// CookieSyncManager.createInstance above has to run before this WebView's callbacks and
		// onResume call CookieSyncManager.getInstance().
		webView = new WebView(this);
		webView.setId(ID_WEBVIEW);
		webView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport with overview mode off lays the page out at its declared viewport width
		// without first zooming out to fit the screen.
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		/** Progress Dialog Show/Dismiss */
		webView.setWebChromeClient(new WebChromeClient()
		{
			// Called repeatedly while a page loads; showProgressDialog does nothing if a dialog
			// already exists, so only one dialog is shown until progress reaches 100.
			public void onProgressChanged(WebView view, int progress)
			{
				Logger.i("RHB BANK", "[onProgressChanged] Loading progress -> "
						+ progress + "%");
				// The logout page loads without a dialog, and nothing is shown before the first
				// onPageStarted sets currentUrl.
				if ((currentUrl != null) && (!currentUrl.contains("logout.aspx")))
				{
					showProgressDialog();
				}

				if (progress == 100)
				{
					String s = CookieManager.getInstance()
							.getCookie(currentUrl);

					Logger.i("RHB BANK",
							"[onProgressChanged] Loading progress -> "
									+ progress + "%" + ", URL = " + currentUrl
									+ " Cookie = " + s);
					dismissProgressDialog();
					// getCookiePGClose() reads the cookie on the spot when the poller has not yet
					// seen PGClose, and it returns non-null only after a value of "1" was found.
					if (cookieThread != null
							&& cookieThread.getCookiePGClose() != null)
					{
						Logger.i("RHB BANK",
								"cookieThread.getCookiePGClose() = "
										+ cookieThread.getCookiePGClose());
						// Each page that reaches 100% while PGClose is set starts its own timer
						// thread.
						new Thread()
						{
							public void run()
							{
								try
								{
									Logger.i("RHB BANK",
											"[onProgressChanged] ...Waiting for auto close...");
									// Blocks only this helper thread; after 8000 ms it clears all
									// cookies and finishes the activity, and any exception is only
									// logged.
									Thread.sleep(DELAY_AUTO_CLOSE);
									CookieManager.getInstance()
											.removeAllCookie();
									RHBActivity.this.finish();
									Logger.i("RHB BANK",
											"[onProgressChanged] ...Auto close succeed...");
								} catch (Exception e)
								{
									Logger.e("RHB BANK", e.getStackTrace());
								}
							};
						}.start();
					}
				}
			}
		});

		webView.setWebViewClient(new WebViewClient()
		{

			// Points the poller at the newest page so that its cookie reads use this URL.
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Logger.i("RHB BANK", "[onPageStarted] Loading url ->" + url);
				super.onPageStarted(view, url, favicon);
				currentUrl = url;
				if (cookieThread != null)
				{
					Logger.i("RHB BANK", "CookieThread set URL: " + url);
					cookieThread.setUrl(url);
				}
			}

			public void onPageFinished(WebView view, String url)
			{
				Logger.i("RHB BANK", "[onPageFinished] Finish Loading url ->"
						+ url);
				// Flushes cookie changes before the cookies for this URL are read and logged
				// below.
				CookieSyncManager.getInstance().sync();

				CookieManager cookieManager = CookieManager.getInstance();
				Logger.i("RHB BANK", "cookie: "
						+ (cookieManager.getCookie(url) != null ? cookieManager
								.getCookie(url) : ""));

				String s = CookieManager.getInstance().getCookie(url);

				Logger.d("RHB BANK", "[onPageFinished] url = " + url
						+ ", cookieValue = " + s);

				// The check ignores case, so "MBDefault" also matches; later matches only set the
				// flag again, because the poller already exists and follows new URLs through
				// onPageStarted.
				if (url.toLowerCase().contains("mbdefault"))
				{
					loginSuccessFlag = true;
					if (cookieThread == null)
					{
						cookieThread = new CookieThread(url);
						cookieThread.start();
					}
				} else
				{

					Logger.d("RHB BANK",
							"[onPageFinished] Remove Expired Cookie");
					// Pages before login only drop expired cookies; session cookies are kept.
					CookieManager.getInstance().removeExpiredCookie();
				}

				// Runs when the logout page, loaded by onBackPressed, finishes after the back
				// press.
				if (isClickedCancel == true)
				{
					// Remove all cookies on back pressed
					CookieManager.getInstance().removeAllCookie();
					if (webView != null)
					{
						webView.destroy();
						webView = null;
					}
				}
			}

			// Maps the primary SSL error to a message; any code not listed keeps the generic
			// "Certificate error.".
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
										   SslError error) {
				Logger.d("RHB BANK","onReceivedSslError");
				String message = "Certificate error.";
				switch (error.getPrimaryError()) {
					case SslError.SSL_EXPIRED:
						message = "The certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						message = "The certificate Hostname mismatch.";
						break;
					case SslError.SSL_NOTYETVALID:
						message = "The certificate is not yet valid.";
						break;
					case SslError.SSL_UNTRUSTED:
						message = "The certificate authority is not trusted.";
						break;
				}
				Logger.d("RHB BANK",message);
				// Cancelling aborts the load of the failing page, but the activity stays open.
				handler.cancel();

				// The connection is cancelled; only alert the user.
				Toast.makeText(RHBActivity.this, message, Toast.LENGTH_LONG).show();
			}

			public void onLoadResource(WebView view, String url)
			{
				Logger.v("RHB BANK", "onLoadResource ->" + url);
				super.onLoadResource(view, url);
			}

			// Loads every link in this same WebView rather than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logger.i("RHB BANK", "Override Url Loading->: " + url);
				view.loadUrl(url);
				return false;
			}

			// Ends the session on a load error: clears cookies, sets a result, notifies the
			// delegate, stops the poller and finishes.
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl)
			{

				Logger.e("RHB BANK", "[onReceivedError] Received Error|errorCode="
						+ errorCode
						+ ",description="
						+ description
						+ " -> "
						+ failingUrl);

				dismissProgressDialog();

				/** On error, clear all cookies */
				needPerformLogoutFlag = false;
				CookieManager.getInstance().removeAllCookie();

				// A PGStatus of "0" or "1" already set RESULT_OK or RESULT_FAILURE from the
				// poller, and that result is kept; with no poller, a null status or a status such
				// as "2", the result becomes RESULT_ERROR.
				if ((cookieThread == null)
						|| ((cookieThread != null)
						&& (!"0".equals(cookieThread.getCookiePGStatus())) && (!"1"
						.equals(cookieThread.getCookiePGStatus()))))

				{
					setResult(RESULT_ERROR);
				}

				/* Deliver result delegates */
				if (MPG.getInstance() != null
						&& MPG.getInstance().isDelegateFlag())
				{
					if (cookieThread != null
							&& "0".equals(cookieThread.getCookiePGStatus()))
					{
						MPG.getInstance()
								.getResultDelegate()
								.onReceiveNetworkError(SUCCESS,
										description);
					} else if (cookieThread != null
							&& "1".equals(cookieThread.getCookiePGStatus()))
					{
						MPG.getInstance()
								.getResultDelegate()
								.onReceiveNetworkError(FAILED,
										description);
					} else
					{
						MPG.getInstance()
								.getResultDelegate()
								.onReceiveNetworkError(CANCELED,
										description);
					}
				}

				if (cookieThread != null)
				{
					Logger.i("RHB BANK",
							"[onReceivedError] stop thread!!");
					// softStop only sets a flag, so the poller exits after its current pass, which
					// can take up to one 500 ms sleep.
					cookieThread.softStop();
				}

				if (webView != null)
				{
					webView.destroy();
					webView = null;
				}
				finish();
			}
		});

		// Both values come from the launching intent; url is the POST target and queryString is
		// the body.
		Bundle localBundle = getIntent().getExtras();
		String url = localBundle.getString("url");
		String queryString = localBundle.getString("queryString");

		// Either wifi or mobile data in the CONNECTED state counts as online.
		boolean isNetWorkOn = false;
		// A device without wifi or a mobile radio has no NetworkInfo for that type; it counts as
		// not connected.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
		if (NetworkInfo.State.CONNECTED == wifiState)
		{
			isNetWorkOn = true;
		}

		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
		if (NetworkInfo.State.CONNECTED == mobileState)
		{
			isNetWorkOn = true;
		}

		if (isNetWorkOn)
		{
			// set the dynamic url
			Logger.i("RHB BANK", "url -> " + url);
			Logger.i("RHB BANK", "queryString -> " + queryString);
			/* Query string is sent to the WebView via POST method */
			Logger.d("RHB BANK",
					"postData->" + EncodingUtils.getBytes(queryString, "BASE64"));
			// The bytes of queryString are sent as the POST body to url.
			webView.postUrl(url,
					EncodingUtils.getBytes(queryString, "BASE64"));
			CookieSyncManager.getInstance().startSync();
		} else
		{
			// Offline: no page is requested here; the receiver registered at the end of onCreate
			// checks connectivity again on each connectivity broadcast.
			Logger.e("RHB BANK", "NetWork is not available when initializing the WebView to load url");
			webView.requestFocus();
		}

		/** Set WebView layout properties */
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The WebView is inset 15 units at the sides and 10 at the top and bottom inside the
		// dimmed container.
		webViewParams.leftMargin = (int) localTextUtils.getScaledPixel(15.0F);
		webViewParams.topMargin = (int) localTextUtils.getScaledPixel(10.0F);
		webViewParams.rightMargin = (int) localTextUtils.getScaledPixel(15.0F);
		webViewParams.bottomMargin = (int) localTextUtils.getScaledPixel(10.0F);
		webView.setLayoutParams(webViewParams);

		container.addView(webView);

		/** Set the content view */
		setContentView(frame);

		// check network status
		IntentFilter mNetworkStateIntentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so it lives for the whole activity.
		registerReceiver(mNetworkStateReceiver, mNetworkStateIntentFilter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Stops periodic cookie syncing on every resume; onPageFinished still flushes cookies
		// explicitly with sync().
		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Holds the activity's own lock while it stops the poller, destroys the WebView unless login
	 * was reached, and deinitializes MPG.
	 */
	protected void onDestroy()
	{
		synchronized (this)
		{
			super.onDestroy();
			unregisterReceiver(mNetworkStateReceiver);
			if (cookieThread != null)
			{
				Logger.i("RHB BANK", "stop thread!!");
				cookieThread.softStop();
			}

			if ((loginSuccessFlag == false) && (webView != null))
			{
				webView.destroy();
				webView = null;
			}

			Logger.i("RHB BANK", "deInitialize MPG");
			MPG.getInstance().deInitialize();
		}
	}

	/**
	 * Loads the logout page if a login happened and no error occurred, clears cookies, and reports
	 * a cancel only when no PGStatus was ever seen.
	 */
	public void onBackPressed()
	{
		logout();
		Logger.d("RHB BANK",
				"[onBackPressed] Clear all Cookies");

		/* Remove all cookies */
		CookieManager.getInstance().removeAllCookie();

		// Any PGStatus captured by the poller, even a value other than "0" or "1", skips the
		// cancel callback.
		if ((cookieThread == null)
				|| (cookieThread.getCookiePGStatus() == null))
		{
			/* Deliver result delegates */
			if (MPG.getInstance().isDelegateFlag())
			{
				Logger.i("RHB BANK",
						"...onPaymentCanceled()...");
			}
			MPG.getInstance().getResultDelegate()
					.onPaymentCanceled(CANCELED);
		}

		// Fade in and out replaces the default transition for the finish that follows.
		RHBActivity.this.overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
		// Set after finish(), which does not end the activity at once, so the logout page's
		// onPageFinished still sees the flag.
		this.isClickedCancel = true;

	}

	/**
	 * Navigates to the logout page for the environment chosen by MPG.SVR_CHOSE; a value other than
	 * 0, 1 or 2 loads nothing.
	 */
	private void logout()
	{
		if ((webView != null) && (loginSuccessFlag == true))
		{
			if ((needPerformLogoutFlag == true))
			{
				// 0: UAT, 1: SIT, 2: production
				if (MPG.SVR_CHOSE == 0)
				{
					webView.loadUrl("https://logon-uat.payment.example/pg_uat/logout.aspx");
				} else if (MPG.SVR_CHOSE == 1)
				{
					webView.loadUrl("https://logon-uat.payment.example/pg_sit/logout.aspx");
				} else if (MPG.SVR_CHOSE == 2)
				{
					webView.loadUrl("https://logon.payment.example/PG/logout.aspx");
				}

			}
		}
	}

	/***************************** Network status ****************************/
	// check network status
	BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver()
	{

		// Checks connectivity again on every broadcast; as long as wifi or mobile data is
		// CONNECTED, nothing happens.
		@Override
		public void onReceive(Context context, Intent intent)
		{

			Logger.e("RHB BANK", "the network status changed");
			boolean isNetWorkOn = false;
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();

			if (NetworkInfo.State.CONNECTED == wifiState)
			{
				isNetWorkOn = true;
				Logger.i("RHB BANK", "the wifi status: State.CONNECTED");
			} else if (NetworkInfo.State.DISCONNECTED == wifiState)
			{
				Logger.i("RHB BANK", "the wifi status: State.DISCONNECTED");
			}

			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();

			if (NetworkInfo.State.CONNECTED == mobileState)
			{
				isNetWorkOn = true;
				Logger.i("RHB BANK", "the GPRS status: State.CONNECTED");
			} else if (NetworkInfo.State.DISCONNECTED == mobileState)
			{
				Logger.i("RHB BANK", "the GPRS status: State.DISCONNECTED");
			}

			// Offline teardown that matches onReceivedError, with "Network is not available" as
			// the description.
			if (!isNetWorkOn)
			{
				needPerformLogoutFlag = false;
				dismissProgressDialog();
				CookieManager.getInstance().removeAllCookie();

				if ((cookieThread == null)
						|| ((cookieThread != null)
								&& (!"0".equals(cookieThread.getCookiePGStatus())) && (!"1"
									.equals(cookieThread.getCookiePGStatus()))))

				{
					RHBActivity.this.setResult(RESULT_ERROR);
				}

				/* Deliver result delegates */
				if (MPG.getInstance().isDelegateFlag())
				{
					if (cookieThread != null
							&& "0".equals(cookieThread.getCookiePGStatus()))
					{
						MPG.getInstance()
								.getResultDelegate()
								.onReceiveNetworkError(SUCCESS,
										"Network is not available");
					} else if (cookieThread != null
							&& "1".equals(cookieThread.getCookiePGStatus()))
					{
						MPG.getInstance()
								.getResultDelegate()
								.onReceiveNetworkError(FAILED,
										"Network is not available");
					} else
					{
						MPG.getInstance()
								.getResultDelegate()
								.onReceiveNetworkError(CANCELED,
										"Network is not available");
					}
				}

				if (cookieThread != null)
				{
					Logger.i("RHB BANK", "stop thread!!");
					cookieThread.softStop();
				}

				if (webView != null)
				{
					webView.destroy();
					webView = null;
				}
				finish();
			}
		}

	};

	/***************************** Cookie Thread **************************/
	class CookieThread extends Thread
	{

		/**
		 * Set by softStop; the do-while loop checks it only after each pass, so the loop always
		 * runs at least once.
		 */
		private boolean stop = false;
		/**
		 * Starts as the "mbdefault" URL and is replaced on every onPageStarted, so polling follows
		 * the current page.
		 */
		private String url = "";
		/**
		 * Null until a non-empty PGStatus is found; the first value found decides whether a
		 * success or failure callback fires.
		 */
		private String cookiePGStatus;
		/**
		 * Only ever null or "1", because values other than "1" are never stored.
		 */
		private String cookiePGClose;

		public CookieThread(String url)
		{
			this.url = url;
		}

		public synchronized void softStop()
		{
			stop = true;
		}

		public String getCookiePGStatus()
		{
			return cookiePGStatus;
		}

		/**
		 * Lets the UI thread get PGClose without waiting for the next 500 ms poll; once it holds
		 * "1", the cookie is not read again.
		 */
		public String getCookiePGClose()
		{
			/**
			 * Read the cookie directly only if the value
			 * is not known yet
			 */
			if ((cookiePGClose == null) || (cookiePGClose.equals("")))
			{
				getCookiePGCloseImmediate();
			}
			return cookiePGClose;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		/**
		 * Parses a cookie header such as "PGStatus=0; PGClose=1": splitting on ";" and trimming
		 * gives "PGClose=1", which is cut at its first "=" into name "PGClose" (compared ignoring
		 * case) and value "1", which is stored.
		 */
		private void getCookiePGCloseImmediate()
		{
			Logger.i("RHB BANK", "getCookiePGCloseImmediate()...");
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieValue = cookieManager.getCookie(url);
			Logger.i("RHB BANK" + "-CookieThread", this.getId() + "@cookie: "
					+ (cookieValue != null ? cookieValue : ""));
			// Returns early when there are no cookies or no PGClose in them, so the field keeps
			// its old value.
			if ((null == cookieValue) || ("".equals(cookieValue))
					|| (!cookieValue.contains("PGClose")))
			{
				return;
			}

			String[] split = cookieValue.split(";");
			for (String s : split)
			{
				s = s.trim();
				if (!s.contains("="))
				{
					continue;
				}
				String[] temp = new String[2];
				temp[0] = s.substring(0, s.indexOf("="));
				temp[1] = s.substring(s.indexOf("=") + 1);

				if ("PGClose".equalsIgnoreCase(temp[0]))
				{
					Logger.i("RHB BANK" + "-CookieThread", "PGClose Value: "
							+ temp[1]);
					if ("1".equals(temp[1]))
						cookiePGClose = temp[1];
				}
			}
		}

		/**
		 * Polls until softStop: sleeps 500 ms, reads the cookies for url, and skips the pass
		 * unless PGStatus or PGClose appears.
		 */
		public void run()
		{
			try
			{
				Logger.i("RHB BANK" + "-CookieThread",
						"Thread running! Get cookie from url:" + url);
				do
				{
					try
					{
						sleep(DELAY_INTERNAL);
					} catch (InterruptedException e)
					{
						// An interrupt only cuts the sleep short; the loop continues.
						Logger.w("RHB BANK" + "-CookieThread",
								"CookieThread interrupted!");
					}
					CookieManager cookieManager = CookieManager.getInstance();
					String cookieValue = cookieManager.getCookie(url);
					Logger.i("RHB BANK" + "-CookieThread", this.getId()
							+ "@cookie: "
							+ (cookieValue != null ? cookieValue : ""));
					if ((null == cookieValue) || ("".equals(cookieValue))
							|| (!cookieValue.contains("PGStatus") && !cookieValue
									.contains("PGClose")))
					{
						continue;
					}
					String[] split = cookieValue.split(";");
					for (String s : split)
					{
						s = s.trim();
						if (!s.contains("="))
						{
							continue;
						}
						String[] temp = new String[2];
						temp[0] = s.substring(0, s.indexOf("="));
						temp[1] = s.substring(s.indexOf("=") + 1);
						if ("PGStatus".equalsIgnoreCase(temp[0]))
						{
							// Callbacks fire only while no status is stored: "0" gives
							// onPaymentSucceeded and RESULT_OK, "1" gives onPaymentFailed and
							// RESULT_FAILURE. A first value such as "2" is stored without a
							// callback, so a later "0" triggers nothing.
							if (cookiePGStatus == null)
							{
								if ("0".equals(temp[1]))
								{

									/* Deliver result delegates */
									if (MPG.getInstance().isDelegateFlag())
									{
										Logger.i("RHB BANK" + "-CookieThread",
												"...onPaymentSucceeded()...");
										MPG.getInstance()
												.getResultDelegate()
												.onPaymentSucceeded(SUCCESS);
									}
									Logger.i("RHB BANK" + "-CookieThread",
											"...setResult(RESULT_OK)...");
									RHBActivity.this.setResult(RESULT_OK);

								} else if ("1".equals(temp[1]))
								{
									/* Deliver result delegates */
									if (MPG.getInstance().isDelegateFlag())
									{
										Logger.i("RHB BANK" + "-CookieThread",
												"...onPaymentFailed()...");
										MPG.getInstance()
												.getResultDelegate()
												.onPaymentFailed(FAILED,
														"Transaction Failed!");
									}
									Logger.i("RHB BANK" + "-CookieThread",
											"...setResult(RESULT_FAILURE)...");
									RHBActivity.this
											.setResult(RESULT_FAILURE);
								}
							}

							// Empty values are never stored, so a later non-empty PGStatus can
							// still trigger the callback.
							if ((temp[1] != null) && (!"".equals(temp[1])))
							{
								cookiePGStatus = temp[1];
							}

						}

						if ("PGClose".equalsIgnoreCase(temp[0]))
						{
							Logger.i("RHB BANK" + "-CookieThread", "PGClose Value: "
									+ temp[1]);
							if ("1".equals(temp[1]))
								cookiePGClose = temp[1];
						}
					}
				} while (!stop);
			} catch (Exception e)
			{
				// Any exception escapes the loop and ends polling after it is logged.
				Logger.e("RHB BANK" + "-CookieThread", e.getStackTrace());
			}
		}
	}

	/************************ Progress Dialog Manager **************************/
	private void dismissProgressDialog()
	{
		// Setting dialog back to null lets the next showProgressDialog create a fresh one.
		if (dialog != null && dialog.isShowing())
		{
			try
			{
				Logger.i("RHB BANK",
						"Dismiss Dialog ->" + dialog.getClass() + "");
				dialog.dismiss();
				dialog = null;
			} catch (Exception e)
			{
				Logger.e("RHB BANK", e.getStackTrace());
			}
		}
	}

	private void showProgressDialog()
	{
		// Creates a dialog only when none exists and the activity is not finishing; because it
		// cannot be cancelled, the back key does not dismiss it.
		if (dialog == null && isFinishing() == false)
		{
			try
			{
				dialog = new ProgressDialog(RHBActivity.this);
				dialog.setMessage("Loading...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
				Logger.i("RHB BANK", "Show Dialog ->" + dialog.getClass() + "");
			} catch (Exception e)
			{
				Logger.e("RHB BANK", e.getStackTrace());
			}
		}
	}

}
