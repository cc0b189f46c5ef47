/*
 * Shows one cinema's location: its thumbnail, its address and a static road map centred on its
 * coordinates. onCreate reads plain intent extras, renders the address as styled HTML, and starts
 * two ImageLoadTask downloads, each with a callback bound to the ImageView it fills. The
 * coordinates are stored in fields rather than locals, so they outlive onCreate. Both the map
 * button and the map image get click listeners. A LocationDetailWorkerThread starts last, and
 * onDestroy interrupts it and stops the analytics session if one is set.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CinemaLocationDetail extends Activity {
	
	private Thread worker;
	/**
	 * Raw strings from the "latitude" and "longitude" extras. They are package-private, so classes
	 * in this package that hold the activity can reach them. They are null when an extra is
	 * absent.
	 */
	String latitude;
	String longitude;
	
	private ImageButton backButton;
	private ImageButton navButton1;
	private ImageButton navButton2;
	private ImageButton navButton3;
	private ImageButton navButton4;
	private ImageButton navButton5;
	private ImageButton mapButton;
	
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
			setContentView(R.layout.cinemalocationdetail);
			
			com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
			
			// The casts rely on these ids being ImageButtons in the cinemalocationdetail layout.
			backButton = (ImageButton) findViewById(R.id.imageButton1);
			navButton1 = (ImageButton) findViewById(R.id.imageButton2);
			navButton2 = (ImageButton) findViewById(R.id.imageButton3);
			navButton3 = (ImageButton) findViewById(R.id.imageButton4);
			navButton4 = (ImageButton) findViewById(R.id.imageButton5);
			navButton5 = (ImageButton) findViewById(R.id.imageButton6);
			
			// The map can be opened in two ways: from this button, and from the map image, which
			// gets its own listener further down.
			mapButton = (ImageButton) findViewById(R.id.btnViewMap);
			mapButton.setOnClickListener(new LocationDetailMapClickListener(this));
			
			ImageButton backToolbarButton = (ImageButton) findViewById(R.id.imageButtonBack);
			backToolbarButton.setOnClickListener(new LocationDetailToolbarBackClickListener(this));
			
			backButton.setOnClickListener(new LocationDetailBackClickListener(this));
			navButton1.setOnClickListener(new NavClickListener1(this));
			navButton2.setOnClickListener(new NavClickListener2(this));
			navButton3.setOnClickListener(new NavClickListener3(this));
			navButton4.setOnClickListener(new NavClickListener4(this));
			navButton5.setOnClickListener(new NavClickListener5(this));
			
			 // getExtras() returns null when the intent carries no extras; the first getString
			 // then throws and the catch reports it.
			 Bundle extras = getIntent().getExtras();
		    
			String thumbUrl = extras.getString("thumb");
			String address = extras.getString("address");
			this.latitude = extras.getString("latitude");
			this.longitude = extras.getString("longitude");
			String cinemaName = extras.getString("name");
			
			ImageView thumb = (ImageView) findViewById(R.id.imgThumb);
			TextView addressTxt = (TextView) findViewById(R.id.txtAddr);
			ImageView map = (ImageView) findViewById(R.id.imgMap);
			map.setOnClickListener(new MapImageClickListener(this));
			
			// Example: an address of "12 Main St" renders as a grey "Address:" line with a white
			// "12 Main St" beneath it. A missing address shows as the text "null".
			addressTxt.setText(Html.fromHtml("<font color='#7e7e7e'>Address:</font><br>" +"<font color='#ffffff'>" + address + "</font>"));
			
			// The thumbnail is fetched from the raw "thumb" URL; the callback receives the
			// ImageView to fill.
			yk.code.helper.ImageLoadTask loader = new yk.code.helper.ImageLoadTask();
			loader.execute(thumbUrl);
			loader.setCallback(new LocationThumbCallback(this, thumb));
			
			try {
				URLEncoder.encode(cinemaName,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			System.out.println("coordinat:"+this.latitude+" "+this.longitude);
			yk.code.helper.ImageLoadTask loader2 = new yk.code.helper.ImageLoadTask();
			System.out.println("http://maps.googleapis.com/maps/api/staticmap?center="+this.latitude+","+this.longitude+"&size=400x300&sensor=false&zoom=15&maptype=roadmap");
			
			// Each coordinate is URL-encoded on its own and joined by a literal comma. For
			// example, latitude "-6.2" and longitude "106.8" pass through unchanged and give
			// center=-6.2,106.8 for a 400x300 roadmap at zoom 15. URLEncoder.encode throws
			// NullPointerException on a missing coordinate, which the outer catch reports.
			loader2.execute("http://maps.googleapis.com/maps/api/staticmap?center="+URLEncoder.encode(this.latitude, "UTF-8")+","+URLEncoder.encode(this.longitude, "UTF-8")+"&size=400x300&sensor=false&zoom=15&maptype=roadmap");
			loader2.setCallback(new LocationMapCallback(this, map));
			
			// Started after both image loads are issued. onDestroy interrupts it.
			worker = new LocationDetailWorkerThread(this);
			worker.start();
		    
		} catch (Exception ex) {
			// Setup errors are logged under "CinemaLocationDetail" and shown as a long toast, and
			// the screen stays open.
			ErrorReporter errorReporter = new ErrorReporter();
		    String errorMsg = "CinemaLocationDetail Page" + "\n"
		            + ex.toString();
		    Log.e("CinemaLocationDetail", errorMsg);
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
