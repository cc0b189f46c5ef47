/*
 * Loads the saved bookings and pending transactions from SQLite once in onCreate, shows them in
 * two lists, and lets the user delete ticked rows. Each ticketheader row becomes a History whose
 * combo count is summed from combodetail, and each rawticketdata row becomes another History; the
 * database is closed before the lists are bound. The tickets and pendings lists are shared with
 * the two adapters and changed in place by deleteChecked, so a deletion removes the row from both
 * the tables and the screen. showEmptyHistory hides whichever section has nothing left.
 */
package com.teldavel.yk.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.teldavel.yk.R;
import com.teldavel.yk.adapters.HistoryAdapter;
import com.teldavel.yk.adapters.PendingAdapter;
import com.teldavel.yk.data.History;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.SQLiteDatabaseHelper;
import com.teldavel.yk.utils.SlidingMenuDrawer;

/**
 * Saved bookings (ticketheader) through HistoryAdapter, and the transactions of rawticketdata,
 * each with its status, through PendingAdapter. The menu takes the place of the old tab buttons.
 */
public class HistoryActivity extends ActionBarActivity {
	private SlidingMenuDrawer slidingmenu;
	private ListView historyList, pendingList;
	private SQLiteDatabase database = null;
	/**
	 * The same list objects are handed to the adapters and shrunk by deleteChecked, so they must
	 * not be replaced.
	 */
	private ArrayList<History> tickets=new ArrayList<History>();
	private ArrayList<History> pendings=new ArrayList<History>();
	private HistoryAdapter adapter;
	private PendingAdapter pendingAdapter;
	/**
	 * False shows the plain lists; each tap of the delete button flips it, and a tap while it is
	 * true performs the deletion first.
	 */
	private boolean deleteMode = false;
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer before it leaves the screen.
		if (slidingmenu.isMenuShowing()) {
			slidingmenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
			// finish a duplicate launcher instance when not at task root
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
					if (action.equals(Intent.ACTION_MAIN)) {
						finish();
						
					}

				}
			}
	
			setTheme(R.style.GSCTheme);

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_history);
			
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
			((TextView) customView.findViewById(R.id.actionbarTitle)).setText("My Bookings");
			((ImageButton) customView.findViewById(R.id.actionbarDrawerBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					slidingmenu.toggle();
				}
			});

			new Analytic(this).execute("History");
		
			//load in ticket sold
			try {
				// Open database.
				this.database = new SQLiteDatabaseHelper(this).getWritableDatabase();

				// select record if exist
				String query = "select * from ticketheader order by id desc";

				// Newest bookings first, by descending id.
				Cursor result = database.rawQuery(query,null);
				
				// an empty table or a booking without combo rows no longer ends the loading early
				if (result.moveToFirst())
			    do{
			       
			          History ticketNow=new History();
			          ticketNow.setQrCode(result.getString(result.getColumnIndex("qrcodebinary")));
			          ticketNow.setBookingId(result.getString(result.getColumnIndex("bookingid")));
			          ticketNow.setTotalSeat(result.getString(result.getColumnIndex("totalticket")));
			          ticketNow.setCinemaName(result.getString(result.getColumnIndex("cinemaname")));
			          ticketNow.setHallName(result.getString(result.getColumnIndex("hallname")));
			          ticketNow.setMovieName(result.getString(result.getColumnIndex("movietitle")));
			          ticketNow.setDate_Time(result.getString(result.getColumnIndex("datentime")));
			          ticketNow.setSeatSelected(result.getString(result.getColumnIndex("seatselected")));
			          ticketNow.setBookingFee(result.getString(result.getColumnIndex("bookingfee")));
			          ticketNow.setTotalAmount(result.getString(result.getColumnIndex("totalprice")));
			          ticketNow.setTransactionDate(result.getString(result.getColumnIndex("transactiondate")));
			          ticketNow.setImageThumb(result.getString(result.getColumnIndex("moviethumb")));
			          // poster_filename copies the thumb here, and the pending loop below copies
			          // poster_filename into the thumb, so rows of both kinds carry the image in
			          // both fields.
			          ticketNow.poster_filename = ticketNow.getImageThumb();
			          ticketNow.setRating(result.getString(result.getColumnIndex("rating")));
			          
			          String bookingid = result.getString(result.getColumnIndex("bookingid"));
			          // sum() always returns one row; with no combo rows it is NULL, which getInt
			          // reads as 0, so a booking without combos gets 0 and the load goes on. With
			          // combo rows of 2 and 1 the quantity is 3.
			          Cursor result2 = database.rawQuery("select sum(numberofset) from combodetail where idheader=?", new String[]{bookingid});
			          if (result2.moveToFirst())
			        	  ticketNow.setComboQty(result2.getInt(0));
			          // Closed on every pass so one cursor per booking does not stay open.
			          result2.close();
			        
			          tickets.add(ticketNow);
			        
			    }while(result.moveToNext());
				result.close();

				Cursor result3 = database.rawQuery("select * from rawticketdata order by id desc", null);
				// moveToNext starts before the first row, so an empty table simply skips the loop.
				while (result3.moveToNext()) {
					History pendingNow = new History();
					pendingNow.setBookingId(result3.getString(result3.getColumnIndex("bookingId")));
					pendingNow.setQrCode(result3.getString(result3.getColumnIndex("barcode_string")));
					pendingNow.setMovieName(result3.getString(result3.getColumnIndex("title")));
					pendingNow.setCinemaName(result3.getString(result3.getColumnIndex("cinema")));
					pendingNow.setHallName(result3.getString(result3.getColumnIndex("hall")));
					// Show date and show time are joined with a single space into one display
					// string.
					pendingNow.setDate_Time(result3.getString(result3.getColumnIndex("showdate_display")) + " " + result3.getString(result3.getColumnIndex("showtime")));
					pendingNow.setSeatSelected(result3.getString(result3.getColumnIndex("seats")));
					pendingNow.tx_status_desc = result3.getString(result3.getColumnIndex("tx_status_desc"));
					pendingNow.transdate = result3.getString(result3.getColumnIndex("transdate"));
					pendingNow.poster_filename = result3.getString(result3.getColumnIndex("poster_filename"));
					pendingNow.setImageThumb(pendingNow.poster_filename);
					pendings.add(pendingNow);
				}
				result3.close();

			} catch (Exception er) {
				// Any failure stops the reading where it is; rows already read stay in the lists
				// and are still shown.
				System.out.println(er.toString());

			} finally {
				// database stays null if opening it failed, so only an opened one is closed.
				if (this.database != null)
					database.close();

			}
			
			// The rows were copied into History objects above, so the lists work with the database
			// already closed.
			historyList=(ListView) findViewById(R.id.historyListView);
			adapter=new HistoryAdapter(HistoryActivity.this, R.id.historyListView, tickets);
			historyList.setItemsCanFocus(true);
			historyList.setAdapter(adapter);
			pendingList=(ListView) findViewById(R.id.pendingListView);
			pendingAdapter=new PendingAdapter(HistoryActivity.this, R.id.pendingListView, pendings);
			pendingList.setItemsCanFocus(true);
			pendingList.setAdapter(pendingAdapter);
			showEmptyHistory();

			// first tap: tick boxes appear; second tap: the ticked bookings are deleted
			final Button deleteBtn = (Button) findViewById(R.id.historyDeleteBtn);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (deleteMode) {
						// Detail and combo rows are deleted before their header, all matched on
						// the booking id, the same key the combo query used.
						deleteChecked(tickets, adapter.getDeleteCheckBoxBoolean(), "DELETE FROM ticketdetail WHERE idheader=?",
								"DELETE FROM combodetail WHERE idheader=?", "DELETE FROM ticketheader WHERE bookingid=?");
						deleteChecked(pendings, pendingAdapter.getDeleteCheckBoxBoolean(), "DELETE FROM rawticketdata WHERE bookingId=?");
						showEmptyHistory();
					}
					// The flip comes after the deletion, so the adapters are switched back with
					// lists that no longer hold the deleted rows.
					deleteMode = !deleteMode;
					deleteBtn.setText(deleteMode ? R.string.history_delete_done : R.string.history_delete);
					adapter.setDeleteMode(deleteMode, tickets);
					pendingAdapter.setDeleteMode(deleteMode, pendings);
				}
			});

			new Banner(this, (RelativeLayout) findViewById(R.id.banner));
	}

	/**
	 * Only hides sections; nothing on this screen adds rows, so a hidden section never needs
	 * showing again.
	 */
	private void showEmptyHistory() {
			if(tickets.size()==0){
				historyList.setVisibility(View.GONE);
				LinearLayout emptyMsg=(LinearLayout) findViewById(R.id.txtEmptyHistory);
				emptyMsg.setVisibility(View.VISIBLE);
			}
			if (pendings.size()==0) {
				findViewById(R.id.pendingLayout).setVisibility(View.GONE);
			}
	}

	/**
	 * checked lines up with list by index. The loop runs from the end so remove(i) never shifts an
	 * index still to visit: with checked [true, false, true] it removes index 2, keeps 1, then
	 * removes 0. Every statement gets the row's booking id as its only bound argument, so each
	 * needs exactly one ?.
	 */
	private void deleteChecked(ArrayList<History> list, ArrayList<Boolean> checked, String... sqls) {
		SQLiteDatabase db = new SQLiteDatabaseHelper(this).getWritableDatabase();
		try {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (checked.get(i)) {
					for (String sql : sqls)
						db.execSQL(sql, new Object[] { list.get(i).getBookingId() });
					list.remove(i);
				}
			}
		} finally {
			// Closed even if a statement throws; rows removed before the failure stay removed from
			// the list.
			db.close();
		}
	}
	
}
