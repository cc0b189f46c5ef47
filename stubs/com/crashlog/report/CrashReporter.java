// Stand-in for the crash-log client's com.crashlog.report.CrashReporter (not the real library): register records
// nothing and contacts no server.
package com.crashlog.report;

import android.content.Context;

public class CrashReporter {

	public static void register(Context context, String serverUrl) {
	}
}
