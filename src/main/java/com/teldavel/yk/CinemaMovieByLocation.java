/*
 * Fetches and lists the show times of one cinema on one date. onCreate reads the cinema id, its
 * name and dates from the "bundle" extra, and shows the name and display date. It opens a
 * cancelable "Loading..." dialog and sends a getShowTimesByLocation request through
 * TicketPricingTask. The response goes to MovieTimesCallback, which also gets the dialog and the
 * original bundle. Six date buttons and a toolbar back button are wired to listeners given this
 * activity. A MovieByLocationWorkerThread starts last, and onDestroy interrupts it and stops the
 * analytics session if one is set.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CinemaMovieByLocation extends Activity {
	private ImageButton dateButton1;
	private ImageButton dateButton2;
	private ImageButton dateButton3;
	private ImageButton dateButton4;
	private ImageButton dateButton5;
	private ImageButton dateButton6;
	/**
	 * Assigned only at the end of onCreate, so onDestroy null-checks it.
	 */
	private Thread worker;
	
	/**
	 * Package-private; this class looks it up but does not set an adapter on it.
	 */
	ListView showtimeList;
	
	/**
	 * Package-private raw lists created empty with each instance; onCreate does not add to them.
	 * Its local dates variable shadows the field of the same name.
	 */
	ArrayList movies = new ArrayList();
	yk.code.model.TicketStore movieStore = new yk.code.model.TicketStore();
	
	ArrayList times = new ArrayList();
	ArrayList dates = new ArrayList();
	ArrayList titles = new ArrayList();
	ArrayList thumbs = new ArrayList();
	ArrayList codes = new ArrayList();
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
			setContentView(R.layout.cinemamoviebylocation);
			
			com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
			
			dateButton1 = (ImageButton) findViewById(R.id.imageButton1);
			dateButton2 = (ImageButton) findViewById(R.id.imageButton2);
			dateButton3 = (ImageButton) findViewById(R.id.imageButton3);
			dateButton4 = (ImageButton) findViewById(R.id.imageButton4);
			dateButton5 = (ImageButton) findViewById(R.id.imageButton5);
			dateButton6 = (ImageButton) findViewById(R.id.imageButton6);
			
			ImageButton backToolbarButton = (ImageButton) findViewById(R.id.imageButtonBack);
			backToolbarButton.setOnClickListener(new MovieByLocationToolbarBackClickListener(this));
			
			showtimeList = (ListView) findViewById(R.id.listView1);
			
			dateButton1.setOnClickListener(new MovieByLocationDateClickListener1(this));
			dateButton2.setOnClickListener(new MovieByLocationDateClickListener2(this));
			dateButton3.setOnClickListener(new MovieByLocationDateClickListener3(this));
			dateButton4.setOnClickListener(new MovieByLocationDateClickListener4(this));
			dateButton5.setOnClickListener(new MovieByLocationDateClickListener5(this));
			dateButton6.setOnClickListener(new MovieByLocationDateClickListener6(this));
			
			Intent currentIntent = getIntent();
			
			// A missing "bundle" extra gives null here, and the next line throws
			// NullPointerException into the catch.
			Bundle currentBundle = currentIntent.getBundleExtra("bundle");
			String cinemaId = currentBundle.getString("id");
			String cinemaName = currentBundle.getString("cinemaname");
			// displaydate is the text shown in the header, while opdate is the value sent to the
			// service.
			String cinemaDate = currentBundle.getString("displaydate");
			String cinemaOpDate = currentBundle.getString("opdate");
			ArrayList dates = currentBundle.getStringArrayList("arropdate");
			ArrayList displaydates = currentBundle.getStringArrayList("arrdisplaydate");
			String cinemaThumb = currentBundle.getString("cinemathumb");
			String cinemaAddress = currentBundle.getString("cinemaaddress");
			
			TextView cinemaNameView = (TextView) findViewById(R.id.txtCinema);
			TextView cinemaDateView = (TextView) findViewById(R.id.txtShowDate);
			
			cinemaNameView.setText(cinemaName);
			cinemaDateView.setText(cinemaDate);
			
		    // Cancelable, so the user can dismiss it with Back. The dialog is handed to
		    // MovieTimesCallback together with the bundle.
		    ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(true); 
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
			
			yk.code.helper.TicketPricingTask myTask = new yk.code.helper.TicketPricingTask(this);
			// Both query values are URL-encoded. For example, an id of "A 1" is sent as A+1, and a
			// slash in the op date is sent as %2F. A null id or op date makes encode throw, and
			// the catch reports the error.
			myTask.execute("http://epayment.example/ws_public/service.asmx/getShowTimesByLocation?locationid="+URLEncoder.encode(cinemaId, "UTF-8")+"&oprndate="+URLEncoder.encode(cinemaOpDate, "UTF-8"));
			myTask.setCallback(new MovieTimesCallback(this, loadingDialog, currentBundle));
			
			// Started after the request is issued. onDestroy interrupts it.
			worker = new MovieByLocationWorkerThread(this);
			worker.start();
		    
		} catch (Exception ex) {
			// Setup errors are logged under "CinemaMovieByLocation" and shown as a long toast.
			ErrorReporter errorReporter = new ErrorReporter();
		    String errorMsg = "CinemaMovieByLocation Page" + "\n"
		            + ex.toString();
		    Log.e("CinemaMovieByLocation", errorMsg);
		    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Skipped when onCreate threw before the worker was started.
		if (worker != null)
			worker.interrupt();
		if (analyticsTracker != null)
			analyticsTracker.stopSession();
	}
}
