/*
 * Lets the user pick seats for one show: it requests the hall's seat status, parses the XML reply
 * with SAX into parallel row-by-column grids, and draws one button per grid cell in a TableLayout.
 * Seat categories from the reply are matched against the ticket pricing data to find how many
 * seats of each kind must be picked, and their sum becomes total. Each seat button's click handler
 * finds its cell from its label, applies the rules for its kind, then updates the counters, the
 * selectedSeat text and the labels. When the picked count reaches total, the next button sends the
 * bundle on to payment. drawSeat needs the grids filled and imgBtnLayout set before it runs.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.adapters.SeatLegendAdapter;
import com.teldavel.yk.data.SeatMapping;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.teldavel.yk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class SeatSelectionActivity extends ActionBarActivity {

	// Global variable
	private SeatMapping seatMapping;

	Bundle bundle;
	/**
	 * Flat array of seat buttons indexed row * FinalVar.COL + col; an entry is filled only for a
	 * cell that drawSeat has drawn, and each redraw replaces it.
	 */
	Button globalSeat[];

	SlidingMenuDrawer slidingmenu;
	private int screenHeight;
	private int screenWidth;
	Button zoomInBtn;
	Button zoomOutBtn;
	Button legendBtn;
	TextView cinemaTxt;
	TextView hallTxt;
	TextView movieTxt;
	TextView dateTxt;
	TextView timeTxt;
	TextView seatTxt; // Display selected seat
	/**
	 * One fifteenth of the screen width in pixels, e.g. 1080 / 15 = 72; the zoom levels size the
	 * buttons around this value.
	 */
	private int seatWidth;
	private String GoogleAnalyticScreen;
	LinearLayout hiddenDetailLayout;
	ImageButton showDetailBtn;
	/**
	 * Tracks whether the details panel is collapsed, so the info button knows which way to toggle
	 * it.
	 */
	private boolean detailHidden = true;
	private float mScaleFactor = 1.0F;

	ImageButton nextBtn;
	ProgressDialog dialog;
	LinearLayout seatLayout;

	/**
	 * Filled from the "status" preference when back is pressed.
	 */
	String Status;
	public static final String MYPERFERENCES = "MyPrefs";
	/**
	 * Raw "value" attribute of each cell; the couch handler parses it as an int to find the cell's
	 * place within its group of four.
	 */
	private String seatValue[][];

	SharedPreferences Mysettings;
	/**
	 * Row label joined with the cell value, e.g. "C" + "7" gives "C7"; this is the button text
	 * that the click handlers use to locate a cell.
	 */
	String seatName[][];

	String seatStatus[][]; // Column in[25][55]
	String seatType[][]; // Column in [25][55]
	/**
	 * "1" marks a cell the user has picked and "0" one they have not; drawSeat reads it, so
	 * selections survive a redraw for zoom.
	 */
	String seatSelected[][]; // Column in [25][55]
	/**
	 * Per-kind quotas worked out from ticket pricing after the reply is parsed; they stay 0 for
	 * kinds the reply does not map.
	 */
	int totalWheel;
	int totalNormal;
	int totalTwin;
	/**
	 * Seat categories from the reply's mappings section, rebuilt on each successful reply before
	 * parsing.
	 */
	ArrayList<SeatMapping> arrSeatMappings;

	/**
	 * Sum of all per-kind quotas; it stays 0 until the hall reply has been handled.
	 */
	int total;
	int seatTotal;
	/**
	 * Comma-joined labels of the picked seats, e.g. "A1,A2"; it is passed on to payment as
	 * selected_seat.
	 */
	String selectedSeat;
	/**
	 * Button text size in sp, going from 8 to 11 with the zoom level.
	 */
	int SEAT_TEXT_SIZE = 8;
	/**
	 * Zoom step from 0 to 3; the zoom buttons move it by one and clamp it at both ends.
	 */
	int ZOOM_LEVEL = 0;

	TextView availableTxt;

	/**
	 * Last parsed x and y attributes as strings, shared across SAX callbacks: a col callback uses
	 * the row set by the enclosing row element, and the row end callback uses the last col.
	 */
	String col;
	String row;

	/**
	 * One layout object shared by every seat button; it must be set before drawSeat runs.
	 */
	TableRow.LayoutParams imgBtnLayout; // Image button layout parameter
	/**
	 * Label per row index; "ROWEND" marks rows that drawSeat skips, and an empty label makes a
	 * one-cell row.
	 */
	String rowName[];

	// For Counter
	int seatNormal;
	/**
	 * Seats picked so far of each kind; twin and couch picks add 2 and 4 at a time.
	 */
	int seatTwin;
	int seatWheel;
	int seatCoupleCoach;
	int seatBeanBag;

	/**
	 * Quotas for the two categories matched by id rather than by name.
	 */
	int totalCoupleCoach;
	int totalBeanBag;
	TableLayout seatTable;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// Finish this extra instance when it was started from the launcher while not being the task root
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seat_selection);

		// Sends the user back to the ticket screen when the bundle or the pricing list is missing,
		// since later code reads both without null checks.
		if(!getIntent().hasExtra("bundle") || TicketPricing.getTicketPricingObject() == null || TicketPricing.getTicketPricingObject().arrTicketPricing == null || TicketPricing.getTicketPricingObject().arrTicketPricing.size() <= 0){
			Intent intent = new Intent(this, FastTicketActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// Get bundle passed from previous activity
		bundle = getIntent().getBundleExtra("bundle");

		// passed_from values 1, 2 and 3 each pick a screen name; any other value leaves it null,
		// so no analytics event is sent.
		if(bundle.getInt("passed_from") == 1){
			GoogleAnalyticScreen = "Cinemas_SeatSelection";
		}else if(bundle.getInt("passed_from") == 2){
			GoogleAnalyticScreen = "Movies_SeatSelection";
		}else if(bundle.getInt("passed_from") == 3){
			GoogleAnalyticScreen = "FasTicket_SeatSelection";
		}

		// Initiate Analytic
		if (GoogleAnalyticScreen != null && !GoogleAnalyticScreen.equals("")) {
			new Analytic(this).execute(GoogleAnalyticScreen);
		}

		// The menu receives passed_from plus one.
		slidingmenu = new SlidingMenuDrawer(this, bundle.getInt("passed_from") + 1);
		slidingmenu.init();
		
		hiddenDetailLayout = (LinearLayout)findViewById(R.id.hiddenDetailLayout);
		showDetailBtn = (ImageButton)findViewById(R.id.showDetailBtn);
		showDetailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Swaps the icon and animates the panel over 300 ms, then flips the flag so the
				 // next tap does the opposite.
				 if(detailHidden){
					 showDetailBtn.setImageResource(R.drawable.icon_info_on);
					 Utils.expand(hiddenDetailLayout, 300);
					 detailHidden = false;
				 }else{
					 showDetailBtn.setImageResource(R.drawable.icon_info_off);
					 Utils.collapse(hiddenDetailLayout, 300);
					 detailHidden = true;
				 }
			}
		});

		// Change action bar layout to custom one
		ActionBar actionBar = getSupportActionBar();
		// Replaces the default action bar with a custom view that has a title and a drawer button.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater actionBarInflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View actionBarView = actionBarInflator.inflate(R.layout.actionbar_two_button_layout, null);

		// add custom layout to action bar
		actionBar.setCustomView(actionBarView);

		TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.actionbarTitle);
		actionBarTitle.setText("Silver Reel Theatres");

		ImageButton actionBarDrawerBtn = (ImageButton) actionBarView.findViewById(R.id.actionbarDrawerBtn);
		actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});

		// Screen size is read once here; seatWidth and so every zoom level depend on it.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		// Calculate seat width based on screen width
		seatWidth = screenWidth / 15;

		ScrollView verticalScroll = (ScrollView) findViewById(R.id.verticalScroll);
		verticalScroll.setVerticalScrollBarEnabled(false);
		verticalScroll.setHorizontalScrollBarEnabled(false);

		HorizontalScrollView horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalScroll);
		horizontalScroll.setVerticalScrollBarEnabled(false);
		horizontalScroll.setHorizontalScrollBarEnabled(false);

		// Counters start at zero; a relaunch via Retry builds a new instance and so starts clean
		// as well.
		seatNormal = 0;
		seatTwin = 0;
		seatWheel = 0;
		selectedSeat = new String();

		// others
		seatBeanBag = 0;
		seatCoupleCoach = 0;

		dialog = new ProgressDialog(this);

		// Initiate dynamic array
		seatStatus = new String[FinalVar.ROW][FinalVar.COL];// Column in[25][55]
		seatType = new String[FinalVar.ROW][FinalVar.COL]; // Column in [25][55]
		seatValue = new String[FinalVar.ROW][FinalVar.COL];
		seatSelected = new String[FinalVar.ROW][FinalVar.COL]; // Column in [25][55]
		seatName = new String[FinalVar.ROW][FinalVar.COL]; // Column in[25][55]
		rowName = new String[FinalVar.ROW];
		// While every row is "ROWEND", a drawSeat call triggered by a zoom tap before the reply
		// draws nothing and never reads the still-null grids.
		Arrays.fill(rowName, "ROWEND");	// no rows until the hall status arrives

		// 1375 is 25x55
		globalSeat = new Button[FinalVar.ROW * FinalVar.COL];

		// Attach TableLayout in the layout file with the one in java file
		seatTable = (TableLayout) findViewById(R.id.seatTable);

		nextBtn = (ImageButton) findViewById(R.id.nextBtn);

		// Draw seat is called when middleware response status is successful
		seatLayout = (LinearLayout) findViewById(R.id.seatLayout);
		// Zoom-in
		zoomInBtn = (Button) findViewById(R.id.zoomInBtn);
		// Zoom in goes up one level, clamped at 3, then rebuilds the table. At seatWidth 72, level
		// 2 gives 77 by 77 pixel buttons with 10 sp text.
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// drawSeat only adds rows, so the old rows must be removed first or the hall would
				// appear twice.
				seatTable.removeAllViews();
				ZOOM_LEVEL = (ZOOM_LEVEL < 3) ? ++ZOOM_LEVEL : 3;
				System.out.println(seatWidth + " " + screenWidth);
				switch (ZOOM_LEVEL) {
					case 0:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth - 5, seatWidth - 5);
						SEAT_TEXT_SIZE = 8;
						break;
					case 1:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth, seatWidth);
						SEAT_TEXT_SIZE = 9;

						break;
					case 2:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth + 5, seatWidth + 5);
						SEAT_TEXT_SIZE = 10;
						break;
					case 3:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth + 10, seatWidth + 10);
						SEAT_TEXT_SIZE = 11;
						break;
				}

				imgBtnLayout.setMargins(1, 1, 1, 1);
				// Rebuilding makes new buttons and listeners; picked cells keep their selected
				// icons because drawSeat reads seatSelected.
				drawSeat();
				seatTable.invalidate();
				seatLayout.invalidate();
			}
		});

		// Zoom-out
		zoomOutBtn = (Button) findViewById(R.id.zoomOutBtn);
		// Zoom out mirrors zoom in, moving one level down and clamping at 0.
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				seatTable.removeAllViews();
				ZOOM_LEVEL = (ZOOM_LEVEL > 0) ? --ZOOM_LEVEL : 0;
				switch (ZOOM_LEVEL) {
					case 0:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth - 5, seatWidth - 5);
						SEAT_TEXT_SIZE = 8;
						break;
					case 1:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth, seatWidth);
						SEAT_TEXT_SIZE = 9;
						break;
					case 2:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth + 5, seatWidth + 5);
						SEAT_TEXT_SIZE = 10;
						break;
					case 3:
						imgBtnLayout = new TableRow.LayoutParams(seatWidth + 10, seatWidth + 10);
						SEAT_TEXT_SIZE = 11;
						break;
				}

				imgBtnLayout.setMargins(1, 1, 1, 1);
				drawSeat();
				seatTable.invalidate();
				seatLayout.invalidate();
			}
		});

		// Setup Legend Dialog
		TypedArray arrImageList = getResources().obtainTypedArray(R.array.array_seat_legend_image);
		ArrayList<String> arrLegendList = new ArrayList<String>();
		Collections.addAll(arrLegendList, getResources().getStringArray(R.array.array_seat_legend));

		final Dialog legendDialog = new Dialog(this);

		legendDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		legendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		legendDialog.setContentView(R.layout.layout_listview_dialog);

		legendDialog.setTitle("Seat Legend");

		TextView headerTxt = (TextView) legendDialog.findViewById(R.id.headerDialog);
		headerTxt.setText("Legend");
		ListView legendListView = (ListView) legendDialog.findViewById(R.id.listView);

		SeatLegendAdapter legendAdapter = new SeatLegendAdapter(this, R.id.listView, arrImageList, arrLegendList);
		legendListView.setHeaderDividersEnabled(true);
		legendListView.setFooterDividersEnabled(true);
		legendListView.setAdapter(legendAdapter);

		legendBtn = (Button) findViewById(R.id.legendBtn);
		legendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				legendDialog.show();
			}
		});

		// Looks up the same view as before and attaches the handler that checks the pick count
		// before moving to payment.
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Proceed only when all the seats have been selected
				if ((seatNormal + seatTwin + seatWheel + seatBeanBag + seatCoupleCoach) < total) {
					Toast.makeText(getApplicationContext(), "You can't proceed before finish seat selection ", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(getApplicationContext(), PaymentActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("bundle", bundle);
					// The picked seats, already sorted by the click handlers, and total go into
					// the bundle that the payment screen receives.
					bundle.putString("selected_seat", selectedSeat);
					bundle.putInt("total_seat", total);
					startActivity(i);
				}
			}
		});

		cinemaTxt = (TextView) findViewById(R.id.cinemaTxt);
		hallTxt = (TextView) findViewById(R.id.hallTxt);
		movieTxt = (TextView) findViewById(R.id.movieTxt);
		dateTxt = (TextView) findViewById(R.id.dateTxt);
		timeTxt = (TextView) findViewById(R.id.timeTxt);
		seatTxt = (TextView) findViewById(R.id.seatTxt);
		availableTxt = (TextView) findViewById(R.id.availableTxt);

		cinemaTxt.setText(bundle.getString("cinema_name"));
		// The hall, showtime, hall id and show date lists are parallel, and posSelectedTime picks
		// the same show in each.
		hallTxt.setText(bundle.getStringArrayList("arr_hallName").get(bundle.getInt("posSelectedTime")));
		movieTxt.setText(bundle.getString("movie_title"));
		dateTxt.setText(bundle.getString("selected_display_date"));
		String time = bundle.getStringArrayList("arr_showtime").get(bundle.getInt("posSelectedTime"));

		// showtime is expected as four digits HHMM; an hour below 3 also gets
		// selected_midnight_time appended, e.g. "0130" becomes "01:30" plus that suffix, while
		// "1945" becomes "19:45".
		if (Integer.parseInt(time.substring(0, 2)) < 3) {

			timeTxt.setText(time.substring(0, 2) + ":" + time.substring(2, 4) + bundle.getString("selected_midnight_time"));
		} else
			timeTxt.setText(time.substring(0, 2) + ":" + time.substring(2, 4));

		// total is still 0 here, so this reads "0/0" until the reply is handled.
		availableTxt.setText(0 + "/" + total);

		dialog.setCancelable(true);
		dialog.setMessage("Loading...");
		// The loading dialog is dismissed by the success and error callbacks.
		dialog.show();

		// Initiate GET Request for GETHALL STATUS
		NetRequest nr = new NetRequest(this);
		// The query carries the cinema id plus the hall id, show date and showtime of the chosen
		// show.
		nr.execute(new String[] { FinalVar.URI_GET_HALL_STATUS+"?locationid=" + bundle.getString("cinema_id") + "&hallid="
				+ bundle.getStringArrayList("arr_hallId").get(bundle.getInt("posSelectedTime")) + "&showdate="
				+ bundle.getStringArrayList("arr_showdate").get(bundle.getInt("posSelectedTime")) + "&showtime="
				+ bundle.getStringArrayList("arr_showtime").get(bundle.getInt("posSelectedTime")) });
		// Logs a request URL with the same query parameters for debugging.
		Log.i("Net Request Get Hall Status", "http://epayment.silverreel.example/ws_showtime/service.asmx/getHallSeatStatus?locationid=" + bundle.getString("cinema_id")
				+ "&hallid=" + bundle.getStringArrayList("arr_hallId").get(bundle.getInt("posSelectedTime")) + "&showdate="
				+ bundle.getStringArrayList("arr_showdate").get(bundle.getInt("posSelectedTime")) + "&showtime="
				+ bundle.getStringArrayList("arr_showtime").get(bundle.getInt("posSelectedTime")));

		// Success parses the hall layout and draws it; error and server error both offer Retry or
		// Cancel.
		nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {

			@Override
			public void doSuccess (String result) {
				if (dialog != null)
					dialog.dismiss();

				// Two element paths are listened to: hall, section, row, col for the layout, and
				// hall, mappings, category, seat for the seat categories.
				RootElement root = new RootElement("hall");

				// Initiate Sax Parser
				Element section = root.getChild("section");
				Element rows = section.getChild("row");
				Element cols = rows.getChild("col");
				Element mappings = root.getChild("mappings");

				// Listener for ROW, to get the row name(x,y value)
				rows.setStartElementListener(new StartElementListener() {

					@Override
					public void start (Attributes attributes) {
						// y is the row index into the grids and value is the row label used in
						// every seat name of that row.
						row = attributes.getValue("y");
						rowName[Integer.parseInt(row)] = attributes.getValue("value");
					}
				});

				cols.setStartElementListener(new StartElementListener() {

					@Override
					public void start (Attributes attributes) {
						// Each cell is stored at [row][x]; a missing or empty type is set to "R",
						// which drawSeat shows as occupied.
						col = attributes.getValue("x");
						seatStatus[Integer.parseInt(row)][Integer.parseInt(col)] = attributes.getValue("status");
						seatType[Integer.parseInt(row)][Integer.parseInt(col)] = attributes.getValue("type");
						seatValue[Integer.parseInt(row)][Integer.parseInt(col)] = attributes.getValue("value");
						if (seatType[Integer.parseInt(row)][Integer.parseInt(col)] == null
								|| seatType[Integer.parseInt(row)][Integer.parseInt(col)].length() == 0) {
							seatType[Integer.parseInt(row)][Integer.parseInt(col)] = "R";
						}
						seatName[Integer.parseInt(row)][Integer.parseInt(col)] = rowName[Integer.parseInt(row)] + attributes.getValue("value");

					}
				});

				// Mark the end of each row by putting status END
				rows.setEndElementListener(new EndElementListener() {

					@Override
					public void end () {
						// Puts "END" just after the row's last parsed column, so drawSeat and
						// isTwoSeat stop scanning at that point.
						seatStatus[Integer.parseInt(row)][Integer.parseInt(col) + 1] = "END";

					}

				});

				Element category = mappings.getChild("category");
				Element seat = category.getChild("seat");

				category.setStartElementListener(new StartElementListener() {

					@Override
					public void start (Attributes attributes) {
						// Each category element starts a new mapping; its nested seat elements add
						// their types to it, and its end adds it to arrSeatMappings.
						seatMapping = new SeatMapping();
						seatMapping.setId((attributes.getValue("id")));
						seatMapping.setName((attributes.getValue("name")));
						seatMapping.setSeatTaken((attributes.getValue("seats_taken")));
					}
				});
				seat.setStartElementListener(new StartElementListener() {@Override
					public void start (Attributes attributes) {
						seatMapping.getSeatType().add(attributes.getValue("type"));
					}
				});
				category.setEndElementListener(new EndElementListener() {
					@Override
					public void end () {
						arrSeatMappings.add(seatMapping);
					}
				});

				// Clears every grid before parsing, so cells that the reply leaves out become
				// empty strings, which drawSeat draws as blank spacers and the gap checks treat as
				// gaps. This also replaces the "ROWEND" fill with empty labels.
				try {
					for (int i = 0; i < FinalVar.ROW; i++) {
						rowName[i] = "";
						for (int j = 0; j < FinalVar.COL; j++) {
							seatStatus[i][j] = "";
							seatType[i][j] = "";
							seatSelected[i][j] = "0";
							seatName[i][j] = "";
							seatValue[i][j] = "";
						}
					}

					// The list must exist before parsing because the category end callback adds to
					// it.
					arrSeatMappings = new ArrayList<SeatMapping>();
					// Now parse !
					
					Xml.parse(result, root.getContentHandler());
					Log.v("SEAT",mappings.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Convert pixels to DP (result unused)
				int dp = 30;
				float scale = getApplicationContext().getResources().getDisplayMetrics().density;
				float pixels = dp / scale;

				// The first draw uses the level 0 size: seatWidth minus 5 pixels on each side,
				// with a 1 pixel margin.
				imgBtnLayout = new TableRow.LayoutParams(seatWidth - 5, seatWidth - 5);
				imgBtnLayout.setMargins(1, 1, 1, 1);

				// Mark trailing empty rows
				for (int i = rowName.length - 1; i >= 0; i--) {

					if (rowName[i].length() == 0)
						rowName[i] = "ROWEND";
					else
						break;
				}
				// For each category, adds ticketPurchased over every pricing entry whose seat
				// category equals the category id, and gives those entries the category's first
				// seat type, which needs at least one seat element. Names are compared ignoring
				// case and the last two ids literally; a category matching none of them adds to no
				// quota, and a later category with the same name overwrites an earlier total.
				for (SeatMapping s : arrSeatMappings) {
					int x = 0;
					for (TicketPricingObject tpo : TicketPricing.getTicketPricingObject().arrTicketPricing) {
						if (s.getId().equals(tpo.getSeatcategory())) {
							System.out.println("cat " + s.getId() + ":" + tpo.getSeatcategory() + " " + tpo.getSeatstaken());
							x += Integer.parseInt(tpo.getTicketPurchased());
							tpo.seatType = s.getSeatType().get(0);
						}
					}

					System.out.println(s.getName() + x);
					if ("Normal".equalsIgnoreCase(s.getName()) || "Normal1".equalsIgnoreCase(s.getName()))
						totalNormal = x;
					else if ("Twin".equalsIgnoreCase(s.getName()))
						totalTwin = x;
					else if ("Wheelchair".equalsIgnoreCase(s.getName()) || "WHEEL CHAIR".equalsIgnoreCase(s.getName()))
						totalWheel = x;
					else if ("1018".equalsIgnoreCase(s.getId()))
						totalCoupleCoach = x;
					else if ("1019".equalsIgnoreCase(s.getId()))
						totalBeanBag = x;
				}

				// total must be set before drawing, since the click handlers compare picked counts
				// against it.
				total = getTotalSeat();
				
				
				availableTxt.setText(0 + "/" + total);
				drawSeat();

			}

			@Override
			public void doError () {
				if (dialog != null)
					dialog.dismiss();
				// Retry restarts this activity with the same intent and so reissues the request;
				// Cancel opens the history screen; both finish this instance.
				final AlertDialog alertDialog = new AlertDialog.Builder(SeatSelectionActivity.this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");

				// Retry button
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {

					@Override
					public void onClick (DialogInterface dialog, int which) {
						alertDialog.dismiss();
						startActivity(getIntent());
						finish();
					}
				});

				// Cancel button
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

					@Override
					public void onClick (DialogInterface dialog, int which) {
						alertDialog.dismiss();
						Intent i = new Intent(SeatSelectionActivity.this, HistoryActivity.class);
						startActivity(i);
						finish();

					}
				});
				alertDialog.show();

			}

			@Override
			public void doServerError () {
				Log.i("Net Request", "Server Error");
				doError();
			}
		});

	}

	private int getTotalSeat (){
		// Adds the five per-kind quotas; with no matching categories it returns 0.
		return totalNormal+totalTwin+totalWheel+totalBeanBag+totalCoupleCoach;
	}
	
	@Override	
	public void onBackPressed(){
		// An open side menu is closed first; otherwise both branches open the ticket screen with
		// clear top and single top, differing only in their log line, and super then finishes this
		// activity.
		if(slidingmenu.isMenuShowing()){
			slidingmenu.showContent();
		}else{
			Mysettings = getSharedPreferences(MYPERFERENCES,	android.content.Context.MODE_PRIVATE);

			Status = Mysettings.getString( "status", "");

			if (Status.equalsIgnoreCase("Successful")) {

				Intent intent = new Intent(this, FastTicketActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
				Log.i("Success", "downpress");
			}else{
				
				Intent intent = new Intent(this, FastTicketActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				Log.i("Success", "Failed");
				
			}
			super.onBackPressed();
		}
		
	}
	
	// Returns true if the block of seats around the clicked position is at most 2 seats wide.
	// x is the row and y the column the user is currently clicking on.
	private boolean isTwoSeat (String seat[][], int x, int y){
		int flag1 = -1;
		int flag2 = -1;
		
		// seek empty seat to the left
		for(int i=0; i<y; i++){
			if(seat[x][i].equals("")){
				flag1 = i;
			}
		}
		
		// seek empty seat to the right
		for(int i=y; i< seat[x].length; i++){
			if(seat[x][i].equals("")||seat[x][i].equals("END")){
				flag2 = i;
				break;
			}
		}

		if((flag2-flag1-1)<=2){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Rates the two cells left of y: -1 when out of range or an empty gap, 0 when an available
	 * normal seat is not picked, and 1 otherwise (picked, taken or another type). It returns false
	 * only when the nearer cell is 0 and the farther is -1 or 1, meaning that this pick would
	 * leave one free normal seat alone on the left. Example: taken, free, then a click gives 1 and
	 * 0, so false. Type is read from the seatType field, not from a parameter.
	 */
	private boolean isHaveTwoEmptySeatAtLeft(String seatstatus[][],String seatselected[][], int x, int y){
		int flag1 = -1;
		int flag2 = -1;
		if((y-2)>=0) flag1 = y-2;
		if((y-1)>=0) flag2 = y-1;
		
		int status1 = -1;
		int status2 = -1; 
		if(flag1 != -1){
			if(seatstatus[x][flag1].equals("")){
				status1 = -1;
			}else{
				if(seatstatus[x][flag1].equals("A") && seatType[x][flag1].equals("N")){
					if(seatselected[x][flag1].equals("1")){
						status1 = 1;
					}else{
						status1 = 0;
					}
				}else{
					status1 = 1;
				}
			}
		}
		
		if(flag2 != -1){
			if(seatstatus[x][flag2].equals("")){
				status2 = -1;
			}else{
				if(seatstatus[x][flag2].equals("A") && seatType[x][flag2].equals("N")){
					if(seatselected[x][flag2].equals("1"))
						status2 = 1;
					else
						status2 = 0;
				}else{
					status2 = 1;
				}
			}
		}
		
		if((status1 == -1 && status2 == -1)){
			return true;
		}else if(status1 == -1 && status2 ==1){
			return true;
		}else if(status1 == -1 && status2 == 0){
			return false;
		}else if(status1 == 0 && status2 == -1){
			return true;
		}else if(status1 == 0 && status2 == 0){
			return true;
		}else if(status1 == 0 && status2 == 1){
			return true;
		}else if(status1 == 1 && status2 == -1){
			return true;
		}else if(status1 == 1 && status2 == 0){
			return false;
		}else if(status1 == 1 && status2 == 1){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * Adds one TableRow for each row not marked "ROWEND", and one button for each cell up to
	 * "END". Each button carries seatName as its text, which is hidden by a transparent colour
	 * except on unpicked normal seats, because the click handlers find the cell from that text.
	 * Available seats of type N, T, W, B and C get click listeners; other statuses get a fixed
	 * icon, and unknown ones stay as blank spacers.
	 */
	private void drawSeat () {
		for (int i = 0; i < FinalVar.ROW; i++) {
			// Skip trailing empty rows
			if (!rowName[i].equals("ROWEND")) {
				TableRow tr = new TableRow(getApplicationContext());
				tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

				for (int j = 0; j < FinalVar.COL; j++) {
					boolean colHasContent = true;
					if (colHasContent) {
						if (seatStatus[i][j].equals("END")) {
							break;
						}

						globalSeat[(i * FinalVar.COL) + j] = new Button(getApplicationContext());

						globalSeat[(i * FinalVar.COL) + j].setLayoutParams(imgBtnLayout);
						globalSeat[(i * FinalVar.COL) + j].setBackgroundColor(Color.TRANSPARENT);

						globalSeat[(i * FinalVar.COL) + j].setText(seatName[i][j]);
						globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.TRANSPARENT);

						// Scale text value
						globalSeat[(i * FinalVar.COL) + j].setTextSize(TypedValue.COMPLEX_UNIT_SP, SEAT_TEXT_SIZE);
						globalSeat[(i * FinalVar.COL) + j].setPadding(0, 0, 0, 0);

						// Status or type H or R shows as occupied; this check comes before the
						// available check, so an available cell whose type was defaulted to "R"
						// cannot be picked.
						if (seatStatus[i][j].equals("H") || seatStatus[i][j].equals("R") || seatType[i][j].equals("R") || seatType[i][j].equals("H")) {
							// Hidden or reserved seat
							globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_occupied);

						} else if (seatStatus[i][j].equals("A")) {
							// available seat
							if (seatType[i][j].equals("N")) {
								if (seatSelected[i][j].equals("1")) {
									// available seat and selected
									/*
									 * Status : A
									 * Type :N
									 * Selected: 1
									 */
									globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.TRANSPARENT);
									globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_selected);
								} else {
									// available seat and unselected
									/*
									 * Status : A
									 * Type :N
									 * Selected: 0
									 */
									globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.BLACK);
									globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_available);

								}

								// Set Button listener
								globalSeat[(i * FinalVar.COL) + j].setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick (View v) {
										// leftCol and the other neighbour indexes are clamped to
										// -1 at the grid edges.
										int currentCol = 0;// column for left, right, leftLeft, rightRight
										int currentRow = 0;
										int leftCol = 0;
										int rightCol = 0;
										int leftLeftCol = 0;
										int rightRightCol = 0;

										Button b = (Button) v;
										String seatPosition = b.getText().toString();

										// Retrieve current position (row)
										for (int i = 0; i < FinalVar.ROW; i++) {
											// The row is found by comparing the label's first
											// character with each row name, so it matches only a
											// one-character row name; with no match currentRow
											// stays 0.
											if (rowName[i].equals(seatPosition.substring(0, 1))) {
												currentRow = i;
												break;
											}
										}

										// Retrieve current position (col)
										for (int i = 0; i < FinalVar.COL; i++) {

											if (seatName[currentRow][i].equals(seatPosition)) {
												currentCol = i;
												break;
											}
										}

										leftCol = (currentCol - 1 >= 0) ? currentCol - 1 : -1;
										rightCol = (currentCol + 1 < FinalVar.COL) ? currentCol + 1 : -1;
										leftLeftCol = (currentCol - 2 >= 0) ? currentCol - 2 : -1;
										rightRightCol = (currentCol + 2 < FinalVar.COL) ? currentCol + 2 : -1;

										// A normal seat is picked only while its kind is below
										// quota and the seat is not already picked. A block at
										// most two seats wide is always accepted; otherwise the
										// left-gap check decides, and a failed check shows the gap
										// toast.
										if (seatNormal < totalNormal) {
											if (seatSelected[currentRow][currentCol].equals("0")) {

												// Check available
												if (isTwoSeat(seatStatus, currentRow, currentCol)) {

													globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_selected);
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setTextColor(Color.TRANSPARENT);

													seatSelected[currentRow][currentCol] = "1";
													seatNormal++;
													if (selectedSeat.length() == 0)
														selectedSeat = seatPosition;
													else
														selectedSeat += "," + seatPosition;
												}else if(isHaveTwoEmptySeatAtLeft(seatStatus, seatSelected,currentRow, currentCol)){
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_selected);
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setTextColor(Color.TRANSPARENT);

													seatSelected[currentRow][currentCol] = "1";
													seatNormal++;
													if (selectedSeat.length() == 0)
														selectedSeat = seatPosition;
													else
														selectedSeat += "," + seatPosition;
												} else {
													// Leave minimum gap of two seats from left and right
													Toast.makeText(getApplicationContext(), "Please leave minimum gap of  two (2) seats!",
															Toast.LENGTH_SHORT).show();
												}
											}else{
												// Tapping a seat that is already picked does nothing
												// until the overall total is reached; after that,
												// any such tap clears every pick.
												if (isExceedTotal()) {
													resetDrawSeat();
												}
											}
										}else{
											// Once the normal quota is full, further normal taps
											// either do nothing or, when every kind is complete,
											// clear all picks so the user can start again.
											if (isExceedTotal()) {
												resetDrawSeat();
											}
										}
										// Sort selected seat
										seatTxt.setText(sortedSelectedSeat(selectedSeat));
										availableTxt.setText(getTotalSeatSelected() + "/" + total);
									}
								});

							} else if (seatType[i][j].equals("T")) {
								// Selected Twin Seat
								if (seatSelected[i][j].equals("1")) {
									globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.TRANSPARENT);
									globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_twin_selected);
								} else {
									globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.TRANSPARENT);
									globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_twin);
								}

								// Set Button listener
								globalSeat[(i * FinalVar.COL) + j].setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick (View v) {
										// Get selected row and col index
										int currentCol = 0;
										int currentRow = 0;
										int tempCol = 0;

										Button b = (Button) v;
										String seatposition = b.getText().toString();

										for (int i = 0; i < FinalVar.ROW; i++) {
											if (rowName[i].equals(seatposition.substring(0, 1))) {
												currentRow = i;
												break;
											}
										}

										for (int i = 0; i < FinalVar.COL; i++) {

											if (seatName[currentRow][i].equals(seatposition)) {
												currentCol = i;
												break;
											}
										}

										// A twin tap picks the tapped cell and its partner
										// together and adds 2 to the twin count.
										if (seatTwin < totalTwin) {

											// Case : currentCol +1 = T; currentCol = T;
											if (seatSelected[currentRow][currentCol].equals("0")) {

												globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_twin_selected);

												int n = Integer.parseInt(seatName[currentRow][currentCol].substring(1));
												int total = 0;
												// Counts T cells in the row from column 0 up to and
												// including the tapped one. An odd count means the
												// tapped cell opens its pair, so the partner is on
												// the right; an even count puts it on the left.
												// Example: T at columns 4 to 7 and a tap on 6 give a
												// count of 3, so the partner is 7; a tap on 5 gives
												// 2, so the partner is 4.
												for (int i = 0; i < FinalVar.COL; i++) {
													if (seatType[currentRow][i].equals("T"))
														total++;
													if (i == currentCol)
														break;
												}
												
												if(total%2 == 0){ // If total is even
													tempCol = currentCol-1;
												}else{
													tempCol = currentCol+1;
												}

												globalSeat[(currentRow * FinalVar.COL) + tempCol].setBackgroundResource(R.drawable.icon_seat_twin_selected);
												
												seatSelected[currentRow][currentCol] = "1";
												seatSelected[currentRow][tempCol] = "1";

												// Both labels of the pair are added in one go.
												if (selectedSeat.length() == 0)
													selectedSeat = seatName[currentRow][currentCol] + "," + seatName[currentRow][tempCol];
												else
													selectedSeat += "," + seatName[currentRow][currentCol] + "," + seatName[currentRow][tempCol];

												seatTwin += 2;
												
											}else{
												if (isExceedTotal()) {
													resetDrawSeat();
												}
											}
										}else{
											if (isExceedTotal()) {
												resetDrawSeat();
											}
										}
										// Sort selected seat
										seatTxt.setText(sortedSelectedSeat(selectedSeat));
										availableTxt.setText(getTotalSeatSelected() + "/" + total);
									}
								});
							} else if (seatType[i][j].equals("W")) {
								// Wheelchair seats follow the normal rules, using their own icons
								// and seatWheel against totalWheel.
								globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(seatSelected[i][j].equals("1") ? R.drawable.icon_seat_wheelchair_on : R.drawable.icon_seat_wheelchair);

								// Set Button listener
								globalSeat[(i * FinalVar.COL) + j].setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick (View v) {
										int currentCol = 0;
										int currentRow = 0;
										int leftCol = 0;
										int rightCol = 0;
										int leftLeftCol = 0;
										int rightRightCol = 0;

										Button b = (Button) v;
										String seatPosition = b.getText().toString();

										// get Row Index
										for (int i = 0; i < FinalVar.ROW; i++) {
											if (rowName[i].equals(seatPosition.substring(0, 1))) {
												currentRow = i;
												break;
											}
										}

										// get col Index
										for (int i = 0; i < FinalVar.COL; i++) {

											if (seatName[currentRow][i].equals(seatPosition)) {
												currentCol = i;
												break;
											}
										}

										leftCol = (currentCol - 1 >= 0) ? currentCol - 1 : -1;
										rightCol = (currentCol + 1 < FinalVar.COL) ? currentCol + 1 : -1;
										leftLeftCol = (currentCol - 2 >= 0) ? currentCol - 2 : -1;
										rightRightCol = (currentCol + 2 < FinalVar.COL) ? currentCol + 2 : -1;

										// Same order of checks as normal seats: quota, then
										// already picked, then the block width, then the left-gap
										// check.
										if (seatWheel < totalWheel) {
											if (seatSelected[currentRow][currentCol].equals("0")) {

												if (isTwoSeat(seatStatus, currentRow, currentCol)) {

													globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_wheelchair_on);
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setTextColor(Color.TRANSPARENT);

													seatSelected[currentRow][currentCol] = "1";

													seatWheel++;
													if (selectedSeat.length() == 0)
														selectedSeat = seatPosition;
													else
														selectedSeat += "," + seatPosition;
													
												}else if(isHaveTwoEmptySeatAtLeft(seatStatus, seatSelected,currentRow, currentCol)){
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_wheelchair_on);
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setTextColor(Color.TRANSPARENT);

													seatSelected[currentRow][currentCol] = "1";
													   
													seatWheel++;
													if (selectedSeat.length() == 0)
														selectedSeat = seatPosition;
													else
														selectedSeat += "," + seatPosition;
												} else {
													Toast.makeText(getApplicationContext(), "Please leave minimum gap of  two (2) seats!",
															Toast.LENGTH_SHORT).show();
												}
											}else{
												if (isExceedTotal()) {
													resetDrawSeat();
												}
											}
										}else{
											if (isExceedTotal()) {
												resetDrawSeat();
											}
										}
										seatTxt.setText(sortedSelectedSeat(selectedSeat));
										availableTxt.setText(getTotalSeatSelected() + "/" + total);
									}
								});
							} else if (seatType[i][j].equals("B")) {
								// Bean bags show the generic selected icon once picked, and the
								// same icon is used again after a redraw.
								globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(seatSelected[i][j].equals("1") ? R.drawable.icon_seat_selected : R.drawable.icon_beanbag_2);

								// Set Button listener
								globalSeat[(i * FinalVar.COL) + j].setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick (View v) {
										int currentCol = 0;
										int currentRow = 0;
										int leftCol = 0;
										int rightCol = 0;
										int leftLeftCol = 0;
										int rightRightCol = 0;

										Button b = (Button) v;
										String seatPosition = b.getText().toString();

										// get Row Index
										for (int i = 0; i < FinalVar.ROW; i++) {
											if (rowName[i].equals(seatPosition.substring(0, 1))) {
												currentRow = i;
												break;
											}
										}

										// get col Index
										for (int i = 0; i < FinalVar.COL; i++) {

											if (seatName[currentRow][i].equals(seatPosition)) {
												currentCol = i;
												break;
											}
										}

										leftCol = (currentCol - 1 >= 0) ? currentCol - 1 : -1;
										rightCol = (currentCol + 1 < FinalVar.COL) ? currentCol + 1 : -1;
										leftLeftCol = (currentCol - 2 >= 0) ? currentCol - 2 : -1;
										rightRightCol = (currentCol + 2 < FinalVar.COL) ? currentCol + 2 : -1;

										if (seatBeanBag < totalBeanBag) {
											if (seatSelected[currentRow][currentCol].equals("0")) {

												// Check available
												if (isTwoSeat(seatStatus, currentRow, currentCol)) {

													globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_selected);
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setTextColor(Color.TRANSPARENT);

													seatSelected[currentRow][currentCol] = "1";
													seatBeanBag++;
													if (selectedSeat.length() == 0)
														selectedSeat = seatPosition;
													else
														selectedSeat += "," + seatPosition;

												} else {
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_selected);
													globalSeat[(currentRow * FinalVar.COL) + currentCol].setTextColor(Color.TRANSPARENT);

													seatSelected[currentRow][currentCol] = "1";
													seatBeanBag++;

													if (selectedSeat.length() == 0)
														selectedSeat = seatPosition;
													else
														selectedSeat += "," + seatPosition;
												}
											}else{
												if (isExceedTotal()) {
													resetDrawSeat();
												}
											}
										} 
										else{
											if (isExceedTotal()) {
												resetDrawSeat();
											}
										}
										seatTxt.setText(sortedSelectedSeat(selectedSeat));
										availableTxt.setText(getTotalSeatSelected() + "/" + total);
									}
								});

							} else if (seatType[i][j].equals("C")) {

								// if selected
								if (seatSelected[i][j].equals("1")) {
									globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.TRANSPARENT);
									globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_selected);
								} else {
									globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.TRANSPARENT);
									globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_cuddle_couch_2);
								}

								// Set Button listener
								globalSeat[(i * FinalVar.COL) + j].setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick (View v) {
										// Get selected row and col index
										int currentCol = 0;
										int currentRow = 0;
										
										Button b = (Button) v;
										String seatposition = b.getText().toString();

										for (int i = 0; i < FinalVar.ROW; i++) {
											if (rowName[i].equals(seatposition.substring(0, 1))) {
												currentRow = i;
												break;
											}
										}

										for (int i = 0; i < FinalVar.COL; i++) {

											if (seatName[currentRow][i].equals(seatposition)) {
												currentCol = i;
												break;
											}
										}

										// A couch tap picks the whole group of four holding the
										// tapped cell and adds 4 to the couch count.
										if (seatCoupleCoach < totalCoupleCoach) {

											if (seatSelected[currentRow][currentCol].equals("0")) {

												globalSeat[(currentRow * FinalVar.COL) + currentCol].setBackgroundResource(R.drawable.icon_seat_selected);

												int n = Integer.parseInt(seatValue[currentRow][currentCol]);
												int leftMostCValue = -1;
												int leftMostCIndex = -1;
												boolean flag = true;
												
												// flag keeps only the first C cell in the row,
												// though the loop still runs to the last column;
												// that cell's value is where the groups start
												// counting.
												for (int i = 0; i < FinalVar.COL; i++) {
													if (seatType[currentRow][i].equals("C") && flag){
														flag = false;
														leftMostCIndex = i;
														leftMostCValue = Integer.parseInt(seatValue[currentRow][i]);
													}
												}

												// Couches come in groups of four; find the first column of this group
												int col_diff = (n - leftMostCValue)%4;
												
												col_diff = currentCol-col_diff;
												Log.d("Cuddle", n+" - "+leftMostCIndex);
												globalSeat[(currentRow * FinalVar.COL) + col_diff+0].setBackgroundResource(R.drawable.icon_seat_selected);
												globalSeat[(currentRow * FinalVar.COL) + col_diff+1].setBackgroundResource(R.drawable.icon_seat_selected);
												globalSeat[(currentRow * FinalVar.COL) + col_diff+2].setBackgroundResource(R.drawable.icon_seat_selected);
												globalSeat[(currentRow * FinalVar.COL) + col_diff+3].setBackgroundResource(R.drawable.icon_seat_selected);
												
												seatSelected[currentRow][col_diff+0] = "1";
												seatSelected[currentRow][col_diff+1] = "1";
												seatSelected[currentRow][col_diff+2] = "1";
												seatSelected[currentRow][col_diff+3] = "1";

												// All four labels are added, joined by commas, after
												// any earlier picks.
												if (selectedSeat.length() == 0)
													selectedSeat = selectedSeat+seatName[currentRow][col_diff+0] + "," + seatName[currentRow][col_diff+1] + "," + seatName[currentRow][col_diff+2] + "," +seatName[currentRow][col_diff+3];
												else
													selectedSeat += "," + seatName[currentRow][col_diff+0] + "," + seatName[currentRow][col_diff+1] + "," + seatName[currentRow][col_diff+2] + "," +seatName[currentRow][col_diff+3];

												seatCoupleCoach += 4;
											}else{
												if (isExceedTotal()) {
													resetDrawSeat();
												}
											}
										}
										else{
											if (isExceedTotal()) {
												resetDrawSeat();
											}
										}
										
										// Sort selected seat
										seatTxt.setText(sortedSelectedSeat(selectedSeat));
										availableTxt.setText(getTotalSeatSelected() + "/" + total);
									}
								});
							}

						} else if (seatStatus[i][j].equals("B")) {
							// Booked Seat
							globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_occupied);
						} else if (seatStatus[i][j].equals("T")) {
							// Locked Seat
							globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_locked);
						} else if (seatStatus[i][j].equals("D")) {
							// Maintenance Seat
							globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_under_maintenance);
						}

						tr.addView(globalSeat[i * FinalVar.COL + j]);
						
						// A row with an empty label gets only its first cell, so it is drawn as a
						// thin spacer row.
						if (rowName[i].length() == 0)
							break;
					}
				}
				// The row is added even when it holds no buttons, e.g. when its first cell is
				// "END".
				seatTable.addView(tr, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			}
			seatTable.invalidate();
		}
	}

	// Sort alphabetically
	String sortedSelectedSeat (String selectedSeat) {
		// Splits on commas, sorts as plain strings and joins again, so "B3,A12,A2" becomes
		// "A12,A2,B3", with "A12" before "A2". An empty string stays empty. The result is also
		// saved into the selectedSeat field.
		String[] strSeats = selectedSeat.split(",");
		// Sort Ascending order
		List<String> listSeats = Arrays.asList(strSeats);
		Collections.sort(listSeats);
		this.selectedSeat = TextUtils.join(",", listSeats);
		return this.selectedSeat;
	}

	// Check whether the number of selected seats has reached the given total seat.
	boolean isExceedTotal () {
		// True only when the picked count equals total exactly; the click handlers use it to
		// decide when a further tap should clear every pick.
		return (seatNormal + seatTwin + seatWheel + seatBeanBag + seatCoupleCoach) == total;
	}

	// Reset seat, if user trying to select exceed the total seat limit.
	void resetDrawSeat () {
		// Reset all counterr to 0
		seatNormal = 0;
		seatTwin = 0;
		seatWheel = 0;
		seatBeanBag = 0;
		seatCoupleCoach = 0;
		selectedSeat = "";

		for (int i = 0; i < FinalVar.ROW; i++) {
			for (int j = 0; j < FinalVar.COL; j++) {
				seatSelected[i][j] = "0";
				if (seatStatus[i][j].equals("A") && seatType[i][j].equals("N")) {
					// available seat and unselected
					globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_available);
					globalSeat[(i * FinalVar.COL) + j].setTextColor(Color.BLACK);

				} else if (seatStatus[i][j].equals("A") && seatType[i][j].equals("T")) {
					// availble twin seat and unselected
					globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_twin);

				} else if (seatStatus[i][j].equals("A") && seatType[i][j].equals("W")) {
					// available wheel chair seat and unselected
					globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_seat_wheelchair);

				}else if(seatStatus[i][j].equals("A") && seatType[i][j].equals("B")){
					globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_beanbag_2);
				}else if(seatStatus[i][j].equals("A") && seatType[i][j].equals("C")){
					globalSeat[(i * FinalVar.COL) + j].setBackgroundResource(R.drawable.icon_cuddle_couch_2);
				}
			}
		}
	}

	int getTotalSeatSelected () {
		// Sum of the five picked counters, shown against total as "picked/total".
		return (seatNormal + seatTwin + seatWheel + seatCoupleCoach + seatBeanBag);
	}
}
