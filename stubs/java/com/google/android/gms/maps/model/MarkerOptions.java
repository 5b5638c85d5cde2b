// Stand-in for the Google Maps Android API (not available here): what a new marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	String title;
	LatLng position;
	boolean draggable;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
