/*
 * Lets the user choose how many tickets to buy in five categories for a chosen showtime, then
 * passes the counts on to seat selection. onCreate hides the five category rows, wires the
 * navigation bar, shows a loading dialog and starts a TicketPricingTask for the selected showtime,
 * handing its result to TicketPricingResultListener with the dialog and the SessionManager
 * singleton. The counts and the soldOut and readyToProceed flags are fields on this instance, and
 * proceedToSeatSelection reads them when Next is tapped. Only a valid selection with
 * readyToProceed set writes amount1 to amount5 into the bundle and starts MovieSeatSelection.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bugtrack.trace.ExceptionHandler;

import yk.code.common.TicketPricingTask;
import yk.code.session.SessionManager;

public class MovieTicketSelection extends Activity {

	private ImageButton firstButton;
	private ImageButton secondButton;
	private ImageButton thirdButton;
	private ImageButton fourthButton;
	private ImageButton fifthButton;
	private ImageButton sixthButton;
	private ImageButton nextButton;
	
	/**
	 * soldOut and readyToProceed start false and are only read in this class; selectionValid is
	 * recomputed on every Next tap.
	 */
	boolean soldOut = false;
	boolean readyToProceed = false;
	boolean selectionValid = false;
	Bundle bundle;
	LinearLayout adultLayout;
	LinearLayout childrenLayout;
	LinearLayout twinLayout;
	LinearLayout seniorLayout;
	LinearLayout studentLayout;

	/**
	 * Counts per category; for a selection to pass, their sum must be between 1 and 6.
	 */
	int adultCount;
	int childrenCount;
	int twinCount;
	int seniorCount;
	int studentCount;
	
	/**
	 * Built once in onCreate and reused for every over-limit tap.
	 */
	Toast maxTicketsToast;

	// checks the chosen ticket counts and opens the seat selection once everything is valid
	private void proceedToSeatSelection() {
		// Reset first so that a pass on an earlier tap cannot carry over to this one.
		selectionValid = false;
		// The checks run in this order and only the first failing one shows a message: nothing
		// chosen, more than 6, sold out, then a child without an adult or senior. Example: 4
		// adults and 3 children total 7, so only the maximum toast appears.
		if (adultCount + childrenCount + twinCount + seniorCount + studentCount == 0) {
			Toast.makeText(getApplicationContext(), "Please select at least one to proceed", Toast.LENGTH_LONG).show();
		} else if (adultCount + childrenCount + twinCount + seniorCount + studentCount > 6) {
			maxTicketsToast.show();
		} else if (soldOut) {
			Toast.makeText(getApplicationContext(), "Ticket Sold Out", Toast.LENGTH_LONG).show();
		} else if (childrenCount > 0 && adultCount == 0 && childrenCount > 0 && seniorCount == 0) {
			Toast.makeText(getApplicationContext(),
					"Please note that, if there is a child ticket,the movie purchase must accompanied by at least 1 adult or senior ticket",
					Toast.LENGTH_SHORT).show();
		} else {
			selectionValid = true;
		}
		// Even a valid selection goes no further until readyToProceed is true.
		if (readyToProceed && selectionValid) {
			// Keys amount1 to amount5 hold the adult, children, twin, senior and student counts,
			// which MovieSeatSelection reads back and adds up. They are put into the bundle
			// received from the previous screen, so it still carries the showtime keys.
			bundle.putInt("amount1", adultCount);
			bundle.putInt("amount2", childrenCount);
			bundle.putInt("amount3", twinCount);
			bundle.putInt("amount4", seniorCount);
			bundle.putInt("amount5", studentCount);
			Intent intent2 = new Intent(MovieTicketSelection.this, MovieSeatSelection.class);
			intent2.putExtra("bundle", bundle);
			startActivity(intent2);
		}
	}
	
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
       setTheme(R.style.NormalTheme);
       super.onCreate(savedInstanceState);
        
       setContentView(R.layout.movieticketselection);

       ExceptionHandler.register(this, "http://projects.crashreports.example/android_bug_track/server.php");
       
       adultLayout = (LinearLayout) findViewById(R.id.ticketAdult);
       childrenLayout = (LinearLayout) findViewById(R.id.ticketChildren);
       twinLayout = (LinearLayout) findViewById(R.id.ticketTwin);
       seniorLayout = (LinearLayout) findViewById(R.id.ticketSenior);
       studentLayout = (LinearLayout) findViewById(R.id.ticketStudent);
       // All five category rows start hidden.
       adultLayout.setVisibility(View.GONE);
       childrenLayout.setVisibility(View.GONE);
       twinLayout.setVisibility(View.GONE);
       seniorLayout.setVisibility(View.GONE);
       studentLayout.setVisibility(View.GONE);
       
       firstButton = (ImageButton) findViewById(R.id.imageButton1);
       secondButton = (ImageButton) findViewById(R.id.imageButton2);
       thirdButton = (ImageButton) findViewById(R.id.imageButton3);
       fourthButton = (ImageButton) findViewById(R.id.imageButton4);
       fifthButton = (ImageButton) findViewById(R.id.imageButton5);
       sixthButton = (ImageButton) findViewById(R.id.imageButton6);
       nextButton = (ImageButton) findViewById(R.id.btnNext);

       firstButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent intent3 = new Intent(MovieTicketSelection.this, MovieTitle.class);
				startActivity(intent3);
            	

            	      
               }
           });     
           secondButton.setOnClickListener(new OnClickListener() {

    			public void onClick(View arg0) {
    				
    				Intent intent3 = new Intent(MovieTicketSelection.this, CinemaOnlineTicketCinema.class);
    				startActivity(intent3);        	
            	      
               }
           });
           
           
           thirdButton.setOnClickListener(new OnClickListener() {

    			public void onClick(View arg0) {
    			
    				Intent intent3 = new Intent(MovieTicketSelection.this, MyGSCSelection.class);
    				startActivity(intent3);
            	

            	      
               }
           });        
           fourthButton.setOnClickListener(new OnClickListener() {

    			public void onClick(View arg0) {
    				
    				Intent intent6 = new Intent(MovieTicketSelection.this, MyCart.class);
    				startActivity(intent6);        	
            	      
               }
           });
           
           
           fifthButton.setOnClickListener(new OnClickListener() {

               public void onClick(View arg0) {            	   
                 
              		Tools.RateApp(MovieTicketSelection.this);

               }
           }); 
           
           sixthButton.setOnClickListener(new OnClickListener() {

    			public void onClick(View arg0) {
    			
               		Tools.AboutApp(MovieTicketSelection.this);
                	

                	      
                   }
               });

       bundle = this.getIntent().getBundleExtra("bundle");

	   // Prints the first hall name, which requires a non-empty arrHname list.
	   System.out.println(bundle.getStringArrayList("arrHname").get(0));

   	   // Prints the same pricing URL that is passed to the task below.
   	   System.out.println("http://epayment.cinema.example/ws_public/service.asmx/getTicketPricing?locationid="+bundle.getString("id")+"&hallid="+bundle.getStringArrayList("arrHid").get(bundle.getInt("posSelectedTime"))+"&filmid="+bundle.getString("code")+"&showdate="+bundle.getStringArrayList("arrDate").get(bundle.getInt("posSelectedTime"))+"&showtime="+bundle.getStringArrayList("arrTime").get(bundle.getInt("posSelectedTime")));
       
       // Cancellable and final so it can be passed to the result listener, which receives it along
       // with the session manager.
       final ProgressDialog loadingDialog = new ProgressDialog(MovieTicketSelection.this);
       loadingDialog.setCancelable(true); // the user may dismiss the dialog with the back button
       loadingDialog.setMessage("Loading...");
	   loadingDialog.show();
	   
	   // The toast shown by proceedToSeatSelection when more than six tickets are chosen.
	   maxTicketsToast = Toast.makeText(getApplicationContext(), "The maximum number of tickets are 6",
		          Toast.LENGTH_SHORT); 
   							
	   final SessionManager sessionManager = SessionManager.getInstance();
       TicketPricingTask mPricingTask = new TicketPricingTask(this);

       // call the ticket pricing web service
       mPricingTask.execute("http://epayment.cinema.example/ws_public/service.asmx/getTicketPricing?locationid="+bundle.getString("id")+"&hallid="+bundle.getStringArrayList("arrHid").get(bundle.getInt("posSelectedTime"))+"&filmid="+bundle.getString("code")+"&showdate="+bundle.getStringArrayList("arrDate").get(bundle.getInt("posSelectedTime"))+"&showtime="+bundle.getStringArrayList("arrTime").get(bundle.getInt("posSelectedTime")));                                                             

       mPricingTask.setResultListener(new TicketPricingResultListener(this, loadingDialog, sessionManager));            		
           
       // Next only runs the validation; the move to seat selection happens inside
       // proceedToSeatSelection.
       nextButton.setOnClickListener(new OnClickListener(){
       
	   	   public void onClick(View arg0) {
	   		    proceedToSeatSelection();
	   			    }

	   	       		});
	   }
	
}
