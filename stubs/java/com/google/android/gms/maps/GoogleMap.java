// Stand-in for the Google Maps Android API (not available here): a plain in-memory map. It keeps its
// markers, lines, camera, padding and listeners, and draws nothing but a plain background. Its view
// turns a tap into a marker or map click and a move that starts on a draggable marker into a drag,
// through a Web Mercator projection of the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;
	/** Dp around a marker's point that a touch reaches it within. */
	private static final float MARKER_TOUCH_RADIUS = 24;

	final View view;
	private final float tileSize;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private boolean myLocationEnabled;

	private OnCameraChangeListener onCameraChangeListener;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMarkerDragListener onMarkerDragListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(Context context) {
		view = new MapView(context);
		tileSize = 256 * context.getResources().getDisplayMetrics().density;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, markers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(options, polylines);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/** The markers on the map, in the order they were added, hidden ones included. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/**
	 * Fitting bounds needs the map's size, so it throws before the view is laid out. The change is
	 * reported to the camera listener afterwards, on the main looper.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			fitBounds(update.bounds, update.padding);
		} else {
			target = update.target;
			if (!Float.isNaN(update.zoom)) {
				zoom = clampZoom(update.zoom);
			}
		}
		reportCameraChange();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	private void reportCameraChange() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(getCameraPosition());
				}
			}
		});
	}

	private void fitBounds(LatLngBounds bounds, int padding) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			throw new IllegalStateException("Map size can't be 0: the map view is not laid out yet");
		}
		double west = worldX(bounds.southwest.longitude);
		double east = worldX(bounds.northeast.longitude);
		double north = worldY(bounds.northeast.latitude);
		double south = worldY(bounds.southwest.latitude);
		target = new LatLng(latitude((north + south) / 2), longitude((west + east) / 2));
		// World coordinates are pixels at zoom 0, and each zoom level doubles them.
		double width = view.getWidth() - paddingLeft - paddingRight - 2 * padding;
		double height = view.getHeight() - paddingTop - paddingBottom - 2 * padding;
		zoom = clampZoom(Math.min(log2(width / (east - west)), log2(height / (south - north))));
	}

	private static float clampZoom(double zoom) {
		return (float) (zoom >= MIN_ZOOM ? Math.min(zoom, MAX_ZOOM) : MIN_ZOOM);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * tileSize;
	}

	private double worldY(double latitude) {
		double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * tileSize;
	}

	private double longitude(double worldX) {
		return worldX / tileSize * 360 - 180;
	}

	private double latitude(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / tileSize))));
	}

	private float centerX() {
		return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
	}

	private float centerY() {
		return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
	}

	private LatLng fromScreen(float x, float y) {
		double scale = Math.pow(2, zoom);
		return new LatLng(latitude(worldY(target.latitude) + (y - centerY()) / scale),
				longitude(worldX(target.longitude) + (x - centerX()) / scale));
	}

	/** The topmost visible marker whose point lies within reach of the touch, or null. */
	private Marker markerAt(float x, float y) {
		double scale = Math.pow(2, zoom);
		float radius = MARKER_TOUCH_RADIUS * view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			double markerX = centerX() + (worldX(marker.getPosition().longitude) - worldX(target.longitude)) * scale;
			double markerY = centerY() + (worldY(marker.getPosition().latitude) - worldY(target.latitude)) * scale;
			if (marker.isVisible() && Math.hypot(markerX - x, markerY - y) <= radius) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * A tap clicks the marker under it, or else the map; a move that starts on a draggable marker
	 * drags it to where the touch ends.
	 */
	private void touchEnded(Marker marker, float x, float y, boolean moved) {
		if (moved) {
			if (marker != null && marker.isDraggable()) {
				if (onMarkerDragListener != null) {
					onMarkerDragListener.onMarkerDragStart(marker);
				}
				marker.setPosition(fromScreen(x, y));
				if (onMarkerDragListener != null) {
					onMarkerDragListener.onMarkerDrag(marker);
					onMarkerDragListener.onMarkerDragEnd(marker);
				}
			}
		} else if (marker != null) {
			if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
				marker.showInfoWindow();
			}
		} else if (onMapClickListener != null) {
			onMapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	private class MapView extends View {
		private final float touchSlop;
		private boolean laidOut;
		private float downX;
		private float downY;

		MapView(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			setBackgroundColor(0xFFE5E3DF);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (!laidOut) {
				laidOut = true;
				reportCameraChange();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				touchEnded(markerAt(downX, downY), event.getX(), event.getY(),
						Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop);
			}
			return true;
		}
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
