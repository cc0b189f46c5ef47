package com.teldavel.yk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.maybank.Webscreen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Payment extends Activity {

	Bundle extras;
	Timer timeoutTimer;
	Timer pollTimer;

	private SQLiteDatabase database = null;

	int adultCount;
	int childCount;
	int studentCount;
	int twinCount;
	int seniorCount;
	int totalSeats;

	private String ticketTypes = "";
	private String seatTypes = "";

	String noDataMessage = "There's no data to display now."
			+ "Please refresh and visit again";

	ProgressDialog processingDialog;
	ProgressDialog waitDialog;
	ProgressDialog loadingDialog;

	String cinemaName;
	String hallName;
	String showTime;
	String showDate;
	String movieTitle;
	String rating;

	private int adultCountSaved;
	private int savedPaymentState;

	LinearLayout paymentButtonArea;

	ImageView qrCodeView;
	private ImageView payButton;
	ImageView movieThumbView;
	private ImageView movieThumbImage;

	ImageButton navButton1;
	ImageButton navButton2;

	TextView showTimeView;
	TextView showDateView;
	TextView movieTitleView;
	TextView cinemaNameView;
	TextView hallNameView;
	private TextView ratingView;
	TextView seatsView;
	private TextView termsView;
	TextView bookingFeeView;
	TextView totalView;
	TextView confirmationIdView;
	TextView transactionDateView;

	private Thread loaderThread;

	private String savedSeats;
	private String savedDateTime;
	private String savedCinemaName;
	private String savedHallName;
	private String savedMovieTitle;
	private String savedTicketCount;
	private String savedTotalPrice;
	private String savedBookingFee;
	private String savedBookingId;
	private String savedTransactionDate;
	private String savedThumbUrl;

	private String adultSeats;
	private String adultPrice;
	private String adultSurcharge;
	private String childSeats;
	private String childPrice;
	private String childSurcharge;
	private String twinSeats;
	private String twinPrice;
	private String twinSurcharge;
	private String seniorSeats;
	private String seniorPrice;
	private String seniorSurcharge;
	private String studentSeats;
	private String studentPrice;
	private String studentSurcharge;

	ImageButton navButton3;
	ImageButton navButton4;
	ImageButton navButton5;
	ImageButton navButton6;
	ImageButton backButton;

	LinearLayout holder;
	ViewFlipper viewFlipper;

	TableLayout seatTable;
	private Button[] seatButtons;
	TextView headerView;
	AlertDialog termsDialog;
	AlertDialog canceledDialog;

	private String[][] ticketPriceTable;
	private String[][] ticketSurchargeTable;
	private String[][] ticketSeatTable;
	private String[][] ticketTypeTable;
	private String[] seatLabels;
	private String seatsSummary;

	private CheckBox termsCheckBox;
	boolean termsAccepted = false;

	com.google.android.apps.analytics.j analyticsTracker;

	private SharedPreferences preferences;
	private TelephonyManager telephonyManager;

	yk.code.net.ImageLoader imageLoader;

	Handler handler;

	private yk.code.data.SessionManager sessionManager = yk.code.data.SessionManager.getInstance();

	AlertDialog alertDialog;

	boolean paymentSucceeded = false;
	boolean canGoBack = true;
	boolean awaitingResult = false;
	boolean orderCanceled = false;

	String bookingReference = ""; 
	String transactionRef = ""; 
	String paymentMethod = ""; 
	String customerEmail = ""; 
	String customerName = "";
	String paymentStatus = "";

	int timeoutTicks = 0;
	int pollTicks = 0;

	Webscreen webScreen = new Webscreen();

	long timeoutMillis = 1000*60*8;

	private TimerTask pollTask;
	private TimerTask timeoutTask;

	final String saveTicket(String qrCode, String bookingid, String totalticket,
			String cinemaname, String hallname, String movietitle,
			String datentime, String seatselected, String bookingfee,
			String totalprice, String transactiondate, String moviethumb, String rating) {

		SQLiteDatabase database = null;
		try {

			database = openOrCreateDatabase("gscdb", MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS ticketheader("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "qrcodebinary TEXT," + "bookingid TEXT,"
					+ "totalticket TEXT," + "cinemaname TEXT,"
					+ "hallname TEXT," + "movietitle TEXT," + "datentime TEXT,"
					+ "seatselected TEXT," + "bookingfee TEXT,"
					+ "totalprice TEXT," + "transactiondate TEXT,"
					+ "moviethumb TEXT," + "rating TEXT" + ");");

			database.execSQL("CREATE TABLE IF NOT EXISTS ticketdetail ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "idheader INTEGER, " + "type TEXT," + "numberofseat TEXT,"
					+ "price TEXT," + "surcharge TEXT" + ");");

			database.execSQL("insert into ticketheader('qrcodebinary','bookingid','totalticket','cinemaname','hallname','movietitle','datentime','seatselected','bookingfee','totalprice','transactiondate','moviethumb','rating')  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { qrCode, bookingid, totalticket, cinemaname,
							hallname, movietitle, datentime, seatselected,
							bookingfee, totalprice, transactiondate,
							moviethumb, rating });
			return "";
		} catch (Exception e) {
			System.out.println(e.toString());
			return "";
		} finally {
			if (database != null)
				database.close();
		}

	}

	final void loadTicket() {

		try {

			database = openOrCreateDatabase("gscdb", MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS ticketheader("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "qrcodebinary TEXT," + "bookingid TEXT,"
					+ "totalticket TEXT," + "cinemaname TEXT,"
					+ "hallname TEXT," + "movietitle TEXT," + "datentime TEXT,"
					+ "seatselected TEXT," + "bookingfee TEXT,"
					+ "totalprice TEXT," + "transactiondate TEXT,"
					+ "moviethumb TEXT" + ");");

			database.execSQL("CREATE TABLE IF NOT EXISTS ticketdetail ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "idheader INTEGER, " + "type TEXT," + "numberofseat TEXT,"
					+ "price TEXT," + "surcharge TEXT" + ");");

			Cursor cur = database
					.rawQuery(
							"select * from ticketheader where bookingid=?",
							new String[] { bookingReference });

			cur.moveToFirst();

			savedBookingId = cur.getString(cur.getColumnIndex("bookingid"));
			savedTicketCount = cur.getString(cur.getColumnIndex("totalticket"));

			savedCinemaName = cur.getString(cur.getColumnIndex("cinemaname"));
			savedHallName = cur.getString(cur.getColumnIndex("hallname"));
			savedMovieTitle = cur.getString(cur.getColumnIndex("movietitle"));
			savedDateTime = cur.getString(cur.getColumnIndex("datentime"));
			savedSeats = cur.getString(cur.getColumnIndex("seatselected"));
			savedBookingFee = cur.getString(cur.getColumnIndex("bookingfee"));
			savedTotalPrice = cur.getString(cur.getColumnIndex("totalprice"));
			savedTransactionDate = cur.getString(cur
					.getColumnIndex("transactiondate"));
			savedThumbUrl = cur.getString(cur.getColumnIndex("moviethumb"));

			String savedRating = cur.getString(cur.getColumnIndex("rating"));

			((TextView) findViewById(R.id.txt7x)).setText(savedRating);

			cinemaNameView.setText(savedCinemaName);
			hallNameView.setText(savedHallName);
			movieTitleView.setText(savedMovieTitle);

			showDateView.setText(savedDateTime.substring(0,
					savedDateTime.length() - 5));
			String tmpTime = savedDateTime.substring(savedDateTime.length() - 5);
			String tmpDate = savedDateTime.substring(0, savedDateTime.length() - 5);

			if(Integer.parseInt(tmpTime.substring(0, 2))<3)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d, y" );
				Date mDate;
				try {
					mDate = sdf.parse(tmpDate);
					Calendar mNextDate = Calendar.getInstance();
					mNextDate.set(mDate.getYear(), mDate.getMonth(), mDate.getDate());
					mNextDate.add(Calendar.DAY_OF_YEAR, 1);
					Date mNextDateObj = mNextDate.getTime();
					SimpleDateFormat dateformat2 = new SimpleDateFormat("MMM dd" ,Locale.US);
					tmpTime = tmpTime + " ("+dateformat2.format(mNextDateObj)+")";
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			showTimeView.setText(tmpTime);

			seatsView.setText(savedSeats);

			transactionDateView.setText(savedTransactionDate);
			yk.code.net.ImageLoadTask task = new yk.code.net.ImageLoadTask();
			task.execute(savedThumbUrl);
			task.setListener(new ImageLoadCallback(this));

			bookingFeeView.setText(": RM " + savedBookingFee + " per ticket");
			totalView.setText(": RM " + savedTotalPrice);

			Cursor cur2 = database.rawQuery(
					"select * from ticketdetail where idheader=?",
					new String[] { savedBookingId });

			cur2.moveToFirst();

			do {

				String typetmp = cur2.getString(cur2
						.getColumnIndex("type"));
				String seattmp = cur2.getString(cur2
						.getColumnIndex("numberofseat"));
				String pricetmp = cur2.getString(cur2
						.getColumnIndex("price"));
				String surchargetmp = cur2.getString(cur2
						.getColumnIndex("surcharge"));

				if (typetmp.equals("Adult")) {
					adultSeats = seattmp;
					adultPrice = pricetmp;
					adultSurcharge = surchargetmp;
				}
				if (typetmp.equals("Twin")) {
					twinSeats = seattmp;
					twinPrice = pricetmp;
					twinSurcharge = surchargetmp;
				}
				if (typetmp.equals("Children")) {
					childSeats = seattmp;
					childPrice = pricetmp;
					childSurcharge = surchargetmp;
				}
				if (typetmp.equals("Senior")) {
					seniorSeats = seattmp;
					seniorPrice = pricetmp;
					seniorSurcharge = surchargetmp;
				}
				if (typetmp.equals("Student")) {
					studentSeats = seattmp;
					studentPrice = pricetmp;
					studentSurcharge = surchargetmp;
				}

			} while (cur2.moveToNext());

			float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			int dimensionWidthLarge = (int) (75 * scale);
			int dimensionHeight = (int) (20 * scale);

			if (adultSeats != null && !adultSeats.equals("0")) {

				TableRow package1 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p1 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package1.setLayoutParams(p1);

				TextView name = new TextView(getApplicationContext());
				name.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name.setText("Adults");

				TextView seat = new TextView(getApplicationContext());
				seat.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				seat.setText(adultSeats);

				TextView price = new TextView(getApplicationContext());
				price.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				price.setText(adultPrice);
				price.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge = new TextView(getApplicationContext());
				surcharge.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				surcharge.setText(adultSurcharge);
				surcharge.setTextColor(getResources().getColor(R.color.orange));

				package1.addView(name);
				package1.addView(seat);
				package1.addView(price);
				package1.addView(surcharge);

				seatTable.addView(package1, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();
			}

			if (childSeats != null && !childSeats.equals("0")) {

				TableRow package2 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p2 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package2.setLayoutParams(p2);

				TextView name2 = new TextView(getApplicationContext());
				name2.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name2.setText("Children");

				TextView seat2 = new TextView(getApplicationContext());
				seat2.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				seat2.setText(childSeats);

				TextView price2 = new TextView(getApplicationContext());
				price2.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				price2.setText(childPrice);
				price2.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge2 = new TextView(getApplicationContext());
				surcharge2.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				surcharge2.setText(childSurcharge);
				surcharge2.setTextColor(getResources().getColor(R.color.orange));

				package2.addView(name2);
				package2.addView(seat2);
				package2.addView(price2);
				package2.addView(surcharge2);

				seatTable.addView(package2, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();
			}

			if (twinSeats != null && !twinSeats.equals("0")) {

				TableRow package3 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p3 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package3.setLayoutParams(p3);

				TextView name3 = new TextView(getApplicationContext());
				name3.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name3.setText("Twin");

				TextView seat3 = new TextView(getApplicationContext());
				seat3.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				seat3.setText(twinSeats);

				TextView price3 = new TextView(getApplicationContext());
				price3.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				price3.setText(twinPrice);
				price3.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge3 = new TextView(getApplicationContext());
				surcharge3.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				surcharge3.setText(twinSurcharge);
				surcharge3
				.setTextColor(getResources().getColor(R.color.orange));

				package3.addView(name3);
				package3.addView(seat3);
				package3.addView(price3);
				package3.addView(surcharge3);

				seatTable.addView(package3, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();
			}

			if (seniorSeats != null && !seniorSeats.equals("0")) {

				TableRow package4 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p4 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package4.setLayoutParams(p4);

				TextView name4 = new TextView(getApplicationContext());
				name4.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name4.setText("Senior");

				TextView seat4 = new TextView(getApplicationContext());
				seat4.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				seat4.setText(seniorSeats);

				TextView price4 = new TextView(getApplicationContext());
				price4.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				price4.setText(seniorPrice);
				price4.setTextColor(R.color.orange);
				price4.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge4 = new TextView(getApplicationContext());
				surcharge4.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				surcharge4.setText(seniorSurcharge);
				surcharge4.setTextColor(R.color.orange);
				surcharge4.setTextColor(getResources().getColor(R.color.orange));

				package4.addView(name4);
				package4.addView(seat4);
				package4.addView(price4);
				package4.addView(surcharge4);

				seatTable.addView(package4, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();
			}

			if (studentSeats != null && !studentSeats.equals("0")) {

				TableRow package5 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p5 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package5.setLayoutParams(p5);

				TextView name5 = new TextView(getApplicationContext());
				name5.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name5.setText("Student");

				TextView seat5 = new TextView(getApplicationContext());
				seat5.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				seat5.setText(studentSeats);

				TextView price5 = new TextView(getApplicationContext());
				price5.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				price5.setText(studentPrice);
				price5.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge5 = new TextView(getApplicationContext());
				surcharge5.setLayoutParams(new TableRow.LayoutParams(dimensionWidthLarge,
						dimensionHeight));
				surcharge5.setText(studentSurcharge);
				surcharge5
				.setTextColor(getResources().getColor(R.color.orange));

				package5.addView(name5);
				package5.addView(seat5);
				package5.addView(price5);
				package5.addView(surcharge5);

				seatTable.addView(package5, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();
			}

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}

	// Stores one ticket type line of a booking
	static void saveTicketDetail(Payment payment, String idheader, String type,
			String numberofseat, String price, String surcharge) {

		SQLiteDatabase database = null;
		try {

			database = payment.openOrCreateDatabase("gscdb", MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS ticketheader("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "qrcodebinary TEXT," + "bookingid TEXT,"
					+ "totalticket TEXT," + "cinemaname TEXT,"
					+ "hallname TEXT," + "movietitle TEXT," + "datentime TEXT,"
					+ "seatselected TEXT," + "bookingfee TEXT,"
					+ "totalprice TEXT," + "transactiondate TEXT,"
					+ "moviethumb TEXT," + "rating TEXT" + ");");

			database.execSQL("CREATE TABLE IF NOT EXISTS ticketdetail ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "idheader INTEGER, " + "type TEXT," + "numberofseat TEXT,"
					+ "price TEXT," + "surcharge TEXT" + ");");

			database.execSQL("insert into ticketdetail('idheader','type','numberofseat','price','surcharge')  VALUES(?,?,?,?,?)",
					new Object[] { idheader, type, numberofseat, price, surcharge });
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}

	// Switches to the confirmation page after a completed payment
	static void showConfirmation(Payment payment) {

		payment.viewFlipper.showNext();
		payment.holder = (LinearLayout) payment.findViewById(R.id.id0);
		payment.extras.putString("fromPayment", "1");
		payment.imageLoader = new yk.code.net.ImageLoader(payment.getApplicationContext());
		payment.extras = payment.getIntent().getBundleExtra("bundle");

		payment.alertDialog = new AlertDialog.Builder(payment).create();
		payment.alertDialog.setTitle("Congratulations!");
		payment.alertDialog
		.setMessage("Your payment is completed.\n\nYou can enter the cinema hall by scanning the barcode (at your history page) at cinema checkpoint (where applicable).\n\nAlternatively, you can collect the tickets with the Confirmation ID at the Cineplex Reservation or Gold Class counter.");
		payment.alertDialog.setButton("OK", new ConfirmationOkListener(payment));
		try {
			if (payment.extras.getString("fromPayment").equals("1")) {
				payment.alertDialog.show();
			}
		} catch (Exception e) {
		}

		payment.bookingReference = payment.extras.getString("referenceno");

		payment.navButton1 = (ImageButton) payment.findViewById(R.id.imageButton1x);
		payment.navButton2 = (ImageButton) payment.findViewById(R.id.imageButton2x);
		payment.navButton3 = (ImageButton) payment.findViewById(R.id.imageButton3x);
		payment.navButton4 = (ImageButton) payment.findViewById(R.id.imageButton4x);
		payment.navButton5 = (ImageButton) payment.findViewById(R.id.imageButton5x);
		payment.navButton6 = (ImageButton) payment.findViewById(R.id.imageButton6x);
		((ImageButton) payment.findViewById(R.id.imageButtonBackx))
		.setOnClickListener(new ConfirmationBackListener(payment));

		payment.confirmationIdView = (TextView) payment.findViewById(R.id.confIdx);
		payment.confirmationIdView.setText(payment.bookingReference
				.substring(payment.bookingReference.length() - 5));

		payment.navButton2.setImageResource(R.drawable.btn_m_cinemas_off);
		payment.navButton3.setImageResource(R.drawable.btn_m_movies_off);
		payment.navButton5.setImageResource(R.drawable.btn_m_history_on);

		payment.cinemaNameView = (TextView) payment.findViewById(R.id.txt1x);
		payment.hallNameView = (TextView) payment.findViewById(R.id.txt2x);
		payment.movieTitleView = (TextView) payment.findViewById(R.id.txt3x);
		payment.showDateView = (TextView) payment.findViewById(R.id.txt4x);
		payment.showTimeView = (TextView) payment.findViewById(R.id.txt5x);
		payment.seatsView = (TextView) payment.findViewById(R.id.txt6x);
		payment.transactionDateView = (TextView) payment.findViewById(R.id.txtTransactionDatex);
		payment.movieThumbView = (ImageView) payment.findViewById(R.id.imgMovieThumbx);
		payment.bookingFeeView = (TextView) payment.findViewById(R.id.txtBookingFeex);
		payment.totalView = (TextView) payment.findViewById(R.id.txtTotalx);
		payment.seatTable = (TableLayout) payment.findViewById(R.id.seattablex);

		payment.navButton1.setOnClickListener(new ConfirmationNavButton1Listener(payment));
		payment.navButton2.setOnClickListener(new ConfirmationNavButton2Listener(payment));
		payment.navButton3.setOnClickListener(new ConfirmationNavButton3Listener(payment));
		payment.navButton4.setOnClickListener(new ConfirmationNavButton4Listener(payment));
		payment.navButton5.setOnClickListener(new ConfirmationNavButton5Listener(payment));
		payment.navButton6.setOnClickListener(new ConfirmationNavButton6Listener(payment));

		payment.qrCodeView = (ImageView) payment.findViewById(R.id.qrcodex);
		payment.qrCodeView.setTag("http://chart.apis.google.com/chart?cht=qr&chs=320x320&chl="
				+ payment.extras.getString("qrcode"));
		payment.imageLoader.displayImage("http://chart.apis.google.com/chart?cht=qr&chs=320x320&chl="
				+ payment.extras.getString("qrcode"), payment.qrCodeView);

		payment.loadTicket();
	}

	final String getPrice(String type) {

		int found = 0;
		for (found = 0; found < sessionManager.ticketPrices.length; found++)
			if (sessionManager.ticketPrices[found].getTicketType() != null
					&& sessionManager.ticketPrices[found].getTicketType().equals(type))
				break;
		return sessionManager.ticketPrices[found].getPrice();

	}

	final String getSurcharge(String type) {

		int found = 0;
		for (found = 0; found < sessionManager.ticketPrices.length; found++)
			if (sessionManager.ticketPrices[found].getTicketType() != null
					&& sessionManager.ticketPrices[found].getTicketType().equals(type))
				break;
		return sessionManager.ticketPrices[found].getSurcharge();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			
			Bundle returnedBundle = intent.getExtras();
			if (returnedBundle != null) {
				Log.v("payment", "THE RETURN STATUS at MAIN:==== "
						+ returnedBundle.getString("returnKey"));
				if (returnedBundle.getString("returnKey").equals("c")) {
					paymentSucceeded = true;
				} else {
					Toast.makeText(this, "Your transaction is incomplete",
							Toast.LENGTH_LONG).show();
					paymentSucceeded = false;
				}
				awaitingResult = false;
				backButton.setVisibility(View.VISIBLE);
				
			}

		} catch (Exception e) {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
						&& action.equals(Intent.ACTION_MAIN)) {
					finish();
					if (timeoutTimer != null) timeoutTimer.cancel();
					if (pollTimer != null) pollTimer.cancel();
				}
			}

			super.setTheme(R.style.NotFullScreenTheme);

			super.onCreate(savedInstanceState);

			setContentView(R.layout.payment);

			// Crash reporter
			com.bugtrack.client.CrashReporter.register(this,
					"http://projects.bugtracker.example/android_bug_track/server.php");

			viewFlipper = (ViewFlipper) this.findViewById(R.id.view_switcher);

			imageLoader = new yk.code.net.ImageLoader(this);

			preferences = getSharedPreferences("GSCMyPrefsFile", 0);
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			extras = getIntent().getBundleExtra("bundle");
			String paymentType = extras.getString("paymentType");

			adultCountSaved = 0;
			savedPaymentState = 0;
			seatsSummary = new String();

			waitDialog = new ProgressDialog(this);
			waitDialog.setCancelable(true);
			waitDialog.setMessage("Loading...");

			processingDialog = new ProgressDialog(this);
			processingDialog.setCancelable(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			termsDialog = builder.create();
			termsDialog.setTitle("Terms and Conditions");
			termsDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new TermsOkListener(this));

			ticketPriceTable = new String[25][50];
			ticketSurchargeTable = new String[25][50];
			ticketSeatTable = new String[25][50];
			ticketTypeTable = new String[25][50];
			seatLabels = new String[25];
			seatTable = (TableLayout) findViewById(R.id.seattable);
			seatButtons = new Button[1250];

			navButton1 = (ImageButton) findViewById(R.id.imageButton1);
			navButton2 = (ImageButton) findViewById(R.id.imageButton2);
			navButton3 = (ImageButton) findViewById(R.id.imageButton3);
			navButton4 = (ImageButton) findViewById(R.id.imageButton4);
			navButton5 = (ImageButton) findViewById(R.id.imageButton5);
			navButton6 = (ImageButton) findViewById(R.id.imageButton6);
			backButton = (ImageButton) findViewById(R.id.imageButtonBack);

			movieThumbImage = (ImageView) findViewById(R.id.imgMovieThumb);

			paymentButtonArea = (LinearLayout) findViewById(R.id.paymentButtonArea);
			payButton = (ImageView) findViewById(R.id.btnpay);

			termsCheckBox = (CheckBox) findViewById(R.id.checkBox1);
			termsCheckBox.setOnCheckedChangeListener(new TermsCheckListener(this));

			if (extras.getString("pagetype").equals("1")) {
				navButton2
				.setImageResource(R.drawable.btn_m_cinemas_off);
				navButton3
				.setImageResource(R.drawable.btn_m_movies_on);
				loaderThread = new MoviePaymentThread(this);
				loaderThread.start();

			} else if (extras.getString("pagetype").equals("4")) {
				navButton2
				.setImageResource(R.drawable.btn_m_cinemas_off);
				navButton4
				.setImageResource(R.drawable.btn_m_fasticket_on);
				loaderThread = new FasticketPaymentThread(this);
				loaderThread.start();

			} else {
				loaderThread = new CinemaPaymentThread(this);
				loaderThread.start();
			}

			headerView = (TextView) findViewById(R.id.textView1);
			cinemaNameView = (TextView) findViewById(R.id.txt1);
			hallNameView = (TextView) findViewById(R.id.txt2);
			movieTitleView = (TextView) findViewById(R.id.txt3);
			showDateView = (TextView) findViewById(R.id.txt4);
			showTimeView = (TextView) findViewById(R.id.txt5);
			seatsView = (TextView) findViewById(R.id.txt6);
			ratingView = (TextView) findViewById(R.id.txt7);
			termsView = (TextView) findViewById(R.id.txtTerm);
			bookingFeeView = (TextView) findViewById(R.id.txtBookingFee);
			totalView = (TextView) findViewById(R.id.txtTotal);

			yk.code.net.TicketPricingTask pricingTask = new yk.code.net.TicketPricingTask(this);
			pricingTask.execute("http://epayment.cineplex.example/ws_public/service.asmx/getTermsAndConditions");
			pricingTask.setListener(new TermsLoadListener(this));
			termsView.setOnClickListener(new TermsClickListener(this));
			
			navButton1.setOnClickListener(new NavButton1Listener(this));
			navButton2.setOnClickListener(new NavButton2Listener(this));
			navButton3.setOnClickListener(new NavButton3Listener(this));
			navButton4.setOnClickListener(new NavButton4Listener(this));
			navButton5.setOnClickListener(new NavButton5Listener(this));
			navButton6.setOnClickListener(new NavButton6Listener(this));
			payButton.setOnClickListener(new PayClickListener(this));
			backButton.setOnClickListener(new BackClickListener(this));

			cinemaName = extras.getString("cinemaname");
			hallName = extras.getStringArrayList("arrHname").get(
					extras.getInt("posSelectedTime"));
			showTime = extras.getStringArrayList("arrTime").get(
					extras.getInt("posSelectedTime"));
			showTime = showTime.substring(0, 2) + ":"
					+ showTime.substring(2, 4);
			showDate = extras.getString("displaydate");
			movieTitle = extras.getString("title");
			rating = extras.getString("rating");
			adultCount = extras.getInt("amount1");
			childCount = extras.getInt("amount2");
			twinCount = extras.getInt("amount3");
			seniorCount = extras.getInt("amount4");
			studentCount = extras.getInt("amount5");
			totalSeats = adultCount + childCount + twinCount + seniorCount
					+ studentCount;

			cinemaNameView.setText(": " + cinemaName);
			hallNameView.setText(": " + hallName);
			movieTitleView.setText(": " + movieTitle);
			showDateView.setText(": " + showDate);
			ratingView.setText(": " + rating);

			if (Integer.parseInt(showTime.substring(0, 2)) < 3) {
				showTimeView.setText(": " + showTime + " "
						+ extras.getString("midnitetime"));
			} else {
				showTimeView.setText(": " + showTime);
			}

			seatsView.setText(": " + extras.getString("selectedSeat"));

			Log.e("seat", "movie" + extras.getString("moviethumb"));

			movieThumbImage.setTag(extras.getString("moviethumb"));
			imageLoader.displayImage(extras.getString("moviethumb"), movieThumbImage);

			float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			int dimensionHeight = (int) (20 * scale);

			if (adultCount > 0) {
				for (int counter = 0; counter < adultCount; counter++) {
					if (ticketTypes.length() == 0)
						ticketTypes = "Adult";
					else
						ticketTypes = ticketTypes + ",Adult";
					if (seatTypes.length() == 0)
						seatTypes = "N";
					else
						seatTypes = seatTypes + ",N";
				}
				TableRow package1 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p1 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package1.setLayoutParams(p1);

				TextView name = new TextView(getApplicationContext());
				name.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name.setText("Adults");

				TextView seat = new TextView(getApplicationContext());
				seat.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				seat.setText(adultCount + "");

				TextView price = new TextView(getApplicationContext());
				price.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				price.setText(getPrice("Adult"));
				price.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge = new TextView(getApplicationContext());
				surcharge.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				surcharge.setText(getSurcharge("Adult"));
				surcharge.setTextColor(getResources().getColor(R.color.orange));

				package1.addView(name);
				package1.addView(seat);
				package1.addView(price);
				package1.addView(surcharge);

				seatTable.addView(package1, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();

			}

			if (childCount > 0) {
				for (int counter = 0; counter < childCount; counter++) {
					if (ticketTypes.length() == 0)
						ticketTypes = "Children";
					else
						ticketTypes = ticketTypes + ",Children";
					if (seatTypes.length() == 0)
						seatTypes = "N";
					else
						seatTypes = seatTypes + ",N";
				}
				TableRow package2 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p2 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package2.setLayoutParams(p2);

				TextView name2 = new TextView(getApplicationContext());
				name2.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name2.setText("Children");

				TextView seat2 = new TextView(getApplicationContext());
				seat2.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				seat2.setText(childCount + "");

				TextView price2 = new TextView(getApplicationContext());
				price2.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				price2.setText(getPrice("Children"));
				price2.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge2 = new TextView(getApplicationContext());
				surcharge2.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				surcharge2.setText(getSurcharge("Children"));
				surcharge2.setTextColor(getResources().getColor(R.color.orange));

				package2.addView(name2);
				package2.addView(seat2);
				package2.addView(price2);
				package2.addView(surcharge2);

				seatTable.addView(package2, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();

			}

			if (twinCount > 0) {
				for (int counter = 0; counter < twinCount; counter++) {
					if (ticketTypes.length() == 0)
						ticketTypes = "Twin";
					else
						ticketTypes = ticketTypes + ",Twin";
					if (seatTypes.length() == 0)
						seatTypes = "T";
					else
						seatTypes = seatTypes + ",T";
				}
				TableRow package3 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p3 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package3.setLayoutParams(p3);

				TextView name3 = new TextView(getApplicationContext());
				name3.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name3.setText("Twin");

				TextView seat3 = new TextView(getApplicationContext());
				seat3.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				seat3.setText(twinCount + "");

				TextView price3 = new TextView(getApplicationContext());
				price3.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				price3.setText(getPrice("Twin"));
				price3.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge3 = new TextView(getApplicationContext());
				surcharge3.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				surcharge3.setText(getSurcharge("Twin"));
				surcharge3
				.setTextColor(getResources().getColor(R.color.orange));

				package3.addView(name3);
				package3.addView(seat3);
				package3.addView(price3);
				package3.addView(surcharge3);

				seatTable.addView(package3, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();

			}

			if (seniorCount > 0) {
				for (int counter = 0; counter < seniorCount; counter++) {
					if (ticketTypes.length() == 0)
						ticketTypes = "Senior";
					else
						ticketTypes = ticketTypes + ",Senior";
					if (seatTypes.length() == 0)
						seatTypes = "N";
					else
						seatTypes = seatTypes + ",N";
				}
				TableRow package4 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p4 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package4.setLayoutParams(p4);

				TextView name4 = new TextView(getApplicationContext());
				name4.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name4.setText("Senior");

				TextView seat4 = new TextView(getApplicationContext());
				seat4.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				seat4.setText(seniorCount + "");

				TextView price4 = new TextView(getApplicationContext());
				price4.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				price4.setText(getPrice("Senior"));
				price4.setTextColor(R.color.orange);
				price4.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge4 = new TextView(getApplicationContext());
				surcharge4.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				surcharge4.setText(getSurcharge("Senior"));
				surcharge4.setTextColor(R.color.orange);
				surcharge4.setTextColor(getResources().getColor(R.color.orange));

				package4.addView(name4);
				package4.addView(seat4);
				package4.addView(price4);
				package4.addView(surcharge4);

				seatTable.addView(package4, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();
			}

			if (studentCount > 0) {
				for (int counter = 0; counter < studentCount; counter++) {
					if (ticketTypes.length() == 0)
						ticketTypes = "Student";
					else
						ticketTypes = ticketTypes + ",Student";
					if (seatTypes.length() == 0)
						seatTypes = "N";
					else
						seatTypes = seatTypes + ",N";
				}
				TableRow package5 = new TableRow(getApplicationContext());
				TableRow.LayoutParams p5 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				package5.setLayoutParams(p5);

				TextView name5 = new TextView(getApplicationContext());
				name5.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*4,
						dimensionHeight));
				name5.setText("Student");

				TextView seat5 = new TextView(getApplicationContext());
				seat5.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				seat5.setText(studentCount + "");

				TextView price5 = new TextView(getApplicationContext());
				price5.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				price5.setText(getPrice("Student"));
				price5.setTextColor(getResources().getColor(R.color.orange));

				TextView surcharge5 = new TextView(getApplicationContext());
				surcharge5.setLayoutParams(new TableRow.LayoutParams(dimensionHeight*3,
						dimensionHeight));
				surcharge5.setText(getSurcharge("Student"));
				surcharge5
				.setTextColor(getResources().getColor(R.color.orange));

				package5.addView(name5);
				package5.addView(seat5);
				package5.addView(price5);
				package5.addView(surcharge5);

				seatTable.addView(package5, new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				seatTable.invalidate();

			}

			String mobileUrl = "http://epayment.cineplex.example/ws_public/service.asmx/initSalesTransaction?locationid="
					+ extras.getString("id") + "&showid="
					+ extras.getStringArrayList("arrShowid").get(
							extras.getInt("posSelectedTime"))
					+ "&numseats=" + totalSeats
					+ "&seats=" + extras.getString("selectedSeat")
					+ "&seattype=" + seatTypes
					+ "&tickettype=" + ticketTypes
					+ "&channel=MBDDAND&icno=" + preferences.getString("gscic", "")
					+ "&memberid=" + telephonyManager.getDeviceId()
					+ "&email=" + preferences.getString("gscemail", "")
					+ "&phoneno=" + preferences.getString("gscphone", "")
					+ "&promo_flag=n";
			System.out.println(mobileUrl);
			yk.code.net.TicketPricingTask task = new yk.code.net.TicketPricingTask(this);
			waitDialog.show();
			task.execute(mobileUrl);
			task.setListener(new PricingLoadListener(this));

			timeoutTicks = 0;

			timeoutTimer = new Timer();
			timeoutTask = new TimeoutTask(this);
			timeoutTimer.scheduleAtFixedRate(timeoutTask, 0, 1000);

			pollTicks = 0;

			pollTimer = new Timer();
			pollTask = new PollTask(this);
			pollTimer.scheduleAtFixedRate(pollTask, 0, 5000);

			handler = new PaymentHandler(this);

			if (paymentType.equals("0")) {
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setCancelable(true);
				loadingDialog.setMessage("Loading...");
				loadingDialog.show();

				PaymentLoadThread paymentThread = new PaymentLoadThread(this);
				paymentThread.start();

			} else if (paymentType.equals("1")) {
				payButton.setBackgroundResource(R.drawable.paymobile450x55);
			}

			AlertDialog.Builder canceledBuilder = new AlertDialog.Builder(this);
			canceledDialog = canceledBuilder.create();
			canceledDialog.setTitle("Order Canceled");
			canceledDialog
			.setMessage("Sorry, your allocated time of 8 minutes has expired. Please try again.");
			canceledDialog.setButton("OK", new OrderCanceledListener(this));

		} catch (Exception e) {

			ErrorReporter errs = new ErrorReporter();
			String errreport = "Payment Page" + "\n" + e.toString();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loaderThread.stop();

		analyticsTracker.d();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, Splash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			finishActivity(1);

			if (timeoutTimer != null) timeoutTimer.cancel();
			if (pollTimer != null) pollTimer.cancel();

			if (extras.getString("pagetype").equals("1")) {

				Intent in = new Intent(Payment.this, Movie.class);
				startActivity(in);
				finish();

			} else if (extras.getString("pagetype").equals("4")) {

				Intent in = new Intent(Payment.this, Fasticket.class);
				startActivity(in);
				finish();

			} else {

				Intent in = new Intent(Payment.this, Cinema.class);
				startActivity(in);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onPause() {

		super.onPause();

	}

}
