// Stand-in for the bug-tracking client's registration class com.a.a.c (not the real library): a(context, url)
// records nothing and contacts no server.
package com.a.a;

import android.content.Context;

public class c {

	public static void a(Context context, String serverUrl) {
	}
}
