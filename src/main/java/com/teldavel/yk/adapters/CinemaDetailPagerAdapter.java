package com.teldavel.yk.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.teldavel.yk.R;
import com.teldavel.yk.activities.CinemaLocationDetailActivity;

/**
 * The two pages of CinemaLocationDetailActivity's pager: page 0 the address, page 1 the map. The
 * pages are the layout's own children of the pager (addressDisplayLayout and mapDisplayLayout),
 * so the map fragment inside exists from onCreate; they are only handed out, never added or
 * removed.
 */
public class CinemaDetailPagerAdapter extends PagerAdapter {

	private CinemaLocationDetailActivity activity;

	public CinemaDetailPagerAdapter(CinemaLocationDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Hands back the page the layout already holds instead of inflating one. Any position
		// other than 0 maps to the map page, which holds only while getCount stays 2.
		return activity.findViewById(position == 0 ? R.id.addressDisplayLayout : R.id.mapDisplayLayout);
	}

	/**
	 * Left empty on purpose. Removing the view would take the layout's own page away, and
	 * findViewById could not find it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
