/*
 * Shows one movie's details and sets where its booking button leads. onCreate reads the movie's
 * fields directly from the intent extras and renders the title, language, rating and running time
 * as HTML. It then starts an XmlFetchTask for the movie's detail XML and an ImageLoadTask for the
 * large poster. The XML callback parses a MovieModel, points the booking button at MoviebyCinema
 * or MovieByLocation depending on matchForCinema, and shows the raw result text. The navigation,
 * back button and DisplayRouter.verify loop match the other movie screens, and onDestroy
 * interrupts that loop.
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

import yk.code.model.MovieModel;
import yk.code.ui.ImageLoadCallBlock;
import yk.code.ui.ImageLoadTask;
import yk.code.ui.XmlFetchCallBlock;
import yk.code.ui.XmlFetchTask;

public class MovieDetail extends Activity {
	
    private ImageButton navButton1;
    private ImageButton navButton2;
    private ImageButton navButton3;
    private ImageButton navButton4;
    private ImageButton navButton5;
    private ImageButton navButton6;
    private Thread refreshThread;
    com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
       	// finish a duplicate launcher instance when not at task root
    		if (!isTaskRoot()) {
    			Intent intent = getIntent();
    			String action = intent.getAction();
    			// Both the launcher category and the MAIN action are required. The null check on
    			// action comes first.
    			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
    				if (action.equals(Intent.ACTION_MAIN)) {
    					finish();
    					
    				}
    	
    			}
    		}

    		// The theme is applied before super.onCreate and setContentView so that the layout
    		// inflates with it.
    		setTheme(R.style.NormalTheme);
    		
    		
    	    super.onCreate(savedInstanceState);
    	    setContentView(R.layout.moviedetail);
    	    // register remote bug tracking
    		com.bugtrack.trace.ExceptionHandler.register(MovieDetail.this, "http://bugtrack.example/android_bug_track/server.php");

    		navButton1 = (ImageButton) findViewById(R.id.imageButton1);
	        navButton2 = (ImageButton) findViewById(R.id.imageButton2);
	        navButton3 = (ImageButton) findViewById(R.id.imageButton3);
	        navButton4 = (ImageButton) findViewById(R.id.imageButton4);
	        navButton5 = (ImageButton) findViewById(R.id.imageButton5);
	        navButton6 = (ImageButton) findViewById(R.id.imageButton6);
	        ImageButton backButton=(ImageButton) findViewById(R.id.imageButtonBack);
	        backButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Back closes only this detail screen.
					finish();
					
				}
			});

	         navButton1.setOnClickListener(new View.OnClickListener() {

	          public void onClick(View v) {
						     Intent intent=new Intent(MovieDetail.this,Movie.class);
						     startActivity(intent); 
						    	 	
				}});
	         
	         navButton2.setOnClickListener(new View.OnClickListener() { 
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDetail.this,MovieByLocation.class);
						    	 	startActivity(intent);
						    	 
	                  }
	         });
	         
	         navButton3.setOnClickListener(new View.OnClickListener() { 
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDetail.this,Location.class);
						    	 	startActivity(intent);			    	 
	                 }
	         });
	         
	         navButton4.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDetail.this,SettingMenu.class);
						    	 	startActivity(intent);			    	 
	                  }
	         });
	         
	         navButton5.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDetail.this,AboutUs.class);
						    	 	startActivity(intent);
						    	 
	                   }
	         });
	         
	         navButton6.setOnClickListener(new View.OnClickListener() {
	                         public void onClick(View v) {
						    	 	Intent intent=new Intent(MovieDetail.this,History.class);
						    	 	startActivity(intent);
						    	 
	                   }
	         });

	         
	    	 Intent intent=getIntent();
	         // getExtras returns null when the intent carries no extras. The first getString then
	         // throws, and the catch below logs and toasts the error.
	         Bundle selectedMovie =intent.getExtras();
	    		String code=selectedMovie.getString("code");
	    		String title=selectedMovie.getString("title");
	    		String rating=selectedMovie.getString("rating");
	    		String lang=selectedMovie.getString("lang");
	    		String length=selectedMovie.getString("duration");
	    		String imgUrl=selectedMovie.getString("thumb_big");
	
	    		final ImageView imgPoster=(ImageView) findViewById(R.id.imgThumb);
	    		TextView txtTitle=(TextView) findViewById(R.id.txtAddr);
	    		ImageView imgMap=(ImageView) findViewById(R.id.imgMap);
	    		final TextView txtMovieDetail=(TextView) findViewById(R.id.txtDetail);
	    		// setTextSize(float) is in scaled pixels; the small tags inside the HTML shrink
	    		// the lines after the title relative to this size.
	    		txtTitle.setTextSize(14);
	    		// Any missing key shows as the literal text null, because it is joined by string
	    		// concatenation.
	    		txtTitle.setText(Html.fromHtml("<font color='#ffffff' size='50'>"+title+"</font><br>" +
					"<font color='#ffffff'><small>Language: "+lang+"</small></font>"+
					"<br><font color='#ffffff'><small>Rating: "+rating+"</small></font>"+
				 	"<br><font color='#ffffff'><small>Running Time: "+length+"</small></font>"));
	    		// Fetch movie detail from xml file .
	    		XmlFetchTask newtask = new XmlFetchTask(this);
				// The request is keyed by the movie code from the extras, so this screen fetches
				// details for that one movie only.
				newtask.execute("http://epayment.example/ws_public/service.asmx/getMovieDetails?movieid="+code);
	
				// Logs the same request URL at error level under the tag url.
				Log.e("url","http://epayment.example/ws_public/service.asmx/getMovieDetails?movieid="+code);
				
				newtask.setCallBlock(new XmlFetchCallBlock() {
					public void execute(String result) {
						ParseXml pax=new ParseXml();
						// parseMovieDetail returns a new model instead of filling a shared field.
						// The parser reference is dropped right after.
						MovieModel movie =pax.parseMovieDetail(result);
						pax=null;
						// btnBook gets its listener only inside this callback, so the choice of
						// target waits for the XML. A movie that matches the program condition for
						// Constants.SORCINEMA_PROGRAM_ID books through MoviebyCinema; any other
						// movie books through MovieByLocation.
						if(movie.matchForCinema(Condition.CONDITION.PROGRAM, Constants.SORCINEMA_PROGRAM_ID)){
							findViewById(R.id.btnBook).setOnClickListener(new View.OnClickListener() {
							    public void onClick(View v) {
							    	 	    Intent intent=new Intent(MovieDetail.this,MoviebyCinema.class);
							    	 	    // putExtras(Intent) copies this screen's extras flat
							    	 	    // into the new intent, so MoviebyCinema reads the same
							    	 	    // keys at top level.
							    	 	    intent.putExtras(getIntent());
							    	 	    startActivity(intent);  	 	
										  }});
							
						}
						else{
							findViewById(R.id.btnBook).setOnClickListener(new View.OnClickListener() {
							    public void onClick(View v) {
							    	 	Intent intent=new Intent(MovieDetail.this,MovieByLocation.class);
							    	 	// Here the extras are nested under "bundle", the key
							    	 	// MovieByLocation reads, so code, title and the other keys
							    	 	// reach it there.
							    	 	intent.putExtra("bundle", getIntent().getExtras());
							    	 	startActivity(intent);  	 	
										  }});
						}
						// The detail view shows the raw fetched string rather than a field of the
						// parsed model.
						txtMovieDetail.setText(result);
					
					}

				});
						
						
				ImageLoadTask newTask=new ImageLoadTask();
				// The poster URL comes from the "thumb_big" extra; the callback puts the drawable
				// into imgPoster once loading finishes.
				newTask.execute(imgUrl);
				newTask.setCallBlock(new ImageLoadCallBlock(){
						public void execute(Drawable bmImg) {
		        			imgPoster.setImageDrawable(bmImg);
		        		}   		
				});
    		/* Refresh Router Check */
    			refreshThread=new Thread() {

			        public void run() {
			            while (true) {
				            try {
				            	// The loop stops the first time verify returns false for the page
				            	// name "MovieDetail"; otherwise it sleeps ROUTER_REFRESH_TIMEOUT
				            	// milliseconds and checks again.
				            	if(!DisplayRouter.verify(MovieDetail.this,"MovieDetail")){
				                	return;
				                }
				                
				                sleep(Constants.ROUTER_REFRESH_TIMEOUT);
				            } catch (InterruptedException ie) {
				                // An interrupt during sleep ends the thread. If the interrupt
				                // arrives while verify runs, the flag stays set and the next sleep
				                // throws immediately.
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
					String errorMsg = "MovieDetail Page\n" + er.toString();
					Log.e("MovieDetail", errorMsg);
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		           
			}
    	
	
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Interrupting ends the verify loop once the activity is destroyed.
    	if (refreshThread != null)
    		refreshThread.interrupt();
    	if (tracker != null)
    		tracker.stopSession();
    }
    
 
}
