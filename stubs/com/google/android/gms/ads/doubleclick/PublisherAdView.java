// Stand-in for Google Mobile Ads' PublisherAdView (not the real library, which it replaces): contacts no ad server.
// loadAd shows, via a post to the main looper, a grey placeholder with the text "Ad" at the first ad size given.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private String adUnitId;
	private AdSize[] adSizes;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** The ad unit id set on this view, or null. */
	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	/**
	 * Uses only the first size; Google Mobile Ads may fill any size given.
	 */
	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				TextView placeholder = new TextView(getContext());
				placeholder.setText("Ad");
				placeholder.setGravity(Gravity.CENTER);
				placeholder.setBackgroundColor(Color.LTGRAY);
				removeAllViews();
				addView(placeholder, new LayoutParams(px(adSizes[0].getWidth()), px(adSizes[0].getHeight())));
			}
		});
	}

	// Negative sizes are MATCH_PARENT / WRAP_CONTENT and pass through unchanged.
	private int px(int dp) {
		return dp < 0 ? dp : Math.round(dp * getResources().getDisplayMetrics().density);
	}
}
