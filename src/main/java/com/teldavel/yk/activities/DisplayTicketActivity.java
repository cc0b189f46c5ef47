/*
 * Shows a saved ticket read from the local SQLite database, keyed by the booking_id in the
 * "bundle" extra. onCreate builds the drawer and action bar and shows a payment-complete dialog
 * when fromPayment is "1". It then shows the last five characters of the booking id, binds every
 * view field and calls loadTicket last, because loadTicket writes into those fields. loadTicket
 * reads the ticketheader row into the string fields and views. It then reads that booking's
 * ticketdetail rows into the per-type fields and adds one seat-table row for each type that has
 * seats. Both methods catch any exception and only print it, so a failure leaves the screen filled
 * up to that point.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.QRCodeGenerator;
import com.teldavel.yk.utils.SQLiteDatabaseHelper;
import com.teldavel.yk.utils.SlidingMenuDrawer;

public class DisplayTicketActivity extends ActionBarActivity {
	private SlidingMenuDrawer slidingmenu;
	/**
	 * Header values from ticketheader, kept as the stored strings. loadTicket only displays them;
	 * no arithmetic is done on them.
	 */
	private String dateAndTime, hallName, movieTitle, transactionDate, cinemaName, rating, bookingId, movieThumbUrl, totalTicket, seatSelected, bookingFee, totalPrice;
	/**
	 * Price, surcharge and seat count for each ticket type, read from ticketdetail. Each stays
	 * null when no row of that type exists, and a null seat count means no table row for that
	 * type.
	 */
	private String adultPrice, childrenPrice, twinPrice, seniorPrice, studentPrice;
	private String adultSurcharge, childrenSurcharge, twinSurcharge, seniorSurcharge, studentSurcharge;
	private String adultSeats, childrenSeats, twinSeats, seniorSeats, studentSeats;
	private TextView hallNameView, movieTitleView, dateView, timeView, seatsView, transactionDateView, confirmationIdView, cinemaNameView;
	private TextView bookingFeeView, totalPriceView;
	private TableLayout seatTable;
	/**
	 * booking_id from the extras, the key for the ticketheader lookup; it must be set before
	 * loadTicket runs.
	 */
	private String referenceNo;
	/**
	 * Opened by loadTicket and closed in its finally block, after a failure as well.
	 */
	private SQLiteDatabase database;
	private Bundle extras;
	/**
	 * Bound in onCreate before loadTicket, which adds the QR view to it.
	 */
	private LinearLayout qrCodeView;
	/**
	 * Created on every start, but shown only after a payment.
	 */
	AlertDialog paymentDialog;
	/**
	 * Assigned in onCreate before loadTicket, which displays the thumbnail through it.
	 */
	private ImageLoader imageLoader;
	ImageView movieThumbView;
	
	public DisplayTicketActivity () {
		database = null;
	}
	
	private void loadTicket () {
		try
		{
			// getReadableDatabase opens the database through the helper, creating it if needed.
			database = new SQLiteDatabaseHelper(this).getReadableDatabase();
			// The booking id is bound as a query argument instead of being joined into the SQL
			// text.
			Cursor c = database.rawQuery("select * from ticketheader where bookingid=?", new String[] { referenceNo });
	    		// With no matching row the cursor is empty and the getString calls below throw;
	    		// the catch then skips the rest of the screen.
	    		c.moveToFirst();
			bookingId = c.getString(c.getColumnIndex("bookingid"));
			totalTicket = c.getString(c.getColumnIndex("totalticket"));
			cinemaName = c.getString(c.getColumnIndex("cinemaname"));
			hallName = c.getString(c.getColumnIndex("hallname"));
			movieTitle = c.getString(c.getColumnIndex("movietitle"));
			dateAndTime = c.getString(c.getColumnIndex("datentime"));
			seatSelected = c.getString(c.getColumnIndex("seatselected"));
			bookingFee = c.getString(c.getColumnIndex("bookingfee"));
			totalPrice = c.getString(c.getColumnIndex("totalprice"));
			transactionDate = c.getString(c.getColumnIndex("transactiondate"));
			movieThumbUrl = c.getString(c.getColumnIndex("moviethumb"));
			rating = c.getString(c.getColumnIndex("rating"));
			// The QR code is stored as a string and drawn only when it is non-empty, at 6 dp
			// converted to pixels.
			String qrCode = c.getString(c.getColumnIndex("qrcodebinary"));
			if (!TextUtils.isEmpty(qrCode)) {
				qrCodeView.addView(new QRCodeGenerator(this, (int) (6 * getResources().getDisplayMetrics().density), qrCode));
			}
			
			TextView ratingview = (TextView)findViewById(R.id.txt7x);
			ratingview.setText(rating);
			cinemaNameView.setText(cinemaName);
			hallNameView.setText(hallName);
			movieTitleView.setText(movieTitle);
			// datentime ends in a five-character time such as "01:30". Everything before it is the
			// date part shown here, and the last five characters become the time.
			dateView.setText(dateAndTime.substring(0, dateAndTime.length() - 5));
			String setTime = dateAndTime.substring(dateAndTime.length() - 5);
			String setDate = dateAndTime.substring(0, dateAndTime.length() - 5);
			// Showtimes before 03:00 are labelled with the following day's date
			if(Integer.parseInt(setTime.substring(0, 2))<3) {
				// The date part must match this pattern with US names; a ParseException leaves the
				// time without the next-day label.
				SimpleDateFormat format = new SimpleDateFormat("EEE MMM d, y", Locale.US);
				Date nowTime;
				try {
					nowTime = format.parse(setDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(nowTime);
					// Calendar.add carries over month and year ends, so the last day of a month
					// moves to the first day of the next.
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					nowTime = calendar.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.US);
					String nextDay = sdf.format(nowTime);
					// For an early show the text becomes the time followed, in brackets, by the
					// next day's month abbreviation and two-digit day.
					setTime = setTime + " (" + nextDay + ")";
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			timeView.setText(setTime);
			seatsView.setText(seatSelected);
			transactionDateView.setText(transactionDate);
			
			//LOAD TICKET MOVIE IMAGE
			imageLoader.displayImage(movieThumbUrl, movieThumbView);
			// Fee and total are shown as stored after a fixed "RM" prefix; nothing multiplies the
			// per-ticket fee.
			bookingFeeView.setText( ": RM " + bookingFee + " per ticket");
			totalPriceView.setText(": RM " + totalPrice);
			
			
			// Detail rows are matched on the bookingid read from the header row, not on
			// referenceNo.
			Cursor cs = database.rawQuery("select * from ticketdetail where idheader=?", new String[] { bookingId });
			// An empty result leaves the seat table empty. If a type appears twice, the later row
			// overwrites the earlier one.
			if (cs.moveToFirst())
			do
			{
				String typ = cs.getString(cs.getColumnIndex("type"));
				String number = cs.getString(cs.getColumnIndex("numberofseat"));
				String pric = cs.getString(cs.getColumnIndex("price"));
				String sur = cs.getString(cs.getColumnIndex("surcharge"));
				// Types are matched exactly and case-sensitively; a type outside these five is
				// ignored.
				if (typ.equals("Adult")) {
					adultSeats = number;
					adultPrice = pric;
					adultSurcharge = sur;
				}
				if (typ.equals("Twin")) {
					twinSeats = number;
					twinPrice = pric;
					twinSurcharge = sur;
				}
				if (typ.equals("Children")) {
					childrenSeats = number;
					childrenPrice = pric;
					childrenSurcharge = sur;
				}
				if (typ.equals("Senior")) {
					seniorSeats = number;
					seniorPrice = pric;
					seniorSurcharge = sur;
				}
				if (typ.equals("Student")) {
					studentSeats = number;
					studentPrice = pric;
					studentSurcharge = sur;
				}
			} while (cs.moveToNext());
			
			
			// The application context's density converts dp to pixels. At density 1.5, 75 dp
			// becomes 112 (112.5 truncated) and 20 dp becomes 30.
			float scale = this.getApplicationContext().getResources().
					 getDisplayMetrics().density;
			int dimens75dp = (int)(75 * scale);
			// The label column is 4 times dimens20dp, taken from the already truncated value: 120
			// px at density 1.5.
			int dimens20dp = (int)(20 * scale);
			// ADULTS
			if (adultSeats != null) {
			  	if (!adultSeats.equals("0")) {
			  		// Each row has four cells: the label, the seat count, then price and surcharge
			  		// in orange.
			  		TableRow tr = new TableRow(getApplicationContext());
				   	TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				    tr.setLayoutParams(params);
				    
				    TextView tv1 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params1 = new TableRow.LayoutParams(dimens20dp*4, dimens20dp);
				   	tv1.setLayoutParams(params1);
				   	tv1.setText("Adults");
					
				   	TextView tv2 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params2 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				   	tv2.setLayoutParams(params2);
				   	tv2.setText(adultSeats);
				   		
				   	TextView tv3 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params3 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				   	tv3.setLayoutParams(params3);
				   	tv3.setText(adultPrice);
				   	tv3.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	TextView tv4 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params4 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				   	tv4.setLayoutParams(params4);
				   	tv4.setText(adultSurcharge);
				   	tv4.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	tr.addView(tv1);
				   	tr.addView(tv2);
				   	tr.addView(tv3);
				   	tr.addView(tv4);
				   	TableRow.LayoutParams params5 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	// The row is added to the table with wrap-content parameters.
				   	seatTable.addView(tr, params5);
				   	seatTable.invalidate();
			  	}
		  	}
		  	
		  	// CHILDREN
		  	if (childrenSeats != null) {
			  	// Same four-cell row as Adults, labelled Children.
			  	if (!childrenSeats.equals("0")) {
			  		TableRow tr = new TableRow(getApplicationContext());
				   	TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	tr.setLayoutParams(params);
				    
				    TextView tv1 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params1 = new TableRow.LayoutParams(dimens20dp*4, dimens20dp);
				    tv1.setLayoutParams(params1);
				    tv1.setText("Children");
					
				    TextView tv2 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params2 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
					tv2.setLayoutParams(params2);
					tv2.setText(childrenSeats);
					   		
				    TextView tv3 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params3 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				    tv3.setLayoutParams(params3);
				    tv3.setText(childrenPrice);
				    tv3.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	TextView tv4 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params4 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				   	tv4.setLayoutParams(params4);
				   	tv4.setText(childrenSurcharge);
				   	tv4.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	tr.addView(tv1);
				   	tr.addView(tv2);
				   	tr.addView(tv3);
				   	tr.addView(tv4);
				   	TableRow.LayoutParams params5 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	seatTable.addView(tr, params5);
				   	seatTable.invalidate();
			  	}
		  	}
		  	
		  	// TWIN
		  	if (twinSeats != null) {
			  	// Same four-cell row, labelled Twin.
			  	if (!twinSeats.equals("0")) {
			  		TableRow tr = new TableRow(getApplicationContext());
				   	TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	tr.setLayoutParams(params);
				    
				    TextView tv1 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params1 = new TableRow.LayoutParams(dimens20dp*4, dimens20dp);
				    tv1.setLayoutParams(params1);
				    tv1.setText("Twin");
					
				    TextView tv2 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params2 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
					tv2.setLayoutParams(params2);
					tv2.setText(twinSeats);
					   		
				    TextView tv3 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params3 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				    tv3.setLayoutParams(params3);
				    tv3.setText(twinPrice);
				    tv3.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	TextView tv4 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params4 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				   	tv4.setLayoutParams(params4);
				   	tv4.setText(twinSurcharge);
				   	tv4.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	tr.addView(tv1);
				   	tr.addView(tv2);
				   	tr.addView(tv3);
				   	tr.addView(tv4);
				   	TableRow.LayoutParams params5 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	seatTable.addView(tr, params5);
				   	seatTable.invalidate();
			  	}
		  	}
		  	
		  	// SENIOR
		  	if (seniorSeats != null) {
			  	// Same four-cell row, labelled Senior.
			  	if (!seniorSeats.equals("0")) {
			  		TableRow tr = new TableRow(getApplicationContext());
				   	TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	tr.setLayoutParams(params);
				    
				    TextView tv1 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params1 = new TableRow.LayoutParams(dimens20dp*4, dimens20dp);
				    tv1.setLayoutParams(params1);
				    tv1.setText("Senior");
					
				    TextView tv2 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params2 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
					tv2.setLayoutParams(params2);
					tv2.setText(seniorSeats);
					   		
				    TextView tv3 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params3 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				    tv3.setLayoutParams(params3);
				    tv3.setText(seniorPrice);
				    tv3.setTextColor(R.color.orange);
				    tv3.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	TextView tv4 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params4 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				   	tv4.setLayoutParams(params4);
				   	tv4.setText(seniorSurcharge);
				   	tv4.setTextColor(R.color.orange);
				   	tv4.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	tr.addView(tv1);
				   	tr.addView(tv2);
				   	tr.addView(tv3);
				   	tr.addView(tv4);
				   	TableRow.LayoutParams params5 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	seatTable.addView(tr, params5);
				   	seatTable.invalidate();
			  	}
		  	}
		  	
		  	// STUDENT
		  	if (studentSeats != null) {
			  	// Student row, the last one the table can get.
			  	if (!studentSeats.equals("0")) {
			  		TableRow tr = new TableRow(getApplicationContext());
				   	TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	tr.setLayoutParams(params);
				    
				    TextView tv1 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params1 = new TableRow.LayoutParams(dimens20dp*4, dimens20dp);
				    tv1.setLayoutParams(params1);
				    tv1.setText("Student");
					
				    TextView tv2 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params2 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
					tv2.setLayoutParams(params2);
					tv2.setText(studentSeats);
					   		
				    TextView tv3 = new TextView(getApplicationContext());
				    TableRow.LayoutParams params3 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				    tv3.setLayoutParams(params3);
				    tv3.setText(studentPrice);
				    tv3.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	TextView tv4 = new TextView(getApplicationContext());
				   	TableRow.LayoutParams params4 = new TableRow.LayoutParams(dimens75dp, dimens20dp);
				   	tv4.setLayoutParams(params4);
				   	tv4.setText(studentSurcharge);
				   	tv4.setTextColor(getResources().getColor(R.color.orange));
				   	
				   	tr.addView(tv1);
				   	tr.addView(tv2);
				   	tr.addView(tv3);
				   	tr.addView(tv4);
				   	TableRow.LayoutParams params5 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				   	seatTable.addView(tr, params5);
				   	seatTable.invalidate();
			  	}
		  	}
			
		}
		catch (Exception ex)
		{
			// The exception is only printed; views already filled keep their values.
			System.out.println (ex.toString());
		}
		finally
		{
			// Runs after success or failure alike; the null check covers a failure before the
			// database was opened.
			if (database != null)
			{
				database.close();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// A launcher intent at an instance that is not the task root means the app is already
			// running. finish() does not stop the rest of onCreate.
			if (!isTaskRoot()) {
			    final Intent intent = getIntent();
			    final String intentAction = intent.getAction();
			    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&  intentAction != null  && intentAction.equals(Intent.ACTION_MAIN)) {
			        finish();
			    }
			}

			
			// The theme is set before super.onCreate and setContentView so that the inflated
			// layout uses it.
			setTheme(R.style.GSCTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_display_ticket);
			
			// The drawer is built before the action bar button wires toggle() to it and before
			// onBackPressed can use it.
			slidingmenu = new SlidingMenuDrawer(this, -13);
			slidingmenu.init();
			ActionBar actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.actionbar_two_button_layout, null);
			actionBar.setCustomView(customView);
			((TextView) customView.findViewById(R.id.actionbarTitle)).setText("My Ticket");
			((ImageButton) customView.findViewById(R.id.actionbarDrawerBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					slidingmenu.toggle();
				}
			});
			new Analytic(this).execute("History_Detail");
			new Banner(this, (RelativeLayout) findViewById(R.id.banner));
			
			imageLoader = ImageLoader.getInstance();
			// no-op when an adapter already set the loader up
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
			// If the bundle is missing, extras is null. The fromPayment check below swallows that,
			// and the booking_id read then throws into the outer catch.
			extras = getIntent().getBundleExtra("bundle");
			paymentDialog = new AlertDialog.Builder(DisplayTicketActivity.this).create();
			paymentDialog.setTitle("Congratulations!");
			paymentDialog.setMessage("Your payment is completed.\n\nYou can enter the cinema hall by scanning the barcode (at your history page) at cinema checkpoint (where applicable).\n\nAlternatively, you can collect the tickets with the Confirmation ID at the GSC Reservation or Gold Class counter.");
			paymentDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (android.content.DialogInterface.OnClickListener) null);
			try {
				// Only the exact string "1" shows the dialog. A missing key makes equals throw,
				// which the empty catch treats as not coming from a payment.
				if (extras.getString("fromPayment").equals("1")) {
					paymentDialog.show();
				}
			} catch (Exception e) {}
		
			// "booking_id" must be present. A null here fails at length() below and skips all
			// remaining setup through the outer catch.
			referenceNo = extras.getString("booking_id");
			
			confirmationIdView = (TextView) findViewById(R.id.confIdx);
			String confirmationIdModule = referenceNo;
			// The confirmation id is the last five characters, so "AB1234567" shows "34567". An id
			// shorter than five characters throws and skips the rest through the outer catch.
			int lenc = confirmationIdModule.length();
			confirmationIdModule = confirmationIdModule.substring(lenc - 5);
			confirmationIdView.setText(confirmationIdModule);
			
			cinemaNameView = (TextView) findViewById(R.id.txt1x);
			hallNameView = (TextView) findViewById(R.id.txt2x);
			movieTitleView = (TextView) findViewById(R.id.txt3x);
			dateView = (TextView) findViewById(R.id.txt4x);
			timeView = (TextView) findViewById(R.id.txt5x);
			seatsView = (TextView) findViewById(R.id.txt6x);
			transactionDateView = (TextView) findViewById(R.id.txtTransactionDatex);
			movieThumbView = (ImageView) findViewById (R.id.imgMovieThumbx);
			bookingFeeView = (TextView) findViewById(R.id.txtBookingFeex);
			totalPriceView = (TextView) findViewById(R.id.txtTotalx);
			// loadTicket adds the per-type seat rows to this table.
			seatTable = (TableLayout) findViewById(R.id.seattablex);
			
			// the QR code is drawn here from the saved ticket's qrcodebinary
			qrCodeView = (LinearLayout) findViewById(R.id.qrcodex);
			
			// Called last because it writes into every view field bound above.
			loadTicket ();
		} catch (Exception ex) {
			// Any setup failure is only printed, leaving the screen partly filled.
			System.out.println(ex.toString());
		}
			
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; otherwise the screen closes as usual.
		if (slidingmenu.isMenuShowing()) {
			slidingmenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
