// Stand-in for Google Maps' GoogleMap (not the real library): draws nothing; it keeps the markers, camera, my-location
// setting and listeners the app sets, for tests to read (getMarkers, getCameraTarget, getCameraZoom,
// isMyLocationEnabled) and to fire (performInfoWindowClick, performMyLocationChange). Camera moves apply at once.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;
	private float cameraZoom;
	private boolean myLocationEnabled;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		cameraZoom = update.zoom;
	}

	/**
	 * Moves at once, calling onFinish before returning; the real map animates over durationMs.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * No permission check; the real map throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	/** A tap on the marker's info window: the listener set with setOnInfoWindowClickListener gets the marker. */
	public void performInfoWindowClick(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** A location fix: while my-location is enabled, the listener set with setOnMyLocationChangeListener gets it. */
	public void performMyLocationChange(Location location) {
		if (myLocationEnabled && onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(location);
		}
	}
}
