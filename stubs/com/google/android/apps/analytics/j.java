// Stand-in for the old Google Analytics library's tracker class com.google.android.apps.analytics.j (not the real
// library): d() sends nothing.
package com.google.android.apps.analytics;

public class j {

	public void d() {
	}
}
