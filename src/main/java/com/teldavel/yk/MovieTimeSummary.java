/*
 * Shows a summary of the chosen movie, cinema, date and showtime before booking continues.
 * onCreate reads the booking bundle, builds coloured HTML texts for the movie details, date and
 * time, and starts an ImageLoadTask for the large thumbnail, whose result goes to
 * ThumbImageListener with the ImageView. Each of the three edit buttons and Next gets a listener
 * holding this activity and the bundle, and a MovieTimeSummaryThread is started and later
 * interrupted in onDestroy. All of onCreate is inside one try block whose catch logs the exception
 * and shows it in a toast.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.bugtrack.trace.ExceptionHandler;

import yk.code.common.ImageLoadTask;

public class MovieTimeSummary extends Activity {

	private ImageButton firstButton;
	private ImageButton secondButton;
	private ImageButton thirdButton;
	private ImageButton fourthButton;
	private ImageButton fifthButton;
	private ImageButton sixthButton;
	private ImageButton nextButton;
	private ImageButton backButton;
	/**
	 * onDestroy calls stopSession on it only when it is not null.
	 */
	com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;
	/**
	 * Started at the end of onCreate and interrupted in onDestroy.
	 */
	private Thread loadThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Finishes this instance when a launcher MAIN intent opened it but it is not the root
			// of its task.
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String intentAction = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& intentAction != null
						&& intentAction.equals(Intent.ACTION_MAIN)) {
					finish();

				}
			}

			setTheme(R.style.NormalTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.movietimesummary);

			ExceptionHandler.register(this,
					"http://projects.crashreports.example/android_bug_track/server.php");

			firstButton = (ImageButton) findViewById(R.id.imageButton1);
			secondButton = (ImageButton) findViewById(R.id.imageButton2);
			thirdButton = (ImageButton) findViewById(R.id.imageButton3);
			fourthButton = (ImageButton) findViewById(R.id.imageButton4);
			fifthButton = (ImageButton) findViewById(R.id.imageButton5);
			sixthButton = (ImageButton) findViewById(R.id.imageButton6);
			nextButton = (ImageButton) findViewById(R.id.btnNext);
			backButton = (ImageButton) findViewById(R.id.imageButtonBack);

			// Back starts MovieTime as a new activity rather than finishing this one.
			backButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					Intent intent3 = new Intent(MovieTimeSummary.this,
							MovieTime.class);
					startActivity(intent3);

				}
			});

			firstButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					Intent intent3 = new Intent(MovieTimeSummary.this,
							MovieTitle.class);
					startActivity(intent3);

				}
			});
			secondButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					Intent intent3 = new Intent(MovieTimeSummary.this,
							CinemaOnlineTicketCinema.class);
					startActivity(intent3);

				}
			});

			thirdButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					Intent intent3 = new Intent(MovieTimeSummary.this,
							MyGSCSelection.class);
					startActivity(intent3);

				}
			});
			fourthButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					Intent intent6 = new Intent(MovieTimeSummary.this,
							MyCart.class);
					startActivity(intent6);

				}
			});

			fifthButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					Tools.RateApp(MovieTimeSummary.this);

				}
			});

			sixthButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					Tools.AboutApp(MovieTimeSummary.this);

				}
			});
			// The texts below use the title, lang, rating, duration, displaydate, name and time
			// keys, plus arrHname at posSelectedTime and midnitetime.
			Bundle bundle = this.getIntent().getBundleExtra("bundle");

			String code = bundle.getString("code");
			String movie = bundle.getString("name");
			String name1 = bundle.getString("name");
			String title1 = bundle.getString("title");
			String lang = bundle.getString("lang");
			String duration = bundle.getString("duration");
			String rating = bundle.getString("rating");
			String displayDate = bundle.getString("displaydate");
			String time = bundle.getString("time");
			String addr1 = bundle.getString("address");
			String id = bundle.getString("id");

			ArrayList<String> arrOPDate = bundle
					.getStringArrayList("arropdate");
			ArrayList<String> arrDDate = bundle
					.getStringArrayList("arrdisplaydate");

			ArrayList<String> arrTime = bundle.getStringArrayList("arrTime");
			ArrayList<String> arrDate = bundle.getStringArrayList("arrDate");
			String thumbURL = bundle.getString("thumb_big");

			ImageView imgThumb = (ImageView) findViewById(R.id.imgThumb);

			TextView txtAddr = (TextView) findViewById(R.id.txtAddr);
			txtAddr.setTextSize(14);
			// Html.fromHtml renders the font and small tags; the bundle values are inserted into
			// the markup as they are.
			txtAddr
					.setText(Html
							.fromHtml("<font color='#ffffff'>"
									+ title1
									+ "</font>"
									+ "<br><font color='#ffffff'><small>Languange: "
									+ lang + "</small></font>"
									+ "<br><font color='#ffffff'><small>Rating: "
									+ rating + "</small></font>"
									+ "<br> <font color='#ffffff'><small>Running Time: "
									+ duration + " minutes</small></font>"));

			TextView txtDate = (TextView) findViewById(R.id.txtDate);
			TextView txtMovie = (TextView) findViewById(R.id.txtMovie);

			TextView txtTime = (TextView) findViewById(R.id.txtTime);

			// The first three characters of displaydate are shown in yellow and the rest in white,
			// so the string must have at least three characters.
			txtDate
					.setText(Html
							.fromHtml("<font color='#7e7e7e'>Date:  </font>"
									+ "<font color='#fff200'>"
									+ displayDate.substring(0, 3)
									+ "</font><font color='#ffffff'>"
									+ displayDate.substring(3) + "</font>"));

			txtMovie
					.setText(Html
							.fromHtml("<font color='#7e7e7e'>Movie:  </font>"
									+ "<font color='#fff200'>" + name1
									+ "</font>"));

			// shows starting before 03:00 also get the midnight time label
			if (Integer.parseInt(time.substring(0, 2)) < 3) {
				// Example: time "0130" gives parseInt("01") = 1, which is below 3, so "01:30" is
				// followed by the hall name and the midnitetime text; "1930" gives 19 and takes
				// the else branch.
				txtTime
						.setText(Html
								.fromHtml("<font color='#7e7e7e'>Time:  </font>"
										+ "<font color='#fff200'>"
										+ time.substring(0, 2)
										+ ":"
										+ time.substring(2, 4)
										+ "</font>"
										+ "  <font color='#ffffff'>   HALL &nbsp;"
										+ bundle.getStringArrayList("arrHname")
												.get(
														bundle
																.getInt("posSelectedTime"))
										+ " " + bundle.getString("midnitetime")
										+ "</font>"));
			} else {
				// Same time and hall text, without the midnight label.
				txtTime
						.setText(Html
								.fromHtml("<font color='#7e7e7e'>Time:  </font>"
										+ "<font color='#fff200'>"
										+ time.substring(0, 2)
										+ ":"
										+ time.substring(2, 4)
										+ "</font>"
										+ "  <font color='#ffffff'>   HALL &nbsp;"
										+ bundle.getStringArrayList("arrHname")
												.get(
														bundle
																.getInt("posSelectedTime"))
										+ "</font>"));
			}

			ImageButton txtEdit1 = (ImageButton) findViewById(R.id.txtEdit1);
			ImageButton txtEdit2 = (ImageButton) findViewById(R.id.txtEdit2);
			ImageButton txtEdit3 = (ImageButton) findViewById(R.id.txtEdit3);

			ImageLoadTask task = new ImageLoadTask();
			// ThumbImageListener receives this activity and imgThumb so it can show the image
			// loaded from the thumb_big URL.
			task.execute(new String[] { thumbURL });
			task.setImageListener(new ThumbImageListener(this, imgThumb));

			// The three edit listeners and the Next listener all receive the same bundle object.
			txtEdit1.setOnClickListener(new TxtEdit1ClickListener(this, bundle));

			txtEdit2.setOnClickListener(new TxtEdit2ClickListener(this, bundle));

			txtEdit3.setOnClickListener(new TxtEdit3ClickListener(this, bundle));

			nextButton.setOnClickListener(new SummaryNextClickListener(this, bundle));
			// Reached only if nothing above threw; otherwise loadThread stays null, a case
			// onDestroy checks for.
			loadThread = new MovieTimeSummaryThread(this);
			loadThread.start();

		} catch (Exception e) {

			ErrorReporter report = new ErrorReporter();
			// Only the page name and the exception's toString are logged and shown, not the full
			// stack trace.
			String stack_trace = "MovieTimeSummary Page\n"
							+ e.toString();
			Log.e("MovieTimeSummary", stack_trace);
			Toast.makeText(getApplicationContext(), stack_trace, Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadThread != null)
			loadThread.interrupt();
		if (analyticsTracker != null)
			analyticsTracker.stopSession();
	}

}
