// Stand-in for the Google Maps Android API (not available here): a marker kept in its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> markers;
	private final String title;
	private String snippet;
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean visible = true;
	private boolean draggable;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Marker> markers) {
		this.markers = markers;
		title = options.title;
		position = options.position;
		draggable = options.draggable;
		markers.add(this);
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void remove() {
		markers.remove(this);
	}
}
