// Stand-in for the bug-tracking client's com.bugtrack.trace.ExceptionHandler (not the real library): register records
// nothing and contacts no server.
package com.bugtrack.trace;

import android.content.Context;

public class ExceptionHandler {

	public static void register(Context context, String serverUrl) {
	}
}
