/*
 * Runs a step-by-step ticket booking screen for one cinema: the user picks a date, then a movie,
 * then a show time, then a payment method. Each pick enables the next step and resets the steps
 * after it. A date pick fetches that day's showtimes as XML, and a time pick fetches ticket and
 * combo pricing into a shared TicketPricing object. The first successful pricing load also fetches
 * which payment methods are offered. The next button checks the app version and may show a
 * guidelines dialog, and then selectbyCinema copies the choices into the incoming bundle and opens
 * either the login screen or the personal details screen.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.data.AppVersion;
import com.teldavel.yk.data.CinemaShowTime;
import com.teldavel.yk.data.ComboPricingObject;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.Drawer;
import com.teldavel.yk.utils.ImageRequest;
import com.teldavel.yk.utils.ImageRequest.OnImageSuccessListener;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.RoundedImageView;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.teldavel.yk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

public class BookingFromCinemaActivity extends ActionBarActivity{

	private RelativeLayout bannerLayout;
	private ImageButton bCloseBtn;
	private Banner banner;
	private Drawer drawer;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Side menu used by the action bar button and by onBackPressed; it is created and initialised
	 * near the start of onCreate.
	 */
	private SlidingMenuDrawer slidingmenu;
	/**
	 * Shared progress dialog, shown when a date or time pick starts a request and dismissed by
	 * that request's success or error handler; it is cancelable, so the user can also close it
	 * early.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Bundle taken from the launching intent under the key "bundle". onCreate needs its
	 * cinema_thumb, cinema_name and both date lists, and the requests need cinema_id;
	 * selectbyCinema adds the booking choices to this same object before passing it on.
	 */
	private Bundle bookingBundle;
	public final String TAG = "BookingFromCinema";
	/**
	 * One entry per film in the last showtime response, in document order, so index i here matches
	 * index i in movies and in the movie dialog; moviePosition indexes into it.
	 */
	ArrayList<CinemaShowTime> cinemaShowtimeList = new ArrayList<CinemaShowTime>();;
	/**
	 * Scratch object reused for every film while the showtimes are parsed; the end-of-film
	 * listener stores its copy() into cinemaShowtimeList.
	 */
	CinemaShowTime tempCinemaShowTime = new CinemaShowTime();
	/**
	 * Per-film buffers filled by the show listener during parsing and cleared at each film start.
	 * A film with three shows leaves three entries in each of the five lists, in the same order,
	 * so index k in all of them describes the same show.
	 */
	ArrayList<String> tempTimeList = new ArrayList<String>();
	ArrayList<String> tempDateList = new ArrayList<String>();
	ArrayList<String> tempHallNameList = new ArrayList<String>();
	ArrayList<String> tempHallIDList = new ArrayList<String>();
	ArrayList<String> tempShowIDList = new ArrayList<String>();
	/**
	 * Payment method names shown in the payment dialog; getPaymentStatus replaces this list with
	 * the resource list and may add the card entry, and paymentPosition indexes into it.
	 */
	ArrayList<String> definedPaymentMethodList = new ArrayList<String>();
	TextView dateSelectionTxt, movieSelectionTxt, timeSelectionTxt,paymentSelectionTxt;
	ImageView dateSelectionBtn,movieSelectionBtn,timeSelectionBtn,paymentSelectionBtn;
	ArrayAdapter<String> dateSelectionAdapter,movieSelectionAdapter, timeSelectionAdapter,paymentSelectionAdapter;
	/**
	 * Both lists come from the bundle and run in parallel: the display list gives the weekday
	 * prefix of each label, and the op list gives the date sent to the server.
	 */
	ArrayList<String> dateDisplayList, dateOpList;
	/**
	 * Index of the current pick in each dialog, or -1 when nothing is picked; a new upstream pick
	 * sets all downstream ones back to -1.
	 */
	int datePosition, moviePosition, timePosition,paymentPosition;
	/**
	 * dates holds the date labels built in onCreate, parallel to dateOpList; times holds the show
	 * labels for the picked movie, parallel to that movie's time list.
	 */
	String dates[],times[];
	/**
	 * Guidelines dialog for special showings; kept in a field so the button listeners created
	 * inside the next button handler can dismiss it.
	 */
	private Dialog DBoxAlert;
	LinearLayout headerLayout;
	/**
	 * Formats combo prices with exactly two decimals, so a Price attribute of "5.5" is stored as
	 * "5.50" and "12" as "12.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Movie titles shown in the movie dialog and backing movieSelectionAdapter; a title gets " *"
	 * appended when the film's freelist attribute is "Y".
	 */
	ArrayList<String> movies = new ArrayList<String>();
	String currentVersion ="";
	/**
	 * Holds the newest version reported by the version service; it is filled by getVersionData and
	 * read by the next button.
	 */
	AppVersion getCurrentVersion = new AppVersion();
	private Context mContext;

	// Default SharedPreferences name
	public static final String MYPERFERENCES = "MyPrefs";
	/**
	 * Login state from preferences; selectbyCinema reads status again to choose between the login
	 * and personal details screens.
	 */
	SharedPreferences settings;
	String EmailAddress ,PasswordNum, Status;
	/**
	 * Analytics label chosen from the payment method. As a field it keeps its value between calls,
	 * so a method matching no branch leaves the label of an earlier proceed in place.
	 */
	private String GoogleAnalyticPaymentEvent;
	/**
	 * Becomes true after the payment status response arrives, so later pricing loads enable the
	 * payment pick directly instead of requesting the status again.
	 */
	private boolean isPaymentCheck =  false;
	private WebView bWebView;
		/**
		 * Closes the sliding menu first when it is open, so back only leaves the screen once the
		 * menu is hidden.
		 */
		@Override 
		public void onBackPressed() { 
		    if(slidingmenu.isMenuShowing()) 
		        slidingmenu.showContent(); 
		    else 
		        super.onBackPressed(); 
		} 

		/**
		 * Reads saved login data, builds the action bar and menu, starts the version check, builds
		 * the date labels and wires the four selection dialogs and the next button. Everything
		 * after the preferences read sits in one try block, so any exception, such as a missing
		 * bundle entry, is only printed and the rest of setup is skipped.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			settings = this.getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
			final SharedPreferences.Editor  settingsEditor = settings.edit();
			settingsEditor.commit();
			
			EmailAddress = settings.getString("emailAddress", "");
			PasswordNum = settings.getString("passwordNum", "");
			Status = settings.getString("status", "");
			
			try {
			    // The activity is finished when it is not the task root and was started with the
			    // launcher main action and category; finish() does not return early, so the rest
			    // of onCreate still runs.
			    if (!isTaskRoot()) {
			        final Intent intent = getIntent();
			        final String intentAction = intent.getAction();
			        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
			            finish();
			        }
			}
				// The theme must be set before super.onCreate and setContentView for the inflated
				// layout to use it.
				setTheme(R.style.GSCTheme);
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_booking_from_cinema);
				System.gc();
				
				mContext = this;
				slidingmenu = new SlidingMenuDrawer(this, 2);
				slidingmenu.init();

				ActionBar actionBar = getSupportActionBar();

				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				LayoutInflater inflator = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflator.inflate(R.layout.actionbar_two_button_layout,
						null);               
				actionBar.setCustomView(v);
				TextView title = (TextView) v.findViewById(R.id.actionbarTitle);
				title.setText("Starlight Theatres");
				ImageButton button = (ImageButton) v
						.findViewById(R.id.actionbarDrawerBtn);
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						slidingmenu.toggle();
					}

				});
				
				new Analytic(this).execute("Cinemas_Selection");

				loadingDialog = new ProgressDialog(this);
				// Cancelable, so a user can dismiss the wait even when a request never answers.
				loadingDialog.setCancelable(true);
				loadingDialog.setMessage("Loading...");
				bookingBundle = getIntent().getBundleExtra("bundle");
				
				//IMAGES
				final ImageView cinemaImg = (ImageView) findViewById(R.id.cinemaImg);

				new RoundedImageView(this);

				final int imageSize = (int) getResources().getDimension(R.dimen.detailActivity_image_size);
				ImageRequest imageReq = new ImageRequest();
				// The thumbnail loads in the background; the listener only sets the image when a
				// bitmap came back, so a failed load keeps the layout's default image.
				imageReq.execute(bookingBundle.getString("cinema_thumb"));
				Log.v("Thumb",bookingBundle.getString("cinema_thumb"));
				imageReq.setOnImageSuccessListener(new OnImageSuccessListener() {

							@Override
							public void doSuccess(String result, Bitmap bmp) {
								if(bmp != null){
									cinemaImg.setImageBitmap(bmp);
								}
								
							}
				});

				TextView cinemaNameTxt = (TextView) findViewById(R.id.cinemaNameTxt);
				cinemaNameTxt.setText(bookingBundle.getString("cinema_name"));

				//TO HANDLE DATE SELECTION
				dateSelectionTxt = (TextView) findViewById(R.id.dateSelectionTxt);
				dateSelectionBtn = (ImageView) findViewById(R.id.dateSelectionBtn);
				// datePosition starts at -1 so the first date pick always counts as a change;
				// movie, time and payment start disabled and are enabled only after the previous
				// step's data has loaded.
				datePosition = -1;
				
				//TO HANDLE MOVIE SELECTION
				movieSelectionTxt = (TextView) findViewById(R.id.movieSelectionTxt);
				movieSelectionBtn = (ImageView) findViewById(R.id.movieSelectionBtn);
				movieSelectionBtn.setEnabled(false);
				movieSelectionTxt.setEnabled(false);
				moviePosition = -1;

				//TO HANDLE TIME SELECTION
				timeSelectionTxt = (TextView) findViewById(R.id.timeSelectionTxt);
				timeSelectionBtn = (ImageView) findViewById(R.id.timeSelectionBtn);
				timeSelectionBtn.setEnabled(false);
				timeSelectionTxt.setEnabled(false);
				timePosition = -1;
				
				//TO HANDLE PAYMENT SELECTION
				paymentSelectionTxt = (TextView) findViewById(R.id.paymentSelectionTxt);
				paymentSelectionBtn = (ImageView) findViewById(R.id.paymentSelectionBtn);
				paymentSelectionBtn.setEnabled(false);
				paymentSelectionTxt.setEnabled(false);
				paymentPosition = -1;
				
				// Starts the version request; its parse result fills getCurrentVersion, which the
				// next button compares with the installed version.
				getVersionData();
				
				Log.i(TAG, "Bundle Display Date -> "+bookingBundle.getStringArrayList("arr_display_date").toString());
				dateDisplayList = bookingBundle.getStringArrayList("arr_display_date");
				dateOpList = bookingBundle.getStringArrayList("arr_op_date");
				// dates gets one slot per op date while the loop below runs over the display list,
				// so both bundle lists must have the same length.
				dates = new String[dateOpList.size()];
				
				// Each label is the first three letters of the display entry in upper case, then
				// month and day formatted from the op date, then the op date's year. The op date
				// is read by fixed positions: characters 0–4 year, 5–7 month, 8–10 day, so it must
				// be year-month-day with two-digit month and day. For a display entry starting
				// "Fri" the label is "FRI", the month abbreviation, the day, a comma and the
				// four-digit year. The month is reduced by one because Date counts months from
				// zero.
				for(int x = 0; x < dateDisplayList.size(); x++){
					// Locale.US keeps the month abbreviation in English whatever the device
					// language.
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, ", Locale.US);
					int newDay = Integer.parseInt(dateOpList.get(x).substring(8, 10));
					int newMonth = (Integer.parseInt(dateOpList.get(x).substring(5, 7)) - 1);
					int newYear = Integer.parseInt(dateOpList.get(x).substring(0, 4));
					Date newDate = new Date(newYear, newMonth, newDay);
					dates[x] = dateDisplayList.get(x).substring(0, 3).toUpperCase() + " " + sdf.format(newDate) + newYear;
				}
				Log.i(TAG, "After Format Display Date -> "+dates.toString());
				
				// Built once; every date dialog reuses this adapter over the dates array.
				dateSelectionAdapter = new ArrayAdapter<String> (
						getApplicationContext(),
						R.layout.list_booking_selection,
						R.id.selectionTxt,
						dates
				);
				
				// Each click builds a fresh list dialog around the shared date adapter.
				dateSelectionTxt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						final Dialog dateSelectionDialog = new Dialog(BookingFromCinemaActivity.this);
						dateSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
						dateSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						dateSelectionDialog.setContentView(R.layout.layout_listview_dialog);

						TextView dateSelectionDialogHeader = (TextView) dateSelectionDialog.findViewById(R.id.headerDialog);
						
						dateSelectionDialogHeader.setText("Date Selection");
						
						ListView lv = (ListView) dateSelectionDialog.findViewById(R.id.listView);
						lv.setHeaderDividersEnabled(true);
						lv.setFooterDividersEnabled(true);

						lv.setAdapter(dateSelectionAdapter);

						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int which, long arg3) {
								// Picking the same date again only closes the dialog. A new date
								// clears and disables the movie, time and payment picks, because
								// their indexes point into the old showtime list;
								// getCinemaShowtimeData then refills the movies and enables the
								// movie pick again.
								if(datePosition != which){
									loadingDialog.show();
									datePosition = which;
									dateSelectionTxt.setText(dates[which]);
									movieSelectionTxt.setText("Select A Movie");
									movieSelectionTxt.setEnabled(false);
									movieSelectionBtn.setEnabled(false);
									moviePosition = -1;

									timeSelectionTxt.setText("Select A Time");
									timeSelectionTxt.setEnabled(false);
									timeSelectionBtn.setEnabled(false);
									timePosition = -1;
									
									paymentSelectionTxt.setText("Select A Payment");
									paymentSelectionTxt.setEnabled(false);
									paymentSelectionBtn.setEnabled(false);
									paymentPosition = -1;
									
									
									getCinemaShowtimeData(which);
								} 
								dateSelectionDialog.dismiss();
							}
						});
						dateSelectionDialog.show();
					}
				});
				
				movieSelectionTxt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						final Dialog movieSelectionDialog = new Dialog(BookingFromCinemaActivity.this);
						movieSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
						movieSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						
						movieSelectionDialog.setContentView(R.layout.layout_listview_dialog);

						TextView movieSelectionDialogHeader = (TextView) movieSelectionDialog.findViewById(R.id.headerDialog);

						movieSelectionDialogHeader.setText("Movie Selection");
						
						ListView lv = (ListView) movieSelectionDialog.findViewById(R.id.listView);
						lv.setHeaderDividersEnabled(true);
						lv.setFooterDividersEnabled(true);

						lv.setAdapter(movieSelectionAdapter);

						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View view,
									int position, long arg3) {

								// Picking the same movie again only closes the dialog. A new movie
								// clears time and payment and builds time labels from the movie's
								// parallel time and hall name lists; no request is made for this
								// step.
								if(moviePosition != position){
									loadingDialog.show();

									movieSelectionTxt.setText(movies.get(position));
									moviePosition = position;

									timeSelectionTxt.setText("Select A Time");
									timeSelectionTxt.setEnabled(false);
									timeSelectionBtn.setEnabled(false);
									timePosition = -1;

									paymentSelectionTxt.setText("Select A Payment");
									paymentSelectionTxt.setEnabled(false);
									paymentSelectionBtn.setEnabled(false);
									paymentPosition = -1;
									// Each time is read as four digits in "HHmm" form, so time
									// "1930" with hall name "3" gives the label "19:30 Hall 3"; a
									// time shorter than four characters throws here.
									times = new String[cinemaShowtimeList.get(position).getTime().size()];
									int len = times.length;
									for(int a = 0; a < len; a++){
										times[a] = cinemaShowtimeList.get(position).getTime().get(a).substring(0, 2) + ":" + 
												cinemaShowtimeList.get(position).getTime().get(a).substring(2, 4) + " Hall "+
												cinemaShowtimeList.get(position).getHname().get(a);
									}

									// Rebuilt for each new movie because times is a new array
									// every time.
									timeSelectionAdapter = new ArrayAdapter<String> (
											getApplicationContext(),
											R.layout.list_booking_selection,
											R.id.selectionTxt,
											times
											);
									timeSelectionTxt.setEnabled(true);
									timeSelectionBtn.setEnabled(true);

									// Dismissed here since no request follows a movie pick; the
									// loading dialog only covered building the labels.
									if(loadingDialog != null){
										loadingDialog.dismiss();
									}
								}
								movieSelectionDialog.dismiss();
							}
						});

						movieSelectionDialog.show();
					}
				});

				timeSelectionTxt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						final Dialog timeSelectionDialog = new Dialog(BookingFromCinemaActivity.this);
						timeSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
						timeSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						timeSelectionDialog.setContentView(R.layout.layout_listview_dialog);

						TextView timeSelectionDialogHeader = (TextView) timeSelectionDialog.findViewById(R.id.headerDialog);

						timeSelectionDialogHeader.setText("Time Selection");
						
						ListView lv = (ListView) timeSelectionDialog.findViewById(R.id.listView);
						lv.setHeaderDividersEnabled(true);
						lv.setFooterDividersEnabled(true);

						lv.setAdapter(timeSelectionAdapter);

						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int which, long arg3) {
								// A new time clears the payment pick and loads pricing for that
								// show index; the pricing handler, or getPaymentStatus, enables
								// the payment pick again.
								if(timePosition != which){
									
									loadingDialog.show();
									// Splits the label after "HH:mm" and joins with a space:
									// "19:30 Hall 3" becomes "19:30", a space and " Hall 3", which
									// gives two spaces before "Hall".
									timeSelectionTxt.setText(times[which].substring(0,5) + " " + times[which].substring(5));
									timePosition = which;
									paymentSelectionTxt.setText("Select A Payment");
									paymentSelectionTxt.setEnabled(false);
									paymentSelectionBtn.setEnabled(false);
									paymentPosition = -1;
									
									// The object from TicketPricing.getTicketPricingObject() is
									// the one whose ticket and combo lists getTicketPricingData
									// clears and refills.
									TicketPricing tp = TicketPricing.getTicketPricingObject();
									getTicketPricingData(which, tp);
									
								} 	
								timeSelectionDialog.dismiss();
							}
						});
						timeSelectionDialog.show();
					}
				});
				
				paymentSelectionTxt.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {

						final Dialog paymentSelectionDialog = new Dialog(BookingFromCinemaActivity.this);
						paymentSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
						paymentSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						paymentSelectionDialog.setContentView(R.layout.layout_listview_dialog);

						TextView paymentSelectionDialogHeader = (TextView) paymentSelectionDialog.findViewById(R.id.headerDialog);

						paymentSelectionDialogHeader.setText("Payment Selection");
						
						ListView lv = (ListView) paymentSelectionDialog.findViewById(R.id.listView);
						lv.setHeaderDividersEnabled(true);
						lv.setFooterDividersEnabled(true);

						lv.setAdapter(paymentSelectionAdapter);

						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int which, long arg3) {
									// The payment pick has no same-item check and nothing
									// downstream to reset; it only records the index that
									// selectbyCinema reads.
									paymentSelectionTxt.setText(definedPaymentMethodList.get(which).toString());
									paymentPosition = which;
								paymentSelectionDialog.dismiss();
							}
						});
						paymentSelectionDialog.show();
					}
				});
				
				final ImageButton nextBtn = (ImageButton) findViewById(R.id.nextBtn);
				nextBtn.setOnClickListener(new OnClickListener() {

					// Reads the installed version name, falling back to the app_version string
					// resource when the package lookup fails.
					public void onClick(View v) {
						String app_ver;
						try {
							app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
						} catch (NameNotFoundException e) {
							Log.v(TAG, e.getMessage());
							app_ver = getResources().getString(R.string.app_version);
						};
						// Only condition 1 blocks progress here. UPDATE opens the store app page
						// for this package and, when no app handles that scheme, the store web
						// page instead.
						int condition = Utils.checkAppVersion(app_ver, getCurrentVersion.getCurrentVersion());
						if (condition == 1) {
							
							final AlertDialog updateDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();
							
							updateDialog.setTitle("");
							updateDialog.setMessage("In order to continue, you must update Starlight Mobile App Now. This should only take few moments.");
							updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "UPDATE", new DialogInterface.OnClickListener() {
							 
							    public void onClick(DialogInterface dialog, int which) {
							        updateDialog.dismiss();
							        final String appPackageName = getPackageName();
						            try {
						                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						            } catch (android.content.ActivityNotFoundException anfe) {
						                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
						            }
						        }
							});

							updateDialog.show();
						} else {
							// a show time must be chosen before the hall name can be looked up
							if(moviePosition != -1 && timePosition != -1){
								// The hall name is tested first, then the film type twice; only
								// the first match shows its guidelines dialog. In each dialog
								// Proceed dismisses it and calls selectbyCinema, and Cancel only
								// dismisses. The hall name and the first film type are compared
								// exactly, the second film type after upper-casing.
								if("PLAY PLUS".equals(cinemaShowtimeList.get(moviePosition).getHname().get(timePosition)))
								{
									DBoxAlert = new Dialog(BookingFromCinemaActivity.this);
									DBoxAlert.getWindow().setBackgroundDrawable(
											new ColorDrawable(android.graphics.Color.TRANSPARENT));
									DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);

									DBoxAlert.setContentView(R.layout.layout_dbox_alert);

									TextView alertDBoxProceedDialogMsg = (TextView) DBoxAlert
											.findViewById(R.id.alertDBoxDialogHeader);
									alertDBoxProceedDialogMsg.setText("PlayPlus Guidelines");

									TextView alertDBoxMsg = (TextView) DBoxAlert
											.findViewById(R.id.alertDBoxDialogMessage);
									alertDBoxMsg.setText(R.string.alertPlayPlus);
									
									Button alertDBoxProceedButton = (Button) DBoxAlert
											.findViewById(R.id.alertProceedDialogButton);
									Button alertDBoxCancelButton = (Button) DBoxAlert
											.findViewById(R.id.alertCancelDialogButton);

									alertDBoxCancelButton.setText("Cancel");
									alertDBoxCancelButton.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											DBoxAlert.dismiss();
										}
									});

									alertDBoxProceedButton.setText("Proceed");
									alertDBoxProceedButton
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													DBoxAlert.dismiss();
													selectbyCinema();
												}
											});
									DBoxAlert.show();
								}else if (cinemaShowtimeList.get(moviePosition).getFilmtype().equals("DBOX")) {
									DBoxAlert = new Dialog(BookingFromCinemaActivity.this);
									DBoxAlert.getWindow().setBackgroundDrawable(
											new ColorDrawable(android.graphics.Color.TRANSPARENT));
									DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);

									DBoxAlert.setContentView(R.layout.layout_dbox_alert);

									TextView alertDBoxProceedDialogMsg = (TextView) DBoxAlert
											.findViewById(R.id.alertDBoxDialogHeader);
									alertDBoxProceedDialogMsg.setText("D-Box Safety Guidelines");

									TextView alertDBoxMsg = (TextView) DBoxAlert
											.findViewById(R.id.alertDBoxDialogMessage);
									alertDBoxMsg.setText(R.string.dboxalert);
									
									Button alertDBoxProceedButton = (Button) DBoxAlert
											.findViewById(R.id.alertProceedDialogButton);
									Button alertDBoxCancelButton = (Button) DBoxAlert
											.findViewById(R.id.alertCancelDialogButton);

									alertDBoxCancelButton.setText("Cancel");
									alertDBoxCancelButton.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											DBoxAlert.dismiss();
										}
									});

									alertDBoxProceedButton.setText("Proceed");
									alertDBoxProceedButton
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													DBoxAlert.dismiss();
													selectbyCinema();
												}
											});
									DBoxAlert.show();
								} else if(cinemaShowtimeList.get(moviePosition).getFilmtype().toUpperCase().equals("4DX"))
								{
									DBoxAlert = new Dialog(BookingFromCinemaActivity.this);
									DBoxAlert.getWindow().setBackgroundDrawable(
											new ColorDrawable(android.graphics.Color.TRANSPARENT));
									DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
									
									DBoxAlert.setContentView(R.layout.layout_dbox_alert);
									
									TextView alertDBoxProceedDialogMsg = (TextView) DBoxAlert
											.findViewById(R.id.alertDBoxDialogHeader);
									alertDBoxProceedDialogMsg.setText("4DX Safety Guidelines");
									
									TextView alertDBoxMsg = (TextView) DBoxAlert
											.findViewById(R.id.alertDBoxDialogMessage);
									alertDBoxMsg.setText(R.string.alert4dx);
									
									Button alertDBoxProceedButton = (Button) DBoxAlert
											.findViewById(R.id.alertProceedDialogButton);
									Button alertDBoxCancelButton = (Button) DBoxAlert
											.findViewById(R.id.alertCancelDialogButton);
									
									alertDBoxCancelButton.setText("Cancel");
									alertDBoxCancelButton.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											DBoxAlert.dismiss();
										}
									});
									
									alertDBoxProceedButton.setText("Proceed");
									alertDBoxProceedButton
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													DBoxAlert.dismiss();
													selectbyCinema();
												}
											});
									DBoxAlert.show();
								} else {
									selectbyCinema();
								}
							}
						}
					}
				});
			
				
				dateSelectionBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// performClick runs the text view's own listener, so the arrow image opens
						// the same dialog as the text.
						dateSelectionTxt.performClick();
					}
				});
				
				timeSelectionBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						timeSelectionTxt.performClick();
					}
				});
				
				movieSelectionBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						movieSelectionTxt.performClick();
					}
				});
				
				paymentSelectionBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						paymentSelectionTxt.performClick();
					}
				});
				
				//TO HANDLE BANNER
				headerLayout = (LinearLayout)findViewById(R.id.cinemaTitleInnerLayout);
				performAnimation();
				bannerLayout = (RelativeLayout) findViewById(R.id.banner);
				bCloseBtn = (ImageButton) findViewById(R.id.btnCloseBanner);
				banner = new Banner(this, bannerLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		/**
		 * Slides the header in from above: each frame sets a top margin of -height × (1 − t). With
		 * a 120 px height the margin is -120 at the start, -60 halfway and 0 at the end of the
		 * 1000 ms run, after which the layout stays at margin 0.
		 */
		public void performAnimation(){
			final int dp = (int) getResources().getDimension(R.dimen.booking_headerLayout_height);
			final int margin = dp * -1;
			
			Log.i("Animation Margin", ""+margin);
			
			Animation anim = new Animation(){
				@Override
			    protected void applyTransformation(float interpolatedTime, Transformation t) {
					super.applyTransformation(interpolatedTime, t);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp);
					lp.setMargins(0, (int)(margin * (1.0f - interpolatedTime)), 0, 0);
			        headerLayout.setLayoutParams(lp);
			    }
			};
			anim.setDuration(1000);
			headerLayout.startAnimation(anim);
		}
		
		/**
		 * Copies the picked film, date, show and payment into bookingBundle, logs the payment
		 * choice to analytics, and opens the next screen. Callers reach it only with moviePosition
		 * and timePosition set, and the guard inside requires a payment pick.
		 */
		public void selectbyCinema(){

			// Proceeds only when a payment is picked and, if that pick is "qbpay" in any letter
			// case, only when Utils.qbpayChecker returns true; otherwise nothing happens and no
			// message is shown.
			if(paymentPosition != -1 && (!definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("qbpay") || (definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("qbpay") && Utils.qbpayChecker(getApplicationContext()))))
			{
				// Copies the film's details and its full parallel show lists, plus the picked time
				// and its index posSelectedTime, so the next screen can find the chosen show
				// within those lists.
				bookingBundle.putString("movie_code", 
						cinemaShowtimeList.get(moviePosition).getCode());
				bookingBundle.putString("movie_title", 
						cinemaShowtimeList.get(moviePosition).getName());
				bookingBundle.putString("movie_thumb_big", 
						cinemaShowtimeList.get(moviePosition).getThumb());
				bookingBundle.putString("movie_lang", 
						cinemaShowtimeList.get(moviePosition).getLang());
				bookingBundle.putString("movie_duration", 
						cinemaShowtimeList.get(moviePosition).getDuration());
				bookingBundle.putString("movie_rating", 
						cinemaShowtimeList.get(moviePosition).getRating());
				bookingBundle.putString("movie_freelist",
						cinemaShowtimeList.get(moviePosition).getFreelist());

				Log.i(TAG, "SELECT DATE(NEXT) -> "+dates[datePosition]);
				// selected_display_date is the label built in onCreate; selected_op_date is the
				// raw server date at the same index.
				bookingBundle.putString("selected_display_date", dates[datePosition]);
				bookingBundle.putString("selected_op_date", dateOpList.get(datePosition));
				//arrays
				bookingBundle.putStringArrayList("arr_showId", cinemaShowtimeList.get(moviePosition).getShowid());
				bookingBundle.putStringArrayList("arr_showtime", cinemaShowtimeList.get(moviePosition).getTime());
				bookingBundle.putStringArrayList("arr_showdate", cinemaShowtimeList.get(moviePosition).getDate());
				bookingBundle.putStringArrayList("arr_hallId", cinemaShowtimeList.get(moviePosition).getHid());
				bookingBundle.putStringArrayList("arr_hallName", cinemaShowtimeList.get(moviePosition).getHname());
				bookingBundle.putString("selected_time", 
						cinemaShowtimeList.get(moviePosition).getTime().get(timePosition));
				bookingBundle.putInt("posSelectedTime", timePosition);
				// Shows whose hour is below 3 get a selected_midnight_time label in parentheses,
				// made from that show's own date entry rather than the picked date. Time "0130"
				// gives hour 1 and adds the label; "1930" gives 19 and skips it.
				if(Integer.parseInt(cinemaShowtimeList.get(moviePosition).getTime().
						get(timePosition).substring(0,2))< 3)
				{
					String opdate =cinemaShowtimeList.get(moviePosition).getDate().get(timePosition);
					int newDay = Integer.parseInt(opdate.substring(8, 10));
					int newMonth = (Integer.parseInt(opdate.substring(5, 7)) - 1);
					int newYear = Integer.parseInt(opdate.substring(0, 4));
					Date newDate = new Date(newYear, newMonth, newDay);
					
					// Calendar.set changes only year, month and day, so the time of day stays the
					// current one; the format shows just month abbreviation and day.
					Calendar calendar = Calendar.getInstance();
					calendar.set(newYear, newMonth, newDay);
					Date corresDate = calendar.getTime();

					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.US);
					bookingBundle.putString("selected_midnight_time", "("+sdf.format(corresDate)+")");

					System.out.println("Date:" +cinemaShowtimeList.get(moviePosition).getDate().get(timePosition));
					System.out.println("date source:" +newDay);

					System.out.println("date:" +sdf.format(corresDate));
				}
				
				// Maps the display name, compared in lower case, to a FinalVar payment type. The
				// card entry is matched against the payment_type_cc string, the same text
				// getPaymentStatus adds. A name matching no branch leaves any earlier paymentType
				// in the bundle.
				String paymentMethod = definedPaymentMethodList.get(paymentPosition).toString();
				
				if(paymentMethod.toLowerCase().equals("m2u mobile")){
					bookingBundle.putString("paymentType", FinalVar.MAYBANK);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Maybank";
				} else if(paymentMethod.toLowerCase().equals("paypal")){
					bookingBundle.putString("paymentType", FinalVar.PAYPAL);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Paypal";
				} else if(paymentMethod.toLowerCase().equals("rhb now")){
					bookingBundle.putString("paymentType", FinalVar.RHB);
					GoogleAnalyticPaymentEvent = "PaymentGateway_RHB";
				} else if(paymentMethod.toLowerCase().equals("e-voucher")){
					bookingBundle.putString("paymentType", FinalVar.E_VOUCHER);
					GoogleAnalyticPaymentEvent = "PaymentGateway_EVouncher";
				} else if(paymentMethod.toLowerCase().equals(getString(R.string.payment_type_cc).toLowerCase())){
					bookingBundle.putString("paymentType", FinalVar.CC);
					GoogleAnalyticPaymentEvent = "PaymentGateway_CreditCard";
				} else if(paymentMethod.toLowerCase().equals("amex")){
					bookingBundle.putString("paymentType", FinalVar.AMEX);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Amex";
				} else if(paymentMethod.toLowerCase().equals("visa checkout")){
					bookingBundle.putString("paymentType", FinalVar.VISA);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Visa";
				} else if(paymentMethod.toLowerCase().equals("hong leong connect")){
					bookingBundle.putString("paymentType", FinalVar.HLB);
					GoogleAnalyticPaymentEvent = "PaymentGateway_HongLeongConnect";
				} else if(paymentMethod.toLowerCase().equals("cimbclicks")){
					bookingBundle.putString("paymentType", FinalVar.CIMB);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Cimb";
				}else if(paymentMethod.toLowerCase().equals("qbpay")){
					bookingBundle.putString("paymentType", FinalVar.QBPAY); 
					GoogleAnalyticPaymentEvent = "PaymentGateway_QBPAY";
				}else if( paymentMethod.toLowerCase().equals("advertiser pass")){
					bookingBundle.putString("paymentType", FinalVar.ADVMPASS); 
					GoogleAnalyticPaymentEvent = "PaymentGateway_QBPAY";
				}
				
				//GOOGLE ANALYTIC
				if(GoogleAnalyticPaymentEvent != null && !GoogleAnalyticPaymentEvent.equals("")){
					Analytic analytic = new Analytic(this);
					Tracker tracker = analytic.getDefaultTracker();
					tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("PaymentGateway")
				    .setAction("PaymentGateway_Selection")
				    .setLabel(GoogleAnalyticPaymentEvent)
				    .build());
				}
				
				bookingBundle.putInt("passed_from", 1);

				// Status is read again here rather than reusing the value from onCreate, so the
				// currently saved state decides the next screen.
				settings = this.getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
				final SharedPreferences.Editor  settingsEditor = settings.edit();
				settingsEditor.commit();
				
				EmailAddress = settings.getString("emailAddress", "");
				PasswordNum = settings.getString("passwordNum", "");
				Status = settings.getString("status", "");
				
				// "Successful" in any letter case goes straight to personal details; any other
				// value, including the empty default, goes to login first. Both screens receive
				// the same bundle.
				if(Status.equalsIgnoreCase("Successful"))
				{
					Log.i(TAG,"Sucesfsful");
					Intent personalIntent = new Intent(BookingFromCinemaActivity.this, BookingPersonalDetailActivity.class);
					personalIntent.putExtra("bundle", bookingBundle);
					startActivity(personalIntent);
				}
				else
				{
					Intent loginIntent = new Intent(BookingFromCinemaActivity.this, LoginBookingActivity.class);
					loginIntent.putExtra("bundle", bookingBundle);
					startActivity(loginIntent);		
				}
			}
		}
		
		/**
		 * Fetches the version XML and reads the and_version attribute of the android element under
		 * app_versions. Condition 1 shows a dialog with only UPDATE, any other positive condition
		 * adds NOT NOW, and zero or below shows nothing. Both failure handlers offer RETRY, which
		 * calls this method again, or CANCEL, which opens HistoryActivity and finishes this
		 * screen.
		 */
		public void getVersionData() {
			NetRequest versionRequest = new NetRequest(this);
			versionRequest.execute(FinalVar.URL_CHECK_VERSION);

			versionRequest.setOnSuccessListener(new NetRequest.OnSuccessListener() {
				@Override
				public void doSuccess(String result) {
					// The SAX listeners must be attached before Xml.parse runs; a parse error is
					// printed and leaves the stored version as it was.
					RootElement root = new RootElement("app_versions");
					Element entry = root.getChild("android");
					entry.setStartElementListener(new StartElementListener() {

						@Override
						public void start(Attributes attributes) {
							getCurrentVersion.setCurrentVersion(attributes.getValue("and_version"));
							String app_ver;
							try {
								app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
							} catch (NameNotFoundException e) {
								Log.v(TAG, e.getMessage());
								app_ver = getResources().getString(R.string.app_version);
							};
							int condition = Utils.checkAppVersion(app_ver, getCurrentVersion.getCurrentVersion());
							if (condition > 0) {
								
								final AlertDialog updateDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();
								
								updateDialog.setTitle("");
								
								if (condition == 1) {
									updateDialog.setMessage("In order to continue, you must update Starlight Mobile App Now. This should only take few moments.");
								} else {
									updateDialog.setMessage("A new version of Starlight Movie App is available. Please update to version " + getCurrentVersion.getCurrentVersion() + " now");
									updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NOT NOW", new DialogInterface.OnClickListener() {
										 
									    public void onClick(DialogInterface dialog, int which) {
									        updateDialog.dismiss();
									    }
									});
								}
								updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "UPDATE", new DialogInterface.OnClickListener() {
									 
								    public void onClick(DialogInterface dialog, int which) {
								        updateDialog.dismiss();
								        final String appPackageName = getPackageName();
							            try {
							                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							            } catch (android.content.ActivityNotFoundException anfe) {
							                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
							            }
							        }
								});

								updateDialog.show();
							}
						}
					});
					try {
						Xml.parse(result, root.getContentHandler());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void doError() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();

					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
						 
					    public void onClick(DialogInterface dialog, int which) {
					        alertDialog.dismiss();
							getVersionData();
					    }
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
						 
					    public void onClick(DialogInterface dialog, int which) {
					        alertDialog.dismiss();
							Intent i = new Intent(BookingFromCinemaActivity.this, HistoryActivity.class);
							startActivity(i);
							finish();
					    }
					});
					alertDialog.show();
				}

				@Override
				public void doServerError() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();

					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
						 
					    public void onClick(DialogInterface dialog, int which) {
					        alertDialog.dismiss();
							getVersionData();
					    }
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
						 
					    public void onClick(DialogInterface dialog, int which) {
					        alertDialog.dismiss();
							Intent i = new Intent(BookingFromCinemaActivity.this, HistoryActivity.class);
							startActivity(i);
							finish();
					    }
					});
					alertDialog.show();
				}
			});
		}
		
		/**
		 * Requests showtimes for the bundle's cinema_id and the op date at index which, parses
		 * them with SAX into movies and cinemaShowtimeList, and then enables the movie pick. The
		 * failure handlers offer retry for the same date or leaving to HistoryActivity.
		 */
		public void getCinemaShowtimeData(final int which) {
			NetRequest request = new NetRequest(this);

			Log.i(TAG, "SELECT Date ->"+dateDisplayList.get(which));
			request.execute(
					FinalVar.URI_SHOWTIMES_BY_LOCATION+"?locationid=" + bookingBundle.getString("cinema_id") +
							"&oprndate=" + dateOpList.get(which));

			request.setOnSuccessListener(new NetRequest.OnSuccessListener() {

				@Override
				public void doSuccess(String result) {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}

					// Listeners fire in document order: a film start fills the scratch object,
					// adds its title and empties the show buffers; each show start appends one
					// value to every buffer; the film end stores the buffers and adds a copy to
					// cinemaShowtimeList. For film A with two shows and film B with one, movies
					// ends as A then B, and their entries hold two and one times.
					RootElement root = new RootElement("films");
					Element entry = root.getChild("film");
					entry.getChild("show").setStartElementListener(new StartElementListener() {

						@Override
						public void start(Attributes attributes) {
							tempTimeList.add(attributes.getValue("time"));
							tempDateList.add(attributes.getValue("date"));
							tempHallNameList.add(attributes.getValue("hname"));
							tempHallIDList.add(attributes.getValue("hid"));
							tempShowIDList.add(attributes.getValue("id"));
						}
					});

					entry.setStartElementListener(new StartElementListener() {

						@Override
						public void start(Attributes attributes) {
							tempCinemaShowTime.setCode(attributes.getValue("code"));
							tempCinemaShowTime.setName(attributes.getValue("title"));
							tempCinemaShowTime.setRating(attributes.getValue("rating"));
							tempCinemaShowTime.setFreelist(attributes.getValue("freelist"));
							tempCinemaShowTime.setThumb(attributes.getValue("thumb_big"));
							tempCinemaShowTime.setLang(attributes.getValue("lang"));
							tempCinemaShowTime.setDuration(attributes.getValue("duration") + " minutes");
							tempCinemaShowTime.setTrailerUrl(attributes.getValue("trailer_url"));
							tempCinemaShowTime.setFilmtype(attributes.getValue("film_type"));

							if(attributes.getValue("freelist").equals("Y")){
								movies.add(attributes.getValue("title") + " *");
							} else {
								movies.add(attributes.getValue("title"));
							}

							tempTimeList.clear();
							tempHallIDList.clear();
							tempHallNameList.clear();
							tempDateList.clear();
							tempShowIDList.clear();
						}
					});

					entry.setEndElementListener(new EndElementListener(){
						@Override
						public void end() {
							tempCinemaShowTime.setTime(tempTimeList);
							tempCinemaShowTime.setDate(tempDateList);
							tempCinemaShowTime.setHname(tempHallNameList);
							tempCinemaShowTime.setHid(tempHallIDList);
							tempCinemaShowTime.setShowid(tempShowIDList);
							cinemaShowtimeList.add(tempCinemaShowTime.copy());
						}
					});

					// Both lists are emptied before parsing and the listeners only append, so the
					// result holds just this date's films. A parse error keeps what was read up to
					// that point, and the movie pick is still enabled below.
					try {
						movies.clear();
						cinemaShowtimeList.clear();
						Xml.parse(result, root.getContentHandler());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A new adapter over movies, so the next movie dialog shows this date's
					// titles.
					movieSelectionAdapter = new ArrayAdapter<String>(
							getApplicationContext(),
							R.layout.list_booking_selection,
							R.id.selectionTxt,
							movies
							);

					movieSelectionTxt.setEnabled(true);
					movieSelectionBtn.setEnabled(true);
				}

				@Override
				public void doError() {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();

					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					// RETRY asks again for the same date index and shows the loading dialog;
					// CANCEL leaves for HistoryActivity and finishes this screen.
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY",		
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position){
							alertDialog.dismiss();

							getCinemaShowtimeData(which);
							loadingDialog.show();
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,		
								int position) {
							alertDialog.dismiss();

							Intent i = new Intent(BookingFromCinemaActivity.this, HistoryActivity.class);
							startActivity(i);
							finish();			
						}
					});

					alertDialog.show();
				}

				@Override
				public void doServerError() {
					Log.i("Server Error", "Confirm");
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY",		
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position){
							alertDialog.dismiss();

							getCinemaShowtimeData(which);
							loadingDialog.show();
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,		
								int position) {
							alertDialog.dismiss();

							Intent i = new Intent(BookingFromCinemaActivity.this, HistoryActivity.class);
							startActivity(i);
							finish();			
						}
					});

					alertDialog.show();
				}
			});
		}
		
		/**
		 * Requests pricing for one show, named by cinema id plus the hall id, film code, show date
		 * and show time at index which of the picked movie's lists, so moviePosition must already
		 * be set. On success the tp lists are refilled and the payment pick is enabled either
		 * directly or via getPaymentStatus.
		 */
		public void getTicketPricingData(final int which, final TicketPricing tp) { 
			NetRequest request = new NetRequest(this);
			request.execute(
					FinalVar.URI_TICKET_PRICING+"?locationid=" + bookingBundle.getString("cinema_id") +
							"&hallid="+ cinemaShowtimeList.get(moviePosition).getHid().get(which) +
							"&filmid="+ cinemaShowtimeList.get(moviePosition).getCode() +
							"&showdate="+ cinemaShowtimeList.get(moviePosition).getDate().get(which) +
							"&showtime="+ cinemaShowtimeList.get(moviePosition).getTime().get(which) +
							"&enableGC=1");
			Log.i("Net Request Ticket Pricing","https://epayment.starlight.example/ws_showtime/service.asmx/getTicketPricingEpaySpecial?locationid=" + bookingBundle.getString("cinema_id") +
							"&hallid="+ cinemaShowtimeList.get(moviePosition).getHid().get(which) +
							"&filmid="+ cinemaShowtimeList.get(moviePosition).getCode() +
							"&showdate="+ cinemaShowtimeList.get(moviePosition).getDate().get(which) +
							"&showtime="+ cinemaShowtimeList.get(moviePosition).getTime().get(which) +
							"&enableGC=1");
			
			request.setOnSuccessListener(new NetRequest.OnSuccessListener(){
	
				@Override
				public void doSuccess(String result) {
					//SEPARATE BETWEEN TICKET DATA AND COMBO DATA
					Log.i("Ticket Pricing Result",result);
					try{
						// setExpandEntityReferences(false) keeps entity references as nodes
						// instead of replacing them with their text.
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						dbf.setExpandEntityReferences(false);
						DocumentBuilder db = dbf.newDocumentBuilder();
						final InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
						Document doc = db.parse(is);
						//READ TICKET SECTION
						NodeList ticketRoot=doc.getElementsByTagName("ticketdata");
						Log.i(TAG,"Ticket Code : "+((org.w3c.dom.Element)ticketRoot.item(0)).getAttribute("code").toString());
						org.w3c.dom.Element ticketdata=(org.w3c.dom.Element)ticketRoot.item(0);
						// Only the first ticketdata element is read; code "0" with child nodes
						// counts as success, and both tp lists are then cleared and refilled so
						// they describe only the show loaded last.
						if (ticketdata.getAttribute("code").equals("0") &&  ticketdata.hasChildNodes()){	
							//EMPTY ARRAYLIST OBJECTS BEFORE ADDING NEW DATA
							tp.arrComboPricing.clear();
							tp.arrTicketPricing.clear();
							int ticketdata_count=ticketdata.getChildNodes().getLength();
							for (int i=0;i<ticketdata_count;i++){
								Log.i(TAG, "ticketdata : "+ticketdata.getChildNodes().getLength());
								if (ticketdata.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE){
									org.w3c.dom.Element item=(org.w3c.dom.Element)ticketdata.getChildNodes().item(i);
									// getAttribute returns an empty string for a missing
									// attribute, so the length test is what skips child elements
									// without an id.
									if (item.getAttribute("id")!=null && item.getAttribute("id").length()>0){
										TicketPricingObject tpo=new TicketPricingObject();
										tpo.setId(item.getAttribute("id"));
										tpo.setType(item.getAttribute("type"));
										tpo.setPrice(item.getAttribute("price"));
										tpo.setTax(item.getAttribute("tax"));
										tpo.setSurcharge(item.getAttribute("surcharge"));
										tpo.setSeatcategory(item.getAttribute("seatcategory"));
										tpo.setSeatstaken(item.getAttribute("seats_taken"));
										tpo.setLoyalty_discount(item.getAttribute("loyalty_discount"));
										tpo.setSurcharge_discount(item.getAttribute("surcharge_discount"));
										tpo.setSelected(item.getAttribute("selected"));
										// Every ticket type starts with ticketPurchased "0";
										// combos start with amount_purchased "0" the same way.
										tpo.setTicketPurchased("0");
										tpo.setHideEpay(item.getAttribute("hide_epay"));
										tp.arrTicketPricing.add(tpo);
										
										
									}
								}
							}
							
							// update status for allowing payment -> true
							if(isPaymentCheck)
							{
								if(loadingDialog != null){
									loadingDialog.dismiss();
								}
								paymentSelectionTxt.setEnabled(true);
								paymentSelectionBtn.setEnabled(true);
							}
							else
							{
								//not yet load payment status
								getPaymentStatus();
							}
							//READ COMBO SECTION
							NodeList econRoot=doc.getElementsByTagName("econdata");
							org.w3c.dom.Element econdata=(org.w3c.dom.Element)econRoot.item(0);
							if (econdata.hasChildNodes()){
								int econData_count=econdata.getChildNodes().getLength();
								for (int i=0;i<econData_count;i++){
									Log.i(TAG, "econData : "+econdata.getChildNodes().getLength());
									if (econdata.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE){
										Node n=econdata.getChildNodes().item(i);
										org.w3c.dom.Element item=(org.w3c.dom.Element)econdata.getChildNodes().item(i);
										if (item.getTagName().equals("status_code")){
											if (n.getFirstChild()!=null && !n.getFirstChild().getNodeValue().toString().equals("1")){
												return;
											}
										}
										if (item.getTagName().equals("Product")){
											//PROCESS AVAILABLE PRODUCTS 
											if (item.hasChildNodes()){
												int econData_count2=item.getChildNodes().getLength();
												for (int j=0;j<econData_count2;j++){
													Node n2=item.getChildNodes().item(j);
													if (n2.getNodeType() == Node.ELEMENT_NODE){
														org.w3c.dom.Element item2=(org.w3c.dom.Element)n2;
														ComboPricingObject cbo=new ComboPricingObject();
														cbo.setId(item2.getAttribute("ID"));
														cbo.setCombo_desc(item2.getAttribute("Combo_Desc"));
														cbo.setPrice(df.format(Double.parseDouble(item2.getAttribute("Price"))));
														cbo.setSold_out_flag(item2.getAttribute("SOLD_OUT_FLAG"));
														cbo.setSold_out_msg(item2.getAttribute("SOLD_OUT_MSG"));
														cbo.setImage_url(item2.getAttribute("ImageUrl"));
														cbo.setDetail_desc(item2.getAttribute("Detail_Desc"));
														cbo.setHlb_disc_flag(item2.getAttribute("HLB_DISC_FLAG"));
														cbo.setAmount_purchased("0");
														tp.arrComboPricing.add(cbo);
													}
												}
											}
										}
									}
								}
							}
						}
						else{
							// Code "-1" shows a toast with the msg attribute when it is "Sold Out"
							// and the display_msg attribute otherwise; any other code shows
							// nothing.
							if (ticketdata.getAttribute("code").equals("-1")){
								if(loadingDialog != null){
									loadingDialog.dismiss();
								}
								Toast t;
								if(ticketdata.getAttribute("msg").equals("Sold Out")){
									 t=Toast.makeText(getApplicationContext(),ticketdata.getAttribute("msg"),Toast.LENGTH_LONG);	
								}
								else{
									 t=Toast.makeText(getApplicationContext(),ticketdata.getAttribute("display_msg"),Toast.LENGTH_LONG);
								}
								t.show();
							}
						}
					}catch (Exception e){
						// Any parse or format exception, such as a missing ticketdata or econdata
						// element or a non-numeric Price, dismisses the loading dialog and prints
						// the trace; the pickers stay as they were.
						if(loadingDialog != null){
							loadingDialog.dismiss();
						}
						e.printStackTrace();
					}
					
				}
	
				@Override
				public void doError() {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();

					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY",		
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position){
							alertDialog.dismiss();							
							// RETRY reuses the same show index and the same tp object, so a later
							// success still fills the lists the caller passed in.
							getTicketPricingData(which, tp);
							loadingDialog.show();
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,		
								int position) {
							alertDialog.dismiss();

							Intent i = new Intent(BookingFromCinemaActivity.this, HistoryActivity.class);
							startActivity(i);
							finish();			
						}
					});

					alertDialog.show();
				}

				@Override
				public void doServerError() {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();

					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY",		
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position){
							alertDialog.dismiss();							
							getTicketPricingData(which, tp);
							loadingDialog.show();
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,		
								int position) {
							alertDialog.dismiss();
							Intent i = new Intent(BookingFromCinemaActivity.this, HistoryActivity.class);
							startActivity(i);
							finish();			
						}
					});
					alertDialog.show();
				}
			});
		}
		
		/**
		 * Resets the payment list to the payment_method_array resource sorted case-insensitively
		 * and binds a fresh adapter to it, then asks the payment status service through Volley.
		 * When the JSON field and_cc is "Y" in any case, the card entry is added to that same list
		 * and it is sorted again; the adapter shows it because it wraps that list object.
		 */
		public void getPaymentStatus(){
			RequestQueue mQueue = Volley.newRequestQueue(this);
			
			definedPaymentMethodList = new ArrayList<String>(Arrays.asList(getResources().
					getStringArray(R.array.payment_method_array)));
			Collections.sort(definedPaymentMethodList, String.CASE_INSENSITIVE_ORDER);
			
			paymentSelectionAdapter = new ArrayAdapter<String> (
					getApplicationContext(),
					R.layout.list_booking_selection,
					R.id.selectionTxt,
					definedPaymentMethodList
			);
			
			 JsonObjectRequest jsObjRequest = new JsonObjectRequest
					 (Request.Method.GET, FinalVar.URI_WEB_PAYMENT_STATUS, null, new Response.Listener<JSONObject>() {
			 			@Override
			 			public void onResponse(JSONObject response) {
			 				if (loadingDialog != null) {
			 					loadingDialog.dismiss();
			 				}
			 				
			 				try{
			 					
			 					if(response.getString("and_cc").equalsIgnoreCase("Y"))
			 					{
			 						
			 						definedPaymentMethodList.add(getString(R.string.payment_type_cc));
			 						Collections.sort(definedPaymentMethodList, String.CASE_INSENSITIVE_ORDER);
			 					}
			 				}catch(Exception e)
			 				{
			 					e.printStackTrace();
			 				}
			 				// Set even when reading and_cc threw, so a failed read means no card
			 				// entry for as long as this screen lives.
			 				isPaymentCheck = true;
			 				paymentSelectionBtn.setEnabled(true);
							paymentSelectionTxt.setEnabled(true);
			 			}
			 		}, new Response.ErrorListener() {
			 			@Override
			 			public void onErrorResponse(VolleyError error) {
			 				if (loadingDialog != null) {
			 					loadingDialog.dismiss();
			 				}
			 				final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromCinemaActivity.this).create();
			 				alertDialog.setTitle("");
			 				alertDialog.setMessage("Network connection error");
			 				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY",		
			 						new DialogInterface.OnClickListener() {
			 					// RETRY runs getPaymentStatus again, which rebuilds the list from
			 					// the resource before asking.
			 					public void onClick(DialogInterface dialog,	int which){
			 						alertDialog.dismiss();
			 						getPaymentStatus();
			 					}
			 				});
			 				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL",
			 						new DialogInterface.OnClickListener() {
			 					public void onClick(DialogInterface dialog,	int which) {
			 						alertDialog.dismiss();
									Intent i = new Intent(BookingFromCinemaActivity.this, HistoryActivity.class);
									startActivity(i);
									finish();
			 					}
			 				});
			 				alertDialog.show();
			 			}
			 		});
			 // Volley delivers both listeners on the main thread, so they can change views and
			 // show dialogs directly.
			 mQueue.add(jsObjRequest);
		}
}
