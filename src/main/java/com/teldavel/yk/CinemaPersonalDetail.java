/*
 * Collects name, email, phone and IC number before payment. The fields are prefilled from a
 * private preferences file, and one of two layouts is chosen from the saved name and a stored show
 * flag. The incoming "pagetype" decides which tab images change, which worker thread starts and
 * which activity nextIntent opens. A background task fetches the available payment methods. The
 * two m2u buttons share one listener and the two paypal buttons share another, and both listeners
 * receive the incoming bundle.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import yk.code.task.TicketPricingTask;

public class CinemaPersonalDetail extends Activity {

	private ImageButton tab1Button, tab2Button, tab3Button,
			tab4Button, tab5Button, tab6Button,paypalButton1,paypalButton2,m2uButton1,m2uButton2;
	
	
	/**
	 * needsPersonal is true when no name is saved. showPersonal comes from the stored
	 * "gscshowpersonal" value, where only "1" counts as true.
	 */
	private boolean showPersonal;
	private boolean needsPersonal;
	private CheckBox showCheck, notShowCheck;
	private String savedName, savedEmail, savedPhone, savedIc;
	boolean ready;
	SharedPreferences prefs;
	EditText nameEdit, emailEdit, phoneEdit, icEdit;
	/**
	 * Defaults to TicketSelection and is replaced by SeatSelection when pagetype is "4".
	 */
	Intent nextIntent;
	Thread workerThread;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	
	ArrayList entries = new ArrayList();

	// Checks the entered details, shows a message for the first problem found
	static boolean validateDetails(CinemaPersonalDetail detail, String name,
			String email, String phone, String ic) {
		boolean valid;
		if (name.length() <= 0) {
			Toast.makeText(detail.getApplicationContext(),
					"Please fill the name", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (email.length() <= 0) {
			Toast.makeText(detail.getApplicationContext(),
					"Please fill the email", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (phone.length() <= 0) {
			Toast.makeText(detail.getApplicationContext(),
					"Please fill the phone", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (ic.length() <= 0) {
			Toast.makeText(detail.getApplicationContext(),
					"Please fill the ic no", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (!isNumeric(phone)) {
			Toast.makeText(detail.getApplicationContext(),
					"Please fill the phone no with numeric only",
					Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (!Pattern.compile(".+@.+\\.[a-z]+").matcher(email)
				.matches()) {
			Toast.makeText(detail.getApplicationContext(),
					"Please fill the email with correct format",
					Toast.LENGTH_SHORT).show();
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * A phone counts as numeric only if Integer.parseInt accepts it, which requires digits within
	 * int range. "0123456789" passes, while "98765432101" exceeds the range and fails, as does "12
	 * 34".
	 */
	static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void onCreate(Bundle icicle) {
		try{
		
		 // Same launcher check as the other screens: a non-root launcher start is finished, but
		 // setup continues after finish().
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
		setContentView(R.layout.cinemapersonaldetail);
		
		 com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");

		// The four saved details and the show flag all come from this one file. Missing keys fall
		// back to empty strings, or to "1" for the flag.
		prefs = getSharedPreferences("GSCMyPrefsFile", MODE_PRIVATE);
		prefs.edit().commit();
		savedName = prefs.getString("gscname", "");
		savedEmail = prefs.getString("gscemail", "");
		savedPhone = prefs.getString("gscphone", "");
		savedIc = prefs.getString("gscic", "");
		if (savedName.length() == 0)
			needsPersonal = true;
		else
			needsPersonal = false;

		System.out.println("name" + savedName);

		final LinearLayout firstLayout = (LinearLayout) findViewById(R.id.layoutFirstPersonalDetail);
		final LinearLayout generalLayout = (LinearLayout) findViewById(R.id.layoutGeneralPersonalDetail);

		String temp = prefs.getString("gscshowpersonal", "1");
		if (temp.equals("1"))
			showPersonal = true;
		else
			showPersonal = false;

		// The first layout appears when no name is saved or the flag is "1". Only a saved name
		// with the flag off shows the general layout.
		if (needsPersonal || showPersonal) {
			generalLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.VISIBLE);
		} else {
			firstLayout.setVisibility(View.GONE);
			generalLayout.setVisibility(View.VISIBLE);
		}

		tab1Button = (ImageButton) findViewById(R.id.imageButton1);
		tab2Button = (ImageButton) findViewById(R.id.imageButton2);
		tab3Button = (ImageButton) findViewById(R.id.imageButton3);
		tab4Button = (ImageButton) findViewById(R.id.imageButton4);
		tab5Button = (ImageButton) findViewById(R.id.imageButton5);
		tab6Button = (ImageButton) findViewById(R.id.imageButton6);
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButtonBack);

		backButton.setOnClickListener(new PersonalDetailBackListener(this));

		showCheck = (CheckBox) findViewById(R.id.chkShow);
		notShowCheck = (CheckBox) findViewById(R.id.chkNotShow);

		m2uButton1 = (ImageButton) findViewById(R.id.m2u1);
		m2uButton2 = (ImageButton) findViewById(R.id.m2u2);
		paypalButton1 = (ImageButton) findViewById(R.id.paypal1);
		paypalButton2 = (ImageButton) findViewById(R.id.paypal2);

		nameEdit = (EditText) findViewById(R.id.edit1);
		emailEdit = (EditText) findViewById(R.id.edit2);
		phoneEdit = (EditText) findViewById(R.id.edit3);
		icEdit = (EditText) findViewById(R.id.edit4);

		nameEdit.setText(savedName);
		emailEdit.setText(savedEmail);
		phoneEdit.setText(savedPhone);
		icEdit.setText(savedIc);

		nameEdit.addTextChangedListener(new PersonalDetailNameWatcher(this));
		emailEdit.addTextChangedListener(new PersonalDetailEmailWatcher(this));
		phoneEdit.addTextChangedListener(new PersonalDetailPhoneWatcher(this));
		icEdit.addTextChangedListener(new PersonalDetailIcWatcher(this));
		
		nameEdit
				.setOnEditorActionListener(new PersonalDetailNameActionListener(this));
		emailEdit
				.setOnEditorActionListener(new PersonalDetailEmailActionListener(this));
		phoneEdit
				.setOnEditorActionListener(new PersonalDetailPhoneActionListener(this));
		icEdit
				.setOnEditorActionListener(new PersonalDetailIcActionListener(this));
		tab1Button.setOnClickListener(new PersonalDetailTab1Listener(this));
		tab2Button.setOnClickListener(new PersonalDetailTab2Listener(this));
		tab3Button.setOnClickListener(new PersonalDetailTab3Listener(this));
		tab4Button.setOnClickListener(new PersonalDetailTab4Listener(this));
		tab5Button.setOnClickListener(new PersonalDetailTab5Listener(this));
		tab6Button.setOnClickListener(new PersonalDetailTab6Listener(this));

		ready = true;

		showCheck
				.setOnCheckedChangeListener(new PersonalDetailShowCheckListener(this, firstLayout, generalLayout));
		notShowCheck
				.setOnCheckedChangeListener(new PersonalDetailHideCheckListener(this, firstLayout, generalLayout));

		
		Intent myIntent = getIntent();
		Bundle incomingBundle = myIntent.getBundleExtra("bundle");
		nextIntent = new Intent(CinemaPersonalDetail.this, TicketSelection.class);

		// A missing pagetype makes equals throw on null, and the catch reports it. "1" highlights
		// the movies tab and keeps TicketSelection. "4", which Fasticket sends, highlights the
		// fasticket tab and points nextIntent at SeatSelection. Any other value only starts the
		// default thread.
		if (incomingBundle.getString("pagetype").equals("1")) {
			tab2Button
					.setImageResource(R.drawable.btn_m_cinemas_off);
			tab3Button
					.setImageResource(R.drawable.btn_m_movies_on);
			workerThread = new PersonalDetailMovieThread(this);
			workerThread.start();

		} else if (incomingBundle.getString("pagetype").equals("4")) {
			tab2Button
					.setImageResource(R.drawable.btn_m_cinemas_off);
			tab4Button
					.setImageResource(R.drawable.btn_m_fasticket_on);
			
			nextIntent = new Intent(CinemaPersonalDetail.this, SeatSelection.class);
			workerThread = new PersonalDetailFasticketThread(this);
			workerThread.start();
		}
		else {
			workerThread = new PersonalDetailDefaultThread(this);
			workerThread.start();
		}

		// One listener instance serves both m2u buttons, so either button of the pair behaves the
		// same; the paypal pair below works the same way.
		View.OnClickListener mb = new m2uButtonClicked(this, incomingBundle);
		m2uButton1.setOnClickListener(mb);
		m2uButton2.setOnClickListener(mb);
		View.OnClickListener pb = new paypalButtonClicked(this, incomingBundle);
		paypalButton1.setOnClickListener(pb);
		paypalButton2.setOnClickListener(pb);
		
		// The method list is fetched in the background, and its result goes to
		// MethodTaskCompleteListener, which is attached after execute.
		TicketPricingTask availableMethodsTask = new TicketPricingTask(this);
		availableMethodsTask
		.execute("http://203.0.113.10/Mobile/AvailableMethod.xml");
		availableMethodsTask
		.setTaskCompleteListener(new MethodTaskCompleteListener(this));
		// Both paypal buttons start hidden; nothing in onCreate shows them again.
		paypalButton1.setVisibility(View.GONE);
		paypalButton2.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			// Setup failures are logged under this class's tag and toasted rather than closing the
			// screen.
			ErrorReporter errreport = new ErrorReporter();
			String stringError = "CinemaPersonalDetail Page"+"\n"+e.toString();
			Log.e("CinemaPersonalDetail", stringError);
			Toast.makeText(getApplicationContext(), stringError, Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * interrupt() only flags the worker thread, so the thread ends only if it checks that flag.
	 * The tracker is stopped only when it has been assigned.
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
