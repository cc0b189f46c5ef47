/*
 * Runs the promo start screen: onCreate sets the theme and layout, registers a crash reporter,
 * shows a cancelable loading dialog, starts four TicketPricingTask requests for the ad slots,
 * wires six navigation buttons and a PromoGallery, then starts a PromoLoaderThread. The callbacks,
 * listeners and loader thread all receive this activity, so its package-visible fields (slot
 * arrays, dialog, gallery) are the state they share with it. onDestroy interrupts the loader
 * thread and ends the analytics session if one was set. Any exception in onCreate is logged and
 * shown as a long toast instead of crashing the screen.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import yk.code.task.TicketPricingTask;
import yk.code.draw.PromoGallery;

public class Promo extends Activity {
	/**
	 * slotCount must be declared before the arrays below, since field initializers run in textual
	 * order; with 4 each array gets four entries. spareCount starts at 0.
	 */
	int spareCount, slotCount = 4;
	ImageView banner;
	String[] labels = new String[slotCount];
    String[] captions = new String[slotCount];
    String[] targets = new String[slotCount];
    Drawable[] images = new Drawable[slotCount];
    ProgressDialog loadingDialog;
    
    private ImageButton navButton1;
    private ImageButton navButton2;
    private ImageButton navButton3;
    private ImageButton navButton4;
    private ImageButton navButton5;
    private ImageButton navButton6;
    
    LinearLayout navigation;
    
    PromoGallery gallery;
    WebView trackingView;
    
    com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
    
    private Thread galleryThread;

    /**
     * Opens the URL, reads its content as an InputStream and decodes it with
     * Drawable.createFromStream, using name as the drawable's source name; network and I/O
     * failures reach the caller as IOException.
     */
    static Drawable loadDrawable(String src, String name) throws IOException {
        URL url = new URL(src);
        InputStream is = (InputStream) url.getContent();
        return Drawable.createFromStream(is, name);
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
        	// When this activity is not the root of its task but was started by the launcher's
        	// main intent, the app is already running underneath, so this copy is finished instead
        	// of stacking a second one.
        	if (!isTaskRoot()) {
      		  final Intent intent = getIntent();
      		  final String intentAction = intent.getAction();
      		  if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
      		    finish();
      		  }
      		}
            // The theme is applied before super.onCreate and setContentView so the inflated layout
            // picks it up.
            super.setTheme(R.style.NormalTheme);
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.promo);
                       
            com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtracker.example/android_bug_track/server.php");
            
            // Hidden WebView that is never added to the layout.
            trackingView=new WebView(this);
    		trackingView.setVisibility(View.GONE);
    		trackingView.invalidate();
    		
    		//Initialize the ad slot texts to empty strings
            for (int i = 0; i < slotCount; i++) {
                // Slots start as empty strings, so code reading a slot before its request has
                // answered gets "" rather than null.
                labels[i] = "";
                captions[i] = "";
                targets[i] = "";
            }
            
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            
        	// One request per ad slot; the four differ only in URL and in the callback class that
        	// receives the response.
        	TicketPricingTask ad1Task = new TicketPricingTask(this);
        	ad1Task.execute("http://dev.tracking.example/Mobtracks/ads_tracking.php?adst=R1NDfHxNb2JpbGV8fG1haW58fGNlbnRlcnx8MQ");	
        	ad1Task.setCallback(new PromoAdsCallbackOne(this));
        	
        	TicketPricingTask ad2Task = new TicketPricingTask(this);
        	ad2Task.execute("http://dev.tracking.example/Mobtracks/ads_tracking.php?adst=R1NDfHxNb2JpbGV8fG1haW58fGNlbnRlcnx8Mg");	
        	ad2Task.setCallback(new PromoAdsCallbackTwo(this));
        	
        	TicketPricingTask ad3Task = new TicketPricingTask(this);
        	ad3Task.execute("http://dev.tracking.example/Mobtracks/ads_tracking.php?adst=R1NDfHxNb2JpbGV8fG1haW58fGNlbnRlcnx8Mw");	
        	ad3Task.setCallback(new PromoAdsCallbackThree(this));
        	
        	TicketPricingTask ad4Task = new TicketPricingTask(this);
        	ad4Task.execute("http://dev.tracking.example/Mobtracks/ads_tracking.php?adst=R1NDfHxNb2JpbGV8fG1haW58fGNlbnRlcnx8NA");	
        	ad4Task.setCallback(new PromoAdsCallbackFour(this));
        	
        	// Display width in pixels, handed to the gallery's selection listener.
        	final int width = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    		
        	//Set up listeners 
    	    navButton1 = (ImageButton)findViewById(R.id.imageButton1);
            navButton2 = (ImageButton)findViewById(R.id.imageButton2);
            navButton3 = (ImageButton)findViewById(R.id.imageButton3);
            navButton4 = (ImageButton)findViewById(R.id.imageButton4);
            navButton5 = (ImageButton)findViewById(R.id.imageButton5);
            navButton6 = (ImageButton)findViewById(R.id.imageButton6);
    		navigation = (LinearLayout)findViewById(R.id.navigation);
    		
    		navButton1.setOnClickListener(new PromoNavClickListener1(this));
    		navButton2.setOnClickListener(new PromoNavClickListener2(this));
    		navButton3.setOnClickListener(new PromoNavClickListener3(this));
    		navButton4.setOnClickListener(new PromoNavClickListener4(this));
    		navButton5.setOnClickListener(new PromoNavClickListener5(this));
    		navButton6.setOnClickListener(new PromoNavClickListener(this));
    		
        	gallery = (PromoGallery)findViewById(R.id.gallery);
        	// Gallery transitions animate over 5000 ms.
        	gallery.setAnimationDuration(5000);
        	
        	gallery.setOnItemClickListener(new PromoGalleryClickListener(this));
        	                
        	gallery.setOnItemSelectedListener(new PromoGallerySelectListener(this, width));
        				
    	    // Kept in a field so onDestroy can interrupt it.
    	    galleryThread = new PromoLoaderThread(this);
    	    galleryThread.start();
    	    
     }catch(Exception e){
    	 new ErrorReporter();
     	 // The page name prefixes the exception text so the log entry and toast show which screen
     	 // failed.
     	 String errorMessage="Promo Page\n"+e.toString();
     	 Log.e("Promo", errorMessage);
     	 Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
      }
     }
    
    @Override
    public void onDestroy()
    {
       super.onDestroy();
       // The null checks cover an onCreate that failed before the thread started, or a tracker
       // that was never assigned; interrupt only signals the thread, which has to react to it
       // itself.
       if (galleryThread != null)
       	galleryThread.interrupt();
       if (tracker != null)
       	tracker.stopSession();
    }
}
