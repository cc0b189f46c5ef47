package com.teldavel.yk.utils;

import android.util.Log;

/**
 * Debug logging; same as Log.d.
 */
public class Tracer {

	public static void d(String tag, String msg) {
		// Keeps all debug output in one place, under the caller's tag.
		Log.d(tag, msg);
	}
}
