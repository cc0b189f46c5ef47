package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import yk.code.model.TicketRecord;
import yk.code.ui.TicketAdapter;

public class History extends Activity {
	private ImageButton navButton1;
	private ImageButton navButton2;
	private ImageButton navButton3;
	private ImageButton navButton4;
	private ImageButton navButton5;
	private ImageButton navButton6;
	private Thread refreshThread;
	private ListView historyList;
	private SQLiteDatabase database = null;
	private ArrayList tickets=new ArrayList();
	com.google.android.apps.analytics.j tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try{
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
	
			setTheme(R.style.NormalTheme);

			super.onCreate(savedInstanceState);
			setContentView(R.layout.history);
			// register remote bug tracking
			com.a.a.c.a(History.this, "http://bugtrack.example/android_bug_track/server.php");
			
			//define navigation button
			navButton1 = (ImageButton) findViewById(R.id.imageButton1);
			navButton2 = (ImageButton) findViewById(R.id.imageButton2);
			navButton3 = (ImageButton) findViewById(R.id.imageButton3);
			navButton4 = (ImageButton) findViewById(R.id.imageButton4);
			navButton5 = (ImageButton) findViewById(R.id.imageButton5);
			navButton6 = (ImageButton) findViewById(R.id.imageButton6);

			navButton1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(History.this, Movie.class);
					startActivity(intent);

				}
			});

			navButton2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(History.this, MovieByLocation.class);
					startActivity(intent);
				}
			});

			navButton3.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(History.this, Location.class);
					startActivity(intent);
				}
			});

			navButton4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(History.this, SettingMenu.class);
					startActivity(intent);
				}
			});

			navButton5.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(History.this, AboutUs.class);
					startActivity(intent);
				}
			});

			navButton6.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(History.this, Help.class);
					startActivity(intent);
				}
			});

		
			//load in ticket sold
			try {
				// Open database.
				this.database = this.openOrCreateDatabase("gscdb",
						MODE_PRIVATE, null);

				// Create Transaction tables
				database
						.execSQL("CREATE TABLE IF NOT EXISTS ticketheader"
								+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "qrcodebinary TEXT," + "bookingid TEXT,"
								+ "totalticket TEXT," + "cinemaname TEXT,"
								+ "hallname TEXT," + "movietitle TEXT,"
								+ "datentime TEXT," + "seatselected TEXT,"
								+ "bookingfee TEXT," + "totalprice TEXT,"
								+ "transactiondate TEXT," + "moviethumb TEXT,"						
								
								+ "rating TEXT" + ");");

				database.execSQL("CREATE TABLE IF NOT EXISTS ticketdetail ("
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "idheader INTEGER, " + "type TEXT,"
						+ "numberofseat TEXT," + "price TEXT,"						
						+ "surcharge TEXT" + ");");

				// select record if exist
				String query = "select * from ticketheader order by id desc";

				Cursor result = database.rawQuery(query,null);
				
				result.moveToFirst();
			    do{
			       
			          TicketRecord ticketNow=new TicketRecord();
			          ticketNow.setQrCodeBinary(result.getString(result.getColumnIndex("qrcodebinary")));
			          ticketNow.setBookingId(result.getString(result.getColumnIndex("bookingid")));
			          ticketNow.setTotalTicket(result.getString(result.getColumnIndex("totalticket")));
			          ticketNow.setCinemaName(result.getString(result.getColumnIndex("cinemaname")));
			          ticketNow.setHallName(result.getString(result.getColumnIndex("hallname")));
			          ticketNow.setMovieTitle(result.getString(result.getColumnIndex("movietitle")));
			          ticketNow.setDateNTime(result.getString(result.getColumnIndex("datentime")));
			          ticketNow.setSeatSelected(result.getString(result.getColumnIndex("seatselected")));
			          ticketNow.setBookingFee(result.getString(result.getColumnIndex("bookingfee")));
			          ticketNow.setTotalPrice(result.getString(result.getColumnIndex("totalprice")));
			          ticketNow.setTransactionDate(result.getString(result.getColumnIndex("transactiondate")));
			          ticketNow.setMovieThumb(result.getString(result.getColumnIndex("moviethumb")));
			          
			          
			          String bookingid = result.getString(result.getColumnIndex("bookingid"));
			          Cursor result2 = database.rawQuery("select * from ticketdetail where idheader=?", new String[]{bookingid});
			          result2.moveToFirst();
			          
			          do{
				          String ticketType =result2.getString(result2.getColumnIndex("type"));
				          String ticketNumber =result2.getString(result2.getColumnIndex("numberofseat"));
				          String ticketPrice = result2.getString(result2.getColumnIndex("price"));
				          String ticketSurcharge = result2.getString(result2.getColumnIndex("surcharge"));
				          if(ticketType.equals("Adult")){
				        	  ticketNow.setAdultSeat(ticketNumber);
				        	  ticketNow.setAdultPrice(ticketPrice);
				        	  ticketNow.setAdultSurcharge(ticketSurcharge);		          
				          
				          }
				          if(ticketType.equals("Twin")){
				        	  ticketNow.setTwinSeat(ticketNumber);
				        	  ticketNow.setTwinPrice(ticketPrice);
				        	  ticketNow.setTwinSurcharge(ticketSurcharge);
				          
				          }
				          
				          if(ticketType.equals("Children")){
				        	  
				        	  ticketNow.setChildrenSeat(ticketNumber);
				        	  ticketNow.setChildrenPrice(ticketPrice);
				        	  ticketNow.setChildrenSurcharge(ticketSurcharge);
				          
				          }
				          if(ticketType.equals("Senior")){
				        	  
				        	  ticketNow.setSeniorSeat(ticketNumber);
				        	  ticketNow.setSeniorPrice(ticketPrice);
				        	  ticketNow.setSeniorSurcharge(ticketSurcharge);
				          
				          }
				          if(ticketType.equals("Student")){
				        	  
				        	  ticketNow.setStudentSeat(ticketNumber);
				        	  ticketNow.setStudentPrice(ticketPrice);
				        	  ticketNow.setStudentSurcharge(ticketSurcharge);
				          
				          }
				          
			          }while(result2.moveToNext());
			        
			          tickets.add(ticketNow);
			        
			    }while(result.moveToNext());

			} catch (Exception er) {
				System.out.println(er.toString());

			} finally {
				if (this.database != null)
					database.close();

			}
			
			historyList=(ListView) findViewById(R.id.listView1);
			TicketAdapter adapter=new TicketAdapter(History.this,tickets);
			historyList.setItemsCanFocus(true);
			historyList.setAdapter(adapter);
			
			if(tickets.size()==0){
				historyList.setVisibility(View.GONE);
				LinearLayout emptyMsg=(LinearLayout) findViewById(R.id.txtEmptyHistory);
				emptyMsg.setVisibility(View.VISIBLE);
			}
			
			/* Refresh Router Check */
			refreshThread=new Thread() {

		        public void run() {
		            while (true) {
			            try {
			            	if (!DisplayRouter.verify(History.this,"History")) {
			                	return;
			                }
			                
			                sleep(Constants.ROUTER_REFRESH_TIMEOUT);
			            } catch (InterruptedException ie) {
			                return;
			            }
			        }

		        }
		    };
		    refreshThread.start();
		    
		}catch(Exception e){
			 new ErrorReporter();
			 // the error text is built but not sent anywhere
			 String myHistory = "History Page\n" + e.toString();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		 refreshThread.stop();
		 tracker.d();
	}

}
