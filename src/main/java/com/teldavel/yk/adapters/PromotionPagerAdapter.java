/*
 * Supplies four PromotionFragment pages to a ViewPager, each given its own ad unit path in an
 * order rotated at random. It also listens to page scrolls, finds the current and next pages'
 * PromotionLayout through FragmentPagerAdapter's fragment tags, and scales them by the scroll
 * offset. The scale field is set in getItem and read in onPageScrolled.
 */
package com.teldavel.yk.adapters;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.teldavel.yk.Fragments.PromotionFragment;
import com.teldavel.yk.Layouts.PromotionLayout;
import com.teldavel.yk.R;
import com.teldavel.yk.activities.PromotionActivity;

import java.util.Random;

public class PromotionPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private final String TAG = "PromotionPagerAdapter";
	private PromotionFragment[] fragmentList;
	private PromotionActivity context;
	private FragmentManager fm;
	private float scale;

	ProgressDialog dialog;

	private PromotionLayout cur = null;
	private PromotionLayout next = null;

	private String[] adsurl;
	
	public PromotionPagerAdapter(PromotionActivity context, FragmentManager fm, ProgressDialog dialog) {

		super(fm);
		fragmentList = new PromotionFragment[4];
		adsurl = new String[4];
		this.fm = fm;
		this.context = context;
		this.dialog = dialog;

		// shuffle the order of the banner ad units by a random offset
		int randomNumber = new Random().nextInt(50) + 1;
		
		// Because the offsets 0 to 3 are distinct mod 4, every slot is filled exactly once. For
		// example, a random number of 6 puts the first path at index 2, the second at 3, the third
		// at 0 and the fourth at 1.
		adsurl[(randomNumber + 0) % 4 ] = "/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner";
		
		adsurl[(randomNumber + 1) % 4 ] = "/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner_2";
		
		adsurl[(randomNumber + 2) % 4] = "/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner_3";
		
		adsurl[(randomNumber + 3) % 4] = "/YOUR_AD_NETWORK_ID/Mobile_PromoPageBanner_4";
		
	}

	@Override
	public Fragment getItem(int position) {

		if (position == 0) {

			// Both branches set 1.0, so onPageScrolled works out both factors as 1 and the pages
			// stay at full size.
			scale = 1.0f;

		} else {

			scale = 1.0f;
		}
		
		Log.i(TAG, "Pager Position: "+position);
		
		fragmentList[position] = (PromotionFragment) PromotionFragment.newInstance(context, position, scale, adsurl[position], dialog);
		
		return fragmentList[position];
	}

	@Override
	public int getCount() {
		
		return 4;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		if ((positionOffset >= 0) && (positionOffset <= 1.)){
			Log.i(TAG,"Position: "+position);
			cur = getRootView(position);
			// On the last page (position 3), next keeps whatever page was found on an earlier
			// scroll.
			if (position < 3)
				next = getRootView(position + 1);
			// With scroll offset o and scale s, the current page is set to 1 - o(1-s) and the next
			// page to s + o(1-s); with s = 1 both are always 1.
			cur.setScaleBoth(1 - (positionOffset * (1 - scale)));
			next.setScaleBoth(scale + positionOffset * (1 - scale));
			return;
		}
		
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	private PromotionLayout getRootView(int position) {

		// Requires that the fragment for this position has already been added with its view
		// created, since findFragmentByTag returns null for a tag it does not find.
		return (PromotionLayout) fm.findFragmentByTag(getFragmentTag(position)).getView().findViewById(R.id.promotionLayout);
	}

	private String getFragmentTag(int position) {

		// Matches the tag format FragmentPagerAdapter gives the fragments it adds, so
		// context.pager must be the ViewPager that uses this adapter.
		return "android:switcher:" + context.pager.getId() + ":" + position;
	}
}
