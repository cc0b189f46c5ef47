/*
 * Runs an online payment inside a WebView and hands the outcome back to the caller as the
 * "returnKey" extra. onCreate reads booking fields from the intent's "bundle" extra, appends them
 * as query parameters to a payment base address and loads it while a spinner shows.
 * payWebViewClient checks each finished page: a failure status page ends with "i", while a success
 * page or an address starting with the payment base plus parameter sets success and ends with "c".
 * onBackPressed and onCloseWindow read that shared success flag to choose their key, and load
 * errors show an alert before ending.
 */
package com.teldavel.yk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;

public class WebPaymentActivity extends Activity {

	private final String TAG = "WebPayment";

	private Activity mContext;
	
	private Bundle bundleExtra;
	/**
	 * These "" defaults are overwritten by getString, which gives null for any key the bundle
	 * lacks.
	 */
	private String promoCode = "";
	private String bookingId = "";
	private String payMode = "";
	private String channelType = "";
	private String totalAmt = "";
	private String url = "";
	private String parameter = "";
	private String paymentType = "";
	/**
	 * Set only when a success page finishes loading; once true, back and window close end with "c"
	 * without asking.
	 */
	private boolean success = false;
	private String VCOCallID = "";
	
	private LinearLayout layPayment;
	private ImageView imgM2U;
	private WebView webView;
	
	private ProgressDialog mPDialog;
	private AlertDialog mADialog;
	private AlertDialog.Builder mEDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_payment);

		mContext = this;
		
		initLayout();
		initDialog();
		// Shown before the bundle is read so the spinner covers setup; onPageFinished dismisses
		// it.
		mPDialog.show();
		
		try {
			// With no "bundle" extra, bundleExtra is null and the next line throws, landing in the
			// catch below.
			bundleExtra = getIntent().getBundleExtra("bundle");
			bookingId = bundleExtra.getString("booking_id");
			payMode = bundleExtra.getString("pay_mode");
			channelType = bundleExtra.getString("channel_type");
			totalAmt = bundleExtra.getString("total_amount");

			parameter = bundleExtra.getString("parameter");
			paymentType = bundleExtra.getString("payment_type");
			promoCode = bundleExtra.getString("promo_code");
			
			// An empty parameter becomes "-" so the prefix check URI_WEB_PAYMENT+parameter in the
			// page callbacks is not just the bare base address, which would match every page under
			// it, including the first doPayment page.
			if(parameter.equals("")) {
				parameter = "-";
			}
			
			VCOCallID = bundleExtra.getString("VCOCallID");
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
			endActivity("i");
			// The return is needed because the code below dereferences bundleExtra again.
			return;
		}
		
		// A "url" extra replaces the default base; "mbpay.do" is appended directly, so the
		// supplied base needs its own trailing slash.
		if(!TextUtils.isEmpty(bundleExtra.getString("url"))){
			url = bundleExtra.getString("url") + "mbpay.do?Function=doPayment";
		}else {
			url = FinalVar.URI_WEB_PAYMENT+"mbpay.do?Function=doPayment";
		}

		// Values are joined as-is, so a null field shows as the text "null"; booking B1 with
		// amount 10.00 yields "...&BookingId=B1&TrxAmt=10.00&PayMode=...".
		url = url + "&BookingId=" + bookingId;
		url = url + "&TrxAmt=" + totalAmt;
		url = url + "&PayMode=" + payMode;
		url = url + "&Channel=" + channelType;
		url = url + "&PromoCode=" + promoCode;
		
		// TextUtils.isEmpty is true for null as well as "", so a missing VCOCallID adds nothing.
		if(!TextUtils.isEmpty(VCOCallID)){
			url = url + "&VCOCallID=" + VCOCallID;
		}
		
		Log.v("URL", url);

		System.out.println(url);
		
		// Loading starts the payWebViewClient callbacks that drive the rest of the activity.
		webView.loadUrl(url);

	}

	private void initLayout(){

		layPayment = (LinearLayout) findViewById(R.id.lay_payment);
		imgM2U = (ImageView) findViewById(R.id.img_m2u);
		
		webView = (WebView) findViewById(R.id.wv_payment);
		webView.getSettings().setSupportZoom(false);
		// JavaScript must stay on for the script that onPageFinished injects on every page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setAllowFileAccess(true);
		// The name "HTMLOUT" must match window.HTMLOUT in the script onPageFinished loads.
		webView.addJavascriptInterface(new MyJavaScriptInterface(),"HTMLOUT");
		webView.setWebChromeClient(payWebChromeClient);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(payWebViewClient);

	}

	/**
	 * Must run before mPDialog.show() in onCreate, or mPDialog is still null there.
	 */
	private void initDialog() {

		mPDialog = new ProgressDialog(mContext);
		mPDialog.setMessage("Loading...");
		mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot dismiss the spinner while a page loads.
		mPDialog.setCancelable(false);

		mADialog = new AlertDialog.Builder(this).create();
		mEDialog = new AlertDialog.Builder(this);
	}

	/**
	 * The result code is always RESULT_OK; only the returnKey extra tells callers the outcome.
	 */
	public void endActivity(String key) {
		Intent intent = new Intent();
		intent.putExtra("returnKey", key);
		setResult(Activity.RESULT_OK, intent);
		mContext.finish();
	}

	@Override
	public void onBackPressed() {
		if(success) {
			endActivity("c");
		} else {
			mEDialog.setTitle("Warning");
			mEDialog.setMessage("Are you sure you want to cancel the transaction?");
			mEDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					endActivity("i");
				}
			});
			// A null listener lets "No" just close the dialog and keep the payment page.
			mEDialog.setNegativeButton("No", null);
			// Each press builds a new dialog from the shared builder, setting the same title and
			// buttons again.
			mEDialog.create().show();
		}
	}
	
	private WebChromeClient payWebChromeClient = new WebChromeClient() {

		@Override
		public void onCloseWindow(WebView w) {
			super.onCloseWindow(w);
			
			// Ends with "c" only if a success page was already reached, otherwise "i".
			endActivity(success ? "c" : "i");
			Log.d(TAG, "Window close");
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
			Log.i(TAG, "Console Message: " + consoleMessage.message());
			Log.i(TAG, "Console Message: " + consoleMessage.sourceId());
			Log.i(TAG, "Console Message: " + consoleMessage.messageLevel());
			Log.i(TAG, "Console Message: " + consoleMessage.lineNumber());
			// Returning false leaves the message to the WebView's default console handling as
			// well.
			return false;
		}


	};
	
	private WebViewClient payWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG, "onPageStarted: " + url);

			// Shown for every navigation, including redirects between payment pages.
			if (mPDialog != null) {
				mPDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished: " + url);
			
			// Sends the whole html element of each finished page to processHTML; this runs before
			// the status checks below, so status pages are captured too.
			webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			
			if (mPDialog != null) {
				mPDialog.dismiss();
			}
			
			webView.setVisibility(View.VISIBLE);

			// the status pages themselves, not any page whose address merely carries one (e.g. as a return address)
			if (url.startsWith(FinalVar.EPAY_BASE_URI+"mb/page/mbstatusfail.jsp") || url.startsWith("https://secure3.payment.example/epayappdev/pub/mb/page/mbstatusfail.jsp")) {
				// Failure is tested first, and the else-if keeps one page from ending the activity
				// twice.
				endActivity("i");
			} else if (url.startsWith(FinalVar.URI_WEB_PAYMENT+parameter) ||
					url.startsWith("https://secure3.payment.example/epayappdev/pub/mb/page/mbstatussuccessful.jsp") ||
					url.startsWith(FinalVar.EPAY_BASE_URI+"mb/page/mbstatussuccessful.jsp") ) {
				
				Log.i(TAG, "End Activity: https://secure2.payment.example/epayapp/pub/emreq/"+parameter);
				// Set before ending so a back press or window close arriving meanwhile also
				// reports "c".
				success = true;
				endActivity("c");
			}
			// Runs after the status checks for every finished page; the GONE check keeps repeat
			// loads from touching imgM2U once it is visible.
			if (paymentType.equals(FinalVar.MAYBANK)) {
				
				if (imgM2U.getVisibility()==View.GONE) {
					
					imgM2U.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			Log.i(TAG, "onReceivedError: " + failingUrl);
			Log.i(TAG, "onReceivedError: " + errorCode);
			Log.i(TAG, "onReceivedError: " + description);
			
			// Copied to a final local so the anonymous click listener can capture it.
			final String failUrl = failingUrl;
			
			// The WebView is removed and the layout hidden so the failed page stays out of sight
			// behind the alert.
			layPayment.removeView(webView);
			layPayment.setVisibility(View.INVISIBLE);
			
			mADialog.setTitle("Error");
			mADialog.setCancelable(false);
			mADialog.setMessage(description);
			mADialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Same prefix as the success check in onPageFinished, so an error while
					// loading that return address still ends with "c".
					if (failUrl.startsWith(FinalVar.URI_WEB_PAYMENT+parameter)) {
						endActivity("c");
					} else {
						endActivity("i");
					}
					
					dialog.dismiss();
					finish();
				}
			});

			mADialog.show();
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

			Log.i(TAG,"onReceivedError: " + error.getPrimaryError() + " ; " + error.toString());

			// Never load a payment page over an invalid certificate
			handler.cancel();
		}
	};
	
    class MyJavaScriptInterface {
        public void processHTML(String html)
        {
        	final String htmlCode = html;
        	Log.i("processed html",htmlCode);
        	// Turns the captured markup into plain text with Html.fromHtml off the calling thread;
        	// the text is only logged.
        	Thread OauthFetcher = new Thread(new Runnable() {
				@Override
				public void run() {
				    String oAuthDetails = Html.fromHtml(htmlCode).toString();
				    Log.i("oAuthDetails",oAuthDetails);
				}
			});
            OauthFetcher.start();
        }
    }
}
