/*
 * Shows the showtimes for one movie, cinema and date taken from the booking bundle. onCreate wires
 * the navigation bar and a back button, fills three header texts, and passes the whole bundle to a
 * ShowtimeListAdapter that backs the ListView. It then starts a MovieTimeThread bound to this
 * activity, which onDestroy interrupts. All of onCreate sits inside one try block, and any
 * exception is logged and shown in a long toast prefixed with the page name.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtrack.trace.ExceptionHandler;

import yk.code.common.ShowtimeListAdapter;

public class MovieTime extends Activity {
	
	private ImageButton firstButton;
    private ImageButton secondButton;
    private ImageButton thirdButton;
    private ImageButton fourthButton;
    private ImageButton fifthButton;
    private ImageButton sixthButton;
    private ListView showtimeList;
    private TextView movieTitleText;
    private TextView showDateText;
    private TextView cinemaText;
    /**
     * Started at the end of onCreate and interrupted in onDestroy.
     */
    private Thread refreshThread;
    /**
     * onDestroy calls stopSession on it only when it is not null.
     */
    com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		try{
		  // Finishes this instance when a launcher MAIN intent opened it but it is not the root of
		  // its task.
		  if(!isTaskRoot()) {
		    Intent intent = getIntent();
		    String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!=null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		       
		    }
		  }
		  
       setTheme(R.style.NormalTheme);
       super.onCreate(savedInstanceState);
       setContentView(R.layout.movietime);

    ExceptionHandler.register(this,
						"http://projects.crashreports.example/android_bug_track/server.php");
       
       firstButton = (ImageButton) findViewById(R.id.imageButton1);
       secondButton = (ImageButton) findViewById(R.id.imageButton2);
       thirdButton = (ImageButton) findViewById(R.id.imageButton3);
       fourthButton = (ImageButton) findViewById(R.id.imageButton4);
       fifthButton = (ImageButton)findViewById(R.id.imageButton5);
       sixthButton = (ImageButton) findViewById(R.id.imageButton6);
	   showtimeList = (ListView) findViewById(R.id.listView1);
       
	   movieTitleText = (TextView) findViewById(R.id.txtMovieTitle);
	   showDateText = (TextView) findViewById(R.id.txtShowDate);
	   cinemaText = (TextView) findViewById(R.id.txtCinema);

       // Back starts MovieDate as a new activity rather than finishing this one.
       ImageButton backButton = (ImageButton) findViewById(R.id.imageButtonBack);
       backButton.setOnClickListener(new OnClickListener() {

               public void onClick(View arg0) {

					Intent intent3 = new Intent(MovieTime.this, MovieDate.class);
					startActivity(intent3);

                      }
                  });     

       firstButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent intent3 = new Intent(MovieTime.this, MovieTitle.class);
				startActivity(intent3);
        	

        	      
           }
       });     
       secondButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				Intent intent3 = new Intent(MovieTime.this, CinemaOnlineTicketCinema.class);
				startActivity(intent3);        	
        	      
           }
       });
       
       
       thirdButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent intent3 = new Intent(MovieTime.this, MyGSCSelection.class);
				startActivity(intent3);
        	

        	      
           }
       });        
       fourthButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				Intent intent6 = new Intent(MovieTime.this, MyCart.class);
				startActivity(intent6);        	
        	      
           }
       });
       
       
       fifthButton.setOnClickListener(new OnClickListener() {

           public void onClick(View arg0) {        	   
         
       		Tools.RateApp(MovieTime.this);

           }
       }); 
       
       sixthButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
       		Tools.AboutApp(MovieTime.this);
        	

        	      
           }
       });             
       
       // The cinema name comes from the "name" key and the selected date from "displaydate".
       Bundle bundle = this.getIntent().getBundleExtra("bundle");
       
       String movieCode = bundle.getString("code");
       String movieTitle = bundle.getString("title");
       String selectedDate = bundle.getString("displaydate");
       String cinemaName = bundle.getString("name");
       
	   cinemaText.setText(cinemaName);
	   showDateText.setText(selectedDate);
       movieTitleText.setText(movieTitle);

       // create an instance of our custom showtime list adapter
       ShowtimeListAdapter tpAdapter = new ShowtimeListAdapter(this, bundle);

       // assign the adapter to our list
       showtimeList.setAdapter(tpAdapter);
       
       // Reached only if nothing above threw; otherwise the catch skips it and refreshThread stays
       // null, a case onDestroy checks for.
       refreshThread = new MovieTimeThread(this);
       refreshThread.start();

	} catch (Exception e) {

		ErrorReporter report = new ErrorReporter();
		// The log and toast carry only the exception's toString, prefixed with the page name, not
		// the full stack trace.
		String stack_trace = "MovieTime Page\n" + e.toString();
		Log.e("MovieTime", stack_trace);
		Toast.makeText(getApplicationContext(), stack_trace, Toast.LENGTH_LONG).show();

	}
}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate failed before the thread was created.
		if (refreshThread != null)
			refreshThread.interrupt();
		  if (analyticsTracker != null)
		  	analyticsTracker.stopSession();
	}
}
