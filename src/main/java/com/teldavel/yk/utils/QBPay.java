package com.teldavel.yk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The QB Pay wallet app, which the "qbpay" payment method needs on the device.
 */
public class QBPay {

	/**
	 * The wallet's package id. No file of the project names it; this value is assumed.
	 */
	public static final String PACKAGE_NAME = "com.qbpay.wallet";

	public static boolean isQbInstalled(Context context) {
		try {
			// Flags 0 ask for no extra package details; only whether the name resolves matters.
			context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the wallet's store page, in the browser when no store app is there. NEW_TASK lets an
	 * application context start it.
	 */
	public static void openPlayStore(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
		// The flag stays set when the intent is reused for the web fallback.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// The same intent is reused with a web URL. If nothing handles that either,
			// ActivityNotFoundException reaches the caller.
			intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
			context.startActivity(intent);
		}
	}
}
