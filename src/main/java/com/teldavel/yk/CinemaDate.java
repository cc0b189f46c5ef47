/*
 * Shows the operating dates of one cinema, using values passed from the previous screen in a
 * Bundle stored under the "bundle" extra. onCreate inflates the layout and wires a back button,
 * five date buttons and a toolbar back button to listeners that each receive this activity. It
 * then shows the cinema name and fills the list through CinemaDateAdapter, built from the op-date
 * list and the whole bundle. A CinemaDateWorkerThread starts last. onDestroy interrupts the worker
 * and stops the analytics session if one exists.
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

import java.util.ArrayList;

public class CinemaDate extends Activity {
	
	/**
	 * Null until the end of onCreate; onDestroy checks for that.
	 */
	private Thread worker;
	private ImageButton backButton;
	private ImageButton dateButton1;
	private ImageButton dateButton2;
	private ImageButton dateButton3;
	private ImageButton dateButton4;
	private ImageButton dateButton5;
	
	private ListView dateList;
	private TextView cinemaNameView;
	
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
			setContentView(R.layout.cinemadate);
			
			com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
			
			// Each id must be an ImageButton in the cinemadate layout; a wrong type throws
			// ClassCastException, which the catch reports.
			backButton = (ImageButton) findViewById(R.id.imageButton1);
			dateButton1 = (ImageButton) findViewById(R.id.imageButton2);
			dateButton2 = (ImageButton) findViewById(R.id.imageButton3);
			dateButton3 = (ImageButton) findViewById(R.id.imageButton4);
			dateButton4 = (ImageButton) findViewById(R.id.imageButton5);
			dateButton5 = (ImageButton) findViewById(R.id.imageButton6);		

			dateList = (ListView) findViewById(R.id.listView1);
			
			cinemaNameView = (TextView) findViewById(R.id.txtCinema);
			
			ImageButton backToolbarButton = (ImageButton) findViewById(R.id.imageButtonBack);
			backToolbarButton.setOnClickListener(new CinemaDateToolbarBackClickListener(this));
			
			backButton.setOnClickListener(new CinemaDateBackClickListener(this));
			dateButton1.setOnClickListener(new CinemaDateDateClickListener1(this));
			dateButton2.setOnClickListener(new CinemaDateDateClickListener2(this));
			dateButton3.setOnClickListener(new CinemaDateDateClickListener3(this));
			dateButton4.setOnClickListener(new CinemaDateDateClickListener4(this));
			dateButton5.setOnClickListener(new CinemaDateDateClickListener5(this));
			
			Intent currentIntent = getIntent();
			
			// getBundleExtra returns null when the caller put no "bundle" extra; the first
			// getString then throws NullPointerException, which the catch turns into a toast.
			Bundle currentBundle = currentIntent.getBundleExtra("bundle");
			String cinemaId = currentBundle.getString("id");
			String cinemaName = currentBundle.getString("cinemaname");
			// The op-date and display-date lists are read side by side. Only cinemaOpDates is
			// passed to the adapter directly, but the adapter also gets the whole bundle, so the
			// display dates remain available to it.
			ArrayList<String> cinemaOpDates = currentBundle.getStringArrayList("arropdate");
			ArrayList<String> cinemaDisplayDates = currentBundle.getStringArrayList("arrdisplaydate");
			String cinemaThumb = currentBundle.getString("cinemathumb");
			String cinemaAddress = currentBundle.getString("cinemaaddress");
			
			cinemaNameView.setText(cinemaName);
			
			// The adapter is given both the raw op dates and the complete bundle, so everything
			// read above stays reachable from each row.
			yk.code.helper.CinemaDateAdapter adapter = new yk.code.helper.CinemaDateAdapter(this, cinemaOpDates, currentBundle);
			dateList.setAdapter(adapter);
			
			// Started after the adapter is attached; onDestroy interrupts it.
			worker = new CinemaDateWorkerThread(this);
			worker.start();
		    
		} catch (Exception ex) {
			// Setup errors are logged under "CinemaDate" and shown as a long toast that begins
			// with "CinemaDate Page".
			ErrorReporter errorReporter = new ErrorReporter();
		    String errorMsg = "CinemaDate Page" + "\n"
		            + ex.toString();
		    Log.e("CinemaDate", errorMsg);
		    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Skipped when setup threw before the worker was created.
		if (worker != null)
			worker.interrupt();
		if (analyticsTracker != null)
			analyticsTracker.stopSession();
	}
}
