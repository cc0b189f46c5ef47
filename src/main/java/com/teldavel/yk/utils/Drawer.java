/*
 * Builds the navigation drawer and routes its item clicks to activities. init must run first: it
 * fills the list with a header and a NavDrawerAdapter over titles and off/on icon arrays, makes
 * this object the click listener and creates the toggle that getmDrawerToggle returns. onItemClick
 * checks the row, closes the drawer and starts the activity for that row.
 */
package com.teldavel.yk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldavel.yk.R;
import com.teldavel.yk.activities.AboutActivity;
import com.teldavel.yk.activities.CinemaActivity;
import com.teldavel.yk.activities.FavoriteCinemaActivity;
import com.teldavel.yk.activities.HistoryActivity;
import com.teldavel.yk.activities.TicketSelectionActivity;
import com.teldavel.yk.adapters.NavDrawerAdapter;

public class Drawer implements AdapterView.OnItemClickListener {

	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private Activity activity;

	private String[] mNavTitles;
	TypedArray arrImageListOff, arrImageListOn;

	public Drawer(Activity activity, DrawerLayout drawerLayout, ListView drawerList){
		this.activity = activity;
		this.mDrawerLayout = drawerLayout;
		this.mDrawerList = drawerList;
	}

	public void init(){
		mNavTitles = activity.getResources().getStringArray(R.array.nav_array);
		View header = activity.getLayoutInflater().inflate(R.layout.nav_drawer_header, null);
		// Added before setAdapter, which older Android versions require; the header takes position
		// 0.
		mDrawerList.addHeaderView(header);

		// Per-item icons for the unselected and selected states, passed to the adapter.
		arrImageListOff = activity.getResources().obtainTypedArray(R.array.nav_array_off);
		arrImageListOn = activity.getResources().obtainTypedArray(R.array.nav_array_on);
		//navigation drawer

		NavDrawerAdapter adapter = new NavDrawerAdapter(activity, R.layout.nav_drawer_item, mNavTitles, arrImageListOff, arrImageListOn);
		mDrawerList.setAdapter(adapter);

		mDrawerList.setOnItemClickListener(this);

		mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.drawable.ic_launcher, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerSlide(View drawerView,float slideOffset)
			{
				super.onDrawerSlide(drawerView, slideOffset);
				// On every slide step the drawer is raised above its siblings and laid out again;
				// the transparent scrim leaves the content undimmed.
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
				mDrawerLayout.setScrimColor(Color.TRANSPARENT);
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// Registers the toggle so it receives slide, open and close events.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);

		Intent intent = null;

		// Position 0 is the header, so rows 1 to 5 map to screens; any other position only closes
		// the drawer.
		if (position == 1)
			intent = new Intent(activity.getApplicationContext(), CinemaActivity.class);
		else if (position == 2)
			intent = new Intent(activity.getApplicationContext(), TicketSelectionActivity.class);
		else if (position == 3)
			intent = new Intent(activity.getApplicationContext(), FavoriteCinemaActivity.class);
		else if (position == 4)
			intent = new Intent(activity.getApplicationContext(), HistoryActivity.class);
		else if (position == 5)
			intent = new Intent(activity.getApplicationContext(), AboutActivity.class);

		if (intent!=null) activity.startActivity(intent);
	}

	public DrawerLayout getmDrawerLayout() {
		return mDrawerLayout;
	}

	/**
	 * Null until init runs.
	 */
	public ActionBarDrawerToggle getmDrawerToggle() {
		return mDrawerToggle;
	}

}
