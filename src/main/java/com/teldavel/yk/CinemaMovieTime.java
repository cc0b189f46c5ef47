/*
 * Shows the show times of one movie at one cinema on one date. onCreate reads the title, cinema
 * name and display date from the "bundle" extra into three header text views. It passes the whole
 * bundle to MovieTimeAdapter to fill the list. Six image buttons (back, date and four time
 * buttons) plus a toolbar back button are bound to listeners that each receive this activity. A
 * MovieTimeWorkerThread starts once the adapter is set, and onDestroy interrupts it and stops the
 * analytics session if one was assigned.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CinemaMovieTime extends Activity {
	private Thread worker;
	private ImageButton backButton;
	private ImageButton dateButton;
	private ImageButton timeButton1;
	private ImageButton timeButton2;
	private ImageButton timeButton3;
	private ImageButton timeButton4;
	
	private ListView timeList;
	
	private TextView cinemaNameView;
	private TextView dateView;
	private TextView titleView;
	
	com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		try {
			// Close a duplicate instance started again from the launcher
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& action != null && action.equals(Intent.ACTION_MAIN)) {
					finish();
				}
			}
			setTheme(R.style.NormalTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cinemamovietime);
			com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
			
			// These casts need the ids to be ImageButtons in the cinemamovietime layout; otherwise
			// the catch reports a ClassCastException.
			backButton = (ImageButton) findViewById(R.id.imageButton1);
			dateButton = (ImageButton) findViewById(R.id.imageButton2);
			timeButton1 = (ImageButton) findViewById(R.id.imageButton3);
			timeButton2 = (ImageButton) findViewById(R.id.imageButton4);
			timeButton3 = (ImageButton) findViewById(R.id.imageButton5);
			timeButton4 = (ImageButton) findViewById(R.id.imageButton6);
			
			ImageButton backToolbarButton = (ImageButton) findViewById(R.id.imageButtonBack);
			backToolbarButton.setOnClickListener(new MovieTimeToolbarBackClickListener(this));
			
			timeList = (ListView) findViewById(R.id.listView1);
			
			cinemaNameView = (TextView) findViewById(R.id.txtCinema);
			dateView = (TextView) findViewById(R.id.txtShowDate);
			titleView = (TextView) findViewById(R.id.txtShowTitle);
			
			backButton.setOnClickListener(new MovieTimeBackClickListener(this));
			dateButton.setOnClickListener(new MovieTimeDateClickListener(this));
			timeButton1.setOnClickListener(new TimeClickListener1(this));
			timeButton2.setOnClickListener(new TimeClickListener2(this));
			timeButton3.setOnClickListener(new TimeClickListener3(this));
			timeButton4.setOnClickListener(new TimeClickListener4(this));
			
			Intent currentIntent = getIntent();
			
			// Null when the caller sent no "bundle" extra, and the next getString then throws into
			// the catch.
			Bundle currentBundle = currentIntent.getBundleExtra("bundle");
			// Only these three values are read here; the list gets its data from the full bundle
			// handed to the adapter.
			String title = currentBundle.getString("title");
			String cinemaName = currentBundle.getString("cinemaname");
			String cinemaDate = currentBundle.getString("displaydate");
			
			// A missing key leaves getString returning null, which clears the view's text instead
			// of failing.
			cinemaNameView.setText(cinemaName);
			dateView.setText(cinemaDate);
			titleView.setText(title);
			
			// The adapter receives the whole bundle rather than separate lists, so it sees every
			// key the previous screen set.
			yk.code.helper.MovieTimeAdapter adapter = new yk.code.helper.MovieTimeAdapter(this, currentBundle);
			timeList.setAdapter(adapter);
			
			// Started after the adapter is set. onDestroy interrupts it.
			worker = new MovieTimeWorkerThread(this);
			worker.start();
		    
		} catch (Exception ex) {
			// Setup errors are logged under "CinemaMovieTime" and shown as a long toast beginning
			// "CinemaMovieTime Page".
			ErrorReporter errorReporter = new ErrorReporter();
		    String errorMsg = "CinemaMovieTime Page" + "\n"
		            + ex.toString();
		    Log.e("CinemaMovieTime", errorMsg);
		    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Skipped when onCreate threw before the worker was created.
		if (worker != null)
			worker.interrupt();
		if (analyticsTracker != null)
			analyticsTracker.stopSession();
	}
}
