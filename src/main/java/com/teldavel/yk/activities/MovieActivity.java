/*
 * Loads a movie list from a network request and shows it in a list view. onCreate sets the theme,
 * sliding menu, custom action bar, analytics event and a loading dialog, then either shows an
 * offline dialog or calls getData. getData's success callback runs SAX listeners that fill the
 * shared scratch fields for each film, sort that film's show dates, and add a copy to arrList.
 * arrList is then bound to the list through MovieAdapter. On failure, a dialog offers to restart
 * this activity or to open HistoryActivity.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.adapters.MovieAdapter;
import com.teldavel.yk.data.Movie;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

public class MovieActivity extends ActionBarActivity {

	/**
	 * Accumulates one Movie per parsed film element and is handed to the adapter once parsing
	 * ends.
	 */
	ArrayList<Movie> arrList = new ArrayList<Movie>();
	/**
	 * Scratch Movie reused for every film element; the film end listener adds tempObj.copy() to
	 * arrList rather than tempObj itself.
	 */
	Movie tempObj = new Movie();

	/**
	 * Parallel to tempDisplayDate: entry i of each list comes from the same show element, and
	 * every reorder moves both together.
	 */
	ArrayList<String> tempOpDate = new ArrayList<String>();
	ArrayList<String> tempDisplayDate = new ArrayList<String>();

	NetRequest nr;
	ListView listView;
	SlidingMenuDrawer slidingmenu;
	ProgressDialog dialog;

	/**
	 * Facebook and Banner
	 */
	private UiLifecycleHelper uiHelper;
	private RelativeLayout bannerLayout;
	private ImageButton bCloseBtn;
	private WebView bWebView;
	private Banner banner;

	static int sharePosition = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeats from a held key fall through to the
		// default handling below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (slidingmenu.isMenuShowing()) {
				slidingmenu.showContent();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(
						MovieActivity.this);
				b.setIcon(getResources().getDrawable(R.drawable.ic_launcher));

				final AlertDialog alertDialog = b.create();
				alertDialog.setTitle("Exit");
				alertDialog.setMessage("Are you sure?");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// YES opens SplashActivity with CLEAR_TOP and an exit flag set to
								// true, leaving SplashActivity to act on that flag.
								Intent i = new Intent(MovieActivity.this,
										SplashActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("exit", true);
								startActivity(i);
							}
						});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				alertDialog.show();
			}
			// Consuming the event keeps the default back action from finishing this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		if (!isTaskRoot()) {
			// Android launched another instance of the root activity into an existing task
		     //  so just quietly finish and go away, dropping the user back into the activity
		     //  at the top of the stack (ie: the last state of this task)

			final Intent intent = getIntent();
		    final String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
		            intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		    }
		}
	
		// The theme is set before super.onCreate and setContentView so it applies when the layout
		// is inflated.
		setTheme(R.style.GSCTheme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);
		System.gc();

		// Slide Menu
		slidingmenu = new SlidingMenuDrawer(this, 3);
		slidingmenu.init();

		ActionBar actionbar = getSupportActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.black)));

		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(
				R.layout.actionbar_two_button_layout, null);

		actionbar.setCustomView(customView);

		// Change Title Here
		TextView actionBarTitle = (TextView) customView
				.findViewById(R.id.actionbarTitle);
		actionBarTitle.setText("Starlight Theatres");

		// action bar button
		ImageButton drawerBtn = (ImageButton) customView
				.findViewById(R.id.actionbarDrawerBtn);
		drawerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});

		new Analytic(this).execute("Movies");

		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Loading...");
		dialog.show();

		// In the offline branch, listView, the banner views and banner stay unassigned.
		if (isNetworkAvailable() == false) {
			whenNetworkError();
		} else {
			listView = (ListView) findViewById(R.id.movieListView);
			// listView is assigned first because the success callback started by getData writes
			// the adapter into it.
			getData();

			/**
			 * Banner
			 */
			bannerLayout = (RelativeLayout) findViewById(R.id.banner);
			bCloseBtn = (ImageButton) findViewById(R.id.btnCloseBanner);
			banner = new Banner(this, bannerLayout);
		}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void getData() {
		nr = new NetRequest(this);
		nr.execute(FinalVar.URI_EPAYMENT_MOVIE);
		nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {
			@Override
			public void doSuccess(String data) {

				// The loading dialog from onCreate is dismissed before parsing, whether or not
				// parsing later succeeds.
				if (dialog != null) {
					dialog.dismiss();
				}

				Log.i("Movie List", data);

				// The expected structure is films containing film elements, each containing show
				// elements; each listener fires per matching element in document order.
				RootElement root = new RootElement("films");
				Element movie = root.getChild("film");

				Element show = movie.getChild("show");
				show.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						// Double spaces in opsdate collapse to one, so "a  b" becomes "a b" before
						// the later parse with the yyyy-MM-d pattern.
						tempDisplayDate.add(attributes.getValue("display"));
						tempOpDate.add(attributes.getValue("opsdate").replace(
								"  ", " "));
					}
				});

				movie.setStartElementListener(new StartElementListener() {

					@Override
					public void start(Attributes attributes) {
						// thumb stays empty if thumb_big is absent: length() is called before the
						// null test, and the exception it throws is swallowed here.
						String thumb = "";
						try {
							if (attributes.getValue("thumb_big").length() > 0
									&& attributes.getValue("thumb_big") != null) {
								thumb = attributes.getValue("thumb_big");
							}
						} catch (Exception e) {
						}

						tempObj.setFreelist(attributes.getValue("freelist"));
						tempObj.setLang(attributes.getValue("lang"));
						tempObj.setCode(attributes.getValue("code"));
						tempObj.setTitle(attributes.getValue("title"));
						tempObj.setRating(attributes.getValue("rating"));
						tempObj.setThumb(thumb);
						// The duration gets a unit suffix, so "120" is stored as "120 minutes".
						tempObj.setDuration(attributes.getValue("duration")
								+ " minutes");
						tempObj.setTrailerUrl(attributes
								.getValue("trailer_url"));

						// Clearing at film start keeps the previous film's shows out; this film's
						// show listeners fire afterwards because shows are children of film.
						tempDisplayDate.clear();
						tempOpDate.clear();
					}
				});

				/**
				 * Swap the ArrayList Start
				 */
				movie.setEndElementListener(new EndElementListener() {
					@Override
					public void end() {

						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-d", Locale.US);

						String[] displayDates = tempDisplayDate
								.toArray(new String[tempDisplayDate.size()]);
						String[] opDates = tempOpDate.toArray(new String[tempOpDate
								.size()]);

						// Bubble sort by parsed opsdate, earliest first, swapping display and op
						// dates together. For example, op dates [later, earlier] swap once, and
						// the display dates move with them. A pair that fails to parse is logged
						// and left where it is.
						for (int x = 0; x < (displayDates.length); x++) {
							for (int y = 0; y < (opDates.length - 1); y++) {
								try {
									Date m = format.parse(opDates[y]);
									Date n = format.parse(opDates[y + 1]);
									if (m.compareTo(n) > 0) {
										String temp = displayDates[y];
										displayDates[y] = displayDates[y + 1];
										displayDates[y + 1] = temp;

										temp = opDates[y];
										opDates[y] = opDates[y + 1];
										opDates[y + 1] = temp;
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}

							}
						}

						// The lists are rebuilt from the sorted arrays so that the same list
						// objects are set on tempObj.
						tempDisplayDate.clear();
						tempOpDate.clear();

						for (int a = 0; a < displayDates.length; a++) {
							tempDisplayDate.add(displayDates[a]);
							tempOpDate.add(opDates[a]);
						}

						tempObj.setDisplaydate(tempDisplayDate);
						tempObj.setOpsdate(tempOpDate);

						// The copy is taken after the dates are set; the lists themselves are
						// cleared again at the next film's start.
						arrList.add(tempObj.copy());
					}

				});
				/**
				 * Swap ArrayList End
				 */

				try {
					// A parse error is only logged, and films added before the error still reach
					// the adapter below.
					Xml.parse(data, root.getContentHandler());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.i("Movie List", "1");
				// R.id.movieListView is passed as the adapter's resource argument.
				MovieAdapter movieAdapter = new MovieAdapter(
						MovieActivity.this, R.id.movieListView, arrList);
				listView.setItemsCanFocus(true);
				listView.setAdapter(movieAdapter);
				listView.setDivider(null);

			}

			@Override
			public void doError() {

				if (dialog != null) {
					dialog.dismiss();
				}

				// RETRY relaunches this activity with the same intent, and CANCEL switches to
				// HistoryActivity; both finish this instance.
				final AlertDialog alertDialog = new AlertDialog.Builder(
						MovieActivity.this).create();
				alertDialog.setTitle("");
				alertDialog
						.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								alertDialog.dismiss();
								startActivity(getIntent());
								finish();

							}
						});

				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								alertDialog.dismiss();
								
								Intent i=new Intent(MovieActivity.this, HistoryActivity.class);
								MovieActivity.this.startActivity(i);
								finish();

							}
						});

				alertDialog.show();

			}

			@Override
			public void doServerError() {
				Log.i("Movie List", "1 Error");
				// Server errors get the same dialog and choices as network errors.
				doError();
			}

		});
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network info counts as available; its connected state is not checked.
		return activeNetworkInfo != null;
	}

	/**
	 * WHEN ERROR
	 */
	private void whenNetworkError() {
		// Shown from onCreate when no network is found before any request is made, with the same
		// RETRY and CANCEL choices as doError.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("");
		alertDialog.setMessage("Network connection error");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();
						startActivity(getIntent());
						finish();

					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();
						Intent i=new Intent(MovieActivity.this, HistoryActivity.class);
						MovieActivity.this.startActivity(i);
						finish();

					}
				});

		alertDialog.show();
	}
}
