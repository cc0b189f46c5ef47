/*
 * Shows a summary of one chosen showtime. It reads the booking details packed into the "bundle"
 * extra and writes address, date, movie and time lines as colored HTML. It also starts a
 * background load of the cinema thumbnail. Every button listener receives this activity, and the
 * edit and proceed listeners also receive the incoming bundle. A loader thread starts as the last
 * step of setup and is interrupted in onDestroy, which ties its life to this activity.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import yk.code.task.ImageLoadTask;

public class CinemaMovieTimeSummary extends Activity {

	private ImageButton nextButton, tab1Button, tab2Button, tab3Button,
			tab4Button, tab5Button, tab6Button;
	/**
	 * Kept as a field so onDestroy can interrupt the thread started at the end of onCreate.
	 */
	private Thread loaderThread;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;	
	
	public void onCreate(Bundle icicle) {
		try{
		  // A launcher start (MAIN action with LAUNCHER category) of an activity that is not its
		  // task's root is finished. finish() does not return from onCreate, so the setup below
		  // still runs.
		  if (!this.isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();// not the task root, so this launcher start is closed
            }

        }
	
	
		// The theme must be set before super.onCreate and setContentView so the inflated layout
		// uses it.
		this.setTheme(R.style.NormalTheme);
		super.onCreate(icicle);
		setContentView(R.layout.cinemamovietimesummary);
		
	     com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtrack.example/android_bug_track/server.php");
		
		tab1Button = (ImageButton) findViewById(R.id.imageButton1);
		tab2Button = (ImageButton) findViewById(R.id.imageButton2);
		tab3Button = (ImageButton) findViewById(R.id.imageButton3);
		tab4Button = (ImageButton) findViewById(R.id.imageButton4);
		tab5Button = (ImageButton) findViewById(R.id.imageButton5);
		tab6Button = (ImageButton) findViewById(R.id.imageButton6);
		
		
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButtonBack);
		backButton.setOnClickListener(new MovieTimeSummaryBackListener(this));
		
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		tab1Button.setOnClickListener(new MovieTimeSummaryTab1Listener(this));
		tab2Button.setOnClickListener(new MovieTimeSummaryTab2Listener(this));
		tab3Button.setOnClickListener(new MovieTimeSummaryTab3Listener(this));
		tab4Button.setOnClickListener(new MovieTimeSummaryTab4Listener(this));
		tab5Button.setOnClickListener(new MovieTimeSummaryTab5Listener(this));
		tab6Button.setOnClickListener(new MovieTimeSummaryTab6Listener(this));
		nextButton.setOnClickListener(new MovieTimeSummaryNextListener(this));

		Intent myIntent = getIntent();
		// Every value below comes from this nested bundle. If the extra is absent, the first
		// getString throws and the catch at the end reports it.
		Bundle incomingBundle = myIntent.getBundleExtra("bundle");

		incomingBundle.getString("code");
		incomingBundle.getString("cinemaname");
		String displaydate = incomingBundle.getString("displaydate");
		incomingBundle.getString("opdate");
		String title = incomingBundle.getString("title");
		String time = incomingBundle.getString("time");
		incomingBundle.getString("id");
		incomingBundle
				.getStringArrayList("arropdate");
		incomingBundle
				.getStringArrayList("arrdisplaydate");
		incomingBundle.getStringArrayList("arrTime");
		incomingBundle.getStringArrayList("arrDate");
		String cinemathumb = incomingBundle.getString("cinemathumb");
		String cinemaaddress = incomingBundle.getString("cinemaaddress");

		// Putting Thumb here
		final ImageView imgThumb = (ImageView) findViewById(R.id.imgThumb);

		TextView txtAddr = (TextView) findViewById(R.id.txtAddr);

		txtAddr
				.setText(Html
						.fromHtml("<font color='#7e7e7e'>Address:</font><br><font color='#ffffff'>"
								+ cinemaaddress + "</div>"));

		TextView txtDate = (TextView) findViewById(R.id.txtDate);
		TextView txtMovie = (TextView) findViewById(R.id.txtMovie);
		TextView txtTime = (TextView) findViewById(R.id.txtTime);

		// The first three characters of displaydate are yellow and the rest are white. A
		// displaydate shorter than three characters throws StringIndexOutOfBoundsException.
		txtDate
				.setText(Html
						.fromHtml("<font color='#7e7e7e'>Date:  </font><font color='#fff200'>"
								+ displaydate.substring(0, 3)
								+ "</font><font color='#ffffff'>"
								+ displaydate.substring(3) + "</font>"));
		txtMovie
				.setText(Html
						.fromHtml("<font color='#7e7e7e'>Movie:  </font><font color='#fff200'>"
								+ title + "</font>"));
		// time is read as HHMM digits. For "0130" the hour 1 is below 3, so the line shows 01:30,
		// the hall and the extra midnitetime text. For "1945" the else branch leaves that text
		// out. The hall is arrHname at index posSelectedTime, which must be in range.
		if (Integer.parseInt(time.substring(0, 2)) < 3) {
			txtTime
					.setText(Html
							.fromHtml("<font color='#7e7e7e'>Time:  </font><font color='#fff200'>"
									+ time.substring(0, 2)
									+ ":"
									+ time.substring(2, 4)
									+ "</font>  <font color='#ffffff'>  HALL "
									+ incomingBundle.getStringArrayList(
											"arrHname").get(
											incomingBundle
													.getInt("posSelectedTime"))
									+ " "
									+ incomingBundle
											.getString("midnitetime")
									+ " </font>"));

		} else {

			txtTime
					.setText(Html
							.fromHtml("<font color='#7e7e7e'>Time:  </font><font color='#fff200'>"
									+ time.substring(0, 2)
									+ ":"
									+ time.substring(2, 4)
									+ "</font>  <font color='#ffffff'>  HALL "
									+ incomingBundle.getStringArrayList(
											"arrHname").get(
											incomingBundle
													.getInt("posSelectedTime"))
									+ " </font>"));
		}

		ImageButton txtEdit1 = (ImageButton) findViewById(R.id.txtEdit1);
		ImageButton txtEdit2 = (ImageButton) findViewById(R.id.txtEdit2);
		ImageButton txtEdit3 = (ImageButton) findViewById(R.id.txtEdit3);

		ImageLoadTask imageLoadTask = new ImageLoadTask();
		imageLoadTask.execute(cinemathumb);
		// The thumbnail URL from the bundle is loaded in the background. The listener is handed
		// imgThumb and is attached after execute has been called.
		imageLoadTask.setImageLoadListener(new MovieTimeSummaryThumbListener(this, imgThumb));

		txtEdit1.setOnClickListener(new MovieTimeSummaryEdit1Listener(this, incomingBundle));
		txtEdit2.setOnClickListener(new MovieTimeSummaryEdit2Listener(this, incomingBundle));
		txtEdit3.setOnClickListener(new MovieTimeSummaryEdit3Listener(this, incomingBundle));

		// A view keeps one click listener, so this replaces the one set on nextButton earlier.
		// Next clicks reach this proceed listener together with the incoming bundle.
		nextButton.setOnClickListener(new MovieTimeSummaryProceedListener(this, incomingBundle));

		loaderThread = new MovieTimeSummaryThread(this);
		loaderThread.start();
		}
		catch (Exception e)
		{
			// Any setup exception, such as a missing extra or a non-numeric time, is logged and
			// shown as a long toast. The screen stays open with whatever was set up before the
			// failure.
			ErrorReporter errreport = new ErrorReporter();
			String stringError = "CinemaMovieTimeSummary Page"+"\n"+e.toString();
			Log.e("CinemaMovieTimeSummary", stringError);
			Toast.makeText(getApplicationContext(), stringError, Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * interrupt() only sets the loader's interrupt flag, so the thread stops only if its own code
	 * checks that flag. The tracker is stopped only when something has assigned it.
	 */
	public void onDestroy() 
	 {
	 super.onDestroy();
	 if (loaderThread != null)
	 	loaderThread.interrupt();
	
	 
	 if (tracker != null)
	 	tracker.stopSession();
	 }

}
