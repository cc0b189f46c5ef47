// Stand-in for com.ebworx.mobile.helper.Logger (not the real library): writes to android.util.Log.
package com.ebworx.mobile.helper;

import android.util.Log;

public class Logger {
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void d(String tag, String msg) { Log.d(tag, msg); }
	public static void v(String tag, String msg) { Log.v(tag, msg); }
	public static void w(String tag, String msg) { Log.w(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }

	public static void e(String tag, StackTraceElement[] trace) {
		for (StackTraceElement element : trace) {
			Log.e(tag, String.valueOf(element));
		}
	}
}
