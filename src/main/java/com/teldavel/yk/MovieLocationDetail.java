/*
 * Shows a cinema location for a movie and links to a map of it. onCreate shows the address string
 * from the extras, loads a thumbnail, and fetches the location list XML. The callback finds the
 * location whose coordinates equal those in the "address" extra and stores that location's
 * thumbnail URL and address in fields. The map button and map image read those fields to open
 * GoogleMaps with latitude, longitude, thumbnail and id, and they do nothing until a match has
 * been stored. The navigation, back button and DisplayRouter.verify loop work as on the other
 * movie screens.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import yk.code.model.LocationModel;
import yk.code.ui.ImageLoadCallBlock;
import yk.code.ui.ImageLoadTask;
import yk.code.ui.XmlFetchCallBlock;
import yk.code.ui.XmlFetchTask;

public class MovieLocationDetail extends Activity {
	
    private ImageButton navButton1;
    private ImageButton navButton2;
    private ImageButton navButton3;
    private ImageButton navButton4;
    private ImageButton navButton5;
    private ImageButton navButton6;
    private ImageButton mapButton;
    private Thread refreshThread;
    /**
     * locationId, thumbUrl and address are written during setup or by the fetch callback, and are
     * read later by the two map click listeners.
     */
    String locationId;
    String thumbUrl;
    /**
     * Null until the fetch callback finds a matching location; both map listeners return early
     * while it is null.
     */
    String address;
    com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
       	// finish a duplicate launcher instance when not at task root
    		if (!isTaskRoot()) {
    			Intent intent = getIntent();
    			String action = intent.getAction();
    			// Both the launcher category and the MAIN action must be present, and the action
    			// is null-checked before equals is called.
    			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
    				if (action.equals(Intent.ACTION_MAIN)) {
    					finish();
    					
    				}
    	
    			}
    		}

    		// The theme is set before super.onCreate and setContentView so the inflated layout
    		// uses it.
    		setTheme(R.style.NormalTheme);
    		
    		
    	    super.onCreate(savedInstanceState);
    	    setContentView(R.layout.movielocationdetail);
    	    // register remote bug tracking
    		com.bugtrack.trace.ExceptionHandler.register(MovieLocationDetail.this, "http://bugtrack.example/android_bug_track/server.php");
    	    navButton1 = (ImageButton) findViewById(R.id.imageButton1);
	        navButton2 = (ImageButton) findViewById(R.id.imageButton2);
	        navButton3 = (ImageButton) findViewById(R.id.imageButton3);
	        navButton4 = (ImageButton) findViewById(R.id.imageButton4);
	        navButton5 = (ImageButton) findViewById(R.id.imageButton5);
	        navButton6 = (ImageButton) findViewById(R.id.imageButton6);
	        mapButton=(ImageButton) findViewById(R.id.btnViewMap);
	        mapButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Latitude is cut from between the first = and the first comma, and longitude
					// from after the last =. For "lat=3.1,lng=101.6" that gives 3.1 and 101.6. A
					// string without a comma makes substring throw, and non-numeric text makes
					// parseDouble throw.
					if (address == null) return;
					Intent intent = new Intent(MovieLocationDetail.this, GoogleMaps.class);
					Double latitude = Double.parseDouble(address.substring(
							address.indexOf("=") + 1, address.indexOf(",")));
					Double longitude = Double.parseDouble(address.substring(address
							.lastIndexOf("=") + 1));
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("thumbimg", thumbUrl);
					intent.putExtra("id",locationId);
					startActivity(intent);
					
				}
			});
	        ImageButton backButton=(ImageButton) findViewById(R.id.imageButtonBack);
	        backButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Back closes only this screen.
					finish();
					
				}
			});

	         navButton1.setOnClickListener(new View.OnClickListener() {

	          public void onClick(View v) {
						     Intent intent=new Intent(MovieLocationDetail.this,Movie.class);
						     startActivity(intent); 
						    	 	
				}});
	         
	         navButton2.setOnClickListener(new View.OnClickListener() { 
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieLocationDetail.this,MovieByLocation.class);
						    	 	startActivity(intent);
						    	 
	                  }
	         });
	         
	         navButton3.setOnClickListener(new View.OnClickListener() { 
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieLocationDetail.this,Location.class);
						    	 	startActivity(intent);			    	 
	                 }
	         });
	         
	         navButton4.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieLocationDetail.this,SettingMenu.class);
						    	 	startActivity(intent);			    	 
	                  }
	         });
	         
	         navButton5.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieLocationDetail.this,AboutUs.class);
						    	 	startActivity(intent);
						    	 
	                   }
	         });
	         
	         navButton6.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieLocationDetail.this,History.class);
						    	 	startActivity(intent);
						    	 
	                   }
	         });
	         
	         
	         Intent intent=getIntent();
	        
	         Bundle selectedMovie =intent.getExtras();
	         // getExtras returns null when the intent carries no extras. The first getString then
	         // throws, and the catch below logs and toasts the error.
	         locationId=selectedMovie.getString("id");
	         String movieTitle=selectedMovie.getString("title");
	         String movieLanguage=selectedMovie.getString("lang");
	         String movieLength=selectedMovie.getString("duration");
	         String movieCode=selectedMovie.getString("code");
	         String url=selectedMovie.getString("thumb");
	         // Declared final because the fetch callback compares against these coordinates after
	         // onCreate has returned.
	         final String coordiates=selectedMovie.getString("address");
	         final ImageView imgPoster=(ImageView) findViewById(R.id.imgThumb);
	         TextView txtTitle=(TextView) findViewById(R.id.txtAddr);
	         final ImageView imgMap=(ImageView) findViewById(R.id.imgMap);
	         imgMap.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// This is the same handler as the map button's, so tapping the map image does
					// exactly what the button does.
					if (address == null) return;
					Intent intent = new Intent(MovieLocationDetail.this, GoogleMaps.class);
					Double latitude = Double.parseDouble(address.substring(
							address.indexOf("=") + 1, address.indexOf(",")));
					Double longitude = Double.parseDouble(address.substring(address
							.lastIndexOf("=") + 1));
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("thumbimg", thumbUrl);
					intent.putExtra("id",locationId);
					startActivity(intent);
					
				}
			});
	         
	         // Shows the raw coordinate string from the extras under the Address label.
	         txtTitle.setText(Html.fromHtml("<font color='#7e7e7e'>Address:</font><br>" +
 					"<font color='#ffffff' >"+coordiates+"</font>"));
					
		    	 ImageLoadTask newTask=new ImageLoadTask();
		    	 // Loads the thumbnail from the "thumb" extra. This is separate from thumbUrl,
		    	 // which only the match below sets.
		    	 newTask.execute(url);
		    	 newTask.setCallBlock(new ImageLoadCallBlock() {
		    	 	public void execute(Drawable bmImg){
		    	 		imgPoster.setImageDrawable(bmImg);
		    	 	}
		    	 });
		    	 
		    	 // fetch xml update
		    	 XmlFetchTask newtask = new XmlFetchTask(this);
		    	 newtask.execute("http://epayment.example/ws_public/service.asmx/getEpaymentLocations");
		    	 newtask.setCallBlock( new XmlFetchCallBlock() {
		    		 public void execute(String result) {
		    			 ParseXml pax = new ParseXml();
		    			 LocationModel locationModel= new LocationModel();
		    			 // A fresh LocationModel is made on each callback, so entries from an
		    			 // earlier fetch are never mixed in.
		    			 pax.parseXmlLocation(locationModel,result);
		    			 // get session information
		    			 ArrayList<String> address=new ArrayList<String>();
		    			 Display display = new Display();
		    			 ArrayList <String> thumbimg =new ArrayList();
		    			 thumbimg=display.displayThumb(locationModel);
		    			 // displayaddress returns positions into locationModel as strings.
		    			 // thumbimg is read with the same index i, so the two lists are used as
		    			 // parallel lists.
		    			 address=display.displayaddress(locationModel);
		    			 String temp;
		    			 String value;
		    			 Double latt,lon,lat,lang;
		    			 int position;
		    			 // Parsed once before the loop. This code runs after onCreate has
		    			 // returned, so a parse failure here is not covered by onCreate's catch.
		    			 latt=Double.parseDouble(coordiates.substring(coordiates.indexOf("=")+1,coordiates.indexOf(",")));
		    			 lon=Double.parseDouble(coordiates.substring(coordiates.lastIndexOf("=")+1));
		    			 // find the location whose coordinates match this one
		    			 for(int i=0;i<address.size();i++)
		    			 {
		    				 position=Integer.parseInt(address.get(i));
		    				temp= locationModel.getLocationAt(position).getAddress(); 
		    				 lat=Double.parseDouble(temp.substring(temp.indexOf("=")+1,temp.indexOf(",")));
			    			 lang=Double.parseDouble(temp.substring(temp.lastIndexOf("=")+1));
			    			
			    			 // Double.equals needs both values to match exactly. Text that parses
			    			 // to the same number, such as 3.10 and 3.1, still matches, but any
			    			 // difference in the parsed value does not.
			    			 if((latt.equals(lat))&&(lon.equals(lang)))
			    			 {
			    			 value=thumbimg.get(i);
			    			 // On the first match the map image switches to the marker drawable
			    			 // and the fields the map listeners need are set. break keeps later
			    			 // duplicates from overwriting them. With no match, address stays null
			    			 // and map taps are ignored.
			    			 imgMap.setImageResource(R.drawable.btn_mapmark);
			    			 thumbUrl=value;
			    			 MovieLocationDetail.this.address=temp;
			    			 break;
			    			 }
		    			 }
		    		 }
		    	 });
		    	 	
		    	    		/* Refresh Router Check */
		    	    		 refreshThread=new Thread() {

	    					        public void run() {
	    					            while (true) {
	    						            try {
	    						            	// The loop ends the first time verify returns false
	    						            	// for the page name "MovieLocationDetail"; otherwise
	    						            	// it sleeps ROUTER_REFRESH_TIMEOUT milliseconds
	    						            	// between checks.
	    						            	if(!DisplayRouter.verify(MovieLocationDetail.this,"MovieLocationDetail")){
	    						                	return;
	    						                }
	    						                
	    						                sleep(Constants.ROUTER_REFRESH_TIMEOUT);
	    						            } catch (InterruptedException ie) {
	    						                // break leaves the while loop, so run ends just as a
	    						                // return would. An interrupt that arrives during
	    						                // verify keeps the flag set, and the next sleep
	    						                // throws at once.
	    						                break;
	    						            }
	    						        }

	    					        }
	    					    };
	    					    refreshThread.start();
	    			 
		    	 				}catch(Exception er){
		    			 				new ErrorReporter();
		    			 				// the error text is logged and shown to the user
		    			 				String errorMsg = "MovieLocationDetail Page\n" + er.toString();
		    			 				Log.e("MovieLocationDetail", errorMsg);
		    			 				Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		    	 	       
		    	 }
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Interrupting stops the verify loop after this activity is destroyed.
		if (refreshThread != null)
			refreshThread.interrupt();
		if (tracker != null)
			tracker.stopSession();
}
      
    
}
