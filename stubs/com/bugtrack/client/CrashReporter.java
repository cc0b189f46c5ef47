// Stand-in for the bug-tracking client's com.bugtrack.client.CrashReporter (not the real library): register records
// nothing and contacts no server.
package com.bugtrack.client;

import android.content.Context;

public class CrashReporter {

	public static void register(Context context, String serverUrl) {
	}
}
