// Stand-in for Google Maps' Marker (not the real library): a marker GoogleMap.addMarker placed, made from its options.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/** The drawable resource id of the marker's icon, 0 without one. */
	public int getIconResourceId() {
		return icon == null ? 0 : icon.resourceId;
	}
}
