/*
 * Lists the cinema sessions for one movie. onCreate reads the movie's details from a Bundle stored
 * under the "bundle" extra, shows the title and display date, then fetches the location XML. The
 * callback parses it into locationModel, builds the session list through Display, and sets an
 * mbylocAdapter that also receives the movie code. The back button closes this screen, and the six
 * navigation buttons open other screens. A background thread re-checks DisplayRouter.verify for
 * this page until it fails or onDestroy interrupts it, and setup errors are logged and toasted.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import yk.code.model.LocationModel;
import yk.code.ui.XmlFetchCallBlock;
import yk.code.ui.XmlFetchTask;

public class MovieByLocation extends Activity {
    private ImageButton navButton1;
    private ImageButton navButton2;
    private ImageButton navButton3;
    private ImageButton navButton4;
    private ImageButton navButton5;
    private ImageButton navButton6;
    private Thread refreshThread;
    ListView locationList;
    /**
     * Rows for locationList; the fetch callback reassigns this field to the list returned by
     * displayList.
     */
    ArrayList sessions=new ArrayList();
    LocationModel locationModel=new LocationModel();
    /**
     * cinemaNames, hallNames and showTimes go into displayList and then into the adapter, so the
     * adapter sees whatever displayList stored in these same lists.
     */
    ArrayList cinemaNames=new ArrayList();
    ArrayList hallNames=new ArrayList();
    ArrayList showTimes=new ArrayList();
    ArrayList seatList=new ArrayList();
	ArrayList priceList=new ArrayList();
	ArrayList dateList=new ArrayList();
	/**
	 * Set from the "opdate" key of the incoming bundle; it stays null when that key is absent.
	 */
	String opDate;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
        	// finish a duplicate launcher instance when not at task root
    		if (!isTaskRoot()) {
    			Intent intent = getIntent();
    			String action = intent.getAction();
    			// Both the launcher category and the MAIN action are required. The null check
    			// keeps equals from being called on a missing action.
    			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
    				if (action.equals(Intent.ACTION_MAIN)) {
    					finish();
    					
    				}
    	
    			}
    		}

    		// The theme is set before super.onCreate and setContentView, so the inflated layout
    		// uses it.
    		setTheme(R.style.NormalTheme);
    			
    		
    	    super.onCreate(savedInstanceState);
    	    setContentView(R.layout.moviebylocation);
    	    // register remote bug tracking
    		com.bugtrack.trace.ExceptionHandler.register(MovieByLocation.this, "http://bugtrack.example/android_bug_track/server.php");
   	    
	    	navButton1 = (ImageButton) findViewById(R.id.imageButton1);
	        navButton2 = (ImageButton) findViewById(R.id.imageButton2);
	        navButton3 = (ImageButton) findViewById(R.id.imageButton3);
	        navButton4 = (ImageButton) findViewById(R.id.imageButton4);
	        navButton5 = (ImageButton) findViewById(R.id.imageButton5);
	        navButton6 = (ImageButton) findViewById(R.id.imageButton6);
	        ImageButton backButton=(ImageButton) findViewById(R.id.imageButtonBack);
	        backButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Back closes only this screen and returns to the previous activity in the
					// task.
					finish();
					
				}
			});
	        locationList= (ListView) findViewById(R.id.listView1);
	    	        
	        navButton1.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
				     Intent intent=new Intent(MovieByLocation.this,Movie.class);
				     startActivity(intent); 
               	 	
				}});
	         
	        navButton2.setOnClickListener(new View.OnClickListener() { 
	               public void onClick(View v) {
				      // Relaunches this screen without a "bundle" extra, so the new instance takes
				      // the empty-Bundle path below.
				      Intent intent=new Intent(MovieByLocation.this,MovieByLocation.class);
				      startActivity(intent);
				     
                  }
	        });
	        
	        navButton3.setOnClickListener(new View.OnClickListener() { 
	               public void onClick(View v) {
				      Intent intent=new Intent(MovieByLocation.this,Location.class);
				      startActivity(intent);			     
                 }
	        });
	        
	        navButton4.setOnClickListener(new View.OnClickListener() {
	               public void onClick(View v) {
				      Intent intent=new Intent(MovieByLocation.this,SettingMenu.class);
				      startActivity(intent);			     
                  }
	        });
	        
	        navButton5.setOnClickListener(new View.OnClickListener() {
	               public void onClick(View v) {
				      Intent intent=new Intent(MovieByLocation.this,AboutUs.class);
				      startActivity(intent);
				     
                  }
	        });
	        
	        navButton6.setOnClickListener(new View.OnClickListener() {
	               public void onClick(View v) {
				      Intent intent=new Intent(MovieByLocation.this,History.class);
				      startActivity(intent);
				     
                  }
	        });
	        
	    	Intent bundleIntent=getIntent();
	    	// Without a "bundle" extra an empty Bundle is used, so each getString below returns
	    	// null instead of throwing. For example, when this screen is opened from any
	    	// navButton2, movieId, movieTitle and displaydate are all null.
	    	final Bundle locationContent=bundleIntent.hasExtra("bundle")?bundleIntent.getBundleExtra("bundle"):new Bundle();
	    	// Declared final because the fetch callback passes it to the adapter after onCreate
	    	// has returned.
	    	final String movieId=locationContent.getString("code");
	    	String movieTitle=locationContent.getString("title");
	    	String movieLanguage=locationContent.getString("lang");
	    	String movieLength=locationContent.getString("duration");
	    	String movieRating=locationContent.getString("rating");
	    	String cinemaname=locationContent.getString("cinemaname");
	    	String displaydate=locationContent.getString("displaydate");
	    	 opDate=locationContent.getString("opdate");
	    	ArrayList arropdate=locationContent.getStringArrayList("arropdate");
	    	ArrayList arrdisplaydate=locationContent.getStringArrayList("arrdisplaydate");
	    	String opsdate=locationContent.getString("opsdate");
	       
		TextView txtMovie=(TextView)findViewById(R.id.txtMovie);
		TextView txtShowDate=(TextView)findViewById(R.id.txtShowDate);
		
		// A null title or date leaves the TextView blank, since setText treats null as empty text.
		txtMovie.setText(movieTitle);
		txtShowDate.setText((displaydate));
		
		/* Progress Dialog */
		final ProgressDialog pd=new ProgressDialog(this);
		// Cancelable, so it may already be gone when the callback runs; the callback checks
		// isShowing before dismissing.
		pd.setCancelable(true);
		pd.setMessage("Loading...");
		pd.show();
		
		// fetch xml update

				XmlFetchTask newtask = new XmlFetchTask(this);
				newtask.execute("http://203.0.113.6/Mobile/AvailableLocation.xml");
				newtask.setCallBlock(new XmlFetchCallBlock() {
					public void execute(String result) {
						ParseXml pax = new ParseXml();
						// Parses into the shared locationModel field, which displayList reads
						// next.
						pax.parseXmlLocation(locationModel, result);
						// get session information
						Display display = new Display();
						sessions = display.displayList(locationModel,
								cinemaNames, hallNames, showTimes);
						if(pd !=null && pd.isShowing()) {
							pd.dismiss();
						}
						
						// set listview adapter
						locationList.setAdapter(new mbylocAdapter(
								MovieByLocation.this, sessions, cinemaNames,
								hallNames, showTimes,movieId));
					}						
				});
				
				/* Refresh Router Check */
				refreshThread=new Thread() {

				        public void run() {
				            while (true) {
				            try {
				            	// The loop stops the first time verify returns false for the page
				            	// name "MovieByLocation"; otherwise it sleeps
				            	// ROUTER_REFRESH_TIMEOUT milliseconds and checks again.
				            	if(!DisplayRouter.verify(MovieByLocation.this,"MovieByLocation")){
				                	return;
				                }
				                
				                sleep(Constants.ROUTER_REFRESH_TIMEOUT);
				            } catch (InterruptedException ie) {
				                // An interrupt during sleep ends the thread here. If the interrupt
				                // comes while verify runs, the flag stays set and the next sleep
				                // throws immediately.
				                return;
				            }
				         }

				        }
				    };
				    refreshThread.start();
				    
    	}catch(Exception e){
   		 	new ErrorReporter();
   		 	// the error text is logged and shown to the user
			String errorMsg = "MovieByLocation Page\n" + e.toString();
			Log.e("MovieByLocation", errorMsg);
			Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
    	}
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Interrupting ends the verify loop once this activity is destroyed.
    	if (refreshThread != null)
    		refreshThread.interrupt();
    	if (tracker != null)
    		tracker.stopSession();
    }
	
}
