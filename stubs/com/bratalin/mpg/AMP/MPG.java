// Stand-in for the RHB MPG library's MPG class (not the real library). It keeps the caller's result delegate and
// builds the Intent that opens RHBActivity on PG_URL. No bank stands behind it: it never approves a payment.
package com.bratalin.mpg.AMP;

import android.app.Activity;
import android.content.Intent;

import com.teldavel.yk.utils.FinalVar;

public class MPG {
	/** 0 UAT, 1 SIT, 2 production; RHBActivity picks its logout page by it. */
	public static int SVR_CHOSE;
	/** The page RHBActivity posts the payment to: on FinalVar.SERVER, so a run here reaches the replacement server. */
	public static String PG_URL = FinalVar.SERVER + "/PG/";
	private static MPG instance;
	private Activity activity;
	private RHBResultDelegate delegate;

	public static MPG getInstance() {
		return instance;
	}

	public static MPG initRHBLibrary(Activity activity, int server) {
		SVR_CHOSE = server;
		instance = new MPG();
		instance.activity = activity;
		return instance;
	}

	public void deInitialize() {
		activity = null;
		instance = null;
	}

	public Intent checkout(RHBMobilePayment payment, RHBResultDelegate delegate) {
		this.delegate = delegate;
		return new Intent(activity, RHBActivity.class).putExtra("url", PG_URL)
				.putExtra("queryString", payment.toQueryString());
	}

	public boolean isDelegateFlag() {
		return delegate != null;
	}

	public RHBResultDelegate getResultDelegate() {
		return delegate;
	}
}
