/*
 * Shows one booking's details and its QR code from the "bundle" extra, with no network or database
 * access. onCreate builds the drawer and action bar and fills four text views from the bundle. It
 * loads the movie thumbnail through the shared Universal Image Loader instance. When a qrcode
 * string is present, it adds a QRCodeGenerator view to the QR layout.
 */
package com.teldavel.yk.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.QRCodeGenerator;
import com.teldavel.yk.utils.SlidingMenuDrawer;

/**
 * Shows one booking's QR code with the details HistoryAdapter passes in "bundle": qrcode,
 * movie_title, booking_id, date_time, cinema_name, movie_thumb.
 */
public class DisplayQRCodeActivity extends ActionBarActivity {

	private SlidingMenuDrawer slidingmenu;

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; otherwise the screen closes as usual.
		if (slidingmenu.isMenuShowing()) {
			slidingmenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_qrcode);

		// Built before the action bar button that calls toggle(), and before onBackPressed can
		// run.
		slidingmenu = new SlidingMenuDrawer(this, -13);
		slidingmenu.init();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_two_button_layout, null);
		actionBar.setCustomView(customView);
		((TextView) customView.findViewById(R.id.actionbarTitle)).setText("My Ticket");
		((ImageButton) customView.findViewById(R.id.actionbarDrawerBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});
		new Analytic(this).execute("History_Detail");

		// The "bundle" extra is required: if it is missing, b is null and the getString calls
		// below throw.
		Bundle b = getIntent().getBundleExtra("bundle");
		((TextView) findViewById(R.id.qrMovieTitleTxt)).setText(b.getString("movie_title"));
		((TextView) findViewById(R.id.qrCinemaNameTxt)).setText(b.getString("cinema_name"));
		((TextView) findViewById(R.id.qrDateTimeTxt)).setText(b.getString("date_time"));
		((TextView) findViewById(R.id.qrBookingIdTxt)).setText(b.getString("booking_id"));

		// The loader is a process-wide singleton, so the thumbnail goes through the same instance
		// the adapters use.
		ImageLoader imageLoader = ImageLoader.getInstance();
		// no-op when an adapter already set the loader up
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		imageLoader.displayImage(b.getString("movie_thumb"), (ImageView) findViewById(R.id.qrMovieThumbImg));

		String qrcode = b.getString("qrcode");
		// A null or empty qrcode leaves the QR layout empty. Otherwise the generator gets 6 dp in
		// pixels, truncated to int: 12 at density 2.0, 9 at density 1.5.
		if (!TextUtils.isEmpty(qrcode)) {
			((LinearLayout) findViewById(R.id.qrCodeLayout)).addView(new QRCodeGenerator(this,
					(int) (6 * getResources().getDisplayMetrics().density), qrcode));
		}
	}
}
