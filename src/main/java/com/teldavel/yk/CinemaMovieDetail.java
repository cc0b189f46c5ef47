/*
 * Shows details for one movie from plain intent extras: a styled header, a thumbnail and a
 * description fetched from the service. onCreate renders title, language, rating and running time
 * as HTML. It then shows a cancelable loading dialog and requests getMovieDetails through
 * TicketPricingTask. MovieDetailCallback receives that dialog and the detail TextView. The
 * thumbnail loads separately through ImageLoadTask. Six image buttons and a toolbar back button
 * get listeners given this activity, and a MovieDetailWorkerThread starts last, which onDestroy
 * interrupts.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

public class CinemaMovieDetail extends Activity {
	
	/**
	 * Null until the end of onCreate; onDestroy checks for that.
	 */
	private Thread worker;
	private ImageButton backButton;
	private ImageButton playButton;
	private ImageButton shareButton;
	private ImageButton favoriteButton;
	private ImageButton trailerButton;
	private ImageButton menuButton;
	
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
			setContentView(R.layout.cinemamoviedetail);
			
			com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
			
			backButton = (ImageButton) findViewById(R.id.imageButton1);
			playButton = (ImageButton) findViewById(R.id.imageButton2);
			shareButton = (ImageButton) findViewById(R.id.imageButton3);
			favoriteButton = (ImageButton) findViewById(R.id.imageButton4);
			trailerButton = (ImageButton) findViewById(R.id.imageButton5);
			menuButton = (ImageButton) findViewById(R.id.imageButton6);
			
			ImageButton backToolbarButton = (ImageButton) findViewById(R.id.imageButtonBack);
			backToolbarButton.setOnClickListener(new MovieDetailToolbarBackClickListener(this));
			
			backButton.setOnClickListener(new MovieDetailBackClickListener(this));
			playButton.setOnClickListener(new PlayClickListener(this));
			shareButton.setOnClickListener(new MovieDetailShareClickListener(this));
			favoriteButton.setOnClickListener(new FavoriteClickListener(this));
			trailerButton.setOnClickListener(new TrailerClickListener(this));
			menuButton.setOnClickListener(new MenuClickListener(this));
			
			// getExtras() returns null when the intent has no extras, so the first getString
			// throws into the catch.
			Bundle extras = getIntent().getExtras();
		    
			String code = extras.getString("code");
			String title = extras.getString("title");
			String rating = extras.getString("rating");
			String language = extras.getString("lang");
			String period = extras.getString("duration");
			String image = extras.getString("thumb");
			
			ImageView thumb = (ImageView) findViewById(R.id.imgThumb);
			TextView addressTxt = (TextView) findViewById(R.id.txtAddr);
			findViewById(R.id.imgMap);
			
			TextView txtMovieDetail = (TextView) findViewById(R.id.txtDetail);
			
			// Single-argument setTextSize uses scaled pixels, so this is 14sp.
			addressTxt.setTextSize(14);
			// Example: title "X", language "English", rating "PG" and duration "120" give four
			// white lines: "X", then "Language: English", "Rating: PG" and "Running Time: 120
			// minutes", the last three in small text. Any missing extra appears as "null".
			addressTxt.setText(Html.fromHtml("<font color='#ffffff' size='50'>" + title + "</font><br><font color='#ffffff'><small>Language: " + language + "</small></font><br><font color='#ffffff'><small>Rating: "+ rating +"</small></font><br><font color='#ffffff'><small>Running Time: "+ period +" minutes</small></font>"));
			
			// Cancelable, so Back dismisses it; the dialog is passed to MovieDetailCallback
			// together with txtMovieDetail.
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(true); 
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
			
			yk.code.helper.TicketPricingTask detailTask = new yk.code.helper.TicketPricingTask(this);
			// The movie code is URL-encoded, for example "A 1" becomes A+1. A missing code makes
			// encode throw before the request starts.
			detailTask.execute("http://epayment.example/ws_public/service.asmx/getMovieDetails?movieid="+URLEncoder.encode(code, "UTF-8"));
			detailTask.setCallback(new MovieDetailCallback(this, loadingDialog, txtMovieDetail));
			
			// The thumbnail request is independent of the detail request and uses the raw "thumb"
			// URL.
			yk.code.helper.ImageLoadTask loader = new yk.code.helper.ImageLoadTask();
			
			loader.execute(image);
			loader.setCallback(new MovieThumbCallback(this, thumb));
			
			// Started after both tasks are issued. onDestroy interrupts it.
			worker = new MovieDetailWorkerThread(this);
			worker.start();
		    
		} catch (Exception ex) {
			// Setup errors are logged under "CinemaMovieDetail" and shown as a long toast.
			ErrorReporter errorReporter = new ErrorReporter();
		    String errorMsg = "CinemaMovieDetail Page" + "\n"
		            + ex.toString();
		    Log.e("CinemaMovieDetail", errorMsg);
		    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Null when setup failed before the worker was created.
		if (worker != null)
			worker.interrupt();
		if (analyticsTracker != null)
			analyticsTracker.stopSession();
	}
}
