// Stand-in for the Google Maps Android API (not available here): a camera move, done by the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLng target;
	/** The new zoom, or NaN to keep the current one. */
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
