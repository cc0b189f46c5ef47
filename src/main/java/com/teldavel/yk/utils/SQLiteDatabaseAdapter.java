package com.teldavel.yk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's booking database (gscdb, created and upgraded by SQLiteDatabaseHelper) for
 * writing and runs statements on it. Call open() before execSQL and close() when done.
 */
public class SQLiteDatabaseAdapter {

	private SQLiteDatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public SQLiteDatabaseAdapter(Context context) {
		dbHelper = new SQLiteDatabaseHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void execSQL(String sql) {
		// database is null until open(), so calling this first throws NullPointerException.
		database.execSQL(sql);
	}

	public void close() {
		// Closes the database the helper opened; call open() again before further statements.
		dbHelper.close();
	}
}
