/*
 * Lets the user pick how many tickets of five kinds (adult, child, twin, senior, student) to buy
 * for one showtime, then hands those counts on to SeatSelection. onCreate reads the incoming
 * "bundle" extra and starts a page loader thread chosen by "pagetype". It then runs a pricing task
 * whose query uses the entries at "posSelectedTime" in the hall, date and time lists, and wires
 * five spinners whose listeners receive this activity. proceedToSeatSelection checks the shared
 * count fields and flags and, when the age is confirmed, writes the counts into that same bundle
 * before starting SeatSelection. onDestroy interrupts the loader thread and stops the tracker
 * session.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import java.util.ArrayList;
import yk.code.tasks.TicketPricingTask;
import yk.code.data.SessionManager;

public class TicketSelection extends Activity {

	/**
	 * Read by proceedToSeatSelection, which refuses to continue while it is true; this class only
	 * gives it its initial value.
	 */
	boolean soldOut = false;
	/**
	 * Becomes true in onCreate when the rating is not "18"; otherwise it stays false until the
	 * rating dialog's accept listener acts, and seat selection cannot open before then.
	 */
	boolean ageConfirmed = false;
	boolean selectionValid = false;
	/**
	 * The five counts start at zero in onCreate and are read by proceedToSeatSelection; the
	 * spinner listeners get this activity so they can reach them.
	 */
	int adultCount;
	int childCount;
	int twinCount;
	int seniorCount; 
	int studentCount;
	LinearLayout adultLayout;
	LinearLayout childLayout;
	LinearLayout twinLayout;
	LinearLayout seniorLayout;
	LinearLayout studentLayout; 
	Dialog ratingDialog;
	Toast maxTicketToast;
	private Thread loaderThread;
	Bundle bundle;
	GoogleAnalyticsTracker tracker;
	
	/** Checks the chosen ticket counts and opens the seat selection when they are valid and the age is confirmed. */
	static void proceedToSeatSelection(TicketSelection selection) {
		// Reset first so a result from an earlier press cannot carry over when a later check
		// fails.
		selection.selectionValid = false;
		if (selection.adultCount + selection.childCount + selection.twinCount + selection.seniorCount + selection.studentCount == 0) {
			Toast.makeText(selection.getApplicationContext(), "Please select at least one to proceed", Toast.LENGTH_LONG).show();
		}
		else if (selection.adultCount + selection.childCount + selection.twinCount + selection.seniorCount + selection.studentCount > 6) {
			selection.maxTicketToast.show();
		}
		else if (selection.soldOut) {
			Toast.makeText(selection.getApplicationContext(), "Ticket Sold Out", Toast.LENGTH_LONG).show();
		}
		else if (selection.childCount > 0 && selection.adultCount == 0 && selection.childCount > 0 && selection.seniorCount == 0) {
			Toast.makeText(selection.getApplicationContext(), "Please note that, if there is a child ticket,the movie purchase must accompanied by at least 1 adult or senior ticket", Toast.LENGTH_SHORT).show();
		}
		else
			selection.selectionValid = true;
		
		// A valid selection still does nothing while the age is unconfirmed, and no message is
		// shown in that case.
		if (selection.ageConfirmed && selection.selectionValid) {
			// Keys amount1 to amount5 follow the order adult, child, twin, senior, student, and
			// they are written into the bundle this activity received, so SeatSelection also gets
			// every value passed in earlier.
			selection.bundle.putInt("amount1", selection.adultCount);
			selection.bundle.putInt("amount2", selection.childCount);
			selection.bundle.putInt("amount3", selection.twinCount);
			selection.bundle.putInt("amount4", selection.seniorCount);
			selection.bundle.putInt("amount5", selection.studentCount);
			Intent intent = new Intent(selection, SeatSelection.class);
			intent.putExtra("bundle", selection.bundle);
			selection.startActivity(intent);
		}
	}
	
	/** Called when the activity is first created. */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 	try{
		 		// A launcher MAIN intent on an activity that is not the task root calls finish();
		 		// finish() does not return early, so the rest of onCreate still runs.
		 		if (!isTaskRoot()) {
		 		    final Intent intent = getIntent();
		 		    final String intentAction = intent.getAction();
		 		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		 		        finish();
		 		    }
		 		}
    	        // The theme is applied before super.onCreate and setContentView so the inflated
    	        // views use it.
    	        setTheme(R.style.NormalTheme);
	        super.onCreate(savedInstanceState);	         
	        setContentView(R.layout.ticketselection);	
	        
	        com.bugtrack.trace.ExceptionHandler.register(this,"http://bugtrack.example/android_bug_track/server.php");
	        
	        adultLayout = (LinearLayout)findViewById(R.id.ticketAdult);
	        childLayout = (LinearLayout)findViewById(R.id.ticketChildren);
	        twinLayout = (LinearLayout)findViewById(R.id.ticketTwin);
	        seniorLayout = (LinearLayout)findViewById(R.id.ticketSenior);
	        studentLayout = (LinearLayout)findViewById(R.id.ticketStudent);
	        
	        // All five category rows start hidden, and nothing in this method shows them again.
	        adultLayout.setVisibility(View.GONE);
	        childLayout.setVisibility(View.GONE);
	        twinLayout.setVisibility(View.GONE);
	        seniorLayout.setVisibility(View.GONE);
	        studentLayout.setVisibility(View.GONE);
		 	navButton1 = (ImageButton)findViewById(R.id.imageButton1);
		 	cinemasButton = (ImageButton)findViewById(R.id.imageButton2);
		 	moviesButton = (ImageButton)findViewById(R.id.imageButton3);
		 	navButton4 = (ImageButton)findViewById(R.id.imageButton4);
		 	navButton5 = (ImageButton)findViewById(R.id.imageButton5);
		 	navButton6 = (ImageButton)findViewById(R.id.imageButton6);
		 	nextButton = (ImageButton)findViewById(R.id.btnNext);
		 	
	        ImageButton backButton = (ImageButton) findViewById(R.id.imageButtonBack);
	        backButton.setOnClickListener(new BackButtonListener(this));  	 
	       
	        navButton1.setOnClickListener(new NavButton1Listener(this));  	
	        cinemasButton.setOnClickListener(new CinemasButtonListener(this));
	        moviesButton.setOnClickListener(new MoviesButtonListener(this));
	        navButton4.setOnClickListener(new NavButton4Listener(this));
	        navButton5.setOnClickListener(new NavButton5Listener(this));
	        navButton6.setOnClickListener(new NavButton6Listener(this));
	         	               
	         // If the extra is missing, the getString call below throws a NullPointerException,
	         // which the catch at the end of onCreate handles.
	         bundle = getIntent().getBundleExtra("bundle");
	         
	        // Pagetype "1" marks the movies tab as on and loads the movies page, "4" starts no
	        // loader, and any other value loads the cinemas page.
	        if(bundle.getString("pagetype").equals("1")){
	        	cinemasButton.setImageResource(R.drawable.btn_m_cinemas_off);
	        	moviesButton.setImageResource(R.drawable.btn_m_movies_on);
	        	
	        	
	        	loaderThread = new MoviesPageLoader(this);
	        	loaderThread.start();
	
	        }
	        else if(bundle.getString("pagetype").equals("4")){
	     }
	        else{
	        
	        	
	        		loaderThread = new CinemasPageLoader(this);
	        		loaderThread.start();
	        		
	        	
	        }
	         
	         
	         // get(0) throws on an empty list; the catch below then handles it and the rest of the
	         // setup is skipped.
	         ArrayList<String> arrHname = bundle.getStringArrayList("arrHname");
	         System.out.println(arrHname.get(0));
	         
	         System.out.println("http://epayment.cinema.example/ws_public/service.asmx/getTicketPricing?locationid=" + bundle.getString("id") +"&hallid=" + bundle.getStringArrayList("arrHid").get(bundle.getInt("posSelectedTime")) + "&filmid=" + bundle.getString("code") + "&showdate=" + bundle.getStringArrayList("arrDate").get(bundle.getInt("posSelectedTime")) +  "&showtime=" + bundle.getStringArrayList("arrTime").get(bundle.getInt("posSelectedTime")) );

		     // Cancelable, so the user can dismiss it before pricing finishes; it is handed to the
		     // pricing callback together with the session manager.
		     final ProgressDialog progress = new ProgressDialog(this);
		     progress.setCancelable(true);
		     progress.setMessage("Loading...");
	         progress.show();
	         

		     maxTicketToast = Toast.makeText(getApplicationContext(), "The maximum number of tickets are 6", Toast.LENGTH_SHORT);     
	         
	         
		     final SessionManager sm = SessionManager.getInstance();
	         
			 // posSelectedTime indexes three parallel lists; for example, 2 picks the third hall
			 // id, the third date and the third time.
			 TicketPricingTask task = (TicketPricingTask) new TicketPricingTask(this).execute(new String[] {
	        			
	        		 "http://epayment.cinema.example/ws_public/service.asmx/getTicketPricing?locationid=" + bundle.getString("id") +"&hallid=" + bundle.getStringArrayList("arrHid").get(bundle.getInt("posSelectedTime")) + "&filmid=" + bundle.getString("code") + "&showdate=" + bundle.getStringArrayList("arrDate").get(bundle.getInt("posSelectedTime")) +  "&showtime=" + bundle.getStringArrayList("arrTime").get(bundle.getInt("posSelectedTime")) 
	         			});
	        
		 	 task.setLoadCallback(new PricingLoadCallback(this,progress,sm));
		 		 
	         // The twin spinner gets its own array resource, while the other four spinners share
	         // one adapter.
	         ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.array_no_of_ticket, android.R.layout.simple_spinner_item);
	         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	         
	         ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.array_no_of_ticket_twin, android.R.layout.simple_spinner_item);
	         adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
	         
	         
	        Spinner adultSpinner = (Spinner) findViewById(R.id.spinner1);
	        adultSpinner.setAdapter(adapter);

	        Spinner childSpinner = (Spinner) findViewById(R.id.spinner2);
	        childSpinner.setAdapter(adapter);
		        
	        Spinner twinSpinner = (Spinner) findViewById(R.id.spinner3);
	        twinSpinner.setAdapter(adapter2);        

	        Spinner seniorSpinner = (Spinner) findViewById(R.id.spinner4);
	        seniorSpinner.setAdapter(adapter);

	        Spinner studentSpinner = (Spinner) findViewById(R.id.spinner5);
	        studentSpinner.setAdapter(adapter);

			final TextView ticketAdultAmount = (TextView) findViewById(R.id.ticketAmount1);
	        final TextView ticketChildAmount = (TextView) findViewById(R.id.ticketAmount2);
	        final TextView ticketTwinAmount = (TextView) findViewById(R.id.ticketAmount3);
	        final TextView ticketSeniorAmount = (TextView) findViewById(R.id.ticketAmount4);
	        final TextView ticketStudentAmount = (TextView) findViewById(R.id.ticketAmount5);
	        final TextView txtTotalTicket= (TextView) findViewById(R.id.txtTotalTicket);
	        
	        // The counts are cleared here so validation starts from an empty selection, matching
	        // the "0 seat(s)" labels set below.
	        studentCount=0;
	        seniorCount=0;
	        twinCount=0;
	        childCount=0;
	        adultCount=0;
	        	        
	        ticketAdultAmount.setText(adultCount + " seat(s)" );
	        ticketChildAmount.setText(childCount + " seat(s)" );
	        ticketTwinAmount.setText(childCount + " seat(s)" );
	        ticketSeniorAmount.setText(childCount + " seat(s)" );
	        ticketStudentAmount.setText(childCount + " seat(s)" );
	        txtTotalTicket.setText("0 seat(s)");
	                
	         // Each listener gets its own count label and the shared total label, so one selection
	         // can update both.
	         adultSpinner.setOnItemSelectedListener(new AdultSpinnerListener(this, ticketAdultAmount, txtTotalTicket));

	         childSpinner.setOnItemSelectedListener(new ChildSpinnerListener(this, ticketChildAmount, txtTotalTicket));

	         twinSpinner.setOnItemSelectedListener(new TwinSpinnerListener(this, ticketTwinAmount, txtTotalTicket));

	         seniorSpinner.setOnItemSelectedListener(new SeniorSpinnerListener(this, ticketSeniorAmount, txtTotalTicket));

	         studentSpinner.setOnItemSelectedListener(new StudentSpinnerListener(this, ticketStudentAmount, txtTotalTicket));
                 
                 
	         nextButton.setOnClickListener(new NextButtonListener(this));
	         
	         
	         Log.e("ticket",bundle.getString("rating"));
	         // Only the exact string "18" triggers the confirmation dialog; the dialog can be
	         // cancelled, which leaves ageConfirmed false.
	         if(bundle.getString("rating").equals("18")){
	         	         
	         	//show popup for age confirm
	         	 ratingDialog = new Dialog(this);
	              ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	              ratingDialog.setContentView(R.layout.plus18);
	              ratingDialog.setTitle("Ticket list");
	              ratingDialog.setCancelable(true);
	              ratingDialog.show();
	                
	              Button btnAccept = (Button) ratingDialog.findViewById(R.id.btnAccept);
	              btnAccept.setOnClickListener(new AcceptRatingListener(this));
	             
	         }
	         else
	         	ageConfirmed=true;
	        
		 	}catch(Exception e){
			     ErrorReporter reporter = new ErrorReporter();
			     // Every exception thrown during setup ends here, and the same message is logged
			     // and shown as a long toast, leaving the page only partly set up.
			     String message = "Ticket Selection Page"+"\n"+e.toString();
			     Log.e("TicketSelection", message);
			     Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
	}
	
	 /**
	  * All seven buttons are assigned in onCreate; nextButton's listener receives this activity.
	  */
	 private ImageButton navButton1, cinemasButton, moviesButton , navButton4, navButton5, navButton6, nextButton;

	 
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 
		 	// The loader thread is interrupted rather than joined, so onDestroy does not wait for
		 	// it.
		 	if (loaderThread != null)
				loaderThread.interrupt();
			
		 	// The tracker is not assigned in this class, so this null check is the only thing that
		 	// stops the call from throwing.
		 	if (tracker != null)
				tracker.stopSession();
	 }
	 
}
