/*
 * Builds the promotion screen: a themed action bar with a drawer toggle, a swipeable pager of
 * promotions, a banner area, and a one-time popup. onCreate first checks for an active network.
 * Without one, it shows a retry/cancel dialog. Otherwise it logs an analytics event, wires the
 * pager, starts a version-check request and may launch the popup. The version reply is XML parsed
 * with android.sax, and a newer server version triggers an update prompt that opens the store
 * listing. Every network failure path offers the same choice: retry restarts this activity with
 * its own intent, and cancel moves to HistoryActivity.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.adapters.PromotionPagerAdapter;
import com.teldavel.yk.data.AppVersion;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.teldavel.yk.utils.Utils;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PromotionActivity extends ActionBarActivity {

	public static final String TAG = "PromotionActivity";
	private Context mContext;
	int cv;
	/**
	 * Only dismissed, after a null check, in the version request's error callbacks.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Cancelable progress dialog shared with the pager adapter and dismissed by whenNetworkError.
	 */
	private ProgressDialog dialog;
	private SlidingMenuDrawer slidingmenu;
	ArrayList<AppVersion> getAppVersionList = new ArrayList<AppVersion>();
	/**
	 * Receives the server's version string taken from the and_version attribute of the version
	 * XML.
	 */
	AppVersion getCurrentVersion = new AppVersion();
	private RelativeLayout bannerLayout;
	private WebView bWebView;
	private ImageButton bCloseBtn;
	public PromotionPagerAdapter adapter;
	public ViewPager pager;
	public static final float BIG_SCALE = 1.0f;
	public static final float SMALL_SCALE = 1.0f;
	/**
	 * Both scales are 1.0f, so this difference is 0.0f.
	 */
	public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
	public static final int PAGES = 4;
	public static final int FIRST_PAGE = 0;
	public static final int LOOPS = 1000;
	private Banner banner;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press is handled, so a held key with repeats falls through.
		// Returning true consumes the event so the default back handling does not also finish the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// An open drawer is closed first, so the exit prompt appears only from the plain
			// content view.
			if (slidingmenu.isMenuShowing()) {
				slidingmenu.showContent();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				final AlertDialog alertDialog = builder.create();
				alertDialog.setTitle("Exit");
				alertDialog.setMessage("Are you sure?");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new Dialog.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(PromotionActivity.this, SplashActivity.class);
						// CLEAR_TOP finishes any activities above an existing SplashActivity in
						// the task, and the intent carries the "exit" extra to it.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("exit", true);
						startActivity(i);
						
					}

				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

				alertDialog.show();

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Promotion Activity", "Start");
		
		// A launcher MAIN intent reaching an instance that is not the task root calls finish().
		// finish() only schedules closing, so the rest of onCreate still runs.
		if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(android.content.Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {

                finish();
            }
        }

        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.GSCTheme);
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.activity_promotion);
        mContext = this;

        slidingmenu = new SlidingMenuDrawer(this, 0);
        slidingmenu.init();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        actionBar.setDisplayShowHomeEnabled(false);
        // Turns off the home icon and title in favour of a custom view holding the title text and
        // the drawer button.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflator.inflate(R.layout.actionbar_two_button_layout, null);
        actionBar.setCustomView(customView);

        TextView actionbarTitle = (TextView) customView.findViewById(R.id.actionbarTitle);
        actionbarTitle.setText("Silver Reel Theatres");

        ImageButton actionBarDrawerBtn = (ImageButton) customView.findViewById(R.id.actionbarDrawerBtn);
        actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                slidingmenu.toggle();
            }
        });

        // Created before the network check so whenNetworkError can dismiss it and the adapter can
        // use it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Loading...");

        if (!isNetworkAvailable()) {
        	whenNetworkError();

        } else {
        	
        	Analytic ga = new Analytic(this);
        	ga.execute("Promotion");
        	
        	pager = (ViewPager) findViewById(R.id.promotionViewPager);
	        // The adapter is both the page source and the page-change listener, so it sees every
	        // swipe.
	        adapter = new PromotionPagerAdapter(this, getSupportFragmentManager(), dialog);
	        pager.setAdapter(adapter);
	        pager.setOnPageChangeListener(adapter);
	        pager.setCurrentItem(FIRST_PAGE);
	        // Keeps up to three pages on each side of the current one alive instead of recreating
	        // them.
	        pager.setOffscreenPageLimit(3);
	        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.promotion_webview_page_margin));
			bannerLayout = (RelativeLayout) findViewById(R.id.banner);
			bCloseBtn = (ImageButton) findViewById(R.id.btnCloseBanner);
			banner = new Banner(this, bannerLayout);

	        
	        NetRequest nr = new NetRequest(this);
			nr.execute(FinalVar.URL_CHECK_VERSION);
			nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {

				@Override
				public void doSuccess(String result) {

					// Expects a root app_versions element with an android child; the start
					// listener runs once per android element found.
					RootElement root = new RootElement("app_versions");
					Element entry = root.getChild("android");
					entry.setStartElementListener(new StartElementListener() {

						public void start(Attributes attributes) {
							getCurrentVersion.setCurrentVersion(attributes.getValue("and_version"));
							String app_ver;
							try {
								// If the package lookup fails, the version string from resources
								// is used instead.
								app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
							} catch (PackageManager.NameNotFoundException e1) {
								Log.v(TAG, e1.getMessage());
								app_ver = getResources().getString(R.string.app_version);
							}
							// A positive comparison result from Utils.checkAppVersion between the
							// installed and server versions shows the update prompt; otherwise
							// nothing is shown.
							if (Utils.checkAppVersion(app_ver, getCurrentVersion.getCurrentVersion()) > 0) {
								final AlertDialog alertDialog = new AlertDialog.Builder(PromotionActivity.this).create();
								alertDialog.setTitle("");
								alertDialog.setMessage("A new version of SRT Movie App is available. Please update to version " + attributes.getValue("and_version") + " now");
								alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NOT NOW", new Dialog.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();

									}
								});
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "UPDATE", new Dialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
										final String appPackageName = getPackageName(); // getPackageName()
																						// from
																						// Context
																						// or
																						// Activity
																						// object
										try {
											// The market scheme opens a store app. If no activity
											// handles it, ActivityNotFoundException falls back to
											// the web listing for the same package id.
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
										} catch (ActivityNotFoundException anfe) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
										}

									}
								});

								alertDialog.show();
							}

						}
					});
					try {
						// Malformed or empty replies only print a stack trace, so the screen stays
						// usable without a prompt.
						Xml.parse(result, root.getContentHandler());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void doError() {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					final AlertDialog alertDialog = new AlertDialog.Builder(PromotionActivity.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new Dialog.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							// Restarting with the same intent and then finishing leaves a single
							// fresh instance to repeat the whole setup.
							startActivity(getIntent());
							finish();
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							// Cancel leaves this screen for HistoryActivity and finishes this one.
							Intent i = new Intent(PromotionActivity.this, HistoryActivity.class);
							startActivity(i);
							finish();

						}

					});
					alertDialog.show();
				}

				@Override
				public void doServerError() {
					// Same dialog as doError, but any exception while building or showing it is
					// silently ignored.
					try {
						if (loadingDialog != null)
							loadingDialog.dismiss();
						final AlertDialog alertDialog = new AlertDialog.Builder(PromotionActivity.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Network connection error");
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new Dialog.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								startActivity(getIntent());
								finish();
							}
						});
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new Dialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								Intent i = new Intent(PromotionActivity.this, HistoryActivity.class);
								startActivity(i);
								finish();
							}

						});
						alertDialog.show();
					} catch (Exception e) {
					}
				}
				
				
			});
	        
	        // SHOW POPUP
	        GSCApplication gsc = (GSCApplication)getApplicationContext();
	        // hasShowPopup lives on the application object, so after the first launch sets it,
	        // later creations of this activity skip the popup.
	        if(!gsc.hasShowPopup) {
	        	Intent intent = new Intent(this, InboxPromotionActivity.class);
	        	// The "POPUP" type extra is passed to InboxPromotionActivity with the launch
	        	// intent.
	        	intent.putExtra("type", "POPUP");
				startActivity(intent);
	        	gsc.hasShowPopup = true;
	        }


        }
	}

	/**
	 * Returns true whenever any active network info exists, without checking that it is actually
	 * connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	private void whenNetworkError() {
		// Hides the loading dialog first so it does not stay over the error dialog.
		if (dialog != null)
			dialog.dismiss();
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("");
		alertDialog.setMessage("Network connection error");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new Dialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Retry relaunches this activity with its original intent and finishes the current
				// one, rerunning the network check.
				startActivity(getIntent());
				finish();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				Intent i = new Intent(PromotionActivity.this, HistoryActivity.class);
				startActivity(i);
				finish();
			}

		});
		alertDialog.show();
	}


}
