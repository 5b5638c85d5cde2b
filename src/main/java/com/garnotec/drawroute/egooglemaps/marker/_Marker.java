/*
 * Wraps a single Google Maps Marker: setMarker stores it, and every other method except getMarker
 * forwards straight to it, so those methods need setMarker called first with a non-null marker.
 */
package com.garnotec.drawroute.egooglemaps.marker;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map's marker and hands calls on to it.
 */
public abstract class _Marker {
	private Marker marker;

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public LatLng getPosition() {
		return marker.getPosition();
	}

	public void setPosition(LatLng position) {
		marker.setPosition(position);
	}

	public void setSnippet(String snippet) {
		marker.setSnippet(snippet);
	}

	public void setVisible(boolean visible) {
		marker.setVisible(visible);
	}

	public void setIcon(BitmapDescriptor icon) {
		marker.setIcon(icon);
	}

	public void setDraggable(boolean draggable) {
		marker.setDraggable(draggable);
	}

	/**
	 * The removed marker stays stored, so getMarker still returns it afterwards.
	 */
	public void remove() {
		marker.remove();
	}

	public void showInfoWindow() {
		marker.showInfoWindow();
	}
}
