package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.teldavel.yk.R;

/**
 * Opened by the splash screen when there is no network. It says so and, like the other screens'
 * network error dialogs, offers RETRY (on to the home screen once a network is back) or CANCEL (the
 * saved tickets, which need no network).
 */
public class OfflineActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		showOfflineDialog();
	}

	void showOfflineDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(OfflineActivity.this).create();
		alertDialog.setTitle("");
		alertDialog.setMessage(getString(R.string.offline_message));
		// Not cancelable, so back cannot dismiss it; the user has to pick one of the two buttons.
		alertDialog.setCancelable(false);
		// The labels sit on the negative and positive slots, so RETRY and CANCEL appear where the
		// platform places those.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						if (isNetworkAvailable()) {
							startActivity(new Intent(OfflineActivity.this, PromotionActivity.class));
							finish();
						} else {
							// Still offline: a new dialog replaces the dismissed one.
							showOfflineDialog();
						}
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						// The saved tickets are read from the local database, so they open without
						// a network.
						startActivity(new Intent(OfflineActivity.this, HistoryActivity.class));
						finish();
					}
				});
		alertDialog.show();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts, whatever its connection state.
		return activeNetworkInfo != null;
	}
}
