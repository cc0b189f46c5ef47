/*
 * Checkout activity that completes the base VisaActivity setup and then, only on Honeycomb (API
 * 11) and later, switches to the platform Holo Light theme.
 */
package com.pelvinex.checkout;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

public final class VisaMcomActivity extends VisaActivity {

	public static final String TAG = VisaMcomActivity.class.getSimpleName();

	@Override
	protected final void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			setSdkTheme();

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setSdkTheme() {

		setTheme(android.R.style.Theme_Holo_Light);
	}

}
