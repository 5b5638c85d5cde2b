// Stand-in for the Google Maps Android API (not available here): a line kept in its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> polylines;
	private final List<LatLng> points;
	private int color;
	private float width;

	public Polyline(PolylineOptions options, List<Polyline> polylines) {
		this.polylines = polylines;
		points = options.points;
		polylines.add(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void remove() {
		polylines.remove(this);
	}
}
