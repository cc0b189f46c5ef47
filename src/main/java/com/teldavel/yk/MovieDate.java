/*
 * Lists the show dates for one movie. onCreate reads a Bundle from the "bundle" extra, shows the
 * movie title, and gives the "arropsdate" list together with the whole Bundle to a DateAdapter;
 * nothing is fetched from the network here. The navigation buttons, back button and background
 * DisplayRouter.verify loop work as on the other movie screens, and onDestroy interrupts that
 * loop. Setup errors are logged and shown as a toast.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import yk.code.ui.DateAdapter;

public class MovieDate extends Activity {
	
    private ImageButton navButton1;
    private ImageButton navButton2;
    private ImageButton navButton3;
    private ImageButton navButton4;
    private ImageButton navButton5;
    private ImageButton navButton6;
    private Thread refreshThread;
    private ListView dateListView;
    private TextView titleView;
    com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
       	// finish a duplicate launcher instance when not at task root
    		if (!isTaskRoot()) {
    			Intent intent = getIntent();
    			String action = intent.getAction();
    			// Both the launcher category and the MAIN action must be present. The action is
    			// null-checked before equals is called.
    			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
    				if (action.equals(Intent.ACTION_MAIN)) {
    					finish();
    					
    				}
    	
    			}
    		}

    		// The theme must be set before super.onCreate and setContentView for the inflated
    		// views to use it.
    		setTheme(R.style.NormalTheme);
    		
    		
    	    super.onCreate(savedInstanceState);
    	    setContentView(R.layout.moviedate);
    	    // register remote bug tracking
    		com.bugtrack.trace.ExceptionHandler.register(MovieDate.this, "http://bugtrack.example/android_bug_track/server.php");
   	    
    	    navButton1 = (ImageButton) findViewById(R.id.imageButton1);
	        navButton2 = (ImageButton) findViewById(R.id.imageButton2);
	        navButton3 = (ImageButton) findViewById(R.id.imageButton3);
	        navButton4 = (ImageButton) findViewById(R.id.imageButton4);
	        navButton5 = (ImageButton) findViewById(R.id.imageButton5);
	        navButton6 = (ImageButton) findViewById(R.id.imageButton6);
	        ImageButton backButton=(ImageButton) findViewById(R.id.imageButtonBack);
	        backButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Closes only this screen, returning to the activity that started it.
					finish();
					
				}
			});
	        dateListView= (ListView) findViewById(R.id.listView1);
	        titleView= (TextView) findViewById(R.id.txtMovie);
	        navButton1.setOnClickListener(new View.OnClickListener() {

	           	public void onClick(View v) {
						     Intent intent=new Intent(MovieDate.this,Movie.class);
						     startActivity(intent); 
						    	 	
			   }});
	         
	         navButton2.setOnClickListener(new View.OnClickListener() { 
	                         public void onClick(View v) {
						    	 	// Opens MovieByLocation without a "bundle" extra, which that
						    	 	// screen handles by falling back to an empty Bundle.
						    	 	Intent intent=new Intent(MovieDate.this,MovieByLocation.class);
						    	 	startActivity(intent);
						    	 
	                  }
	         });
	         
	         navButton3.setOnClickListener(new View.OnClickListener() { 
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDate.this,Location.class);
						    	 	startActivity(intent);			    	 
	                 }
	         });
	         
	         navButton4.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDate.this,SettingMenu.class);
						    	 	startActivity(intent);			    	 
	                  }
	         });
	         
	         navButton5.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDate.this,AboutUs.class);
						    	 	startActivity(intent);
						    	 
	                   }
	         });
	         
	         navButton6.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDate.this,History.class);
						    	 	startActivity(intent);
						    	 
	                   }
	         });
	        
	         Intent bundleIntent=getIntent();
		     // Unlike MovieByLocation there is no fallback here. If the extra is missing,
		     // getBundleExtra returns null and the next getString throws a NullPointerException;
		     // the catch below logs and toasts it, and no adapter is set on the date list.
		     Bundle locationContent=bundleIntent.getBundleExtra("bundle");
		       
		     String code=locationContent.getString("code");
		     String movieTitle=locationContent.getString("title");
		     // cinemName and location both read the same "name" key.
		     String cinemName	=locationContent.getString("name");
		     String movieLanguage	=locationContent.getString("lang");
		     String movieRating	=locationContent.getString("rating");
		     String movieDuration	=locationContent.getString("duration");
		     String location	=locationContent.getString("name");
		     ArrayList<String> arropsdate =locationContent.getStringArrayList("arropsdate");
		     ArrayList arrdisplaydate =locationContent.getStringArrayList("arrdisplaydate");
		       
		    
		     titleView.setText(movieTitle);
		     // The adapter receives the date list plus the whole Bundle, so every key read above
		     // is still available to it.
		     DateAdapter dateAdapter=new DateAdapter(MovieDate.this,arropsdate,locationContent);
		     dateListView.setAdapter(dateAdapter);
		       
		       /* Refresh Router Check */
		       refreshThread=new Thread() {

			        public void run() {
			            while (true) {
				            try {
				            	// The loop ends the first time verify returns false for the page
				            	// name "MovieDate"; otherwise it sleeps ROUTER_REFRESH_TIMEOUT
				            	// milliseconds between checks.
				            	if(!DisplayRouter.verify(MovieDate.this,"MovieDate")){
				                	return;
				                }
				                
				                sleep(Constants.ROUTER_REFRESH_TIMEOUT);
				            } catch (InterruptedException ie) {
				                // An interrupt from onDestroy during sleep ends the thread. One
				                // that arrives during verify leaves the flag set, so the following
				                // sleep throws at once.
				                return;
				            }
				        }

			        }
			    };
			    refreshThread.start();
		      }catch(Exception er)
				{
			    	 new ErrorReporter();
			    	 // the error text is logged and shown to the user
					 String errorMsg = "MovieDate Page\n" + er.toString();
					 Log.e("MovieDate", errorMsg);
					 Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		        
			}
    	
	
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Interrupting stops the verify loop after the activity is destroyed.
    	if (refreshThread != null)
    		refreshThread.interrupt();
    	if (tracker != null)
    		tracker.stopSession();
    }
    
}
