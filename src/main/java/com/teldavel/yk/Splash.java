/*
 * Plays the bundled splash video and starts the Promo screen when playback completes; a
 * SplashTouchListener also receives this activity. onCreate also writes "testing" into item 1 of
 * the SessionManager singleton and logs it back, and loads two tracking URLs into WebViews that
 * stay hidden and are never added to the layout. Exceptions in onCreate are logged and shown as a
 * toast.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.VideoView;

import yk.code.session.SessionManager;

public class Splash extends Activity implements MediaPlayer.OnCompletionListener {
	
	/**
	 * Built in onCreate before the video starts, so onCompletion has an intent to launch.
	 */
	Intent promoIntent;
    
	@Override
	public void onCompletion(MediaPlayer mp) {
		startActivity(promoIntent);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{    
            // Finishes this copy when it is a non-root activity started by the launcher's main
            // intent.
            if (!isTaskRoot()) {
      		  final Intent intent = getIntent();
      		  final String intentAction = intent.getAction();
      		  if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
      		    finish();
      		  }
      		}
        	super.setTheme(R.style.NormalTheme);
        	super.onCreate(savedInstanceState);
    		setContentView(R.layout.splash);
    		promoIntent = new Intent(this, Promo.class);
        
        SessionManager sm = SessionManager.getInstance();
        sm.items[1].setValue("testing");

        Log.e("ticketpricing", sm.items[1].getValue());

    		// android.resource URI built from the package name and the raw resource id of the
    		// video.
    		String path = "android.resource://com.teldavel.yk/" + R.raw.splash;
            Uri uri = Uri.parse(path);
            VideoView videoSplash=(VideoView)findViewById(R.id.videosplash);
            
            // Translucent window format for the video surface.
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            videoSplash.setVideoURI(uri);
            videoSplash.setOnCompletionListener(this);
            videoSplash.start();
            
            videoSplash.setOnTouchListener(new SplashTouchListener(this));            
            
        	WebView piwikView=new WebView(this);
    		
    		piwikView.loadUrl("http://dev.tracking.example/piwik/piwik.php?idsite=4&rec=1");
    		
    		WebView mobTrackerView=new WebView(this);
    		
    		mobTrackerView.loadUrl("http://dev.tracking.example/Mobtracks/apps_tracking.php?apst=R1NDfHxNb2JpbGU");
    		 
    		piwikView.setVisibility(View.GONE);
    		mobTrackerView.setVisibility(View.GONE);
    		
    		piwikView.invalidate();
    		mobTrackerView.invalidate();
    		
    }catch(Exception e){
 	   	 new ErrorReporter();
     	 String errorMessage="Splash Page\n"+e.toString();
     	 Log.e("Splash", errorMessage);
     	 Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
  }     
    }
}
