package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Cinema list screen. The loaded location list is handled by CinemaListCallback. The list fields
 * are package-visible, not private.
 */
public class Cinema extends Activity {
	private ImageButton backButton;
	private ImageButton dateButton;
	private ImageButton locationButton;
	private ImageButton movieButton;
	private ImageButton detailButton;
	private ImageButton timeButton;
	
	private Thread worker;
	
	ListView cinemaList;
	
	ArrayList cinemaNames = new ArrayList();
	yk.code.model.CinemaStore cinemaStore = new yk.code.model.CinemaStore();
	
	ArrayList cinemaIds = new ArrayList();
	ArrayList cinemaAddresses = new ArrayList();
	ArrayList cinemaThumbs = new ArrayList();
	
	com.google.android.apps.analytics.j analyticsTracker;
	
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
			// Here the layout is set before BugReporter.register, the reverse of About. Both
			// follow super.onCreate.
			setContentView(R.layout.cinema);
			
			com.bugtrack.client.BugReporter.register(this, "http://bugtrack.example/android_bug_track/server.php");
			
			backButton = (ImageButton) findViewById(R.id.imageButton1);
			dateButton = (ImageButton) findViewById(R.id.imageButton2);
			locationButton = (ImageButton) findViewById(R.id.imageButton3);
			movieButton = (ImageButton) findViewById(R.id.imageButton4);
			detailButton = (ImageButton) findViewById(R.id.imageButton5);
			timeButton = (ImageButton) findViewById(R.id.imageButton6);
			
			cinemaList = (ListView) findViewById(R.id.listView1);
			
			backButton.setOnClickListener(new CinemaBackClickListener(this));
			dateButton.setOnClickListener(new CinemaDateClickListener(this));
			locationButton.setOnClickListener(new LocationClickListener(this));
			movieButton.setOnClickListener(new MovieClickListener(this));
			detailButton.setOnClickListener(new DetailClickListener(this));
			timeButton.setOnClickListener(new TimeClickListener(this));
			    
		    // The dialog is shown before the request starts and is handed to CinemaListCallback.
		    // It is cancelable, so the back key can close it while loading.
		    ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(true); 
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
			
			yk.code.helper.TicketPricingTask myTask = new yk.code.helper.TicketPricingTask(this);
			// The fixed location XML is fetched on the task. setCallback is only called after
			// execute() has started it.
			myTask.execute("http://203.0.113.6/Mobile/AvailableLocation.xml");
			myTask.setCallback(new CinemaListCallback(this, loadingDialog));
			
			// Started after the request is issued. onDestroy stops it.
			worker = new CinemaWorkerThread(this);
			worker.start();
		    
		} catch (Exception ex) {
			ErrorReporter errorReporter = new ErrorReporter();
		    String errorMsg = "Cinema Page" + "\n"
		            + ex.toString();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		worker.stop();
		analyticsTracker.d();
	}
}
