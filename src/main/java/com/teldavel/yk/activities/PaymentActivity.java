/*
 * Runs the checkout step of a cinema booking: it asks the server to hold the chosen seats, shows
 * the order summary with a countdown, sends the customer to the gateway picked by paymentType, and
 * once payment is confirmed stores the ticket locally and flips to a confirmation page. onCreate
 * builds the summary from the "bundle" extra and the shared TicketPricing list, then sends the
 * booking request, whose reply PricingLoadListener turns into bookingReference and the amounts.
 * Two timers post TICK and POLL messages to PaymentHandler on the UI thread. TICK drives the
 * countdown and releases the seats at zero. POLL asks the server for the booking status and, once
 * paymentSucceeded is set, saves the booking and calls showConfirmation. The flags
 * paymentSucceeded, orderCanceled, awaitingResult and savedPaymentState, together with
 * bookingReference, are the state these paths share. cancelBooking is the single place that stops
 * both timers and releases an unpaid hold.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bratalin.mpg.AMP.MPG;
import com.bratalin.mpg.AMP.RHBMobilePayment;
import com.bratalin.mpg.AMP.RHBResultDelegate;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maybank.Webscreen;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvinex.PaymentStartActivity;
import com.teldavel.yk.R;
import com.teldavel.yk.data.ComboPricingObject;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.QRCodeGenerator;
import com.teldavel.yk.utils.SQLiteDatabaseHelper;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.Attributes;

public class PaymentActivity extends ActionBarActivity {

	/**
	 * The intent's "bundle" extra. Besides the flow's input (cinema, show lists, seats,
	 * paymentType, passed_from), it also collects booking_fee, total_amount, merchant_id,
	 * reference_no and transaction_no from the booking reply, and the pay and save steps read
	 * these back.
	 */
	Bundle extras;
	/**
	 * Fires TimeoutTask (TICK), while pollTimer fires PollTask every 5000 ms. Both are cancelled
	 * by cancelBooking, onDestroy, the back key and the first paid POLL.
	 */
	Timer timeoutTimer;
	Timer pollTimer;

	/**
	 * Only loadTicket uses this field; the save methods each open and close their own connection.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Per-type seat counts read from TicketPricing by getCount in onCreate; a type with 0 gets no
	 * summary row.
	 */
	int adultCount;
	int childCount;
	int studentCount;
	int twinCount;
	int seniorCount;
	/**
	 * The total_seat extra, sent to the server as numseats.
	 */
	int totalSeats;

	/**
	 * Comma lists with one entry per seat, built in onCreate and sent as tickettype and seattype;
	 * the entries line up by position.
	 */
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
	/**
	 * Is 0 until the first paid POLL sets it to 1, so the booking is saved and confirmed once even
	 * while further POLL messages arrive.
	 */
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

	/**
	 * Read back from the ticketheader row by loadTicket to fill the confirmation page.
	 */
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

	/**
	 * One ticketdetail row per type, filled by loadTicket; null or "0" seats means that type gets
	 * no row in the confirmation table.
	 */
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

	com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;

	private SharedPreferences preferences;
	private TelephonyManager telephonyManager;

	ImageLoader imageLoader;

	Handler handler;

	SlidingMenuDrawer slidingmenu;
	String channelType;

	AlertDialog alertDialog;

	/**
	 * Set by a "c" returnKey in onActivityResult or by a status "S" poll. Once true, TICK messages
	 * are ignored and the next POLL saves and confirms.
	 */
	boolean paymentSucceeded = false;
	boolean canGoBack = true;
	/**
	 * True from the Pay tap until onActivityResult; it blocks a second gateway launch and keeps
	 * Back hidden meanwhile.
	 */
	boolean awaitingResult = false;
	/**
	 * Set by cancelBooking. Once true, ticks, status polls and Pay do nothing, and a late status
	 * "S" no longer marks the booking paid.
	 */
	boolean orderCanceled = false;

	/**
	 * ReferenceNo from the booking reply, empty until that arrives. Pay, status polling and the
	 * server cancel all wait on it being non-empty.
	 */
	String bookingReference = ""; 
	String transactionRef = ""; 
	String paymentMethod = ""; 
	String customerEmail = ""; 
	String customerName = "";
	String paymentStatus = "";

	/**
	 * Counts the TICK messages handled; each one is taken as 1000 ms off timeoutMillis.
	 */
	int timeoutTicks = 0;
	int pollTicks = 0;

	Webscreen webScreen = new Webscreen();

	long timeoutMillis = FinalVar.TIMEOUT;

	private TimerTask pollTask;
	private TimerTask timeoutTask;

	/**
	 * Creates both tables if needed, then inserts one ticketheader row through bound arguments.
	 * Returns "" on success or the exception text on failure, which saveBooking shows in a toast.
	 * The database is closed in finally on both paths.
	 */
	final String saveTicket(String qrCode, String bookingid, String totalticket,
			String cinemaname, String hallname, String movietitle,
			String datentime, String seatselected, String bookingfee,
			String totalprice, String transactiondate, String moviethumb, String rating) {

		SQLiteDatabase database = null;
		try {

			database = new SQLiteDatabaseHelper(this).getWritableDatabase();
			// Every method that touches these tables creates them first, so whichever runs first
			// on a fresh database finds them.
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

			// The thirteen placeholders bind in this column order; saveBooking passes the booking
			// id for qrcodebinary as well as for bookingid.
			database.execSQL("insert into ticketheader('qrcodebinary','bookingid','totalticket','cinemaname','hallname','movietitle','datentime','seatselected','bookingfee','totalprice','transactiondate','moviethumb','rating')  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { qrCode, bookingid, totalticket, cinemaname,
							hallname, movietitle, datentime, seatselected,
							bookingfee, totalprice, transactiondate,
							moviethumb, rating });
			return "";
		} catch (Exception e) {
			System.out.println(e.toString());
			return e.toString();
		} finally {
			if (database != null)
				database.close();
		}

	}

	/**
	 * Fills the confirmation page from the row saveBooking stored for bookingReference, then adds
	 * one summary row per ticket type from ticketdetail. Any exception, including having no
	 * matching row, is printed and ends the method, leaving the views after that point unfilled.
	 */
	final void loadTicket() {

		try {

			database = new SQLiteDatabaseHelper(this).getWritableDatabase();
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

			// Looks the booking up by bookingReference. If several rows share the id, moveToFirst
			// takes the first row returned; with none, the getString calls below throw into the
			// catch.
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

			// datentime is showDate + " " + showTime (see saveBooking), so its last five
			// characters are "HH:mm" and the rest is the date, trailing space included.
			showDateView.setText(savedDateTime.substring(0,
					savedDateTime.length() - 5));
			String tmpTime = savedDateTime.substring(savedDateTime.length() - 5);
			String tmpDate = savedDateTime.substring(0, savedDateTime.length() - 5);

			// A show before 03:00 falls on the next calendar day. The date part is parsed as "EEE
			// MMM d, y", one day is added, and " (MMM dd)" of that day is appended, so "01:30"
			// becomes "01:30 (" + next day + ")". If the parse fails, the time is shown bare.
			if(Integer.parseInt(tmpTime.substring(0, 2))<3)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d, y", Locale.US);
				Date mDate;
				try {
					mDate = sdf.parse(tmpDate);
					Calendar mNextDate = Calendar.getInstance();
					mNextDate.setTime(mDate);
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
			imageLoader.displayImage(savedThumbUrl, movieThumbView);

			// Fee and total are stored as plain numbers; the RM prefix and the per-ticket wording
			// are added only for display.
			bookingFeeView.setText(": RM " + savedBookingFee + " per ticket");
			totalView.setText(": RM " + savedTotalPrice);

			// idheader holds the booking id string that saveBooking writes, not ticketheader.id,
			// so the detail rows are found by savedBookingId.
			Cursor cur2 = database.rawQuery(
					"select * from ticketdetail where idheader=?",
					new String[] { savedBookingId });

			// The do-while reads the first row before any check; with no detail rows that read
			// throws and the catch skips the table.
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

				// Type names match TicketPricingObject.getType values. A later row of the same
				// type overwrites an earlier one, and unknown types are ignored.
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

			// dp sizes converted to pixels. At density 2.0 a row is 40 px high, the name column is
			// 160 px (4 × 40) and each other column 150 px (75 × 2).
			float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			int dimensionWidthLarge = (int) (75 * scale);
			int dimensionHeight = (int) (20 * scale);

			// Each of the five blocks builds the same four-column row (label, seats, price,
			// surcharge). The rows always appear in the order Adult, Children, Twin, Senior,
			// Student, whatever order ticketdetail returns.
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
	static void saveTicketDetail(PaymentActivity payment, String idheader, String type,
			String numberofseat, String price, String surcharge) {

		// Opens its own connection on each call, so saveBooking opens and closes the database once
		// per ticket type. Errors are printed and swallowed, so one failed line does not stop the
		// rest.
		SQLiteDatabase database = null;
		try {

			database = new SQLiteDatabaseHelper(payment).getWritableDatabase();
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

	// Stores one combo line of a booking
	static void saveComboDetail(PaymentActivity payment, String idheader, ComboPricingObject combo) {

		// Issues no CREATE TABLE, so combodetail must already exist. The surcharge is always
		// written as "0"; type takes the combo description and detail takes its detail text.
		// Failures are printed and swallowed.
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDatabaseHelper(payment).getWritableDatabase();
			database.execSQL("insert into combodetail(idheader,type,numberofset,price,surcharge,detail) VALUES(?,?,?,?,?,?)",
					new Object[] { idheader, combo.getCombo_desc(), combo.getAmount_purchased(), combo.getPrice(), "0",
							combo.getDetail_desc() });
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}

	// Switches to the confirmation page after a completed payment
	static void showConfirmation(PaymentActivity payment) {

		// showNext moves the ViewFlipper from the payment page to the confirmation page. The
		// x-suffixed ids below belong to that page, and the shared view fields are re-pointed at
		// them, so loadTicket fills the confirmation views rather than the payment ones.
		payment.viewFlipper.showNext();
		payment.holder = (LinearLayout) payment.findViewById(R.id.id0);
		payment.extras.putString("fromPayment", "1");
		payment.imageLoader = ImageLoader.getInstance();
		payment.extras = payment.getIntent().getBundleExtra("bundle");

		payment.alertDialog = new AlertDialog.Builder(payment).create();
		payment.alertDialog.setTitle("Congratulations!");
		payment.alertDialog
		.setMessage("Your payment is completed.\n\nYou can enter the cinema hall by scanning the barcode (at your history page) at cinema checkpoint (where applicable).\n\nAlternatively, you can collect the tickets with the Confirmation ID at the Cineplex Reservation or Gold Class counter.");
		payment.alertDialog.setButton("OK", new ConfirmationOkListener(payment));
		// A missing fromPayment key gives null, and the NullPointerException is swallowed, so in
		// that case no dialog is shown.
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
		// The confirmation ID is the last five characters, so "AB123456789" shows "56789".
		// Math.max keeps a reference shorter than five characters whole instead of passing a
		// negative index.
		payment.confirmationIdView.setText(payment.bookingReference
				.substring(Math.max(0, payment.bookingReference.length() - 5)));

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

		((LinearLayout) payment.findViewById(R.id.qrcodex)).addView(new QRCodeGenerator(payment,
				(int) (6 * payment.getResources().getDisplayMetrics().density), payment.extras.getString("qrcode")));

		// Must run last, after every view field points at the confirmation page.
		payment.loadTicket();
	}

	// The pricing row of a ticket type in data/TicketPricing, or null
	final TicketPricingObject getTicket(String type) {

		// Linear scan of the shared pricing list. The first row whose type equals the argument
		// wins, and rows with a null type are skipped.
		for (TicketPricingObject tpo : TicketPricing.getTicketPricingObject().arrTicketPricing)
			if (tpo.getType() != null
					&& tpo.getType().equals(type))
				return tpo;
		return null;

	}

	/**
	 * An empty string when no pricing row matches, so the summary cell is blank rather than
	 * showing null.
	 */
	final String getPrice(String type) {
		TicketPricingObject ticket = getTicket(type);
		return ticket == null ? "" : ticket.getPrice();
	}

	final String getSurcharge(String type) {
		TicketPricingObject ticket = getTicket(type);
		return ticket == null ? "" : ticket.getSurcharge();
	}

	final int getCount(String type) {
		TicketPricingObject ticket = getTicket(type);
		// ticketPurchased is a numeric string. No row or a null count gives 0, while non-numeric
		// text throws NumberFormatException to the caller.
		return ticket == null || ticket.getTicketPurchased() == null ? 0 : Integer.parseInt(ticket.getTicketPurchased());
	}

	// Releases the held seats on the server (cancelTransactions) unless the booking is paid
	final void cancelBooking() {
		// The timers are stopped on every call, even when the booking is already paid or canceled.
		if (timeoutTimer != null) timeoutTimer.cancel();
		if (pollTimer != null) pollTimer.cancel();
		// A paid booking is kept. orderCanceled makes repeated calls (back key, tabs, timeout,
		// failed payment) send at most one cancel request.
		if (paymentSucceeded || orderCanceled)
			return;
		orderCanceled = true;
		if (bookingReference.length() == 0)
			return; // PricingLoadListener cancels it when it comes
		// Every outcome of the cancel request is only logged, so nothing on screen waits on the
		// release.
		NetRequest cancelTask = new NetRequest(this);
		cancelTask.execute(FinalVar.URI_CANCEL_SALES_TRANSACTION + "?BookingId=" + bookingReference);
		cancelTask.setOnSuccessListener(new NetRequest.OnSuccessListener() {
			public void doSuccess(String result) {
				Log.i("payment", "cancelTransactions: " + result);
			}

			public void doServerError() {
				Log.i("payment", "cancelTransactions: server error");
			}

			public void doError() {
				Log.i("payment", "cancelTransactions: network error");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			
			// No returnKey (a card or bank page closed without one) is no payment; RHB answers by result code
			Bundle returnedBundle = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
			// For RHB the result code is mapped onto the same returnKey scheme: RESULT_OK gives
			// "c" and anything else "i". payRHB's hash failure also comes in here, with
			// RESULT_CANCELED.
			if (requestCode == FinalVar.RHB_REQUEST_CODE)
				returnedBundle.putString("returnKey", resultCode == RESULT_OK ? "c" : "i");
			// returnedBundle cannot be null after the line above, so every result reaches this
			// branch.
			if (returnedBundle != null) {
				Log.v("payment", "THE RETURN STATUS at MAIN:==== "
						+ returnedBundle.getString("returnKey"));
				// Only "c" marks success, and the save and confirmation wait for the next POLL.
				// Any other key, or none, cancels the booking, hides Pay and disables the terms
				// box, so the same order cannot be paid again.
				if ("c".equals(returnedBundle.getString("returnKey"))) {
					paymentSucceeded = true;
				} else {
					Toast.makeText(this, "Your transaction is incomplete",
							Toast.LENGTH_LONG).show();
					paymentSucceeded = false;
					cancelBooking();
					paymentButtonArea.setVisibility(View.GONE);
					termsCheckBox.setEnabled(false);
				}
				// Cleared on both paths, which shows Back again.
				awaitingResult = false;
				backButton.setVisibility(View.VISIBLE);
				
			}

		} catch (Exception e) {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			// When this instance is started from the launcher but is not its task's root, it calls
			// finish on itself.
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

			// The theme has to be set before super.onCreate and setContentView for the layout to
			// pick it up.
			super.setTheme(R.style.NotFullScreenTheme);

			super.onCreate(savedInstanceState);

			setContentView(R.layout.payment);

			// Crash reporter
			com.bugtrack.trace.ExceptionHandler.register(this,
					"http://projects.bugtracker.example/android_bug_track/server.php");

			viewFlipper = (ViewFlipper) this.findViewById(R.id.view_switcher);

			// ImageLoader is a process-wide singleton; it is initialized only on the first use.
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited())
				imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

			preferences = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// All flow input comes from the "bundle" extra. A missing bundle or paymentType throws
			// into the catch at the end, which only logs and shows a toast.
			extras = getIntent().getBundleExtra("bundle");
			String paymentType = extras.getString("paymentType");
			// channelType goes into both the booking request and the web payment bundle: "RHDDAND"
			// for FinalVar.RHB and "MBDDAND" for every other type.
			channelType = paymentType.equals(FinalVar.RHB) ? "RHDDAND" : "MBDDAND";

			// The main screens' frame: drawer menu and action bar
			slidingmenu = new SlidingMenuDrawer(this, extras.getInt("passed_from") + 1);
			slidingmenu.init();
			ActionBar actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_two_button_layout, null);
			actionBar.setCustomView(actionBarView);
			((TextView) actionBarView.findViewById(R.id.actionbarTitle)).setText("Payment");
			actionBarView.findViewById(R.id.actionbarDrawerBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slidingmenu.toggle();
				}
			});

			adultCountSaved = 0;
			savedPaymentState = 0;
			seatsSummary = new String();

			// Cancelable, so the user can close the spinner while the booking request carries on.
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
			// 1250 is 25 × 50, one entry per cell of the 25 × 50 tables above.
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

			// passed_from picks the highlighted tab and the analytics screen (2 movies, 3 fast
			// ticket, anything else cinemas); onKeyDown routes Back by the same value.
			if (extras.getInt("passed_from") == 2) {
				navButton2
				.setImageResource(R.drawable.btn_m_cinemas_off);
				navButton3
				.setImageResource(R.drawable.btn_m_movies_on);
				loaderThread = new MoviePaymentThread(this);
				loaderThread.start();

			} else if (extras.getInt("passed_from") == 3) {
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

			// The terms load in the background; until the reply arrives the dialog has no message.
			NetRequest termsTask = new NetRequest(this);
			termsTask.execute(FinalVar.URI_TERM);
			termsTask.setOnSuccessListener(new TermsLoadListener(this));
			termsView.setOnClickListener(new TermsClickListener(this));
			
			navButton1.setOnClickListener(new NavButton1Listener(this));
			navButton2.setOnClickListener(new NavButton2Listener(this));
			navButton3.setOnClickListener(new NavButton3Listener(this));
			navButton4.setOnClickListener(new NavButton4Listener(this));
			navButton5.setOnClickListener(new NavButton5Listener(this));
			navButton6.setOnClickListener(new NavButton6Listener(this));
			payButton.setOnClickListener(new PayClickListener(this));
			backButton.setOnClickListener(new BackClickListener(this));

			cinemaName = extras.getString("cinema_name");
			// posSelectedTime indexes the parallel lists arr_hallName, arr_showtime and
			// arr_showId.
			hallName = extras.getStringArrayList("arr_hallName").get(
					extras.getInt("posSelectedTime"));
			showTime = extras.getStringArrayList("arr_showtime").get(
					extras.getInt("posSelectedTime"));
			// The show time arrives as HHmm, so "1430" becomes "14:30".
			showTime = showTime.substring(0, 2) + ":"
					+ showTime.substring(2, 4);
			showDate = extras.getString("selected_display_date");
			movieTitle = extras.getString("movie_title");
			rating = extras.getString("movie_rating");
			adultCount = getCount("Adult");
			childCount = getCount("Children");
			twinCount = getCount("Twin");
			seniorCount = getCount("Senior");
			studentCount = getCount("Student");
			totalSeats = extras.getInt("total_seat");

			cinemaNameView.setText(": " + cinemaName);
			hallNameView.setText(": " + hallName);
			movieTitleView.setText(": " + movieTitle);
			showDateView.setText(": " + showDate);
			ratingView.setText(": " + rating);

			// Hours 00 to 02 belong to the night after the selected date, so the
			// selected_midnight_time text is appended after the time.
			if (Integer.parseInt(showTime.substring(0, 2)) < 3) {
				showTimeView.setText(": " + showTime + " "
						+ extras.getString("selected_midnight_time"));
			} else {
				showTimeView.setText(": " + showTime);
			}

			seatsView.setText(": " + extras.getString("selected_seat"));

			Log.e("seat", "movie" + extras.getString("movie_thumb_big"));

			movieThumbImage.setTag(extras.getString("movie_thumb_big"));
			imageLoader.displayImage(extras.getString("movie_thumb_big"), movieThumbImage);

			float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			// Summary rows here use 60 dp columns (3 × 20) for seats, price and surcharge,
			// narrower than loadTicket's 75 dp.
			int dimensionHeight = (int) (20 * scale);

			// Same five-type layout as loadTicket, but the counts and prices come from
			// TicketPricing instead of the database.
			if (adultCount > 0) {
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

			// One ticket type and seat type (category 1 N, 2 T, 3 W) per seat, as RHBTestingActivity sends them
			for (TicketPricingObject tpo : TicketPricing.getTicketPricingObject().arrTicketPricing) {
				for (int counter = 0; tpo.getTicketPurchased() != null && counter < Integer.parseInt(tpo.getTicketPurchased()); counter++) {
					String seatType = "1".equals(tpo.getSeatcategory()) ? "N" : "2".equals(tpo.getSeatcategory()) ? "T"
							: "3".equals(tpo.getSeatcategory()) ? "W" : "";
					// For example, two Adult tickets in category 1 and one Twin in category 2 give
					// tickettype "Adult,Adult,Twin" and seattype "N,N,T".
					ticketTypes = ticketTypes.length() == 0 ? tpo.getType() : ticketTypes + "," + tpo.getType();
					seatTypes = seatTypes.length() == 0 ? seatType : seatTypes + "," + seatType;
				}
			}
			// memberid is the manufacturer, model and device id joined by "||", then URL-encoded.
			String memberId = URLEncoder.encode(android.os.Build.MANUFACTURER + "||" + android.os.Build.MODEL + "||"
					+ telephonyManager.getDeviceId(), "UTF-8");

			// Seats, seat types and ticket types go into the URL unencoded. icno, email and phone
			// come from saved preferences and are encoded, with "" when a preference is absent.
			String mobileUrl = FinalVar.URI_INIT_SALES_TRANSACTION + "?locationid="
					+ extras.getString("cinema_id") + "&showid="
					+ extras.getStringArrayList("arr_showId").get(
							extras.getInt("posSelectedTime"))
					+ "&numseats=" + totalSeats
					+ "&seats=" + extras.getString("selected_seat")
					+ "&seattype=" + seatTypes
					+ "&tickettype=" + ticketTypes
					+ "&channel=" + channelType + "&icno=" + URLEncoder.encode(preferences.getString("gscic", ""), "UTF-8")
					+ "&memberid=" + memberId
					+ "&email=" + URLEncoder.encode(preferences.getString("gscemail", ""), "UTF-8")
					+ "&phoneno=" + URLEncoder.encode(preferences.getString("gscmobile", ""), "UTF-8")
					+ "&promo_flag=n";
			NetRequest task = new NetRequest(this);
			// waitDialog stays up until PricingLoadListener dismisses it, on success or failure.
			waitDialog.show();
			task.execute(mobileUrl);
			task.setOnSuccessListener(new PricingLoadListener(this));

			timeoutTicks = 0;

			// Both timers run at a fixed rate from time 0 on their own threads. Their tasks only
			// post messages, and PaymentHandler acts on them on the UI thread.
			timeoutTimer = new Timer();
			timeoutTask = new TimeoutTask(this);
			timeoutTimer.scheduleAtFixedRate(timeoutTask, 0, FinalVar.INTERVAL);

			pollTicks = 0;

			pollTimer = new Timer();
			pollTask = new PollTask(this);
			pollTimer.scheduleAtFixedRate(pollTask, 0, 5000);

			// The handler is assigned after the timers have started. HandlerTask.run skips sending
			// while it is still null, so the earliest ticks may post nothing.
			handler = new PaymentHandler(this);

			if (paymentType.equals(FinalVar.PAYPAL)) {
				// This dialog is closed by the LOADED message that the thread started below posts.
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setCancelable(true);
				loadingDialog.setMessage("Loading...");
				loadingDialog.show();

				PaymentLoadThread paymentThread = new PaymentLoadThread(this);
				paymentThread.start();

			} else if (paymentType.equals(FinalVar.MAYBANK)) {
				payButton.setBackgroundResource(R.drawable.paymobile450x55);
			}

			// Shown by PaymentHandler when the countdown reaches zero; its OK behaves like Back.
			AlertDialog.Builder canceledBuilder = new AlertDialog.Builder(this);
			canceledDialog = canceledBuilder.create();
			canceledDialog.setTitle("Order Canceled");
			canceledDialog
			.setMessage("Sorry, your allocated time of 8 minutes has expired. Please try again.");
			canceledDialog.setButton("OK", new OrderCanceledListener(this));

		} catch (Exception e) {

			// A failure anywhere in setup leaves the page partly built and produces only a log
			// entry and a toast.
			Log.e("payment", "onCreate", e);
			String errreport = "Payment Page" + "\n" + e.toString();
			Toast.makeText(this, noDataMessage, Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timers so no message reaches a destroyed activity, and interrupts the
		// analytics thread if it is still running.
		if (timeoutTimer != null) timeoutTimer.cancel();
		if (pollTimer != null) pollTimer.cancel();
		if (loaderThread != null) loaderThread.interrupt();

		if (analyticsTracker != null) analyticsTracker.stopSession();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back releases an unpaid booking first. cancelBooking has already cancelled the
			// timers, and cancelling a Timer again has no effect.
			cancelBooking();

			if (timeoutTimer != null) timeoutTimer.cancel();
			if (pollTimer != null) pollTimer.cancel();

			// Returns to the screen the flow came from: 2 movies, 3 fast ticket, anything else
			// cinemas.
			if (extras.getInt("passed_from") == 2) {

				Intent in = new Intent(PaymentActivity.this, MovieActivity.class);
				startActivity(in);
				finish();

			} else if (extras.getInt("passed_from") == 3) {

				Intent in = new Intent(PaymentActivity.this, FastTicketActivity.class);
				startActivity(in);
				finish();

			} else {

				Intent in = new Intent(PaymentActivity.this, CinemaActivity.class);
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

	// Runs the timers' and the loader thread's messages on the UI thread
	static class PaymentHandler extends Handler {
		/**
		 * TICK comes from TimeoutTask, POLL from PollTask and LOADED from PaymentLoadThread.
		 */
		static final int TICK = 0, POLL = 1, LOADED = 2;
		final PaymentActivity payment;

		PaymentHandler(PaymentActivity payment) {
			this.payment = payment;
		}

		@Override
		public void handleMessage(Message msg) {
			// The branches are tried in order. A TICK after payment or cancellation, or a POLL
			// before a reference exists, matches none and is dropped.
			if (msg.what == LOADED && payment.loadingDialog != null) {
				payment.loadingDialog.dismiss();
			} else if (msg.what == TICK && !payment.paymentSucceeded && !payment.orderCanceled) {
				// The 8-minute hold: shown counting down, then the booking is released
				long left = payment.timeoutMillis - 1000L * payment.timeoutTicks++;
				// Ticks count from zero. With a timeoutMillis of 480000, the first tick shows 8:00
				// and the next 7:59 (479000 / 60000 = 7, 479000 / 1000 % 60 = 59).
				if (left > 0) {
					payment.headerView.setText(String.format(Locale.US,
							"Please complete your payment within %d:%02d", left / 60000, left / 1000 % 60));
				} else {
					// At zero the booking is released. cancelBooking sets orderCanceled, so later
					// ticks fail the branch test above.
					payment.cancelBooking();
					payment.canceledDialog.show();
				}
			} else if (msg.what == POLL && payment.paymentSucceeded && payment.savedPaymentState == 0) {
				// Set first so that POLL messages already queued behind this one find state 1 and
				// do nothing.
				payment.savedPaymentState = 1;
				payment.timeoutTimer.cancel();
				payment.pollTimer.cancel();
				saveBooking();
				payment.extras.putString("referenceno", payment.bookingReference);
				payment.extras.putString("qrcode", payment.bookingReference);
				showConfirmation(payment);
			} else if (msg.what == POLL && !payment.paymentSucceeded && !payment.orderCanceled
					&& payment.bookingReference.length() > 0) {
				// The server's word on the booking (getBookingStatus): "S" is paid, confirmed at the next poll
				NetRequest statusTask = new NetRequest(payment);
				statusTask.execute(FinalVar.URI_BOOKING_STATUS + "?BookingId=" + payment.bookingReference);
				// The reply's root XmlData element carries StatusCode. "S" only sets the flag; the
				// save happens on a later POLL through the branch above. Parse errors are logged
				// and leave the flag unchanged, and server or network errors are ignored, so the
				// next poll simply asks again.
				statusTask.setOnSuccessListener(new NetRequest.OnSuccessListener() {
					public void doSuccess(String result) {
						RootElement root = new RootElement("XmlData");
						root.setStartElementListener(new StartElementListener() {
							public void start(Attributes attrs) {
								if ("S".equals(attrs.getValue("StatusCode")) && !payment.orderCanceled)
									payment.paymentSucceeded = true;
							}
						});
						try {
							Xml.parse(result, root.getContentHandler());
						} catch (Exception e) {
							Log.i("payment", e.toString());
						}
					}

					public void doServerError() {
					}

					public void doError() {
					}
				});
			}
		}

		// The paid booking goes to the local database for History: header, ticket types and combos, keyed by the booking id
		void saveBooking() {
			String bookingId = payment.bookingReference;
			// The booking id fills both qrcodebinary and bookingid. datentime is showDate + " " +
			// showTime, which loadTicket splits five characters from the end, and the transaction
			// time is now, formatted "dd MMM yyyy hh:mm a".
			String saveError = payment.saveTicket(bookingId, bookingId, payment.totalSeats + "", payment.cinemaName, payment.hallName,
					payment.movieTitle, payment.showDate + " " + payment.showTime, payment.extras.getString("selected_seat"),
					payment.extras.getString("booking_fee"), payment.extras.getString("total_amount"),
					new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date()),
					payment.extras.getString("movie_thumb_big"), payment.rating);
			if (saveError.length() > 0)
				Toast.makeText(payment, "Your ticket " + bookingId + " could not be saved to History: " + saveError, Toast.LENGTH_LONG).show();
			// Only ticket types and combos with a purchased count above 0 get detail rows. A
			// non-numeric count throws out of the handler.
			for (TicketPricingObject tpo : TicketPricing.getTicketPricingObject().arrTicketPricing)
				if (tpo.getTicketPurchased() != null && Integer.parseInt(tpo.getTicketPurchased()) > 0)
					saveTicketDetail(payment, bookingId, tpo.getType(), tpo.getTicketPurchased(), tpo.getPrice(),
							tpo.getSurcharge());
			for (ComboPricingObject combo : TicketPricing.getTicketPricingObject().arrComboPricing)
				if (combo.getAmount_purchased() != null && Integer.parseInt(combo.getAmount_purchased()) > 0)
					saveComboDetail(payment, bookingId, combo);
		}
	}

	// Posts one message to PaymentHandler each time it runs
	static class HandlerTask extends TimerTask {
		final PaymentActivity payment;
		final int what;

		HandlerTask(PaymentActivity payment, int what) {
			this.payment = payment;
			this.what = what;
		}

		@Override
		public void run() {
			// Null until onCreate assigns the handler, which happens after the timers start.
			if (payment.handler != null)
				payment.handler.sendEmptyMessage(what);
		}
	}

	// Each second: the 8-minute hold
	static class TimeoutTask extends HandlerTask {
		TimeoutTask(PaymentActivity payment) {
			super(payment, PaymentHandler.TICK);
		}
	}

	// Every 5 seconds: a paid booking (returnKey "c", or the server's status) goes on to the confirmation
	static class PollTask extends HandlerTask {
		PollTask(PaymentActivity payment) {
			super(payment, PaymentHandler.POLL);
		}
	}

	// PayPal: its library would fetch the device reference token here (com/paypal/ResultDelegate); this build has
	// none, so the page is ready at once and Pay takes PayPal to the web payment page
	static class PaymentLoadThread extends Thread {
		final PaymentActivity payment;

		PaymentLoadThread(PaymentActivity payment) {
			this.payment = payment;
		}

		@Override
		public void run() {
			payment.handler.sendEmptyMessage(PaymentHandler.LOADED);
		}
	}

	// The flow's "please pay" screen view (utils/Analytic's tracker), sent off the UI thread
	static class PaymentScreenThread extends Thread {
		final PaymentActivity payment;
		final String screen;

		PaymentScreenThread(PaymentActivity payment, String screen) {
			this.payment = payment;
			this.screen = screen;
		}

		@Override
		public void run() {
			try {
				// Runs on its own thread; any failure from the tracker is logged and the payment
				// flow carries on.
				Tracker tracker = new Analytic(payment).getDefaultTracker();
				tracker.setScreenName(screen);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
				Log.i("payment", e.toString());
			}
		}
	}

	/**
	 * Screen names by entry point: screen_3f for passed_from 2, screen_4d for 3 and screen_2h
	 * otherwise (see onCreate).
	 */
	static class MoviePaymentThread extends PaymentScreenThread {
		MoviePaymentThread(PaymentActivity payment) {
			super(payment, FinalVar.screen_3f);
		}
	}

	static class FasticketPaymentThread extends PaymentScreenThread {
		FasticketPaymentThread(PaymentActivity payment) {
			super(payment, FinalVar.screen_4d);
		}
	}

	static class CinemaPaymentThread extends PaymentScreenThread {
		CinemaPaymentThread(PaymentActivity payment) {
			super(payment, FinalVar.screen_2h);
		}
	}

	// The terms text (getTermsAndConditions) for the terms dialog
	static class TermsLoadListener implements NetRequest.OnSuccessListener {
		final PaymentActivity payment;

		TermsLoadListener(PaymentActivity payment) {
			this.payment = payment;
		}

		public void doSuccess(String result) {
			// The reply is HTML, rendered into styled text for the dialog.
			payment.termsDialog.setMessage(Html.fromHtml(result));
		}

		public void doServerError() {
			payment.termsDialog.setMessage(payment.noDataMessage);
		}

		public void doError() {
			payment.termsDialog.setMessage(FinalVar.NETWORK_ERROR);
		}
	}

	// The booking (initSalesTransactionEpay): reference, amounts and booking fee, or the user is told it failed
	static class PricingLoadListener implements NetRequest.OnSuccessListener {
		final PaymentActivity payment;

		PricingLoadListener(PaymentActivity payment) {
			this.payment = payment;
		}

		public void doSuccess(String result) {
			// Dismissed first, so every outcome below, the failure dialog included, shows without
			// the spinner.
			payment.waitDialog.dismiss();
			RootElement root = new RootElement("XmlData");
			// TICKETS/TICKET carries TX_TKT_RESV_FEE, reformatted to two decimals ("1.5" becomes
			// "1.50"). A missing attribute makes parseDouble throw, which ends the parse into the
			// catch below.
			root.getChild("TICKETS").getChild("TICKET").setStartElementListener(new StartElementListener() {
				public void start(Attributes attrs) {
					payment.extras.putString("booking_fee",
							new DecimalFormat("0.00").format(Double.parseDouble(attrs.getValue("TX_TKT_RESV_FEE"))));
				}
			});
			// Root XmlData attributes: ReferenceNo (empty when absent), TransactionNo, StatusDesc,
			// TransTotalAmt and MerchantId. Pay and payRHB read these back from extras.
			root.setStartElementListener(new StartElementListener() {
				public void start(Attributes attrs) {
					payment.bookingReference = attrs.getValue("ReferenceNo") == null ? "" : attrs.getValue("ReferenceNo");
					payment.transactionRef = attrs.getValue("TransactionNo");
					payment.paymentStatus = attrs.getValue("StatusDesc");
					payment.extras.putString("reference_no", payment.bookingReference);
					payment.extras.putString("transaction_no", payment.transactionRef);
					payment.extras.putString("total_amount", attrs.getValue("TransTotalAmt"));
					payment.extras.putString("merchant_id", attrs.getValue("MerchantId"));
				}
			});
			try {
				Xml.parse(result, root.getContentHandler());
			} catch (Exception e) {
				Log.i("payment", e.toString());
			}
			// No reference means the booking failed, and StatusDesc becomes the message. If a
			// cancel was asked for while waiting, orderCanceled is cleared so cancelBooking does
			// not return early, and the now-known reference is released. Otherwise the fee and
			// total are shown.
			if (payment.bookingReference.length() == 0) {
				doServerError();
			} else if (payment.orderCanceled) {
				payment.orderCanceled = false;
				payment.cancelBooking();
			} else {
				payment.bookingFeeView.setText(": RM " + payment.extras.getString("booking_fee") + " per ticket");
				payment.totalView.setText(": RM " + payment.extras.getString("total_amount"));
			}
		}

		public void doServerError() {
			payment.waitDialog.dismiss();
			// With no reference yet, cancelBooking only marks the order canceled, which keeps Pay
			// and polling off.
			payment.cancelBooking();
			AlertDialog failedDialog = new AlertDialog.Builder(payment).create();
			failedDialog.setTitle("Booking Failed");
			// paymentStatus holds StatusDesc, or NETWORK_ERROR when arriving through doError; an
			// empty value falls back to noDataMessage.
			failedDialog.setMessage(TextUtils.isEmpty(payment.paymentStatus) ? payment.noDataMessage : payment.paymentStatus);
			failedDialog.setButton("OK", new OrderCanceledListener(payment));
			failedDialog.show();
		}

		public void doError() {
			payment.paymentStatus = FinalVar.NETWORK_ERROR;
			doServerError();
		}
	}

	// Pay: the gateway of the chosen paymentType (utils/FinalVar ids); its answer comes to onActivityResult
	static class PayClickListener implements View.OnClickListener {
		final PaymentActivity payment;

		PayClickListener(PaymentActivity payment) {
			this.payment = payment;
		}

		public void onClick(View v) {
			// Ignored while a gateway is open or after cancellation; a tap before the booking
			// reply arrives only shows a toast.
			if (payment.awaitingResult || payment.orderCanceled)
				return;
			if (payment.bookingReference.length() == 0) {
				Toast.makeText(payment, "Your booking is not ready yet", Toast.LENGTH_SHORT).show();
				return;
			}
			// awaitingResult and the hidden Back are reset only in onActivityResult.
			payment.awaitingResult = true;
			payment.backButton.setVisibility(View.INVISIBLE);
			String paymentType = payment.extras.getString("paymentType");
			if (paymentType.equals(FinalVar.RHB)) {
				payRHB();
			} else if (paymentType.equals(FinalVar.VISA)) {
				Intent intent = new Intent(payment, PaymentStartActivity.class);
				intent.putExtra("VisaCheckoutReferenceId", payment.bookingReference);
				// The result comes back with request code 10102 and is read from its returnKey
				// extra like any other non-RHB result.
				payment.startActivityForResult(intent, 10102);
			} else {
				// PayPal, Maybank, e-voucher, cards, CIMB, HLB, QBPAY, adv. pass: the web payment page
				Bundle bundle = new Bundle();
				bundle.putString("booking_id", payment.bookingReference);
				bundle.putString("total_amount", payment.extras.getString("total_amount"));
				bundle.putString("pay_mode", paymentType);
				bundle.putString("channel_type", payment.channelType);
				bundle.putString("parameter", "");
				bundle.putString("payment_type", paymentType);
				bundle.putString("promo_code", "");
				// parameter and promo_code are sent empty; pay_mode and payment_type both carry
				// the paymentType id.
				bundle.putString("url", FinalVar.URI_WEB_PAYMENT);
				Intent intent = new Intent(payment, WebPaymentActivity.class);
				intent.putExtra("bundle", bundle);
				payment.startActivityForResult(intent, 1);
			}
		}

		// RHB as RHBTestingActivity does it: the hash total, then MPG's checkout (RHBActivity)
		void payRHB() {
			// The query is appended straight onto FinalVar.RHB_HASH_COUNT, so that constant must
			// end ready for "BookingId=".
			NetRequest hashTask = new NetRequest(payment);
			hashTask.execute(FinalVar.RHB_HASH_COUNT + "BookingId=" + payment.bookingReference + "&TrxAmt="
					+ payment.extras.getString("total_amount"));
			hashTask.setOnSuccessListener(new NetRequest.OnSuccessListener() {
				public void doSuccess(String result) {
					// A one-element array so the listener can write to it. It stays "" if no
					// Payall element is parsed, and checkout still goes ahead.
					final String[] hashTotal = { "" };
					RootElement root = new RootElement("ResponseData");
					root.getChild("Payall").setStartElementListener(new StartElementListener() {
						public void start(Attributes attributes) {
							hashTotal[0] = attributes.getValue("HashTotal");
						}
					});
					try {
						Xml.parse(result, root.getContentHandler());
					} catch (Exception e) {
						Log.i("payment", e.toString());
					}
					// Any earlier MPG instance is deinitialized before a fresh init, so each Pay
					// starts the library anew.
					if (MPG.getInstance() != null)
						MPG.getInstance().deInitialize();
					MPG.initRHBLibrary(payment, 2);
					RHBMobilePayment rhbPayment = new RHBMobilePayment();
					rhbPayment.setMerchantId(payment.extras.getString("merchant_id"));
					rhbPayment.setCustId("Example Theatre Company");
					rhbPayment.setOrderNo("PG" + payment.bookingReference);
					rhbPayment.setAmount(payment.extras.getString("total_amount"));
					rhbPayment.setAddRefNo(payment.transactionRef);
					rhbPayment.setHashCount(hashTotal[0]);
					// The outcome is RHBActivity's result code; the delegate only logs
					payment.startActivityForResult(MPG.getInstance().checkout(rhbPayment, new RHBResultDelegate() {
						public void onPaymentSucceeded(String response) {
							Log.i("RHB", "Succeeded");
						}

						public void onPaymentCanceled(String response) {
							Log.i("RHB", "Canceled");
						}

						public void onPaymentFailed(String status, String message) {
							Log.i("RHB", "Failed");
						}

						public void onReceiveNetworkError(String status, String message) {
							Log.i("RHB", "Network Error");
						}
					}), FinalVar.RHB_REQUEST_CODE);
				}

				// A failed hash request is treated as a canceled RHB payment: onActivityResult
				// maps it to "i" and releases the booking.
				public void doServerError() {
					payment.onActivityResult(FinalVar.RHB_REQUEST_CODE, RESULT_CANCELED, null);
				}

				public void doError() {
					doServerError();
				}
			});
		}
	}

	// Accepting the terms shows the pay button
	static class TermsCheckListener implements CompoundButton.OnCheckedChangeListener {
		final PaymentActivity payment;

		TermsCheckListener(PaymentActivity payment) {
			this.payment = payment;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking hides Pay again. After a failed payment onActivityResult disables the
			// box, so it cannot be checked again.
			payment.termsAccepted = isChecked;
			payment.paymentButtonArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	static class TermsClickListener implements View.OnClickListener {
		final PaymentActivity payment;

		TermsClickListener(PaymentActivity payment) {
			this.payment = payment;
		}

		public void onClick(View v) {
			payment.termsDialog.show();
		}
	}

	// Dialog OK: closes it
	static class TermsOkListener implements DialogInterface.OnClickListener {
		/**
		 * Takes the activity but keeps nothing, so its subclasses share the same constructor.
		 */
		TermsOkListener(PaymentActivity payment) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Same behavior as TermsOkListener: OK only dismisses the congratulations dialog.
	 */
	static class ConfirmationOkListener extends TermsOkListener {
		ConfirmationOkListener(PaymentActivity payment) {
			super(payment);
		}
	}

	// Back (button, or OK on a canceled order): as the back key, to the start of the booking flow
	static class BackClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
		final PaymentActivity payment;

		BackClickListener(PaymentActivity payment) {
			this.payment = payment;
		}

		public void onClick(View v) {
			// Sends a synthetic first-press back key, so this takes the onKeyDown path:
			// cancelBooking, then the entry screen chosen by passed_from.
			payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dialog OK reuses the view path; the null view is never read.
			onClick((View) null);
		}
	}

	static class ConfirmationBackListener extends BackClickListener {
		ConfirmationBackListener(PaymentActivity payment) {
			super(payment);
		}
	}

	/**
	 * OK on the canceled or failed order dialog goes back through this path; by then the booking
	 * is already released or marked canceled.
	 */
	static class OrderCanceledListener extends BackClickListener {
		OrderCanceledListener(PaymentActivity payment) {
			super(payment);
		}
	}

	// The old tab bar: each tab opens the main screen that does its job (an unpaid booking is released first)
	static class NavButtonListener implements View.OnClickListener {
		final PaymentActivity payment;
		final Class<?> screen;

		NavButtonListener(PaymentActivity payment, Class<?> screen) {
			this.payment = payment;
			this.screen = screen;
		}

		public void onClick(View v) {
			// An unpaid booking is released before leaving; after payment, cancelBooking only
			// stops the timers.
			payment.cancelBooking();
			Intent intent = new Intent(payment, screen);
			// CLEAR_TOP reuses an instance of the target already in the task and removes the
			// activities above it; finish then drops this page.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			payment.startActivity(intent);
			payment.finish();
		}
	}

	static class NavButton1Listener extends NavButtonListener {
		NavButton1Listener(PaymentActivity payment) {
			super(payment, PromotionActivity.class);
		}
	}

	static class NavButton2Listener extends NavButtonListener {
		NavButton2Listener(PaymentActivity payment) {
			super(payment, CinemaActivity.class);
		}
	}

	static class NavButton3Listener extends NavButtonListener {
		NavButton3Listener(PaymentActivity payment) {
			super(payment, MovieActivity.class);
		}
	}

	static class NavButton4Listener extends NavButtonListener {
		NavButton4Listener(PaymentActivity payment) {
			super(payment, FastTicketActivity.class);
		}
	}

	static class NavButton5Listener extends NavButtonListener {
		NavButton5Listener(PaymentActivity payment) {
			super(payment, HistoryActivity.class);
		}
	}

	static class NavButton6Listener extends NavButtonListener {
		NavButton6Listener(PaymentActivity payment) {
			super(payment, AboutActivity.class);
		}
	}

	/**
	 * The confirmation page's tabs behave exactly like the payment page's. By then
	 * paymentSucceeded is set, so no cancel request is sent.
	 */
	static class ConfirmationNavButton1Listener extends NavButton1Listener {
		ConfirmationNavButton1Listener(PaymentActivity payment) {
			super(payment);
		}
	}

	static class ConfirmationNavButton2Listener extends NavButton2Listener {
		ConfirmationNavButton2Listener(PaymentActivity payment) {
			super(payment);
		}
	}

	static class ConfirmationNavButton3Listener extends NavButton3Listener {
		ConfirmationNavButton3Listener(PaymentActivity payment) {
			super(payment);
		}
	}

	static class ConfirmationNavButton4Listener extends NavButton4Listener {
		ConfirmationNavButton4Listener(PaymentActivity payment) {
			super(payment);
		}
	}

	static class ConfirmationNavButton5Listener extends NavButton5Listener {
		ConfirmationNavButton5Listener(PaymentActivity payment) {
			super(payment);
		}
	}

	static class ConfirmationNavButton6Listener extends NavButton6Listener {
		ConfirmationNavButton6Listener(PaymentActivity payment) {
			super(payment);
		}
	}
}
