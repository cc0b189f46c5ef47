/*
 * Shows an ad banner inside a RelativeLayout container in one of three ways. The two-argument
 * constructor loads a publisher ad view and centers it as the container's only child. hlbAds loads
 * a banner page into the container's own WebView, with an optional fold button. init does the same
 * with the WebView passed in, keeping the container hidden until the page finishes. Both share the
 * redirect and loadingFinished flags, which decide when a finished load is the final page.
 */
package com.teldavel.yk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.teldavel.yk.R;

public class Banner {
	private ImageButton imagebutton;
	private RelativeLayout relativelayout;
	private WebView webview;
	private Activity activity;
	private ProgressDialog dialog;
	private final String TAG = "Botton Banner";
	/**
	 * Set when a URL is overridden while a load is still running; the next onPageFinished then
	 * only clears it. Trace: A starts, A redirects to B so redirect is true, A's finish clears
	 * redirect, B's finish sets loadingFinished and shows the container.
	 */
	private boolean redirect = false;
	/**
	 * Starts true so the first overridden URL is not taken for a redirect.
	 */
	private boolean loadingFinished = true;

	public Banner(Activity activity, WebView webview, RelativeLayout relativelayout, ImageButton imagebutton) {
		this.activity = activity;
		this.webview = webview;
		this.relativelayout = relativelayout;
		this.imagebutton = imagebutton;
	}

	/**
	 * Same as the four-argument form, plus a progress dialog dismissed once the banner page
	 * finishes.
	 */
	public Banner(Activity activity, WebView webview, RelativeLayout relativelayout, ImageButton imagebutton, ProgressDialog dialog) {
		this.activity = activity;
		this.webview = webview;
		this.relativelayout = relativelayout;
		this.imagebutton = imagebutton;
		this.dialog = dialog;
	}

	/**
	 * Builds a publisher ad view accepting a 320x50 or standard banner size, requests an ad and
	 * places it in the container.
	 */
	public Banner(Activity activity, RelativeLayout relativelayout){
		//DFP
		PublisherAdView mPublisherAdView = new PublisherAdView(activity);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		mPublisherAdView.setAdSizes(new AdSize(320, 50), AdSize.BANNER);
		mPublisherAdView.setAdUnitId("/00000000/Mobile_ROS");

		mPublisherAdView.loadAd(adRequest);
		mPublisherAdView.setVisibility(View.VISIBLE);
		
		// Cleared first so the ad view is the container's only child.
		relativelayout.removeAllViews();
		relativelayout.addView(mPublisherAdView);
		relativelayout.setVisibility(View.VISIBLE);
		
		// addView without params gives the child RelativeLayout params generated by the container,
		// so this cast holds and the rule centers the ad.
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mPublisherAdView.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mPublisherAdView.setLayoutParams(layoutParams);
	}

	/**
	 * The boolean only selects this overload; it stores the activity and container that hlbAds
	 * reads.
	 */
	public Banner(Activity activity, RelativeLayout relativelayout, boolean isHLB){
		//HLB
		this.activity = activity;
		this.relativelayout = relativelayout;
	}

	/**
	 * Requires the container to hold views with the ids webviewBanner and btnHideBanner.
	 */
	public void hlbAds(boolean showHideButton){
		final WebView wv = (WebView) relativelayout.findViewById(R.id.webviewBanner);
		wv.setInitialScale(100);
		// Consumes move events so the banner page does not scroll, while other touches reach the
		// WebView.
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		wv.setInitialScale(100);
		Log.i("BannerDebug", "BannerDebug");
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

		wv.loadUrl("https://apps.adhost.example/android/hlb.html");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("BannerDebug", "BannerDebug 0");
				if (!loadingFinished) {
					redirect = true;
				}
				loadingFinished = false;
				// links outside the banner host open in the browser
				if(url.indexOf("adhost")<0){
					Intent intent = new Intent( Intent.ACTION_VIEW ).setData( Uri.parse( url ) );
					activity.startActivity( intent );
				}
				else
				{
					view.loadUrl(url);	
				}

				// Returning true keeps the WebView from loading the URL itself, since it was
				// already sent to the browser or loaded above.
				return true;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
				Log.i("BannerDebug", "BannerDebug 1");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("BannerDebug", "BannerDebug 3");
				if (!redirect) {
					loadingFinished = true;
				}

				// The container is shown only while the system reports a network; the dialog is
				// dismissed either way.
				if (loadingFinished && !redirect) {
					if(isNetworkAvailable()){
						relativelayout.setVisibility(View.VISIBLE);
						Log.i(TAG, wv.getLayoutParams().height+"px");
					}
					if (dialog != null) dialog.dismiss();
				} else {
					redirect = false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				relativelayout.setVisibility(View.GONE);
			}
		});

		// Shown at once here, whereas init waits for onPageFinished.
		relativelayout.setVisibility(View.VISIBLE);
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) wv.getLayoutParams();
		layoutParams.addRule( RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		final ImageButton hideButton = (ImageButton) relativelayout.findViewById(R.id.btnHideBanner);
		// The button toggles only the WebView, switching its arrow icon to match the new state.
		if(showHideButton){
			hideButton.setVisibility(View.VISIBLE);
			hideButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if(wv.isShown()){
						hideButton.setImageResource(R.drawable.arrow_up_white_banner);
						wv.setVisibility(View.GONE);
					}else{
						hideButton.setImageResource(R.drawable.arrow_down_white_banner);
						wv.setVisibility(View.VISIBLE);
					}
				}
			});
		}else{
			hideButton.setVisibility(View.GONE);
		}
	}

	public void dfp(){
	}

	/**
	 * Needs a constructor that supplied the WebView and close button.
	 */
	public void init()
	{
		(relativelayout).setVisibility(View.GONE);
		webview.setInitialScale(100);   
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		webview.setInitialScale(100);  
		Log.i("BannerDebug", "BannerDebug");
		webview.setVerticalScrollBarEnabled(false);  
		webview.setHorizontalScrollBarEnabled(false);  
		webview.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		webview.loadUrl("https://apps.adhost.example/android/hlb.html");  
		webview.setWebViewClient(new WebViewClient() {  

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!loadingFinished) {
					redirect = true;
				}
				loadingFinished = false;
				// All URLs load in place here; links that leave the banner are caught in
				// onPageStarted.
				view.loadUrl(url);
				return true;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
				// open pages other than the tracker and the banner host in the browser and reload the banner
				if(url.indexOf("http://adv.tracker.example/Mobtracks")<0 && url.indexOf("adhost")<0)
				{
					Intent intent = new Intent( Intent.ACTION_VIEW ).setData( Uri.parse( url ) );
					activity.startActivity( intent );
					// Reloads the banner page so the WebView returns to the ad after handing the
					// link to the browser.
					webview.loadUrl("https://apps.adhost.example/android/hlb.html"); 
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!redirect) {
					loadingFinished = true;
				}

				if (loadingFinished && !redirect) {
					if(isNetworkAvailable()){
						relativelayout.setVisibility(View.VISIBLE);
						Log.i(TAG, webview.getLayoutParams().height+"px");
					}
					if (dialog != null) dialog.dismiss();
				} else {
					redirect = false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				relativelayout.setVisibility(View.GONE);
			}
		});  
		// Hides the whole container; only onPageFinished in this class makes it visible again.
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				(relativelayout).setVisibility(View.GONE);

			}

		});
	}

	/**
	 * True whenever the system reports an active network, without checking whether it is
	 * connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
}
