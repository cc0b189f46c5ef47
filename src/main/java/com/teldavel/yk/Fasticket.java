/*
 * Lets the user build a quick ticket order. onCreate shows a cancelable loading dialog, starts a
 * location fetch, and wires four selector buttons and one selector row that all begin disabled.
 * The list, vector and adapter fields start empty. This activity is handed to every listener, to
 * the location task listener and to the worker thread. proceedToPersonalDetail checks the five
 * ticket counts; when they are valid, it passes them with pagetype "4" to CinemaPersonalDetail,
 * which then routes to SeatSelection.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Vector;

import yk.code.store.CinemaStore;
import yk.code.store.TicketStore;
import yk.code.task.TicketPricingTask;

public class Fasticket extends Activity {

	int selectedPosition;
	ArrayAdapter movieAdapter;
	String[] locationNames;
	int currentIndex;
	// Ticket Count Variables
	int ticketCount1, ticketCount2, ticketCount3, ticketCount4, ticketCount5;

	Toast maxTicketToast;

	private ImageButton tab1Button, tab2Button, tab3Button, tab4Button,
			tab5Button, tab6Button;
	private ImageButton nextButton;
	private Thread workerThread;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	Button spinnerButton1, spinnerButton2, spinnerButton3, spinnerButton4;

	Dialog dialog;
	
	LinearLayout spinnerRow;
	TextView spinnerText;

	int selectedIndex1, selectedIndex2;
	String[] movieNames;
	ArrayList showList = new ArrayList();
	CinemaStore cinemaStore = new CinemaStore();

	LinearLayout row1, row2, row3, row4, row5;

	ArrayList cinemaList = new ArrayList();
	ArrayList movieList = new ArrayList();
	Vector timeVector = new Vector();
	ArrayList dateList = new ArrayList();
	ArrayAdapter timeAdapter;
	ArrayAdapter locationAdapter;
	TicketStore ticketStore = new TicketStore();
	ArrayList priceList = new ArrayList();
	ArrayList hallList = new ArrayList();
	ArrayList seatList = new ArrayList();
	ArrayList codeList = new ArrayList();
	ArrayList nameList = new ArrayList();
	ArrayAdapter seatAdapter;
	ProgressDialog loadingDialog;
	Vector idVector = new Vector();

	boolean soldOut = false;
	/**
	 * proceedToPersonalDetail starts the next screen only when canProceed and selectionValid are
	 * both true. Both start false.
	 */
	boolean canProceed = false;
	boolean selectionValid = false;

	/**
	 * The same bundle is reused on every proceed attempt, and each putInt or putString overwrites
	 * the same key, so the latest counts win.
	 */
	Bundle bundle = new Bundle();
	ArrayList extraList = new ArrayList();

	// Checks the ticket counts and opens the personal detail page when they are valid
	static void proceedToPersonalDetail(Fasticket fasticket) {
		// selectionValid is reset first, so a failed check leaves it false. The checks stop at the
		// first failure: sold out, a total of 0, a total above 6, then count 2 without count 1 or
		// count 4. Counts 2,2,2,1,0 sum to 7 and show maxTicketToast. 0,2,0,0,0 is refused, while
		// 1,2,0,0,0 passes.
		fasticket.selectionValid = false;
		if (fasticket.soldOut) {
			Toast.makeText(fasticket.getApplicationContext(),
					"Ticket Sold Out", Toast.LENGTH_LONG).show();
		} else if (fasticket.ticketCount1 + fasticket.ticketCount2
				+ fasticket.ticketCount3 + fasticket.ticketCount4
				+ fasticket.ticketCount5 == 0) {
			Toast.makeText(fasticket.getApplicationContext(),
					"Please select at least one to proceed",
					Toast.LENGTH_LONG).show();
		} else if (fasticket.ticketCount1 + fasticket.ticketCount2
				+ fasticket.ticketCount3 + fasticket.ticketCount4
				+ fasticket.ticketCount5 > 6) {
			fasticket.maxTicketToast.show();
		} else if (fasticket.ticketCount2 > 0 && fasticket.ticketCount1 == 0
				&& fasticket.ticketCount2 > 0 && fasticket.ticketCount4 == 0) {
			Toast.makeText(fasticket.getApplicationContext(),
					"Please note that, if there is a child ticket,the movie purchase must accompanied by at least 1 adult or senior ticket",
					Toast.LENGTH_SHORT).show();
		} else {
			fasticket.selectionValid = true;
		}
		// pagetype "4" makes CinemaPersonalDetail highlight the fasticket tab and send the user on
		// to SeatSelection.
		if (fasticket.canProceed && fasticket.selectionValid) {
			fasticket.bundle.putInt("amount1", fasticket.ticketCount1);
			fasticket.bundle.putInt("amount2", fasticket.ticketCount2);
			fasticket.bundle.putInt("amount3", fasticket.ticketCount3);
			fasticket.bundle.putInt("amount4", fasticket.ticketCount4);
			fasticket.bundle.putInt("amount5", fasticket.ticketCount5);
			fasticket.bundle.putString("pagetype", "4");
			Intent intent = new Intent(fasticket, CinemaPersonalDetail.class);
			intent.putExtra("bundle", fasticket.bundle);
			fasticket.startActivity(intent);
		}
	}

	public void onCreate(Bundle icicle) {
		try{
		
		 // A launcher start of a non-root activity is finished, but the setup below still runs
		 // because finish() does not return.
		 if (!this.isTaskRoot()) {
             final Intent intent = getIntent();
             final String intentAction = intent.getAction();
             if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                     && intentAction != null
                     && intentAction.equals(Intent.ACTION_MAIN)) {
                 finish();// not the task root, so this launcher start is closed
             }

         }
		
		this.setTheme(R.style.NormalTheme);
		super.onCreate(icicle);
		setContentView(R.layout.fasticket);
	     com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
		

		tab1Button = (ImageButton) findViewById(R.id.imageButton1);
		tab2Button = (ImageButton) findViewById(R.id.imageButton2);
		tab3Button = (ImageButton) findViewById(R.id.imageButton3);
		tab4Button = (ImageButton) findViewById(R.id.imageButton4);
		tab5Button = (ImageButton) findViewById(R.id.imageButton5);
		tab6Button = (ImageButton) findViewById(R.id.imageButton6);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		tab1Button.setOnClickListener(new FasticketTab1Listener(this));
		tab2Button.setOnClickListener(new FasticketTab2Listener(this));
		tab3Button.setOnClickListener(new FasticketTab3Listener(this));
		tab4Button.setOnClickListener(new FasticketTab4Listener(this));
		tab5Button.setOnClickListener(new FasticketTab5Listener(this));
		tab6Button.setOnClickListener(new FasticketTab6Listener(this));

		spinnerButton1 = (Button) findViewById(R.id.spinner1);
		spinnerButton2 = (Button) findViewById(R.id.spinner2);
		spinnerButton3 = (Button) findViewById(R.id.spinner3);
		spinnerButton4 = (Button) findViewById(R.id.spinner4);
		spinnerRow = (LinearLayout)findViewById(R.id.spinner5);
		spinnerText = (TextView)spinnerRow.findViewById(R.id.spinner5text);
		
		// Being cancelable, the dialog can be dismissed with back before any loading completes.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("Loading...");
		loadingDialog.show();
		
		// Locations are fetched in the background, and the result goes to
		// LocationTaskCompleteListener, which is attached after execute.
		TicketPricingTask locationTask = new TicketPricingTask(this);
		locationTask
		.execute("http://203.0.113.10/Mobile/AvailableLocation.xml");
		locationTask.setTaskCompleteListener(new LocationTaskCompleteListener(this));

		// All five selectors start disabled. Their click listeners are attached below, but a
		// disabled view does not deliver clicks.
		spinnerButton1.setEnabled(false);
		spinnerButton2.setEnabled(false);
		spinnerButton3.setEnabled(false);
		spinnerButton4.setEnabled(false);
		spinnerRow.setEnabled(false);
	

		spinnerButton1.setOnClickListener(new FasticketSpinner1Listener(this));
		spinnerButton2.setOnClickListener(new FasticketSpinner2Listener(this));
		spinnerButton3.setOnClickListener(new FasticketSpinner3Listener(this));
		spinnerButton4.setOnClickListener(new FasticketSpinner4Listener(this));
		spinnerRow.setOnClickListener(new FasticketSpinner5Listener(this));
		nextButton.setOnClickListener(new FasticketNextListener(this));
		
		workerThread = new FasticketWorkerThread(this);
		workerThread.start();
	
		}
		catch (Exception e)
		{
			ErrorReporter errreport = new ErrorReporter();
			String stringError = "About Page"+"\n"+e.toString();
			// Setup failures are logged under the Fasticket tag and toasted rather than closing
			// the screen.
			Log.e("Fasticket", stringError);
			Toast.makeText(getApplicationContext(), stringError, Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * interrupt() only flags the worker thread. The tracker is stopped only when something has
	 * assigned it.
	 */
	public void onDestroy() 
	 {
	 super.onDestroy();
	 if (workerThread != null)
	 	workerThread.interrupt();
	
	 
	 if (tracker != null)
	 	tracker.stopSession();
	 }

}
