// Stand-in for Google Analytics' Tracker (not the real library, which it replaces): sends nothing. Each hit is kept
// in memory, with the tracker's "trackingId" and current "screenName" added, in the list getSentHits returns.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private static final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("trackingId", trackingId);
		if (screenName != null) {
			hit.put("screenName", screenName);
		}
		sentHits.add(hit);
	}

	/** Every hit sent by any tracker, oldest first (a synchronized list; a test may clear it). */
	public static List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}
