// Stand-in for com.ebworx.mobile.helper.TextUtils (not the real library): dp to pixels by the screen density.
package com.ebworx.mobile.helper;

import android.content.Context;

public class TextUtils {
	private final float density;

	private TextUtils(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static TextUtils getInstance(Context context) {
		return new TextUtils(context);
	}

	public float getScaledPixel(float dp) {
		return dp * density;
	}
}
