/*
 * Shows an about screen whose only work is wiring buttons and starting a background thread.
 * onCreate sets the theme before inflating the layout, then binds six image buttons and five text
 * buttons to listener objects, each given this activity. It then starts an AboutWorkerThread. Any
 * exception during setup is logged and shown as a toast instead of closing the screen. onDestroy
 * interrupts the worker and ends the analytics session if one was assigned.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class About extends Activity {
	
	private Button callButton;
	private Button emailButton;
	private Button mapButton;
	private Button moreButton;
	private Button closeButton;
	
	private ImageButton shareButton;
	private ImageButton rateButton;
	private ImageButton feedbackButton;
	private ImageButton websiteButton;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	
	/**
	 * Created at the very end of onCreate, so it stays null when setup throws earlier.
	 */
	private Thread worker;
	/**
	 * Package-private and left null by onCreate; onDestroy stops its session only if something has
	 * set it.
	 */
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
	        		// finish() does not return from onCreate, so the theme, layout, listeners and
	        		// worker below are still set up before the activity closes.
	        		finish();
	        	}
	        }
	        // The theme has to be applied before super.onCreate and setContentView, or the
	        // inflated views would use the default theme.
	        setTheme(R.style.NormalTheme);
	        super.onCreate(savedInstanceState);	
	        // Registers an exception handler for this activity with the given endpoint before any
	        // view lookup runs.
	        com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
	        setContentView(R.layout.about);
	        
	        // The casts rely on the about layout declaring these ids as ImageButton; a missing id
	        // yields null, and the setOnClickListener call below then throws into the catch.
	        shareButton = (ImageButton) findViewById(R.id.imageButton1);
	        rateButton = (ImageButton) findViewById(R.id.imageButton2);
	        feedbackButton = (ImageButton) findViewById(R.id.imageButton3);
	        websiteButton = (ImageButton) findViewById(R.id.imageButton4);
	        facebookButton = (ImageButton) findViewById(R.id.imageButton5);
	        twitterButton = (ImageButton) findViewById(R.id.imageButton6);
	        
	        callButton = (Button) findViewById(R.id.btn1);
	        emailButton = (Button) findViewById(R.id.btn2);
	        mapButton = (Button) findViewById(R.id.btn3);
	        moreButton = (Button) findViewById(R.id.btn4);
	        closeButton = (Button) findViewById(R.id.btn5);
	        
	        shareButton.setOnClickListener(new AboutShareClickListener(this));
	        rateButton.setOnClickListener(new RateClickListener(this));
	        feedbackButton.setOnClickListener(new FeedbackClickListener(this));
	        websiteButton.setOnClickListener(new WebsiteClickListener(this));
	        facebookButton.setOnClickListener(new FacebookClickListener(this));
	        twitterButton.setOnClickListener(new TwitterClickListener(this));
	        
	        callButton.setOnClickListener(new CallClickListener(this));
	        emailButton.setOnClickListener(new EmailClickListener(this));
	        mapButton.setOnClickListener(new AboutMapClickListener(this));
	        moreButton.setOnClickListener(new MoreClickListener(this));
	        closeButton.setOnClickListener(new CloseClickListener(this));
	        
	        // The worker is started last, after every listener is attached. onDestroy interrupts it.
	        worker = new AboutWorkerThread(this);
			worker.start();
		    
	    } catch (Exception ex) {
	    	// Any setup failure is logged under the tag "About" and shown as a long toast, for
	    	// example "About Page" followed by the exception text on a second line. The activity
	    	// stays open with whatever was wired before the failure.
	    	ErrorReporter errorReporter = new ErrorReporter();
	        String errorMsg = "About Page" + "\n"
	                + ex.toString();
	        Log.e("About", errorMsg);
	        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Null when onCreate failed before the worker was created.
		if (worker != null)
			worker.interrupt();
		if (analyticsTracker != null)
			analyticsTracker.stopSession();
	}
}
