/*
 * Shows the seat map for one show and lets the user pick seats. onCreate reads the launching
 * intent's "bundle" extra, allocates 25-row by 50-column grids for seat status, category, chosen
 * flag and label, starts one of three loader threads depending on pagetype, fills the header
 * texts, and requests the hall's seat status with a TicketPricingTask whose SeatStatusCallback
 * gets this activity. buildSeatTable turns the filled grids into rows of buttons, and
 * isSmallSeatBlock measures a run of seats in one row. Listeners, loaders and callbacks receive
 * this activity and work on its package-visible fields, so the grids must exist before any of them
 * run.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ScaleGestureDetector;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import yk.code.task.TicketPricingTask;

public class SeatSelection extends Activity{
	private ImageButton navButton1;
    private ImageButton navButton2;
    private ImageButton navButton3;
    private ImageButton navButton4;
    private ImageButton navButton5;
    private ImageButton navButton6;
    private ImageButton backButton;
    private ImageButton nextButton;
    
    private Button zoomInButton;
    private Button zoomOutButton;
    
    private TextView cinemaView;
    private TextView hallView;
    private TextView titleView;
    private TextView dateView;
    TextView messageView;
    TextView seatCountView;
    private TextView timeView;
    
    private Thread loadThread;
    
    int selectedRow;
    int selectedColumn;
    /**
     * Seat button text size in sp, applied to every button buildSeatTable creates.
     */
    int seatTextSize=8;
    /**
     * rowIndex and colIndex are the loop counters of buildSeatTable, kept as fields; after a full
     * build rowIndex is 25.
     */
    int rowIndex;
    int colIndex;
    
    private String cinemaName,hallName,movieTitle,displayDate,showTime;
    
    String seatNote, seatNote2;
    String[] rowNames;
    /**
     * Each grid is [25][50], indexed by row then column; buildSeatTable reads status codes A, B,
     * T, D, H, R and END, categories N, T, W, H and R, and "1" in seatChosen for a seat already
     * picked.
     */
    String[][] seatStatus, seatCategory, seatChosen, seatLabels;
    
    /**
     * Flat store of the seat buttons with 1250 = 25 × 50 slots; the seat at row r and column c is
     * at r * 50 + c.
     */
    Button[] seatButtons;
    
    String selectedSeats;
    
    /**
     * The five ticket amounts from the bundle and their sum, which is shown as the denominator of
     * the seat counter.
     */
    int ticketCount1, ticketCount2, ticketCount3, ticketCount4, ticketCount5, totalTickets;
    int selectionCount=0;
    
    float zoomScale=(float) 1;
    
    TableLayout seatTable;
	TableRow.LayoutParams seatRowParams;
	
	Bundle extras;
	
	LinearLayout seatContainer;
	
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	
	ProgressDialog loadingDialog;
	
	ScaleGestureDetector scaleDetector;
	
	// Returns whether the run of non-empty seats that reaches from the given column
	// to the next empty or "END" cell is at most two seats long
	static boolean isSmallSeatBlock(String[][] seats, int row, int column) {
		// lastGap ends as the index of the last empty cell left of column, or -1 when there is
		// none.
		int lastGap = -1;
		for (int col = 0; col < column; col++) {
			if (seats[row][col].equals("")) {
				lastGap = col;
			}
		}
		// end walks right from column to the first empty or "END" cell; running past column 49
		// sets end to -1, which makes the result negative and the method return true.
		int end = column;
		while (true) {
			if (end >= 50) {
				end = -1;
				break;
			}
			if (seats[row][end].equals("") || seats[row][end].equals("END")) {
				break;
			}
			end++;
		}
		// The count spans the whole block around column, from lastGap + 1 to end - 1. Example:
		// cells A, A, "", A, A, A, "" with column 3 give lastGap 2 and end 6, so 6 - 2 - 1 = 3 and
		// false; column 0 in A, A, "" gives -1 and 2, so 2 and true. Every scanned cell must be
		// non-null.
		return end - lastGap - 1 <= 2;
	}
	
	// Adds a row of seat buttons to the seat table for every row that is not a "ROWEND" marker
	static void buildSeatTable(SeatSelection selection) {
		// The loop counters live in the activity's rowIndex and colIndex fields rather than
		// locals. Rows named "ROWEND" are skipped but still counted, so all 25 entries of rowNames
		// must be non-null.
		selection.rowIndex = 0;
		while (selection.rowIndex < 25) {
			if (!selection.rowNames[selection.rowIndex].equals("ROWEND")) {
				Log.e("seat", "rowname" + selection.rowNames[selection.rowIndex]);
				TableRow row = new TableRow(selection.getApplicationContext());
				row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				selection.colIndex = 0;
				// A row ends at the first "END" status or after column 49.
				while (selection.colIndex < 50) {
					String status = selection.seatStatus[selection.rowIndex][selection.colIndex];
					String category = selection.seatCategory[selection.rowIndex][selection.colIndex];
					Log.e("seat", selection.rowIndex + " " + selection.colIndex + " " + status);
					if (status.equals("END")) {
						break;
					}
					// Row 2, column 7 lands at 2 * 50 + 7 = 107 in seatButtons.
					int index = selection.rowIndex * 50 + selection.colIndex;
					Button seat = new Button(selection.getApplicationContext());
					selection.seatButtons[index] = seat;
					// Every button shares seatRowParams, which has to be set before this runs.
					// Buttons start transparent with transparent text; the branches below pick the
					// icon.
					seat.setLayoutParams(selection.seatRowParams);
					seat.setBackgroundColor(Color.TRANSPARENT);
					seat.setText(selection.seatLabels[selection.rowIndex][selection.colIndex]);
					seat.setTextColor(Color.TRANSPARENT);
					seat.setTextSize(TypedValue.COMPLEX_UNIT_SP, selection.seatTextSize);
					seat.setPadding(0, 0, 0, 0);
					// A status or category of H or R shows the seat as occupied with no click
					// listener.
					if (!status.equals("H") && !status.equals("R") && !category.equals("R") && !category.equals("H")) {
						// Only available seats of category N or T get a click listener; W shows
						// the wheelchair icon and is not clickable.
						if (status.equals("A")) {
							if (category.equals("N")) {
								// A chosen seat hides its label behind the selected icon; an
								// unchosen normal seat shows its label in black.
								if (selection.seatChosen[selection.rowIndex][selection.colIndex].equals("1")) {
									seat.setTextColor(Color.TRANSPARENT);
									seat.setBackgroundResource(R.drawable.icon_seat_selected);
								} else {
									seat.setTextColor(Color.BLACK);
									seat.setBackgroundResource(R.drawable.icon_seat_available);
								}
								seat.setOnClickListener(new SeatSelectListener(selection));
							} else if (category.equals("T")) {
								if (selection.seatChosen[selection.rowIndex][selection.colIndex].equals("1")) {
									seat.setTextColor(Color.TRANSPARENT);
									seat.setBackgroundResource(R.drawable.icon_seat_twin_selected);
								} else {
									seat.setTextColor(Color.TRANSPARENT);
									seat.setBackgroundResource(R.drawable.icon_seat_twin);
								}
								seat.setOnClickListener(new TwinSeatSelectListener(selection));
							} else if (category.equals("W")) {
								seat.setBackgroundResource(R.drawable.icon_seat_wheel_chair);
							}
						} else if (status.equals("B")) {
							seat.setBackgroundResource(R.drawable.icon_seat_occupied);
						} else if (status.equals("T")) {
							seat.setBackgroundResource(R.drawable.icon_seat_locked);
						} else if (status.equals("D")) {
							seat.setBackgroundResource(R.drawable.icon_seat_under_maintenance);
						}
					} else {
						seat.setBackgroundResource(R.drawable.icon_seat_occupied);
					}
					row.addView(seat);
					// A row with an empty name stops after its first cell.
					if (selection.rowNames[selection.rowIndex].length() == 0) {
						break;
					}
					selection.colIndex++;
				}
				selection.seatTable.addView(row, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			}
			selection.seatTable.invalidate();
			selection.rowIndex++;
		}
	}
		
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		try{
			// Finishes this copy when it is a non-root activity started by the launcher's main
			// intent.
			if (!isTaskRoot()) {
				final Intent intent = getIntent();
				final String intentAction = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
					finish();
				}
			}
			super.setTheme(R.style.NormalTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.seatselection);
			
			com.bugtrack.trace.ExceptionHandler.register(this, "http://bugtracker.example/android_bug_track/server.php");
			
			ScrollView sv = (ScrollView)findViewById(R.id.scroll1);
			sv.setVerticalScrollBarEnabled(false);
			sv.setHorizontalScrollBarEnabled(false);
			
			HorizontalScrollView hv = (HorizontalScrollView)findViewById(R.id.scroll2);
			hv.setVerticalScrollBarEnabled(false);
			hv.setHorizontalScrollBarEnabled(false);
			
			selectedRow=0;
			selectedColumn=0;
			
			selectedSeats=new String();
			
			loadingDialog = new ProgressDialog(this);
			
			// Allocated before any loader thread, listener or callback that receives this activity
			// can reach them.
			seatStatus = new String[25][50];
			seatCategory = new String[25][50];
			seatChosen = new String[25][50];
			seatLabels = new String[25][50];
			rowNames = new String[25];
			seatButtons = new Button[1250];
			seatTable= (TableLayout) findViewById(R.id.seattable);
			
			navButton1 = (ImageButton)findViewById(R.id.imageButton1);
	        navButton2 = (ImageButton)findViewById(R.id.imageButton2);
	        navButton3 = (ImageButton)findViewById(R.id.imageButton3);
	        navButton4 = (ImageButton)findViewById(R.id.imageButton4);
	        navButton5 = (ImageButton)findViewById(R.id.imageButton5);
	        navButton6 = (ImageButton)findViewById(R.id.imageButton6);
	        backButton = (ImageButton)findViewById(R.id.imageButtonBack);
	        nextButton = (ImageButton)findViewById(R.id.btnNext);
	        
	        seatContainer = (LinearLayout)findViewById(R.id.zoomSeat);
	        
	        zoomInButton = (Button)findViewById(R.id.btnZoomIn);
	        zoomOutButton = (Button)findViewById(R.id.btnZoomOut);
			
	        zoomInButton.setOnClickListener(new SeatZoomInListener(this));
	        
	        zoomOutButton.setOnClickListener(new SeatZoomOutListener(this));
			
			scaleDetector = new ScaleGestureDetector(this, new SeatScaleGestureListener(this));
			
			seatContainer.setOnClickListener(new SeatClickListener(this));
			
			seatContainer.setOnTouchListener(new SeatTouchListener(this));
				                
			cinemaView = (TextView)findViewById(R.id.txt1);
			hallView = (TextView)findViewById(R.id.txt2);
			titleView = (TextView)findViewById(R.id.txt3);
			dateView = (TextView)findViewById(R.id.txt4);
			messageView = (TextView)findViewById(R.id.txt5);
			seatCountView = (TextView)findViewById(R.id.txt6);
			timeView = (TextView)findViewById(R.id.txt7);
			 
			navButton1.setOnClickListener(new SeatNavListener1(this));
			navButton2.setOnClickListener(new SeatNavListener2(this));
			navButton3.setOnClickListener(new SeatNavListener3(this));
			navButton4.setOnClickListener(new SeatNavListener4(this));
			navButton5.setOnClickListener(new SeatNavListener5(this));
			navButton6.setOnClickListener(new SeatNavListener6(this));
			nextButton.setOnClickListener(new SeatNextListener(this));
			backButton.setOnClickListener(new SeatBackListener(this));
			
			// A missing "bundle" extra or a missing pagetype key throws here and ends up in the
			// catch block's toast.
			extras = getIntent().getBundleExtra("bundle");
			
			// pagetype "1" highlights the movies tab and "4" the fast-ticket tab, both turning the
			// cinemas tab off; each branch starts its own loader thread, and any other value uses
			// the default loader.
			if(extras.getString("pagetype").equals("1")){
				navButton2.setImageResource(R.drawable.btn_m_cinemas_off);
				navButton3.setImageResource(R.drawable.btn_m_movies_on);
				loadThread = new SeatLoadTaskMovies(this);
		    	loadThread.start();
			}
			else if(extras.getString("pagetype").equals("4")){
				navButton2.setImageResource(R.drawable.btn_m_cinemas_off);
				navButton4.setImageResource(R.drawable.btn_m_fasticket_on);
				loadThread = new SeatLoadTaskFastTicket(this);
		    	loadThread.start();
			}
			else{
				loadThread = new SeatLoadTaskDefault(this);
		    	loadThread.start();
			}
			
			cinemaName = extras.getString("cinemaname");
			
			// posSelectedTime indexes the parallel arrHname, arrTime, arrHid and arrDate lists, so
			// they must share order and length.
			hallName = extras.getStringArrayList("arrHname").get(extras.getInt("posSelectedTime"));
			showTime = extras.getStringArrayList("arrTime").get(extras.getInt("posSelectedTime"));
			// arrTime entries are hhmm text of at least four characters; "2130" becomes "21:30".
			showTime = showTime.substring(0,2)+":"+showTime.substring(2,4);
			displayDate = extras.getString("displaydate");
			movieTitle = extras.getString("title");
			
			ticketCount1 = extras.getInt("amount1");
			ticketCount2 = extras.getInt("amount2");
			ticketCount3 = extras.getInt("amount3");
			ticketCount4 = extras.getInt("amount4");
			ticketCount5 = extras.getInt("amount5");
			
			totalTickets = ticketCount1+ticketCount2+ticketCount3+ticketCount4+ticketCount5;
				    	
			cinemaView.setText(cinemaName);
	    	hallView.setText(hallName);
	    	titleView.setText(movieTitle);
	    	dateView.setText(displayDate);
	    	
	    	// Hours 00 to 02 count as a late-night show: "0115" shows as "01:15" followed by the
	    	// bundle's midnitetime text.
	    	if(Integer.parseInt(showTime.substring(0, 2))<3){
	    		timeView.setText(showTime+" "+extras.getString("midnitetime"));
	    	}else{
	    		timeView.setText(showTime);
	    	}
	    	
	    	messageView.setText("");
	    	// With amounts 2, 1, 0, 0, 0 the counter starts as "0/3".
	    	seatCountView.setText("0/"+totalTickets);
	    	
	    	loadingDialog.setCancelable(true);
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
			
	    	TicketPricingTask infoTask = new TicketPricingTask(this);
        	// The query values come from the bundle's location id and the same posSelectedTime
        	// entries used above.
        	infoTask.execute("http://epayment.example/ws_public/service.asmx/getHallSeatStatus?locationid="+extras.getString("id")+
        			"&hallid="+extras.getStringArrayList("arrHid").get(extras.getInt("posSelectedTime"))+
        			"&showdate="+extras.getStringArrayList("arrDate").get(extras.getInt("posSelectedTime"))+
        			"&showtime="+extras.getStringArrayList("arrTime").get(extras.getInt("posSelectedTime")));
        	infoTask.setCallback(new SeatStatusCallback(this));
        
	    	
		}catch(Exception e){
	       	 new ErrorReporter();
	         String errorMessage="SeatSelection Page\n"+e.toString();
	         Log.e("SeatSelection", errorMessage);
	         Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
	     }
		}
		
	 @Override
	    public void onDestroy()
	    {
	       super.onDestroy();
	       // The null checks cover an onCreate that failed before a loader thread started, or a
	       // tracker never assigned.
	       if (loadThread != null)
	       	loadThread.interrupt();
	       if (tracker != null)
	       	tracker.stopSession();
	    }
}
