/*
 * Shows the seat-selection screen for one chosen showtime and starts the request for that hall's
 * seat status. onCreate reads the booking bundle, using posSelectedTime as an index into the
 * parallel lists arrHname, arrTime, arrHid and arrDate, fills the header texts and adds up the
 * five ticket counts written by MovieTicketSelection. It then shows a cancellable loading dialog
 * and runs a TicketPricingTask against the hall seat status service, whose result goes to
 * HallSeatStatusListener together with this activity.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bugtrack.trace.ExceptionHandler;

import yk.code.common.TicketPricingTask;

public class MovieSeatSelection extends Activity {

	String[][] seatGrid;
	TableLayout seatTable;	
	String hallId;
	String filmCode;
	String seatNames[];

	private ImageButton firstButton;
    private ImageButton secondButton;
    private ImageButton thirdButton;
    private ImageButton fourthButton;
    private ImageButton fifthButton;
    private ImageButton sixthButton;
    private ImageButton backButton;

    
    private TextView nameText;
    private TextView hallText;
    private TextView titleText;
    private TextView dateTimeText;
    private TextView statusText;
    private TextView seatCountText;
    
    private String movieName;
    private String hallName;
    private String showTime;
    private String displayDate;
    private String movieTitle;
    
    /**
     * Ticket counts per category, read from bundle keys amount1 to amount5, which
     * MovieTicketSelection fills with the adult, children, twin, senior and student counts in that
     * order.
     */
    private int amount1;
    private int amount2;
    private int amount3;
    private int amount4;
    private int amount5;
    private int totalAmount;
    private Bundle bundle;
    
    ProgressDialog loadingDialog;
    
	@Override 
	public void onCreate(Bundle savedInstanceState) {

     
       
  	  // Finishes this instance when a launcher MAIN intent opened it but it is not the root of its
  	  // task.
  	  if(!isTaskRoot()) {
  	    Intent intent = getIntent();
  	    String intentAction = intent.getAction();
  	    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!=null && intentAction.equals(Intent.ACTION_MAIN)) {
  	        finish();
  	       
  	    }
  	  } 
       // The theme is applied before super.onCreate and setContentView so that the inflated views
       // use it.
       setTheme(R.style.NormalTheme);
       super.onCreate(savedInstanceState);
       setContentView(R.layout.movieseatselection);

       ExceptionHandler.register(this, "http://projects.crashreports.example/android_bug_track/server.php");
       
       // Created here but shown only after the header texts are filled further down.
       loadingDialog = new ProgressDialog(MovieSeatSelection.this);
       
       // assign seatGrid to have 11 rows and 18 columns
       seatGrid = new String[11][18];     
       // One entry per seat row, matching the 11 rows of seatGrid.
       seatNames = new String[11];
       
       // assign the TableLayout of seat table to seatTable
       seatTable = (TableLayout) findViewById(R.id.seattable);

       // assign the nav buttons   	
       firstButton = (ImageButton) findViewById(R.id.imageButton1);
       secondButton = (ImageButton) findViewById(R.id.imageButton2);
       thirdButton = (ImageButton) findViewById(R.id.imageButton3);
       fourthButton = (ImageButton) findViewById(R.id.imageButton4);
       fifthButton = (ImageButton)findViewById(R.id.imageButton5);
       sixthButton = (ImageButton) findViewById(R.id.imageButton6);   
       backButton = (ImageButton) findViewById(R.id.imageButtonBack);
       
       nameText = (TextView) findViewById(R.id.txt1);
       hallText = (TextView) findViewById(R.id.txt2);
       titleText = (TextView) findViewById(R.id.txt3);
       dateTimeText = (TextView) findViewById(R.id.txt4);
       statusText = (TextView) findViewById(R.id.txt5);
       seatCountText = (TextView) findViewById(R.id.txt6);
       
       firstButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent intent3 = new Intent(MovieSeatSelection.this, MovieTitle.class);
				startActivity(intent3);
        	

        	      
           }
       });     
       secondButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				Intent intent3 = new Intent(MovieSeatSelection.this, CinemaOnlineTicketCinema.class);
				startActivity(intent3);        	
        	      
           }
       });
       
       
       thirdButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent intent3 = new Intent(MovieSeatSelection.this, MyGSCSelection.class);
				startActivity(intent3);
        	

        	      
           }
       });        
       fourthButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				Intent intent6 = new Intent(MovieSeatSelection.this, MyCart.class);
				startActivity(intent6);        	
        	      
           }
       });
       
       
       fifthButton.setOnClickListener(new OnClickListener() {

           public void onClick(View arg0) {            	   
             
           		Tools.RateApp(MovieSeatSelection.this);

           }
       }); 
       
       sixthButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
           		Tools.AboutApp(MovieSeatSelection.this);
            	

            	      
               }
           }); 
       
       // Back finishes this screen and returns to whatever activity started it, while the
       // navigation buttons start new activities.
       backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				MovieSeatSelection.this.finish();
        	

        	      
           }
       });        
		
       
       // The bundle must carry every key read below; no check is made, so a missing list or an
       // out-of-range posSelectedTime throws during onCreate.
       bundle = this.getIntent().getBundleExtra("bundle");
       
	   movieName = bundle.getString("name");

	   // posSelectedTime indexes parallel lists: with posSelectedTime 2, the hall name, time, hall
	   // id and date all come from the third entry of their lists.
	   hallName = bundle.getStringArrayList("arrHname").get(bundle.getInt("posSelectedTime"));
	   showTime = bundle.getStringArrayList("arrTime").get(bundle.getInt("posSelectedTime"));
	   // Turns a four-digit time such as "1930" into "19:30"; the string must have at least four
	   // characters.
	   showTime = showTime.substring(0, 2) + ":" + showTime.substring(2,4);
	   displayDate = bundle.getString("displaydate");
	   movieTitle = bundle.getString("title");
	   amount1 = bundle.getInt("amount1");
	   amount2 =bundle.getInt("amount2");
	   amount3 = bundle.getInt("amount3");
	   amount4 = bundle.getInt("amount4");
	   amount5 = bundle.getInt("amount5");
	   
	   // Example: 2 adults and 1 child give 2 + 1 + 0 + 0 + 0 = 3, which the counter below shows
	   // as "0/3", no seats picked out of three.
	   totalAmount = amount1 + amount2 + amount3 + amount4 + amount5;
       
	   nameText.setText(movieName);
	   hallText.setText(hallName);
	   titleText.setText(movieTitle);
	   dateTimeText.setText(displayDate + " " + showTime);
	   statusText.setText("");
	   seatCountText.setText("0/" + totalAmount);
	   
       loadingDialog.setCancelable(true); // the user may dismiss the dialog with the back button
       loadingDialog.setMessage("Loading...");	   
	   loadingDialog.show();
       
       // The request URL uses the location id with the selected hall id, date and raw four-digit
       // time from the bundle lists, not the formatted showTime.
       TicketPricingTask mSeatTask = new TicketPricingTask(this);
       // call the web service for the hall's seat status
       mSeatTask.execute("http://epayment.cinema.example/ws_public/service.asmx/getHallSeatStatus?locationid="+bundle.getString("id")+"&hallid="+bundle.getStringArrayList("arrHid").get(bundle.getInt("posSelectedTime"))+"&showdate="+bundle.getStringArrayList("arrDate").get(bundle.getInt("posSelectedTime"))+"&showtime="+bundle.getStringArrayList("arrTime").get(bundle.getInt("posSelectedTime")));                                                             
       
       // HallSeatStatusListener receives this activity and handles the seat status result of the
       // task.
       mSeatTask.setResultListener(new HallSeatStatusListener(this));       
	}
	
}
