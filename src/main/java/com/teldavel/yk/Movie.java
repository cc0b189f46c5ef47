/*
 * Shows the list of movies. onCreate wires six navigation buttons to other screens, shows a
 * cancelable loading dialog, and starts an XmlFetchTask. The task's callback parses the result
 * into movieModel, rebuilds the movies list through Display and sets a new MovieAdapter on
 * movieList. A background thread keeps calling DisplayRouter.verify for this page until it returns
 * false or is interrupted, and onDestroy interrupts it. Any exception during setup is logged and
 * shown as a toast instead of being rethrown.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import yk.code.model.MovieModel;
import yk.code.ui.XmlFetchCallBlock;
import yk.code.ui.XmlFetchTask;

public class Movie extends Activity {
	private ImageButton navButton1;

	private ImageButton navButton2;

	private ImageButton navButton3;

	private ImageButton navButton4;

	private ImageButton navButton5;

	private ImageButton navButton6;

	private Thread refreshThread;

	ListView movieList;

	/**
	 * Rows shown in movieList; the fetch callback clears the old list and replaces it with the
	 * list that Display.displayList returns.
	 */
	ArrayList movies = new ArrayList();

	MovieModel movieModel = new MovieModel();

	/**
	 * showDates and showTimes are handed both to Display.displayList and to MovieAdapter, so the
	 * adapter reads whatever displayList left in these same list objects.
	 */
	ArrayList showDates = new ArrayList();

	ArrayList showTimes = new ArrayList();

	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			// finish a duplicate launcher instance when not at task root
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String action = intent.getAction();
				// Both conditions must hold: the intent carries the launcher category and its
				// action is MAIN. The null check comes first, so equals is never called on a
				// missing action.
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
					if (action.equals(Intent.ACTION_MAIN)) {
						finish();
					}
				}
			}

			// The theme is set before super.onCreate and setContentView, so the layout inflated
			// below picks it up.
			setTheme(R.style.NormalTheme);

			super.onCreate(savedInstanceState);
			setContentView(R.layout.movie);
			// register remote bug tracking
			com.bugtrack.trace.ExceptionHandler.register(Movie.this, "http://bugtrack.example/android_bug_track/server.php");

			navButton1 = (ImageButton) findViewById(R.id.imageButton1);

			navButton2 = (ImageButton) findViewById(R.id.imageButton2);

			navButton3 = (ImageButton) findViewById(R.id.imageButton3);

			navButton4 = (ImageButton) findViewById(R.id.imageButton4);

			navButton5 = (ImageButton) findViewById(R.id.imageButton5);

			navButton6 = (ImageButton) findViewById(R.id.imageButton6);

			movieList = (ListView) findViewById(R.id.listView1);

			navButton1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Movie.this, Movie.class);
					startActivity(intent);

				}
			});

			navButton2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Movie.this,
							MovieByLocation.class);
					startActivity(intent);
				}
			});

			navButton3.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Movie.this, Location.class);
					startActivity(intent);
				}
			});

			navButton4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Movie.this, SettingMenu.class);
					startActivity(intent);
				}
			});

			navButton5.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Movie.this, AboutUs.class);
					startActivity(intent);
				}
			});

			navButton6.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Movie.this, History.class);
					startActivity(intent);
				}
			});

			// progress dialog
			final ProgressDialog dialog=new ProgressDialog(Movie.this);
			// Cancelable, so the user may dismiss it with back before the data arrives; the
			// callback checks isShowing before dismissing for that reason.
			dialog.setCancelable(true);
			dialog.setMessage("Loading...");
			dialog.show();
			

			// fetch xml update

			XmlFetchTask newtask = new XmlFetchTask(this);

			newtask.execute("http://epayment.example/ws_public/service.asmx/getEpaymentMovie");

			newtask.setCallBlock(new XmlFetchCallBlock() {
				public void execute(String result) {

					ParseXml pax = new ParseXml();

					// parseMovie fills the shared movieModel field, which displayList reads on the
					// next step.
					pax.parseMovie(movieModel, result);
					if (movies != null) {
						movies.clear();
					}
					Display displaymovie = new Display();
					movies = displaymovie.displayList(movieModel, showDates,
							showTimes);

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						
					}
					
					// A new adapter is built on every callback rather than refreshing the previous
					// one.
					movieList.setAdapter(new MovieAdapter(Movie.this, movies,
							showDates, showTimes));

				}

			});

			/* Refresh Router Check */
			refreshThread = new Thread() {

				public void run() {
					while (true) {
						try {
							// The loop ends the first time verify returns false for the page name
							// "Movie"; otherwise the thread sleeps ROUTER_REFRESH_TIMEOUT
							// milliseconds and checks again.
							if (!DisplayRouter.verify(Movie.this, "Movie")) {
								return;
							}

							sleep(Constants.ROUTER_REFRESH_TIMEOUT);
						} catch (InterruptedException ie) {
							// An interrupt from onDestroy during sleep lands here and ends the
							// thread. One that arrives while verify runs leaves the interrupt flag
							// set, so the next sleep throws at once.
							return;
						}
					}

				}
			};
			refreshThread.start();

		} catch (Exception er) {
			 new ErrorReporter();
			 // the error text is logged and shown to the user
			 String errorMsg = "Movie Page\n" + er.toString();
			 Log.e("Movie", errorMsg);
			 Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		 // Interrupting ends the verify loop, so it stops calling verify with this destroyed
		 // activity.
		 if (refreshThread != null)
		 	refreshThread.interrupt();
		 if (tracker != null)
		 	tracker.stopSession();
	}
}
