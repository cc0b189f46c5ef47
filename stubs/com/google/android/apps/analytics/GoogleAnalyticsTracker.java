// Stand-in for the old Google Analytics library's tracker class
// com.google.android.apps.analytics.GoogleAnalyticsTracker (not the real library): stopSession() sends nothing.
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {

	public void stopSession() {
	}
}
