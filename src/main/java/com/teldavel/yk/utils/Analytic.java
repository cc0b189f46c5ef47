/*
 * Sends one screen-view hit to Google Analytics off the UI thread: execute takes the screen name
 * as its first argument, doInBackground gets the tracker, sets that name as the screen and sends
 * the hit, and onPostExecute logs the same name on the UI thread. Failures while sending are only
 * logged.
 */
package com.teldavel.yk.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytic extends AsyncTask<String, String, String> {

	Tracker mTracker;
	Activity activity;
	
	public Analytic(Activity a)
	{
		activity = a;
	}

	@Override
	protected String doInBackground(String... params) {
		try{
		mTracker = getDefaultTracker();
		mTracker.setScreenName(params[0]);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}catch (Exception e) {
			Log.i(getClass().getName(), e.toString());
		}

		return params[0];
	}

	/**
	 * Gets the default {@link Tracker}, creating it on first use.
	 * @return tracker
	 */
	public Tracker getDefaultTracker() {
		// Created once per instance and cached in mTracker.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
			mTracker = analytics.newTracker("UA-00000000-1");
		}
		return mTracker;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try
		{
			Log.i("analytic", result);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
