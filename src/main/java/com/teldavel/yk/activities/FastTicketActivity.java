/*
 * Runs a step-by-step booking screen. The user picks a cinema, date, movie, showtime, ticket
 * counts, optional combos and a payment method, each from a dialog, and the choices go to the next
 * booking activity in a Bundle. Cinema data loads at start through NetRequest and is parsed with
 * SAX; a date fetches that day's films, a movie builds its time list locally, and a time fetches
 * ticket and combo prices into the lists held by tp. Position fields use -1 for no choice, and the
 * cinema, date, movie and time handlers reset and disable every row below them, so a row is
 * enabled only once the choices it depends on are made. Confirming a non-zero ticket count loads
 * payment methods once through Volley, and the next button checks the app version and shows
 * guidelines before fastTicketProceed validates and starts the next screen.
 */
package com.teldavel.yk.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
import com.teldavel.yk.data.CinemaLocation;
import com.teldavel.yk.data.CinemaShowTime;
import com.teldavel.yk.data.ComboPricingObject;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.ImageRequest;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.QBPay;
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

@SuppressLint({ "SimpleDateFormat", "NewApi" })
@SuppressWarnings({ "unused", "deprecation" })
public class FastTicketActivity extends ActionBarActivity {
	
	public static final String TAG = "FastTicketActivity";
	
	// Name of the private preferences file holding the saved login fields emailAddress,
	// passwordNum and status. A status equal to Successful, ignoring case, sends a proceeding user
	// to the personal details screen instead of the login screen.
	public static final String MYPERFERENCES = "MyPrefs" ;
	SharedPreferences settings;
	// Copies of the saved login fields, read in onCreate and read again in fastTicketProceed
	// rather than relying on these earlier values.
	String EmailAddress, PasswordNum, Status;
	// Analytics label for the chosen payment method, set in fastTicketProceed. It is assigned only
	// when the payment label matches a known method, so otherwise it keeps whatever value it had
	// before.
	private String GoogleAnalyticPaymentEvent;
	
	SlidingMenuDrawer slidingmenu;
	Context mContext;
	// One guidelines dialog is kept in a field so that the Proceed and Cancel listeners built
	// inside it can dismiss it; each press of the next button replaces it with a new dialog.
	private Dialog DBoxAlert;

	// Extras gathered for the next activity. It is created once in onCreate and reused, so each
	// proceed overwrites the keys written by the one before.
	private Bundle bundle;

	private ImageButton bCloseBtn;
	private WebView bWebView;
	private Banner banner;
	private RelativeLayout bannerLayout;
	
	// Indexes of the current choices, with -1 meaning none. moviePosition indexes
	// cinemaShowtimeList and movies, cinemaPosition indexes cinemaLocationList and cinemas,
	// datePosition indexes dates and the chosen cinema's opsdate list, timePosition indexes times
	// and the chosen film's show lists, and paymentPosition indexes definedPaymentMethodList.
	int moviePosition,cinemaPosition;
	int datePosition;
	int timePosition;
	int paymentPosition;

	TextView dateSelectionTxt,timeSelectionTxt, ticketSelectionTxt,comboSelectionTxt,paymentSelectionTxt;
	TextView movieSelectionTxt,cinemaSelectionTxt;
	ImageView movieSelectionBtn;
	ImageView cinemaSelectionBtn;
	ImageView dateSelectionBtn,timeSelectionBtn,ticketSelectionBtn,comboSelectionBtn,paymentSelectionBtn;
	LinearLayout comboSelectionLayout;
	LinearLayout headerLayout;

	ArrayAdapter<String> cinemaSelectionAdapter;
	ArrayAdapter<String> dateSelectionAdapter;
	ArrayAdapter<String> timeSelectionAdapter;
	// Parsed cinemas in server order. Index i here matches index i of cinemas because each
	// location element adds one entry to both lists.
	ArrayList<CinemaLocation> cinemaLocationList = new ArrayList<CinemaLocation>();
	// Scratch object reused for every location element while parsing; only copies of it are stored
	// in cinemaLocationList.
	CinemaLocation tempCinemaLocation = new CinemaLocation();
	// Scratch lists filled from the show elements of the location being parsed. They are cleared
	// at the start of each location, and the two lists stay in the same order.
	ArrayList<String> dateDisplayList = new ArrayList<String>();
	ArrayList<String> dateOpList = new ArrayList<String>();

	// Films for the chosen cinema and date. The list is rebuilt on each new date, and its index
	// matches movies.
	ArrayList<CinemaShowTime> cinemaShowtimeList = new ArrayList<CinemaShowTime>();
	CinemaShowTime tempCinemaShowTime = new CinemaShowTime();
	// Scratch show lists for the film being parsed. All five receive one entry per show element
	// and are cleared at each new film, so one index refers to the same show in every list.
	ArrayList<String> tempTimeList = new ArrayList<String>();
	ArrayList<String> tempDateList = new ArrayList<String>();
	ArrayList<String> tempHallNameList = new ArrayList<String>();
	ArrayList<String> tempHallIDList = new ArrayList<String>();
	ArrayList<String> tempShowIDList = new ArrayList<String>();

	ArrayAdapter<String> movieSelectionAdapter;
	ArrayAdapter<String> paymentSelectionAdapter;
	// Payment labels offered in the payment dialog, sorted case-insensitively. paymentPosition
	// indexes this list, and fastTicketProceed maps the chosen label to a payment type.
	ArrayList<String> definedPaymentMethodList = new ArrayList<String>();

	// Chosen seat count for each entry of tp.arrTicketPricing, at the same index and with the same
	// length. It is rebuilt each time the ticket dialog opens, including entries whose rows are
	// hidden.
	ArrayList<Integer> arrTicketAmount = new ArrayList<Integer>();
	// Chosen set count for each entry of tp.arrComboPricing, at the same index. It is rebuilt each
	// time the combo dialog opens.
	ArrayList<Integer> arrComboAmount = new ArrayList<Integer>();
	// Formats combo prices with exactly two decimals; for example, 12.5 becomes 12.50.
	DecimalFormat df = new DecimalFormat("0.00");
	// Holds the ticket and combo pricing lists. getTicketPricingData fills them, the dialogs and
	// checkForm read them, and the date, movie and time handlers clear them.
	TicketPricing tp = TicketPricing.getTicketPricingObject();
	
	// A single progress dialog is shared by all requests. Each success or error path dismisses it,
	// and each retry shows it again.
	private ProgressDialog loadingDialog;
	
	// Display strings backing the selection adapters. times and dates are formatted in the
	// handlers, while movies and cinemas are filled during parsing.
	ArrayList<String> times = new ArrayList<String>();
	ArrayList<String> dates = new ArrayList<String>();
	ArrayList<String> movies = new ArrayList<String>();
	ArrayList<String> cinemas = new ArrayList<String>();
	
	boolean isSoldOut = false;
	boolean isRating = false;
	// Set once payment methods have loaded. After that, confirming tickets only re-enables the
	// payment row instead of fetching the methods again.
	boolean isPaymentCheck = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key on its first press, ignoring repeats. An open sliding menu is
		// closed; otherwise an exit confirmation is shown. Other keys fall through to the default
		// handling.
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(slidingmenu.isMenuShowing()){
				slidingmenu.showContent();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle("Exit");
				alertDialog.setMessage("Are you sure?");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// YES starts SplashActivity with CLEAR_TOP and an exit extra set to true;
						// NO only closes the confirmation.
						Intent i = new Intent(FastTicketActivity.this, SplashActivity.class);
						
						// Closing all the Activities
	                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    i.putExtra("exit", true);
	                    startActivity(i);
					}});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				alertDialog.show();
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved login fields are read before the view is built; fastTicketProceed reads them again
		// before choosing the next screen.
		settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		Editor settingsEditor = settings.edit();
		settingsEditor.commit();

		EmailAddress = settings.getString("emailAddress", "");
		PasswordNum = settings.getString("passwordNum", "");
		Status = settings.getString("status", "");

		// When this instance is not the root of its task but was started by a launcher MAIN
		// intent, it calls finish on itself, so a launcher tap does not leave a second copy on top
		// of an existing task.
		if (!isTaskRoot()) {
	        final Intent intent = getIntent();
	        final String intentAction = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
	            finish();
	        }
		}
		
		bundle = new Bundle();
		// The theme is set before super.onCreate and setContentView so that the layout is inflated
		// with it.
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_ticket);
		System.gc();
		
		mContext = this;
		// The sliding menu drawer is opened and closed by the action bar button, and closed by the
		// back key when it is showing.
		slidingmenu = new SlidingMenuDrawer(this, 4);
		slidingmenu.init();

		// Custom action bar
		ActionBar actionBar = getSupportActionBar();
		// The default title and icon are replaced by a custom view that holds the title text and
		// the drawer toggle button.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.actionbar_two_button_layout, null);
		actionBar.setCustomView(mCustomView);

		TextView title = (TextView)mCustomView.findViewById(R.id.actionbarTitle);
		title.setText("Starlight Movie Theatres");

		ImageButton drawerBtn = (ImageButton)mCustomView.findViewById(R.id.actionbarDrawerBtn);	
		drawerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});
		
		String[] temp = new String[1];
		temp[0] = "FasTicket_Selection";
		Analytic analytic = new Analytic(FastTicketActivity.this);
		analytic.execute(temp);
		
		// The loading dialog appears at once and stays until a request calls back. It is
		// cancelable, so the user can close it early without stopping the request.
		loadingDialog = new ProgressDialog(FastTicketActivity.this);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("Loading...");
		loadingDialog.show();
		
		// Every selection row starts disabled, with its position at -1. The cinema row is enabled
		// only after cinema data has been parsed.
		cinemaSelectionTxt = (TextView) findViewById(R.id.cinemaSelectionTxt);
		cinemaSelectionBtn = (ImageView) findViewById(R.id.cinemaSelectionBtn);
		cinemaSelectionBtn.setEnabled(false);
		cinemaSelectionTxt.setEnabled(false);
		cinemaPosition = -1;
		
		dateSelectionTxt = (TextView) findViewById(R.id.dateSelectionTxt);
		cinemaSelectionTxt = (TextView) findViewById(R.id.cinemaSelectionTxt);
		dateSelectionBtn = (ImageView) findViewById(R.id.dateSelectionBtn);
		dateSelectionBtn.setEnabled(false);
		dateSelectionTxt.setEnabled(false);
		datePosition = -1;		
		
		movieSelectionTxt = (TextView) findViewById(R.id.movieSelectionTxt);
		movieSelectionBtn = (ImageView) findViewById(R.id.movieSelectionBtn);
		movieSelectionBtn.setEnabled(false);
		movieSelectionTxt.setEnabled(false);
		moviePosition = -1;

		timeSelectionTxt = (TextView) findViewById(R.id.timeSelectionTxt);
		timeSelectionBtn = (ImageView) findViewById(R.id.timeSelectionBtn);
		timeSelectionBtn.setEnabled(false);
		timeSelectionTxt.setEnabled(false);
		timePosition = -1;
		
		ticketSelectionTxt = (TextView) findViewById(R.id.ticketSelectionTxt);
		ticketSelectionBtn = (ImageView) findViewById(R.id.ticketSelectionBtn);
		ticketSelectionBtn.setEnabled(false);
		ticketSelectionTxt.setEnabled(false);

		comboSelectionTxt = (TextView) findViewById(R.id.comboSelectionTxt);
		comboSelectionBtn = (ImageView) findViewById(R.id.comboSelectionBtn);
		comboSelectionLayout = (LinearLayout) findViewById(R.id.comboSelectionLayout);
		comboSelectionBtn.setEnabled(false);
		comboSelectionTxt.setEnabled(false);
		// The combo row stays hidden until pricing returns combos or a payment method other than
		// e-voucher is picked.
		comboSelectionLayout.setVisibility(View.GONE);

		paymentSelectionTxt = (TextView) findViewById(R.id.paymentSelectionTxt);
		paymentSelectionBtn = (ImageView) findViewById(R.id.paymentSelectionBtn);
		paymentSelectionBtn.setEnabled(false);
		paymentSelectionTxt.setEnabled(false);
		paymentPosition = -1;

		// Both requests start together. The cinema result enables the first row, and the version
		// result may show an update dialog on top.
		getCinemaData();
		getVersionData();
		
		cinemaSelectionTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each click builds a new list dialog over cinemaSelectionAdapter. The adapter
				// exists only after getCinemaData has succeeded, which is why the row is disabled
				// until then.
				final Dialog cinemaSelectionDialog = new Dialog(FastTicketActivity.this);
				cinemaSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
				cinemaSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				cinemaSelectionDialog.setContentView(R.layout.layout_listview_dialog);

				TextView headerTxt = (TextView) cinemaSelectionDialog.findViewById(R.id.headerDialog);
				headerTxt.setText("Cinema Selection");

				ListView cinemaListView = (ListView) cinemaSelectionDialog.findViewById(R.id.listView);
				cinemaListView.setHeaderDividersEnabled(true);
				cinemaListView.setFooterDividersEnabled(true);

				cinemaListView.setAdapter(cinemaSelectionAdapter);

				cinemaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Picking the cinema already chosen only closes the dialog. A new cinema
						// resets every later row and rebuilds the date labels for it.
						if(cinemaPosition != position){
							cinemaPosition = position;
							cinemaSelectionTxt.setText(cinemas.get(position));
							
							dateSelectionTxt.setText("Select Date");
							dateSelectionTxt.setEnabled(false);
							dateSelectionBtn.setEnabled(false);
							datePosition = -1;

							movieSelectionTxt.setText("Select Movie");
							movieSelectionTxt.setEnabled(false);
							movieSelectionBtn.setEnabled(false);
							moviePosition = -1;

							timeSelectionTxt.setText("Select Time");
							timeSelectionTxt.setEnabled(false);
							timeSelectionBtn.setEnabled(false);
							timePosition = -1;
							
							ticketSelectionTxt.setText("Select Ticket");
							ticketSelectionTxt.setEnabled(false);
							ticketSelectionBtn.setEnabled(false);
							
							comboSelectionTxt.setText("Select Combo");
							comboSelectionTxt.setEnabled(false);
							comboSelectionBtn.setEnabled(false);
							comboSelectionLayout.setVisibility(View.GONE);

							paymentSelectionTxt.setText("Select Payment Method");
							paymentSelectionTxt.setEnabled(false);
							paymentSelectionBtn.setEnabled(false);
							paymentPosition = -1;
							
							//Re-preparing Date List
							dates.clear();
							// Builds one label per date of the chosen cinema. The opsdate string
							// is read as fixed fields: characters 0-3 are the year, 5-6 the month
							// (made zero-based) and 8-9 the day. Only the month and day come from
							// the formatted Date; the year is appended from the parsed value. The
							// first three letters of the display value go in front, upper-cased,
							// so a display value starting with Sat gives SAT, then the month
							// abbreviation, the day, a comma and the year.
							for(int i = 0; i <cinemaLocationList.get(position).getDisplaydate().size(); i++){
								SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, ",Locale.US);
								int d = Integer.parseInt(cinemaLocationList.get(position).getOpsdate().get(i).substring(8,10));
								int m = Integer.parseInt(cinemaLocationList.get(position).getOpsdate().get(i).substring(5,7))-1;
								int y = Integer.parseInt(cinemaLocationList.get(position).getOpsdate().get(i).substring(0,4));
								Date date  = new Date(y,m,d);
								dates.add(cinemaLocationList.get(position).getDisplaydate().get(i).substring(0,3).toUpperCase()+" "+dateFormat.format(date)+ y);
							}
							// The date row is enabled only after its adapter exists.
							dateSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.list_booking_selection,R.id.selectionTxt, dates);
							dateSelectionTxt.setEnabled(true);	
							dateSelectionBtn.setEnabled(true);		
						}
						cinemaSelectionDialog.dismiss();
					}

				});

				cinemaSelectionDialog.show();
			}
		});
		
		dateSelectionTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dateSelectionDialog = new Dialog(FastTicketActivity.this);
				dateSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
				dateSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dateSelectionDialog.setContentView(R.layout.layout_listview_dialog);

				TextView headerTxt = (TextView) dateSelectionDialog.findViewById(R.id.headerDialog);
				headerTxt.setText("Date Selection");

				ListView dateListView = (ListView) dateSelectionDialog.findViewById(R.id.listView);
				dateListView.setHeaderDividersEnabled(true);
				dateListView.setFooterDividersEnabled(true);

				dateListView.setAdapter(dateSelectionAdapter);

				dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// A new date clears the pricing lists and the ticket and combo counts,
						// resets the later rows and fetches the films for that date. The loading
						// dialog stays up until the request calls back.
						if(datePosition != position){
							loadingDialog.show();
							
							dateSelectionTxt.setText(dates.get(position));
							datePosition = position;

							movieSelectionTxt.setText("Select Movie");
							movieSelectionTxt.setEnabled(false);
							movieSelectionBtn.setEnabled(false);
							moviePosition = -1;

							timeSelectionTxt.setText("Select Time");
							timeSelectionTxt.setEnabled(false);
							timeSelectionBtn.setEnabled(false);
							timePosition = -1;
							
							ticketSelectionTxt.setText("Select Ticket");
							ticketSelectionTxt.setEnabled(false);
							ticketSelectionBtn.setEnabled(false);
							tp.arrTicketPricing.clear();
							arrTicketAmount.clear();
														
							comboSelectionTxt.setText("Select Combo");
							comboSelectionTxt.setEnabled(false);
							comboSelectionBtn.setEnabled(false);
							comboSelectionLayout.setVisibility(View.GONE);
							tp.arrComboPricing.clear();
							arrComboAmount.clear();

							paymentSelectionTxt.setText("Select Payment Method");
							paymentSelectionTxt.setEnabled(false);
							paymentSelectionBtn.setEnabled(false);
							paymentPosition = -1;
							
							// position indexes both dates and the chosen cinema's opsdate list,
							// because dates was built from those lists in the same order.
							getCinemaShowtimeData(position);
						}
						dateSelectionDialog.dismiss();
					}

				});

				dateSelectionDialog.show();				
			}
		});

		movieSelectionTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog movieSelectionDialog = new Dialog(FastTicketActivity.this);
				movieSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
				movieSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				movieSelectionDialog.setContentView(R.layout.layout_listview_dialog);

				TextView headerTxt = (TextView) movieSelectionDialog.findViewById(R.id.headerDialog);
				headerTxt.setText("Movie Selection");

				ListView movieListView = (ListView) movieSelectionDialog.findViewById(R.id.listView);
				movieListView.setHeaderDividersEnabled(true);
				movieListView.setFooterDividersEnabled(true);

				movieListView.setAdapter(movieSelectionAdapter);

				movieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Times come from the show lists already loaded for this film, so no
						// request is made here. The loading dialog shown just before is dismissed
						// at the end of this block.
						if(moviePosition != position){
							loadingDialog.show();
							
							movieSelectionTxt.setText(movies.get(position));
							moviePosition = position;

							timeSelectionTxt.setText("Select Time");
							timeSelectionTxt.setEnabled(false);
							timeSelectionBtn.setEnabled(false);
							timePosition = -1;

							ticketSelectionTxt.setText("Select Ticket");
							ticketSelectionTxt.setEnabled(false);
							ticketSelectionBtn.setEnabled(false);
							tp.arrTicketPricing.clear();
							arrTicketAmount.clear();

							comboSelectionTxt.setText("Select Combo");
							comboSelectionTxt.setEnabled(false);
							comboSelectionBtn.setEnabled(false);
							comboSelectionLayout.setVisibility(View.GONE);
							tp.arrComboPricing.clear();
							arrComboAmount.clear();

							paymentSelectionTxt.setText("Select Payment Method");
							paymentSelectionTxt.setEnabled(false);
							paymentSelectionBtn.setEnabled(false);
							paymentPosition = -1;

							//Build the time list
							times.clear();		
							int len = cinemaShowtimeList.get(position).getTime().size();
							for(int i = 0; i < len; i++){
								// Each time is read as four digits HHMM and joined with the hall
								// name at the same index; for example, 1930 with hall name 3 gives
								// 19:30 Hall 3.
								times.add(cinemaShowtimeList.get(position).getTime().get(i).substring(0, 2) + ":"+ cinemaShowtimeList.get(position).getTime().get(i).substring(2, 4) + " Hall "+ cinemaShowtimeList.get(position).getHname().get(i));
							}
							
							timeSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.list_booking_selection,R.id.selectionTxt, times);
							timeSelectionTxt.setEnabled(true);	
							timeSelectionBtn.setEnabled(true);							
														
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

		timeSelectionTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final Dialog timeSelectionDialog = new Dialog(FastTicketActivity.this);
				timeSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
				timeSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				timeSelectionDialog.setContentView(R.layout.layout_listview_dialog);

				TextView headerTxt = (TextView) timeSelectionDialog.findViewById(R.id.headerDialog);
				headerTxt.setText("Time Selection");

				ListView timeListView = (ListView) timeSelectionDialog.findViewById(R.id.listView);
				timeListView.setHeaderDividersEnabled(true);
				timeListView.setFooterDividersEnabled(true);

				timeListView.setAdapter(timeSelectionAdapter);

				timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// A new time clears the pricing and the later rows, then requests prices
						// for that show. getTicketPricingData enables the ticket row when it
						// succeeds.
						if(timePosition != position){

							loadingDialog.show();
							
							timeSelectionTxt.setText(times.get(position));
							timePosition = position;

							ticketSelectionTxt.setText("Select Ticket");
							ticketSelectionTxt.setEnabled(false);
							ticketSelectionBtn.setEnabled(false);							
							tp.arrTicketPricing.clear();
							arrTicketAmount.clear();

							comboSelectionTxt.setText("Select Combo");
							comboSelectionTxt.setEnabled(false);
							comboSelectionBtn.setEnabled(false);
							comboSelectionLayout.setVisibility(View.GONE);
							tp.arrComboPricing.clear();
							arrComboAmount.clear();

							paymentSelectionTxt.setText("Select A Payment");
							paymentSelectionTxt.setEnabled(false);
							paymentSelectionBtn.setEnabled(false);
							paymentPosition = -1;

							getTicketPricingData(position);
						}
						timeSelectionDialog.dismiss();
					}

				});

				timeSelectionDialog.show();				
			}
		});

		ticketSelectionTxt.setOnClickListener(new View.OnClickListener() {

			// Builds the ticket dialog from tp.arrTicketPricing, with one spinner row per visible
			// ticket type. OK, or any key, writes a summary into the ticket row and moves on to
			// the payment step.
			@Override
			public void onClick(View v) {
				// Create an ArrayAdapter using the string array and a default spinner layout
				ArrayAdapter<CharSequence> ticketAdapter = ArrayAdapter.createFromResource(FastTicketActivity.this,R.array.array_no_of_ticket,R.layout.simple_spinner_item);
				// Specify the layout to use when the list of choices appears
				ticketAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

				// Create an ArrayAdapter using the string array and a default spinner layout
				ArrayAdapter<CharSequence> twinTicketAdapter = ArrayAdapter.createFromResource(FastTicketActivity.this,R.array.array_no_of_ticket_twin,R.layout.simple_spinner_item);
				// Specify the layout to use when the list of choices appears
				twinTicketAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

				// Three count adapters back the spinners, one for each seat grouping; the seat
				// category or type below decides which one a row uses.
				ArrayAdapter<CharSequence> fourTicketAdapter = ArrayAdapter.createFromResource(FastTicketActivity.this,R.array.array_no_of_ticket_four,R.layout.simple_spinner_item);
				// Specify the layout to use when the list of choices appears
				fourTicketAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				
				// For a rating of NA or TBA an information alert is shown on top. The ticket
				// dialog still opens with every row that is not hidden.
				if(cinemaShowtimeList.get(moviePosition).getRating().equals("NA") || cinemaShowtimeList.get(moviePosition).getRating().equals("TBA")){					
					AlertDialog.Builder alertbox = new AlertDialog.Builder(FastTicketActivity.this);
					alertbox.setMessage("As the movie has not been rated yet,only ADULT tickets are available for now");
					alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int position){
							dialog.dismiss();
						}
					});
					alertbox.show();
				}
				
				final Dialog ticketSelectionDialog = new Dialog(FastTicketActivity.this);
				ticketSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
				ticketSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				ticketSelectionDialog.setContentView(R.layout.layout_ticket_selection_dialog);


				TextView headerTxt = (TextView) ticketSelectionDialog.findViewById(R.id.headerDialog);
				headerTxt.setText("Ticket Selection");

				LinearLayout ticketSelectionLayout = (LinearLayout) ticketSelectionDialog.findViewById(R.id.ticketSelectionLayout);		

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Counts are rebuilt from the purchase stored on each pricing object, so reopening
				// the dialog restores earlier choices. Every object gets an entry here, hidden
				// ones included, which keeps the indexes aligned with tp.arrTicketPricing.
				arrTicketAmount.clear();
				int i = 0;
				
				for (TicketPricingObject obj : tp.arrTicketPricing) {    
					Integer myAmount = 0;
					if(obj.getTicketPurchased() != null){
						myAmount = Integer.parseInt(obj.getTicketPurchased());
					}
					arrTicketAmount.add(myAmount);

					// Rows with hide_epay equal to 1 are not shown, but i still advances for them
					// further down.
					if(!obj.getHideEpay().equalsIgnoreCase("1")){		

						View view = inflater.inflate(R.layout.list_ticket_selection, null);
						TextView t = (TextView) view.findViewById(R.id.ticketTypeTxt);
						t.setText(obj.getType());

						TextView amount = (TextView) view.findViewById(R.id.ticketAmountTxt);
						amount.setText("0 seat(s)");

						Spinner spin = (Spinner) view.findViewById(R.id.ticketSpinner);
						// The spinner position times a multiplier gives the seat count. Seat
						// category 1 or type BeanBag uses multiplier 1. Category 2 uses 2, so
						// position 3 means 6 seats, and a stored 6 restores position 6/2 = 3. Type
						// CuddleCouch, when not category 2, uses 4. Anything else uses 1.
						if(obj.getSeatcategory().equals("1") || "BeanBag".equals(obj.getType())){
							spin.setAdapter(ticketAdapter);
							spin.setTag(R.id.ticketSpinner, 1);
							if(obj.getTicketPurchased() != null){
								spin.setSelection(Integer.parseInt(obj.getTicketPurchased()));
							}
						}else{
							if(obj.getSeatcategory().equals("2")){
								spin.setAdapter(twinTicketAdapter);
								spin.setTag(R.id.ticketSpinner, 2);
								if(obj.getTicketPurchased() != null){
									spin.setSelection((Integer.parseInt(obj.getTicketPurchased()))/2);
								}
							}
							else if("CuddleCouch".equals(obj.getType())){
								spin.setAdapter(fourTicketAdapter);
								spin.setTag(R.id.ticketSpinner, 4);
								if(obj.getTicketPurchased() != null){
									spin.setSelection((Integer.parseInt(obj.getTicketPurchased()))/4);
								}
							}
							else{
								spin.setAdapter(ticketAdapter);
								spin.setTag(R.id.ticketSpinner, 1);
								if(obj.getTicketPurchased() != null){
									spin.setSelection(Integer.parseInt(obj.getTicketPurchased()));
								}
							}
						}

						// Tags carry what the shared listener needs. The plain tag is the
						// seat-count label, the ticketSpinner key holds the multiplier, the
						// ticketTypeTxt key holds the index into arrTicketAmount, and the
						// ticketAmountTxt key holds the pricing object.
						spin.setTag(amount);
						spin.setTag(R.id.ticketTypeTxt, i);		
						spin.setTag(R.id.ticketAmountTxt,obj);

						spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// parent is the spinner itself, so every tag is read from it, and
								// findViewById on it returns the spinner through its own id.
								int pos = (Integer) parent.getTag(R.id.ticketTypeTxt);

								TextView txtAmount = (TextView) parent.getTag();
								int amount = position;
								Integer multiplier = (Integer)parent.findViewById(R.id.ticketSpinner).getTag(R.id.ticketSpinner);
								amount = amount * multiplier;
								txtAmount.setText(amount + " seat(s)");
								arrTicketAmount.set(pos, amount);

								// Going over the limit only shows a toast here; checkForm is what
								// stops the booking from going ahead.
								if(Utils.sum(arrTicketAmount) > FinalVar.MAX_PURCHASED_TICKET){
									Toast.makeText(getApplicationContext(), "The maximum number of tickets are 6", Toast.LENGTH_SHORT).show();
								}
								
								TicketPricingObject obj = (TicketPricingObject)parent.getTag(R.id.ticketAmountTxt);
								// The count is stored back on the pricing object as a string. The
								// OK summary and the next opening of the dialog read it from
								// there.
								obj.setTicketPurchased(""+amount);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

						ticketSelectionLayout.addView(view);
					}
					i++;
				}				

				Button okButton = (Button) ticketSelectionDialog.findViewById(R.id.okButton);
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String ticketMsg = "";

						// A non-zero total builds an HTML summary of every type whose stored
						// purchase is not 0, with commas after the first, and opens the payment
						// step (fetching the methods the first time). A zero total restores the
						// placeholder text and clears the payment choice.
						if(Utils.sum(arrTicketAmount) != 0){

							int len = tp.getTicketPricingObject().arrTicketPricing.size();
							for(int i=0;i < len; i++){
								TicketPricingObject myTp = tp.getTicketPricingObject().arrTicketPricing.get(i);
								if(myTp.getTicketPurchased() != null){
									if(!myTp.getTicketPurchased().equals("0")){
										if(ticketMsg.equals("")){
											ticketMsg += "<font color='#fea811'> " + myTp.getType() + " </font> <font color='#ffffff'>" + myTp.getTicketPurchased() + " seat(s)</font>";
										}else{
											ticketMsg += "<font color='#fea811'>, " + myTp.getType() + " </font> <font color='#ffffff'>" + myTp.getTicketPurchased() + " seat(s)</font>";
										}
									}
								}
							}

							if(isPaymentCheck){
								paymentSelectionTxt.setEnabled(true);
								paymentSelectionBtn.setEnabled(true);
							}else{
								getPaymentStatus();
							}							
						}else{
							ticketMsg = "Select Ticket";
							
							paymentSelectionTxt.setText("Select Payment Method");
							paymentSelectionTxt.setEnabled(false);
							paymentSelectionBtn.setEnabled(false);
							paymentPosition = -1;
						}
						
						ticketSelectionTxt.setText(Html.fromHtml(ticketMsg));
						ticketSelectionDialog.dismiss();
					}
				});

				// Any key event that reaches the dialog, such as back, applies the same summary as
				// OK and dismisses the dialog. Returning false leaves the event unconsumed.
				ticketSelectionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						String ticketMsg = "";
		            	
						if(Utils.sum(arrTicketAmount) != 0){

							int len = tp.getTicketPricingObject().arrTicketPricing.size();
							for(int i=0;i < len; i++){
								TicketPricingObject myTp = tp.getTicketPricingObject().arrTicketPricing.get(i);
								if(myTp.getTicketPurchased() != null){
									if(!myTp.getTicketPurchased().equals("0")){
										if(ticketMsg.equals("")){
											ticketMsg += "<font color='#fea811'> " + myTp.getType() + " </font> <font color='#ffffff'>" + myTp.getTicketPurchased() + " seat(s)</font>";
										}else{
											ticketMsg += "<font color='#fea811'>, " + myTp.getType() + " </font> <font color='#ffffff'>" + myTp.getTicketPurchased() + " seat(s)</font>";
										}
									}
								}
							}

							if(isPaymentCheck){
								paymentSelectionTxt.setEnabled(true);
								paymentSelectionBtn.setEnabled(true);
							}else{
								getPaymentStatus();
							}							
						}else{
							ticketMsg = "Select Ticket";
							
							paymentSelectionTxt.setText("Select Payment Method");
							paymentSelectionTxt.setEnabled(false);
							paymentSelectionBtn.setEnabled(false);
							paymentPosition = -1;
						}
						
						ticketSelectionTxt.setText(Html.fromHtml(ticketMsg));
						ticketSelectionDialog.dismiss();
			            return false;
			        }
			    });				
				
				ticketSelectionDialog.show();				
			}
		});


		comboSelectionTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Combo Opened", "Opened");

				// Every combo row uses the single-count adapter, so the spinner position is the
				// number of sets.
				ArrayAdapter<CharSequence> ticketAdapter = ArrayAdapter.createFromResource(FastTicketActivity.this,R.array.array_no_of_ticket,R.layout.simple_spinner_item);
				// Specify the layout to use when the list of choices appears
				ticketAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

				final Dialog comboSelectionDialog = new Dialog(FastTicketActivity.this);
				comboSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
				comboSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				comboSelectionDialog.setContentView(R.layout.layout_ticket_selection_dialog);


				TextView headerTxt = (TextView) comboSelectionDialog.findViewById(R.id.headerDialog);
				headerTxt.setText("Combo Selection");

				LinearLayout ticketSelectionLayout = (LinearLayout) comboSelectionDialog.findViewById(R.id.ticketSelectionLayout);		

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Counts are restored from the amount stored on each combo, with one entry per
				// combo in tp.arrComboPricing order, so indexes stay aligned.
				arrComboAmount.clear();
				int j = 0;
				for (ComboPricingObject obj : tp.arrComboPricing) {    
					Integer myAmount = 0;
					if(obj.getAmount_purchased() != null){
						myAmount = Integer.parseInt(obj.getAmount_purchased());
					}
					arrComboAmount.add(myAmount);

					View view = inflater.inflate(R.layout.list_combo_selection, null);
					TextView t = (TextView) view.findViewById(R.id.comboTypeTxt);
					t.setText(obj.getCombo_desc());

					ViewFlipper comboTypeStatus = (ViewFlipper) view.findViewById(R.id.comboSpinnerParent);
					TextView comboStatusTxt = (TextView) view.findViewById(R.id.comboSpinnerTxt);

					// A sold-out combo switches its flipper to the second child and shows the
					// server's sold-out message there.
					if("Y".equals(obj.getSold_out_flag())){
						comboTypeStatus.setDisplayedChild(1);
						comboStatusTxt.setMaxLines(2);
						comboStatusTxt.setText(obj.getSold_out_msg());
					}

					TextView comboDetailTxt = (TextView) view.findViewById(R.id.comboDetailTxt);
					comboDetailTxt.setText(Html.fromHtml("<font>RM " + obj.getPrice() + "</font><br/><font>" + obj.getDetail_desc() + "</font>"));

					final ImageView comboImg = (ImageView) view.findViewById(R.id.comboImg);
					ImageRequest imageReq = new ImageRequest();
					// The image loads asynchronously; the bitmap is set on the final ImageView
					// when the request reports success.
					imageReq.execute(new String[]{obj.getImage_url()});
					imageReq.setOnImageSuccessListener(new ImageRequest.OnImageSuccessListener() {

						@Override
						public void doSuccess(String result, Bitmap bmp) {
							comboImg.setImageBitmap(bmp);
						}
					});

					TextView amount = (TextView) view.findViewById(R.id.comboAmountTxt);
					amount.setText("0 set(s)");

					Spinner spin = (Spinner) view.findViewById(R.id.comboSpinner);
					spin.setAdapter(ticketAdapter);
					if(obj.getAmount_purchased() != null){
						spin.setSelection(Integer.parseInt(obj.getAmount_purchased()));
					}

					spin.setTag(amount);
					spin.setTag(R.id.comboTypeTxt, j);
					spin.setTag(R.id.comboAmountTxt,obj);

					spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Uses the same tag scheme as the ticket rows but without a
							// multiplier, so the position is the set count.
							int pos = (Integer) parent.getTag(R.id.comboTypeTxt);
							TextView txtAmount = (TextView) parent.getTag();
							txtAmount.setText(position + " set(s)");
							int amount = position;
							arrComboAmount.set(pos, amount);

							Utils.sum(arrComboAmount);

							ComboPricingObject obj = (ComboPricingObject)parent.getTag(R.id.comboAmountTxt);
							obj.setAmount_purchased(""+amount);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					ticketSelectionLayout.addView(view);
					j++;
				}

				Button okButton = (Button) comboSelectionDialog.findViewById(R.id.okButton);
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String ticketMsg = "";

						// Builds the combo summary the same way as the ticket summary, and a zero
						// total restores the placeholder. Combos do not enable or reset any other
						// row.
						if(Utils.sum(arrComboAmount) != 0){
							int len = tp.getTicketPricingObject().arrComboPricing.size(); 
							for(int i=0;i < len; i++){
								ComboPricingObject myCp = tp.getTicketPricingObject().arrComboPricing.get(i);
								if(myCp.getAmount_purchased() != null){
									if(!myCp.getAmount_purchased().equals("0")){
										if(ticketMsg.equals("")){
											ticketMsg += "<font color='#fea811'> " + myCp.getCombo_desc() + " </font> <font color='#ffffff'>" + myCp.getAmount_purchased() + " set(s)</font>";
										}else{
											ticketMsg += "<font color='#fea811'>, " + myCp.getCombo_desc() + " </font> <font color='#ffffff'>" + myCp.getAmount_purchased() + " set(s)</font>";
										}
									}
								}
							}
						}else{
							ticketMsg = "Select Combo";
						}

						comboSelectionTxt.setText(Html.fromHtml(ticketMsg));
						comboSelectionDialog.dismiss();
					}
				});

				// Back or any other key commits the combo summary the same way as OK.
				comboSelectionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						String ticketMsg = "";

						if(Utils.sum(arrComboAmount) != 0){
							int len = tp.getTicketPricingObject().arrComboPricing.size(); 
							for(int i=0;i < len; i++){
								ComboPricingObject myCp = tp.getTicketPricingObject().arrComboPricing.get(i);
								if(myCp.getAmount_purchased() != null){
									if(!myCp.getAmount_purchased().equals("0")){
										if(ticketMsg.equals("")){
											ticketMsg += "<font color='#fea811'> " + myCp.getCombo_desc() + " </font> <font color='#ffffff'>" + myCp.getAmount_purchased() + " set(s)</font>";
										}else{
											ticketMsg += "<font color='#fea811'>, " + myCp.getCombo_desc() + " </font> <font color='#ffffff'>" + myCp.getAmount_purchased() + " set(s)</font>";
										}
									}
								}
							}
						}else{
							ticketMsg = "Select Combo";
						}

						comboSelectionTxt.setText(Html.fromHtml(ticketMsg));
						comboSelectionDialog.dismiss();
			            return false;
			        }
			    });
				
				comboSelectionDialog.show();				
			}
		});

		paymentSelectionTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog paymentSelectionDialog = new Dialog(FastTicketActivity.this);
				paymentSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
				paymentSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				paymentSelectionDialog.setContentView(R.layout.layout_listview_dialog);

				TextView headerTxt = (TextView) paymentSelectionDialog.findViewById(R.id.headerDialog);
				headerTxt.setText("Payment Selection");

				ListView paymentListView = (ListView) paymentSelectionDialog.findViewById(R.id.listView);
				paymentListView.setHeaderDividersEnabled(true);
				paymentListView.setFooterDividersEnabled(true);

				paymentListView.setAdapter(paymentSelectionAdapter);

				paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// position indexes definedPaymentMethodList, which is the adapter's list,
						// so the label and paymentPosition match the row that was tapped.
						paymentSelectionTxt.setText(definedPaymentMethodList.get(position).toString());
						paymentPosition = position;

						// E-voucher hides the combo row and any other method shows it.
						// fastTicketProceed also clears the combo data when e-voucher is chosen.
						if(definedPaymentMethodList.get(position).toLowerCase().equals("e-voucher")){
							comboSelectionLayout.setVisibility(View.GONE);
						}else{
							comboSelectionLayout.setVisibility(View.VISIBLE);
						}
						paymentSelectionDialog.dismiss();
					}

				});

				paymentSelectionDialog.show();				
			}
		});

		ImageButton nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			// App current version
			String app_ver;
			// Uses the installed versionName, falling back to a string resource when the package
			// lookup fails.
			try {
			app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, e.getMessage());
			app_ver = getResources().getString(R.string.app_version);
			}
			
	
			// A result of 1 from checkAppVersion is treated as a required update: proceeding is
			// blocked and an update dialog is shown instead. Any other result goes on to the
			// guideline checks.
			if (Utils.checkAppVersion(app_ver, getCurrentVersion.getCurrentVersion()) == 1){
			final AlertDialog updateDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
			updateDialog.setTitle("");    
			updateDialog.setMessage("In order to continue, you must update Starlight Mobile App Now. This should only take few moments.");
			updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "UPDATE", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int position){
				// Open the store listing
				updateDialog.dismiss();
						      
				final String appPackageName = getPackageName();
				try {
					// Tries the store app's market URI first and falls back to the web listing
					// when no activity can handle it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName))); }
					}
				});  
				updateDialog.show();
			}else {
				// Nothing happens until both a movie and a time are chosen; fastTicketProceed
				// checks the remaining conditions.
				if(moviePosition != -1 && timePosition != -1){
					// The hall name of the chosen show is checked first, so that hall gets its own
					// guidelines even when the film type would also show one. Proceed continues
					// the booking, and Cancel leaves the screen as it is.
					if("PLAY PLUS".equals(cinemaShowtimeList.get(moviePosition).getHname().get(timePosition))){
						DBoxAlert = new Dialog(FastTicketActivity.this);
						DBoxAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						DBoxAlert.setContentView(R.layout.layout_dbox_alert);
						TextView DBoxDialogHeader = (TextView) DBoxAlert.findViewById(R.id.alertDBoxDialogHeader);
						DBoxDialogHeader.setText("PlayPlus Guidelines");
						TextView DBoxDialogMessage = (TextView) DBoxAlert.findViewById(R.id.alertDBoxDialogMessage);
						DBoxDialogMessage.setText(R.string.alertPlayPlus);
						Button DBoxProceedBtn = (Button) DBoxAlert.findViewById(R.id.alertProceedDialogButton);
						Button DBoxCancelBtn = (Button) DBoxAlert.findViewById(R.id.alertCancelDialogButton);
						DBoxCancelBtn.setText("Cancel");
						DBoxCancelBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DBoxAlert.dismiss();
							}
						});

						DBoxProceedBtn.setText("Proceed");
						DBoxProceedBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {							
								DBoxAlert.dismiss();
								fastTicketProceed();
							}
						});
						DBoxAlert.show();
					} else {
						// One film type is matched exactly and the other ignoring case. Each shows
						// its own guidelines with the same Proceed and Cancel behaviour, and any
						// other type proceeds straight away.
						if(cinemaShowtimeList.get(moviePosition).getFilmtype().equals("DBOX")){
							DBoxAlert = new Dialog(FastTicketActivity.this);
							DBoxAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE); 
							DBoxAlert.setContentView(R.layout.layout_dbox_alert);
							TextView DBoxDialogHeader = (TextView) DBoxAlert.findViewById(R.id.alertDBoxDialogHeader);
							DBoxDialogHeader.setText("D-Box Safety Guidelines");
							TextView DBoxDialogMessage = (TextView) DBoxAlert.findViewById(R.id.alertDBoxDialogMessage);
							DBoxDialogMessage.setText(R.string.dboxalert);
							Button DBoxProceedBtn = (Button) DBoxAlert.findViewById(R.id.alertProceedDialogButton);
							Button DBoxCancelBtn = (Button) DBoxAlert.findViewById(R.id.alertCancelDialogButton);
							DBoxProceedBtn.setText("Proceed");
							DBoxProceedBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {							
									DBoxAlert.dismiss();
									fastTicketProceed();
								}
							});
							DBoxCancelBtn.setText("Cancel");
							DBoxCancelBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DBoxAlert.dismiss();
								}
							});
							DBoxAlert.show();
						} else if (cinemaShowtimeList.get(moviePosition).getFilmtype().toUpperCase().equals("4DX")){
							DBoxAlert = new Dialog(FastTicketActivity.this);
							DBoxAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
							DBoxAlert.setContentView(R.layout.layout_dbox_alert);
							TextView DBoxDialogHeader = (TextView) DBoxAlert.findViewById(R.id.alertDBoxDialogHeader);
							DBoxDialogHeader.setText("4DX Safety Guidelines");
							TextView DBoxDialogMessage = (TextView) DBoxAlert.findViewById(R.id.alertDBoxDialogMessage);
							DBoxDialogMessage.setText(R.string.alert4dx);
							Button DBoxProceedBtn = (Button) DBoxAlert.findViewById(R.id.alertProceedDialogButton);
							Button DBoxCancelBtn = (Button) DBoxAlert.findViewById(R.id.alertCancelDialogButton);
							DBoxCancelBtn.setText("Cancel");
							DBoxCancelBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DBoxAlert.dismiss();
								}
							});

							DBoxProceedBtn.setText("Proceed");
							DBoxProceedBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {							
									DBoxAlert.dismiss();
									fastTicketProceed();
								}
							});
							DBoxAlert.show();	
						} else {
							fastTicketProceed();
						}
					}
				}
			}
			}
		});

		// Each arrow icon forwards its click to the text row beside it, so both open the same
		// dialog; the two are always enabled and disabled together.
		dateSelectionBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dateSelectionTxt.performClick();
			}
		});	

		timeSelectionBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				timeSelectionTxt.performClick();
			}
		});	

		movieSelectionBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				movieSelectionTxt.performClick();
			}
		});	

		paymentSelectionBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				paymentSelectionTxt.performClick();
			}
		});	

		cinemaSelectionBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				cinemaSelectionTxt.performClick();
			}
		});
		
		ticketSelectionBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ticketSelectionTxt.performClick();
			}
		});
		
		comboSelectionBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				comboSelectionTxt.performClick();
			}
		});

		
		// Setting up advertisement
		bannerLayout = (RelativeLayout) findViewById(R.id.banner);
		bCloseBtn = (ImageButton) findViewById(R.id.btnCloseBanner);
		// Sets up the advertisement banner inside its layout.
		banner = new Banner(this, bannerLayout);

	}

	// Returns true when QBPay.isQbInstalled does; otherwise it calls QBPay.openPlayStore and
	// returns false.
	public boolean qbpayChecker(){
		if(QBPay.isQbInstalled(this)){
			return true;
		}else{
			QBPay.openPlayStore(this);
			return false;
		}
	}

	// Copies the chosen cinema, film, date and show into bundle, maps the payment label to a type
	// and logs it to analytics. After checkForm passes, and after an acknowledgement dialog for
	// rating 18, it starts either BookingPersonalDetailActivity or LoginBookingActivity depending
	// on the saved status.
	public void fastTicketProceed(){

		// Requires at least one ticket and a chosen payment method; otherwise it returns without
		// any message.
		if(Utils.sum(arrTicketAmount) > 0 && paymentPosition != -1){
			// Passes when the chosen method is not qbpay, or when it is and Utils.qbpayChecker
			// returns true for the application context.
			if(!definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("qbpay") || (definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("qbpay") && Utils.qbpayChecker(getApplicationContext()))){
				bundle.putString("cinema_id", cinemaLocationList.get(cinemaPosition).getId());
				bundle.putString("cinema_name",  cinemaLocationList.get(cinemaPosition).getName());
				bundle.putString("cinema_thumb",  cinemaLocationList.get(cinemaPosition).getThumb());
				bundle.putString("cinema_address",  cinemaLocationList.get(cinemaPosition).getAddress());

				bundle.putString("movie_code", cinemaShowtimeList.get(moviePosition).getCode());
				bundle.putString("movie_title", cinemaShowtimeList.get(moviePosition).getName());
				bundle.putString("movie_thumb_big", cinemaShowtimeList.get(moviePosition).getThumb());
				bundle.putString("movie_lang", cinemaShowtimeList.get(moviePosition).getLang());
				bundle.putString("movie_duration", cinemaShowtimeList.get(moviePosition).getDuration());
				bundle.putString("movie_rating", cinemaShowtimeList.get(moviePosition).getRating());
				bundle.putString("movie_freelist", cinemaShowtimeList.get(moviePosition).getFreelist());

				// selected_display_date is the formatted label and selected_op_date is the raw
				// opsdate, both taken at datePosition.
				bundle.putString("selected_display_date", dates.get(datePosition));
				bundle.putString("selected_op_date",cinemaLocationList.get(cinemaPosition).getOpsdate().get(datePosition));

				// The film's full show lists are passed together with posSelectedTime, the index
				// of the chosen show within them.
				bundle.putStringArrayList("arr_showId", cinemaShowtimeList.get(moviePosition).getShowid());
				bundle.putStringArrayList("arr_showtime", cinemaShowtimeList.get(moviePosition).getTime());
				bundle.putStringArrayList("arr_showdate", cinemaShowtimeList.get(moviePosition).getDate());
				bundle.putStringArrayList("arr_hallId", cinemaShowtimeList.get(moviePosition).getHid());
				bundle.putStringArrayList("arr_hallName", cinemaShowtimeList.get(moviePosition).getHname());
				bundle.putString("selected_time", cinemaShowtimeList.get(moviePosition).getTime().get(timePosition));			
				bundle.putInt("posSelectedTime", timePosition);

				// Shows starting before 03:00 get a label built from their own show date. For time
				// 0130 the hour 1 is below 3, so the date string is read as year, month and day
				// and formatted as a three-letter month and two-digit day in parentheses under
				// selected_midnight_time.
				if(Integer.parseInt(cinemaShowtimeList.get(moviePosition).getTime().get(timePosition).substring(0, 2)) < 3){
					String opdate = cinemaShowtimeList.get(moviePosition).getDate().get(timePosition);
					int d = Integer.parseInt(opdate.substring(8,10));
					int m = Integer.parseInt(opdate.substring(5,7))-1;
					int y = Integer.parseInt(opdate.substring(0,4));
					Date date  = new Date(y,m,d);
					System.out.println("date"+d);
					Calendar calendar = Calendar.getInstance();
					calendar.set(y, m, d);

					Date displayDate = calendar.getTime();

					Locale malay = new Locale("ms","MY", "MY"); 

					SimpleDateFormat f = new SimpleDateFormat("MMM dd",Locale.US);
					bundle.putString("selected_midnight_time", "(" + f.format(displayDate)+")");	

					System.out.println("Date:" + cinemaShowtimeList.get(moviePosition).getDate().get(timePosition));
					System.out.println("Date:" + "("+f.format(displayDate)+")");
				}

				// Labels are compared lower-cased. The card label comes from a string resource and
				// the rest are literals. A label with no match leaves paymentType unset.
				String paymentMethod = definedPaymentMethodList.get(paymentPosition).toString();
				if(paymentMethod.toLowerCase().equals("m2u mobile")){
					bundle.putString("paymentType", FinalVar.MAYBANK);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Maybank";
				}else if(paymentMethod.toLowerCase().equals("paypal")){
					bundle.putString("paymentType", FinalVar.PAYPAL);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Paypal";
				}else if(paymentMethod.toLowerCase().equals("rhb now")){
					bundle.putString("paymentType", FinalVar.RHB);
					GoogleAnalyticPaymentEvent = "PaymentGateway_RHB";
				}else if(paymentMethod.toLowerCase().equals("e-voucher")){
					bundle.putString("paymentType", FinalVar.E_VOUCHER);
					GoogleAnalyticPaymentEvent = "PaymentGateway_EVouncher";
				}else if(paymentMethod.toLowerCase().equals(getString(R.string.payment_type_cc).toLowerCase())){
					bundle.putString("paymentType", FinalVar.CC);
					GoogleAnalyticPaymentEvent = "PaymentGateway_CreditCard";
				}else if(paymentMethod.toLowerCase().equals("amex")){
					bundle.putString("paymentType", FinalVar.AMEX);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Amex";
				}else if(paymentMethod.toLowerCase().equals("visa checkout")){
					bundle.putString("paymentType", FinalVar.VISA);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Visa";
				}else if(paymentMethod.toLowerCase().equals("hong leong connect")){
					bundle.putString("paymentType", FinalVar.HLB);
					GoogleAnalyticPaymentEvent = "PaymentGateway_HongLeongConnect";
				}else if(paymentMethod.toLowerCase().equals("cimbclicks")){
					bundle.putString("paymentType", FinalVar.CIMB);
					GoogleAnalyticPaymentEvent = "PaymentGateway_Cimb";
				}else if(paymentMethod.toLowerCase().equals("qbpay")){
					bundle.putString("paymentType", FinalVar.QBPAY);
					GoogleAnalyticPaymentEvent = "PaymentGateway_QBPAY";
				}else if(paymentMethod.toLowerCase().equals("advertiser pass")){
					bundle.putString("paymentType", FinalVar.ADVMPASS);
					GoogleAnalyticPaymentEvent = "PaymentGateway_QBPAY";
				}

				// Sends one analytics event with category PaymentGateway, action
				// PaymentGateway_Selection and the chosen label.
				if(GoogleAnalyticPaymentEvent != null && !GoogleAnalyticPaymentEvent.equals("")){
					Analytic analytic = new Analytic(FastTicketActivity.this);
					Tracker t = analytic.getDefaultTracker();
					// Build and send an Event.
					t.send(new HitBuilders.EventBuilder().setCategory("PaymentGateway").setAction("PaymentGateway_Selection").setLabel(GoogleAnalyticPaymentEvent).build());
				}

				// Validation runs only after the bundle has been filled and the event sent, so a
				// failed check still leaves those values in bundle.
				if(checkForm()){

					// Rating 18 shows an acknowledgement dialog. Only Accept continues, and it
					// picks the next screen from the saved status read again from preferences.
					if(bundle.getString("movie_rating").toString().equals("18")){
						final Dialog dialog = new Dialog(FastTicketActivity.this);
						dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog.setContentView(R.layout.layout_rating_plus18_dialog);

						dialog.setTitle("Ticket List");
						dialog.setCancelable(true);
						dialog.show();

						Button accept = (Button)dialog.findViewById(R.id.btnAccept);
						accept.setOnClickListener(new Button.OnClickListener(){
							@Override
							public void onClick(View v) {
								dialog.hide();
								bundle.putInt("passed_from", 3);
								
								// E-voucher purchases drop every combo before moving on.
								if(definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("e-voucher")){
									tp.arrComboPricing.clear();
								}
								
								Intent i = new Intent(FastTicketActivity.this, getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE).getString("status", "").equalsIgnoreCase("Successful") ? BookingPersonalDetailActivity.class : LoginBookingActivity.class);
								i.putExtra("bundle", bundle);
								startActivity(i);
								
							}
						});

					}
					else{
						if(definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("e-voucher")){
							tp.arrComboPricing.clear();
						}
						
						bundle.putInt("passed_from", 3);

						// Check for status if logged in or not
						settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
						Editor settingsEditor = settings.edit();
						settingsEditor.commit();

						EmailAddress = settings.getString("emailAddress", "");
						PasswordNum = settings.getString("passwordNum", "");
						Status = settings.getString("status", "");
						
						// Status was read again from preferences just above, so the next screen is
						// chosen from the saved login state at this moment.
						if( Status.equalsIgnoreCase("Successful")){
							
							Intent i = new Intent(FastTicketActivity.this,BookingPersonalDetailActivity.class);
							i.putExtra("bundle", bundle);
							startActivity(i);
						}else {

							Intent i = new Intent(FastTicketActivity.this,LoginBookingActivity.class);
							i.putExtra("bundle", bundle);
							startActivity(i);
						}
					}
				}
			}
		}
	}

	// Checks ticket counts in this order: none chosen, a total over FinalVar.MAX_PURCHASED_TICKET,
	// then children tickets with nothing else. The first failure shows a toast and returns false.
	private boolean checkForm() {
		int totalAmount = Utils.sum(arrTicketAmount);
		if (totalAmount == 0) {
			Toast.makeText(getApplicationContext(), "Please select at least one to proceed", Toast.LENGTH_LONG).show();
		} else if (totalAmount > FinalVar.MAX_PURCHASED_TICKET) {
			Toast.makeText(getApplicationContext(), "The maximum number of tickets are 6", Toast.LENGTH_SHORT).show();
		} else if (!isChildHasParent()) {
			Toast.makeText(getApplicationContext(), "Please note that, if there is a child ticket,the movie purchase must accompanied by at least 1 adult or senior ticket", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}		
		return false;
	}

	// Finds the first Children entry with a count above zero, then returns true if any other entry
	// has a count above zero. Counts 0,2,0 with Children at index 1 give false, while 1,2,0 give
	// true. With no Children chosen it returns true. It relies on arrTicketAmount following the
	// order of tp.arrTicketPricing.
	private boolean isChildHasParent() {
		int x = 0;
		int position = -1;
		for (TicketPricingObject obj : tp.getTicketPricingObject().arrTicketPricing) {

			if(obj.getType().equals("Children") && arrTicketAmount.get(x) > 0){
				position = x;
				break;
			}
			x++;
		}

		x = 0;
		if(position > -1){
			for(Integer amount : arrTicketAmount){
				System.out.println(amount);
				if(x != position){
					if(amount > 0){
						return true;
					}
				}
				x++;
			}
		}else{
			return true;
		}

		return false;

	}	

	// Requests the location list and SAX-parses it into cinemaLocationList and cinemas, then
	// builds the cinema adapter and enables the first row. Network and server errors offer RETRY,
	// which calls this method again, or CANCEL, which opens HistoryActivity and finishes.
	public void getCinemaData() {
		NetRequest nr = new NetRequest(FastTicketActivity.this);
		nr.execute(new String[]{FinalVar.URI_EPAYMENT_LOCATION});
		nr.setOnSuccessListener(new NetRequest.OnSuccessListener(){

			@Override
			public void doSuccess(String result) {
				RootElement root = new RootElement("locations");
				Element entry = root.getChild("location");
				// Each show element inside a location adds one display value and one opsdate
				// value, kept in matching order.
				entry.getChild("show").setStartElementListener(new StartElementListener() {

					@Override
					public void start(Attributes attributes) {
						dateDisplayList.add(attributes.getValue("display"));
						dateOpList.add(attributes.getValue("opsdate"));
					}
				});

				// The start of a location fills the shared scratch object, adds its display name
				// to cinemas and clears the date scratch lists.
				entry.setStartElementListener(new StartElementListener(){

					@Override
					public void start(Attributes attributes) {
						tempCinemaLocation.setName(attributes.getValue("epayment_name"));
						tempCinemaLocation.setAddress(attributes.getValue("address"));
						tempCinemaLocation.setThumb(attributes.getValue("thumb"));			
						tempCinemaLocation.setId(attributes.getValue("value"));	
						tempCinemaLocation.setLatitude(attributes.getValue("latitude"));
						tempCinemaLocation.setLongitude(attributes.getValue("longitude"));
						cinemas.add(attributes.getValue("epayment_name"));
						dateDisplayList.clear();
						dateOpList.clear();
					}
				});

				entry.setEndElementListener(new EndElementListener(){
					@Override
					public void end() {
						// At the end of a location the date lists are attached and a copy is
						// stored, because tempCinemaLocation is reused for the next location.
						tempCinemaLocation.setDisplaydate(dateDisplayList);
						tempCinemaLocation.setOpsdate(dateOpList);
						cinemaLocationList.add(tempCinemaLocation.copy());
					}
				});

				try {
					// Lists are cleared before parsing so that a retry does not duplicate entries.
					cinemaLocationList.clear();
					cinemas.clear();
					Xml.parse(result, root.getContentHandler()); 
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure goes through the same retry dialog as a server error, and
					// the cinema row stays disabled.
					doServerError();
					return;
				}

				cinemaSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.list_booking_selection,R.id.selectionTxt, cinemas);
				cinemaSelectionTxt.setEnabled(true);	
				cinemaSelectionBtn.setEnabled(true);

				if(loadingDialog != null){
					loadingDialog.dismiss();
				}

			}

			@Override
			public void doError() {
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}				

				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getCinemaData();
						// Retry shows the loading dialog again, since the error path dismissed it.
						loadingDialog.show();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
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
				
				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getCinemaData();
						loadingDialog.show();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
						startActivity(i);
						finish();
					}
				});
				alertDialog.show();
				
			}			
		});
	}

	// Fetches the films showing at the chosen cinema on the opsdate at position, SAX-parses them
	// into cinemaShowtimeList and movies, then enables the movie row. Errors offer a retry with
	// the same position, or cancel to HistoryActivity.
	public void getCinemaShowtimeData(final int position) {
		NetRequest nr = new NetRequest(FastTicketActivity.this);
		nr.execute(new String[]{FinalVar.URI_SHOWTIMES_BY_LOCATION+"?locationid=" + cinemaLocationList.get(cinemaPosition).getId() + "&oprndate=" + cinemaLocationList.get(cinemaPosition).getOpsdate().get(position)});

		nr.setOnSuccessListener(new NetRequest.OnSuccessListener(){

			@Override
			public void doSuccess(String result) {
				Log.i("Movie Result",result);
				RootElement root = new RootElement("films");
				Element entry = root.getChild("film");

				// Each show element adds its time, date, hall name, hall id and show id together,
				// so one index selects the same show from all five lists.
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

				entry.setStartElementListener(new StartElementListener(){

					@Override
					public void start(Attributes attributes) {
						tempCinemaShowTime.setCode(attributes.getValue("code"));
						tempCinemaShowTime.setName(attributes.getValue("title"));
						tempCinemaShowTime.setRating(attributes.getValue("rating"));
						tempCinemaShowTime.setFreelist(attributes.getValue("freelist"));
						tempCinemaShowTime.setThumb(attributes.getValue("thumb_big"));			
						tempCinemaShowTime.setLang(attributes.getValue("lang"));	
						// The duration is stored with the word minutes appended.
						tempCinemaShowTime.setDuration(attributes.getValue("duration")+" minutes");
						tempCinemaShowTime.setTrailerUrl(attributes.getValue("trailer_url"));

						tempCinemaShowTime.setFilmtype(attributes.getValue("film_type"));

						// Films with freelist Y get an asterisk after the title in the movie list
						// only; the stored name keeps the plain title.
						if(attributes.getValue("freelist").equals("Y")){
							movies.add(attributes.getValue("title") + " *");
						}else{
							movies.add(attributes.getValue("title"));
						}
						tempTimeList.clear();
						tempHallIDList.clear();
						tempHallNameList.clear();
						tempDateList.clear();
						tempShowIDList.clear();
					}
				});

				// At the end of a film the five show lists are attached and a copy is stored,
				// because tempCinemaShowTime is reused for the next film.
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

				// A parse failure is only logged. The movie row is still enabled with whatever
				// films were parsed before the failure.
				try {
					cinemaShowtimeList.clear();
					movies.clear();
					Xml.parse(result, root.getContentHandler()); 
				} catch (Exception e) {
					e.printStackTrace();
				}

				movieSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.list_booking_selection,R.id.selectionTxt, movies);
				movieSelectionTxt.setEnabled(true);	
				movieSelectionBtn.setEnabled(true);

				if(loadingDialog != null){
					loadingDialog.dismiss();
				}	
			}

			@Override
			public void doError() {
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				
				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getCinemaShowtimeData(position);
						loadingDialog.show();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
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
				
				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getCinemaShowtimeData(position);
						loadingDialog.show();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
						startActivity(i);
						finish();
					}
				});
				alertDialog.show();
				
			}			
		});
	}


	// Requests prices for one show, identified by the cinema id and the chosen film's hall id,
	// code, date and time at position, then DOM-parses ticketdata and econdata into tp's lists.
	// Success on tickets enables the ticket row; the combo row is enabled only when econdata
	// yields products.
	public void getTicketPricingData(final int position) {

		NetRequest nr = new NetRequest(FastTicketActivity.this);
		nr.execute(new String[]{FinalVar.URI_TICKET_PRICING+"?locationid=" + cinemaLocationList.get(cinemaPosition).getId() + "&hallid=" + cinemaShowtimeList.get(moviePosition).getHid().get(position) + "&filmid=" + cinemaShowtimeList.get(moviePosition).getCode() + "&showdate=" + cinemaShowtimeList.get(moviePosition).getDate().get(position) + "&showtime=" + cinemaShowtimeList.get(moviePosition).getTime().get(position) + "&enableGC=0"});
		nr.setOnSuccessListener(new NetRequest.OnSuccessListener(){

			@Override
			public void doSuccess(String result) {
				Log.i("Ticket Pricing Web Service",result);

				Toast t;
				try{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();

					InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
					Document doc = db.parse(is);
					NodeList ticketRoot = doc.getElementsByTagName("ticketdata");
					org.w3c.dom.Element ticketDataElement = (org.w3c.dom.Element) ticketRoot.item(0);

					// Code 0 with children replaces both pricing lists. Any other result leaves
					// them as the time handler cleared them.
					if(ticketDataElement.getAttribute("code").equals("0") && ticketDataElement.hasChildNodes()){
						tp.arrComboPricing.clear();
						tp.arrTicketPricing.clear();

						int ilen = ticketDataElement.getChildNodes().getLength();
						for(int i1=0;i1 < ilen;i1++){							
							if (ticketDataElement.getChildNodes().item(i1).getNodeType() == Node.ELEMENT_NODE) {
								org.w3c.dom.Element ticketElement = (org.w3c.dom.Element) ticketDataElement.getChildNodes().item(i1);

								// Only child elements with a non-empty id become ticket types, and
								// each starts with 0 purchased.
								if(ticketElement.getAttribute("id").length() > 0){
									if(ticketElement.getAttribute("id") != null){
										TicketPricingObject tpo = new TicketPricingObject();
										tpo.setId(ticketElement.getAttribute("id"));
										tpo.setType(ticketElement.getAttribute("type"));
										tpo.setPrice(ticketElement.getAttribute("price"));
										tpo.setTax(ticketElement.getAttribute("tax"));
										tpo.setSurcharge(ticketElement.getAttribute("surcharge"));
										tpo.setSeatcategory(ticketElement.getAttribute("seatcategory"));
										tpo.setSeatstaken(ticketElement.getAttribute("seats_taken"));
										tpo.setLoyalty_discount(ticketElement.getAttribute("loyalty_discount"));
										tpo.setSurcharge_discount(ticketElement.getAttribute("surcharge_discount"));
										tpo.setSelected(ticketElement.getAttribute("selected"));
										tpo.setTicketPurchased("0");
										tpo.setHideEpay(ticketElement.getAttribute("hide_epay"));

										tp.arrTicketPricing.add(tpo);
									}
								}
							}
						}
						ticketSelectionTxt.setEnabled(true);	
						ticketSelectionBtn.setEnabled(true);

						// Loading is dismissed after the tickets and before the combos are read,
						// so the ticket row stays usable even if combo parsing stops early.
						if(loadingDialog != null){
							loadingDialog.dismiss();
						}	

						NodeList comboRoot = doc.getElementsByTagName("econdata");
						org.w3c.dom.Element comboDataElement = (org.w3c.dom.Element) comboRoot.item(0);
						if(comboDataElement.hasChildNodes()){
							int clen = comboDataElement.getChildNodes().getLength();
							for(int c=0;c < clen;c++){
								Node comboNode = comboDataElement.getChildNodes().item(c);
								if (comboNode.getNodeType() == Node.ELEMENT_NODE) {
									org.w3c.dom.Element comboElement = (org.w3c.dom.Element) comboNode;

									// A status_code whose text is not 1 ends parsing here. Combos
									// read before it stay in the list, and later ones are not
									// read.
									if(comboElement.getTagName().equals("status_code")){
										if(comboNode.getFirstChild() != null){
											if(comboNode.getFirstChild().getNodeValue().toString().equals("1")){
												//Do nothing								
											}else{
												return;
											}
										}
									}

									// Each element child of a Product becomes one combo with 0
									// purchased; its Price is parsed as a double and formatted
									// through df.
									if(comboElement.getTagName().equals("Product") && comboElement.hasChildNodes()){

										int c2len = comboElement.getChildNodes().getLength();
										for(int c2=0;c2 < c2len;c2++){
											Node comboNode2 = comboElement.getChildNodes().item(c2);
											if (comboNode2.getNodeType() == Node.ELEMENT_NODE) {
												org.w3c.dom.Element comboElement2 = (org.w3c.dom.Element) comboNode2;
												ComboPricingObject cbo = new ComboPricingObject();

												cbo.setId(comboElement2.getAttribute("ID"));
												cbo.setCombo_desc(comboElement2.getAttribute("Combo_Desc"));
												// Price is stored as a two-decimal string
												cbo.setPrice(df.format(Double.parseDouble(comboElement2.getAttribute("Price"))));
												cbo.setSold_out_flag(comboElement2.getAttribute("SOLD_OUT_FLAG"));
												cbo.setSold_out_msg(comboElement2.getAttribute("SOLD_OUT_MSG")); 
												cbo.setImage_url(comboElement2.getAttribute("ImageUrl"));
												cbo.setDetail_desc(comboElement2.getAttribute("Detail_Desc"));
												cbo.setHlb_disc_flag(comboElement2.getAttribute("HLB_DISC_FLAG"));
												cbo.setAmount_purchased("0");

												tp.arrComboPricing.add(cbo);
											}
										}

										// The combo row becomes enabled and visible once a Product
										// element has been read.
										comboSelectionBtn.setEnabled(true);
										comboSelectionTxt.setEnabled(true);
										comboSelectionLayout.setVisibility(View.VISIBLE);

									}
								}
							}	
						}

					}else{
						loadingDialog.dismiss();
						// Code -1 shows a long toast: the msg text when it is Sold Out, otherwise
						// display_msg. Other codes show nothing.
						if(ticketDataElement.getAttribute("code").equals("-1")){
							if(ticketDataElement.getAttribute("msg").equals("Sold Out")){
								t = Toast.makeText(getApplicationContext(), ticketDataElement.getAttribute("msg"), Toast.LENGTH_LONG);
							}else{
								t = Toast.makeText(getApplicationContext(), ticketDataElement.getAttribute("display_msg"), Toast.LENGTH_LONG);
							}
							t.show();
						}
					}

				}catch (Exception e) {
					// Any exception during this parsing is only logged, and no dialog is shown.
					e.printStackTrace();
				}

			}

			@Override
			public void doError() {
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				
				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getTicketPricingData(position);
						loadingDialog.show();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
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
				
				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getTicketPricingData(position);
						loadingDialog.show();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
						startActivity(i);
						finish();
					}
				});
				alertDialog.show();
				
			}
		});
	}

	// Latest version reported by the server; the next button compares the installed version
	// against it.
	AppVersion getCurrentVersion = new AppVersion();
	String currentVersion = "";

	// Fetches the version document and reads and_version from the android element to decide on an
	// update dialog. A checkAppVersion result of 1 forces an update, and any other positive result
	// also offers NOT NOW. Errors offer a retry that does not show the loading dialog, or cancel
	// to HistoryActivity.
	public void getVersionData(){
		NetRequest nrv = new NetRequest(FastTicketActivity.this);
		nrv.execute(new String[]{FinalVar.URL_CHECK_VERSION});
		nrv.setOnSuccessListener(new NetRequest.OnSuccessListener(){

			@Override
			public void doSuccess(String result) {
				RootElement root = new RootElement("app_versions");
				Element entry = root.getChild("android");

				entry.setStartElementListener(new StartElementListener(){

					@Override
					public void start(Attributes attributes) {
						getCurrentVersion.setCurrentVersion(attributes.getValue("and_version"));

						String app_ver;
						try {
						    app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {
						    Log.v(TAG, e.getMessage());
						    app_ver = getResources().getString(R.string.app_version);
						}
						int condition = Utils.checkAppVersion(app_ver, getCurrentVersion.getCurrentVersion());
						// A result of 0 or below shows no dialog at all.
						if(condition > 0){
							final AlertDialog updateDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
							updateDialog.setTitle("");
							if(condition == 1){
								updateDialog.setMessage("In order to continue, you must update Starlight Mobile App Now. This should only take few moments.");
							}else{
								updateDialog.setMessage("A new version of Starlight Movie App is available. Please update to version " + getCurrentVersion.getCurrentVersion()+" now");	
								
								updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NOT NOW", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int position){
										// Postpone the update
										updateDialog.dismiss();
									}
								});
							}
														
							// UPDATE is added in both cases and opens the store listing the same
							// way the next button does.
							updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "UPDATE", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int position){
								// Open the store listing
								updateDialog.dismiss();
										      
								final String appPackageName = getPackageName();
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								} catch (android.content.ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName))); }
								}
							});
							updateDialog.show();
						}
					}
				});
				
				// Nothing is cleared before parsing; the listener above does all the work when the
				// element starts.
				try {
					Xml.parse(result, root.getContentHandler());
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			@Override
			public void doError() {
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				
				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getVersionData();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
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
				
				final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						alertDialog.dismiss();
						getVersionData();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
						startActivity(i);
						finish();
					}
				});
				alertDialog.show();
				
			}
		});
	}

	// Rebuilds the payment methods from a string array sorted case-insensitively, then asks the
	// payment status service over Volley whether the card option is on. Setting isPaymentCheck
	// afterwards stops later ticket confirmations from fetching again.
	public void getPaymentStatus(){

		// A new Volley queue is created on each call.
		RequestQueue mQueue = Volley.newRequestQueue(this);

			// The list is replaced before the request, so a retry starts again from the resource
			// array and the card label is not added twice.
			definedPaymentMethodList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_method_array)));
			Collections.sort(definedPaymentMethodList, String.CASE_INSENSITIVE_ORDER);


			paymentSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.list_booking_selection,R.id.selectionTxt, definedPaymentMethodList);

			loadingDialog.show();

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, FinalVar.URI_WEB_PAYMENT_STATUS, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					if(loadingDialog != null){
						loadingDialog.dismiss();
					}

					try{												

						// An and_cc value of Y, ignoring case, adds the card label and sorts
						// again. A missing key or bad JSON is logged, and the other methods still
						// stand.
						if(response.getString("and_cc").equalsIgnoreCase("Y")){
							definedPaymentMethodList.add(getString(R.string.payment_type_cc));
							Collections.sort(definedPaymentMethodList, String.CASE_INSENSITIVE_ORDER);
						}
					}catch (Exception e){
						e.printStackTrace();
					}

					// Runs whether or not the card label was added, so the payment row is enabled
					// once any response arrives.
					isPaymentCheck = true;
					paymentSelectionBtn.setEnabled(true);
					paymentSelectionTxt.setEnabled(true);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					if(loadingDialog != null){
						loadingDialog.dismiss();
					}

					final AlertDialog alertDialog = new AlertDialog.Builder(FastTicketActivity.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							alertDialog.dismiss();
							// Retry calls this method again, which rebuilds the list and shows
							// loading again.
							getPaymentStatus();
						} 
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();

							Intent i = new Intent(FastTicketActivity.this,HistoryActivity.class);
							startActivity(i);
							finish();
						}
					});
					alertDialog.show();

				}
			});

			// The request runs asynchronously, and the loading dialog shown above is dismissed in
			// either callback.
			mQueue.add(request);
	}	
}
