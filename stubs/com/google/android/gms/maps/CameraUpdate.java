// Stand-in for Google Maps' CameraUpdate (not the real library): the target (null keeps the current one) and zoom
// that GoogleMap.moveCamera/animateCamera apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
