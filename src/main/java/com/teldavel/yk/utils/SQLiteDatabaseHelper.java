/*
 * Creates and migrates the app's local SQLite database "gscdb", which stores booking tickets: a
 * ticketheader table, child tables that carry an idheader column, and a rawticketdata table. The
 * Android framework calls onCreate when no database file exists and onUpgrade when the stored
 * version is below DATABASE_VERSION. onCreate builds the latest schema directly, while onUpgrade
 * applies version-gated steps so that an older file reaches the same shape.
 */
package com.teldavel.yk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {


	private static final String DATABASE_NAME = "gscdb";
	/**
	 * Raising this makes the framework call onUpgrade with the stored version as oldVersion the
	 * next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 17;

	private static final String DATABASE_CREATE_HEADER = "CREATE TABLE IF NOT EXISTS ticketheader(id INTEGER PRIMARY KEY AUTOINCREMENT,qrcodebinary TEXT,bookingid TEXT,totalticket TEXT,cinemaname TEXT,hallname TEXT,movietitle TEXT,datentime TEXT,seatselected TEXT,bookingfee TEXT,totalprice TEXT,transactiondate TEXT,moviethumb TEXT,rating TEXT, evoucher TEXT, goldprivilegestatus TEXT, is_register_history TEXT);";
	private static final String DATABASE_CREATE_DETAIL = "CREATE TABLE IF NOT EXISTS ticketdetail (id INTEGER PRIMARY KEY AUTOINCREMENT, idheader INTEGER, type TEXT,numberofseat TEXT,price TEXT,surcharge TEXT);";
	private static final String DATABASE_CREATE_COMBO = "CREATE TABLE IF NOT EXISTS combodetail (id INTEGER PRIMARY KEY AUTOINCREMENT, idheader INTEGER,  type TEXT, numberofset TEXT, price TEXT, surcharge TEXT, detail TEXT);";
	private static final String DATABASE_CREATE_DISCOUNT = "CREATE TABLE IF NOT EXISTS discountdetail (id INTEGER PRIMARY KEY AUTOINCREMENT, idheader INTEGER,  promo_code TEXT, disc_amt TEXT,nett_amt TEXT);";
	private static final String DATABASE_CREATE_BOOKING_DATE = "CREATE TABLE IF NOT EXISTS bookingdate (id INTEGER PRIMARY KEY AUTOINCREMENT, idheader INTEGER,  oprndate TEXT, showdate TEXT,showtime TEXT);";
	/**
	 * This display-column variant is the one both onCreate and onUpgrade use for the bookingdate
	 * table.
	 */
	private static final String DATABASE_CREATE_BOOKING_DATE_v2 = "CREATE TABLE IF NOT EXISTS bookingdate (id INTEGER PRIMARY KEY AUTOINCREMENT, idheader INTEGER,  oprndate TEXT, showdate TEXT,showtime TEXT,showdate_display TEXT,oprndate_display TEXT);";
	private static final String DATABASE_CREATE_RAW_DATA = "CREATE TABLE IF NOT EXISTS rawticketdata (id INTEGER PRIMARY KEY AUTOINCREMENT, idheader INTEGER,  ticket_status TEXT, cinema TEXT, title TEXT, hall TEXT, oprndate TEXT, showdate TEXT,showtime TEXT,amount TEXT, totalseats TEXT, resvno TEXT, ccno TEXT, seats TEXT, rating TEXT,oprndate_display TEXT, showdate_display TEXT, email_address TEXT,enc TEXT, tktstr TEXT, econstr TEXT, bookingId TEXT, transdate TEXT, booking_fee TEXT, barcode_string TEXT, tx_status_desc TEXT,tx_amt,tx_disc TEXT,tx_status TEXT,poster_filename TEXT, transdate_display TEXT);";

	public SQLiteDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("Database Created","Created");
		// Every statement uses IF NOT EXISTS, so re-running it is harmless. If one statement
		// fails, the remaining statements in this block are skipped, but rawticketdata is still
		// attempted in its own try.
		try{
		db.execSQL(DATABASE_CREATE_HEADER);
		db.execSQL(DATABASE_CREATE_DETAIL);
		db.execSQL(DATABASE_CREATE_COMBO);
		db.execSQL(DATABASE_CREATE_DISCOUNT);
		db.execSQL(DATABASE_CREATE_BOOKING_DATE_v2);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			db.execSQL(DATABASE_CREATE_RAW_DATA);
		}catch(Exception e){
			
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteDatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion	+ ", which will destroy all old data");

		// Steps are checked in ascending order, so an old file takes each step that applies. For
		// example, oldVersion 8 runs the <9, <10, <12 and <14 steps, then the is_register_history
		// step, then creates rawticketdata. A failure inside this outer try skips the later steps,
		// and the exception is only printed.
		try {
			if(oldVersion < 9)
			{
				db.execSQL(DATABASE_CREATE_COMBO);
				db.execSQL("ALTER TABLE ticketheader ADD COLUMN evoucher TEXT;");
			}
			
			if(oldVersion < 10)
			{
				db.execSQL("ALTER TABLE ticketheader ADD COLUMN goldprivilegestatus TEXT;");
			}
			
			if(oldVersion < 12)
			{
				db.execSQL(DATABASE_CREATE_DISCOUNT);
			}
			
			if(oldVersion < 14)
			{
				db.execSQL(DATABASE_CREATE_BOOKING_DATE_v2);
			}
			
			// Only version 14 has a bookingdate table without the display columns, because below
			// 14 the table was just created with them and adding them again would fail.
			if(oldVersion == 14)
			{
				db.execSQL("ALTER TABLE bookingdate ADD COLUMN oprndate_display TEXT;");
				db.execSQL("ALTER TABLE bookingdate ADD COLUMN showdate_display TEXT;");
			}
			// the column may already exist, so a failure here is ignored
			try {
				db.execSQL("ALTER TABLE ticketheader ADD COLUMN is_register_history TEXT;");
			}catch(Exception e){
				
			}

			// Below 16 the full table is created, already including transdate_display. At 16 only
			// that column is added, and at 17 nothing is done.
			if(oldVersion < 16)
			{
				db.execSQL(DATABASE_CREATE_RAW_DATA);
			}
			else if (oldVersion == 16)
			{
				db.execSQL("ALTER TABLE rawticketdata ADD COLUMN transdate_display TEXT;");
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		
		
		// code to migrate database : invoke individual alter commands based on the version upgrade

	}

}
