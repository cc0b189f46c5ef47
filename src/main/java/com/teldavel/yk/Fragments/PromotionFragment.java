/*
 * Shows one promotional ad slot in a fragment. newInstance packs the position, scale and ad unit
 * string into the argument bundle, and onCreateView builds a PublisherAdView with that string as
 * its ad unit id and adds it to the inflated layout. The progress dialog passed to newInstance is
 * kept in a static field shared by every instance, so each call replaces the dialog stored before.
 */
package com.teldavel.yk.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.teldavel.yk.R;
import com.teldavel.yk.activities.PromotionActivity;

public class PromotionFragment extends Fragment {

	static ProgressDialog dialog;

	boolean loaded = false;
	public WebView poster;

	private static final String TAG = "PromotionFragment";
	public static android.support.v4.app.Fragment newInstance(
			PromotionActivity context, int pos, float scale,
			String url, ProgressDialog Dialog) {
		dialog = Dialog;
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		b.putFloat("scale", scale);
		b.putString("url", url);
		Log.i("GSC", url);
		return android.support.v4.app.Fragment.instantiate(context,
				PromotionFragment.class.getName(), b);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is returned and no ad
		// is requested.
		if (container == null) {
			return null;
		}
		LinearLayout l;
		String adsUrl = getArguments().getString("url");
		int pos = this.getArguments().getInt("pos");
		l = (LinearLayout) inflater
				.inflate(R.layout.fragment_promotion, container, false);
		AdSize adSize = new AdSize(270,378);
		LinearLayout promotionLayout = (LinearLayout)l.findViewById(R.id.promotionLayout);
		PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		PublisherAdRequest adRequest = builder.build();
		// Several sizes are offered, so the ad can fill the slot with a 270 by 378 box or any of
		// the standard sizes listed.
		mPublisherAdView.setAdSizes(new AdSize(270,378),AdSize.BANNER,AdSize.FLUID,AdSize.MEDIUM_RECTANGLE);
		mPublisherAdView.setAdUnitId(adsUrl);
		mPublisherAdView.loadAd(adRequest);
		mPublisherAdView.setVisibility(View.VISIBLE);
		promotionLayout.addView(mPublisherAdView);

		return l;
	}

	public void loadPosterUrl() {
		// The loaded flag turns later calls into no-ops, so the URL is loaded at most once per
		// fragment instance.
		if (!loaded) {
			
			Log.i(TAG, "Poster Position: " + getArguments().getInt("pos"));
			poster.loadUrl(getArguments().getString("url"));
			loaded = true;
		}
	}
}
