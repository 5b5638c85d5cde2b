/*
 * Drives the main map with taps, drags and menus, and checks three views of a route that must stay
 * in step: the marker string stored in the route row, the markers and lines on the map, and the
 * kilometre markers. Screen points map to positions where the camera settles on ROUTE; there,
 * (250, 142) falls on ROUTE's second marker, whose menu title reads 3.1 km.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import com.garnotec.drawroute.activity.MainActivity_;
import com.garnotec.drawroute.activity.StreetViewActivity_;
import com.garnotec.drawroute.fragment.MapFragment;
import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drawing a route by tapping the map, and the rules of its markers. */
@RunWith(RobolectricTestRunner.class)
public class MarkersTest {
	/** A route 3 km long from west to east, on which the camera settles at start. */
	private static final String ROUTE = "22.300000,114.100000|22.300000,114.130000";

	/**
	 * Splits the stored markers on |. An empty column gives one empty entry, so emptiness is
	 * checked on the raw string instead.
	 */
	private static String[] stored() {
		return RouteUtils.getMarkers(App.routes()).split("\\|");
	}

	private static LatLng latLng(String marker) {
		String[] latLng = marker.split(",");
		return new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
	}

	/** The route's length up to each stored marker, as the marker menu shows it. */
	private static String distanceTitle(String[] markers) {
		// Adds up the straight distances between consecutive markers in metres and prints
		// kilometres with one decimal; e.g. ROUTE's 0.03° of longitude at latitude 22.3 is about
		// 3087 m, shown as 3.1 km.
		float sum = 0;
		for (int i = 1; i < markers.length; i++) {
			float[] results = new float[1];
			Location.distanceBetween(latLng(markers[i - 1]).latitude, latLng(markers[i - 1]).longitude,
					latLng(markers[i]).latitude, latLng(markers[i]).longitude, results);
			sum += results[0];
		}
		return String.format("%.1f km", sum / 1000);
	}

	/**
	 * A tap on an existing marker opens its menu rather than adding a marker; the dialog is null
	 * when no menu opened.
	 */
	private static AlertDialog markerMenu(MainActivity_ activity, float x, float y) {
		App.tap(activity, x, y);
		return App.dialog(activity, MapFragment.TAG_DIALOG_MARKER_MENU);
	}

	/**
	 * Outside the kilometre display mode, the kilometre markers are the map's hidden markers, so
	 * this collects the hidden ones.
	 */
	private static List<LatLng> kmMarkers(MainActivity_ activity) {
		List<LatLng> positions = new ArrayList<LatLng>();
		for (Marker marker : App.markers(activity, false)) {
			positions.add(marker.getPosition());
		}
		return positions;
	}

	/** The km markers kept up to date marker by marker are those that a fresh load of the route makes. */
	private static void assertKmMarkersAsLoaded(MainActivity_ activity) throws Exception {
		List<LatLng> kept = kmMarkers(activity);
		// A fresh start reloads the route from the stored row, giving the positions a full rebuild
		// would draw.
		List<LatLng> loaded = kmMarkers(App.start());
		assertEquals(loaded.size(), kept.size());
		for (int i = 0; i < kept.size(); i++) {
			assertEquals(loaded.get(i).latitude, kept.get(i).latitude, 1e-5);
			assertEquals(loaded.get(i).longitude, kept.get(i).longitude, 1e-5);
		}
	}

	@Test
	public void tapsAddJoinedMarkers() throws Exception {
		MainActivity_ activity = App.start();
		App.tap(activity, 100, 100);
		App.tap(activity, 200, 200);

		String[] markers = stored();
		assertEquals(2, markers.length);
		assertEquals(2, App.markers(activity, true).size());
		// One line joins each pair of neighbouring markers, so two markers give one line that ends
		// at the second.
		assertEquals(1, App.map(activity).getPolylines().size());
		assertEquals(latLng(markers[1]).latitude, App.map(activity).getPolylines().get(0).getPoints().get(1).latitude, 1e-5);
		List<LatLng> km = kmMarkers(activity);
		// The kilometre markers begin at the first marker and end at the last.
		assertEquals(latLng(markers[0]).latitude, km.get(0).latitude, 1e-5);
		assertEquals(latLng(markers[1]).latitude, km.get(km.size() - 1).latitude, 1e-5);
		assertEquals(distanceTitle(markers), shadowOf(markerMenu(activity, 200, 200)).getTitle());
	}

	@Test
	public void draggingMarkerMovesItAndItsLine() throws Exception {
		App.seed("Route", ROUTE, 100);
		MainActivity_ activity = App.start();
		App.tap(activity, 160, 250);
		// Drags the new marker from (160, 250) up to (100, 40); moving up the screen moves north,
		// so its latitude rises above 22.3.
		App.touch(activity, R.id.fragment_map_main, 160, 250, 100, 40);

		String[] markers = stored();
		assertEquals(3, markers.length);
		assertTrue(latLng(markers[2]).latitude > 22.3);
		// The polyline at index 1 joins the second and third markers, so its end follows the
		// dragged marker.
		assertEquals(latLng(markers[2]).latitude, App.map(activity).getPolylines().get(1).getPoints().get(1).latitude, 1e-5);
		assertEquals(distanceTitle(markers), shadowOf(markerMenu(activity, 100, 40)).getTitle());
	}

	@Test
	public void markerMenuRemovesOrOpensStreetView() throws Exception {
		MainActivity_ activity = App.start();
		App.tap(activity, 100, 100);
		AlertDialog menu = markerMenu(activity, 100, 100);
		// A lone marker has covered no distance, so its title is 0.0 km; the positive button opens
		// street view with the marker's position under the Position extra.
		assertEquals("0.0 km", shadowOf(menu).getTitle());
		App.click(menu, AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreetViewActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals(App.markers(activity, true).get(0).getPosition(), intent.getParcelableExtra("Position"));

		menu = markerMenu(activity, 100, 100);
		assertArrayEquals(new CharSequence[] { "Remove marker" }, shadowOf(menu).getItems());
		App.clickItem(menu, 0);
		assertEquals("", RouteUtils.getMarkers(App.routes()));
		assertEquals(0, App.markers(activity, true).size());
	}

	@Test
	public void lockButtonStopsTapsAndDrags() throws Exception {
		MainActivity_ activity = App.start();
		App.tap(activity, 100, 100);
		View lock = activity.findViewById(R.id.imageViewLock);
		// Locking shows a toast, swaps the icon, makes markers undraggable, and ignores the tap
		// and the drag that follow.
		App.press(lock);
		assertEquals("Markers locked", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_action_secure, shadowOf(((ImageView) lock).getDrawable()).getCreatedFromResId());
		App.tap(activity, 200, 200);
		App.touch(activity, R.id.fragment_map_main, 100, 100, 150, 50);
		assertEquals(1, stored().length);
		assertFalse(App.markers(activity, true).get(0).isDraggable());

		App.press(lock);
		assertEquals("Markers unlocked", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_action_not_secure, shadowOf(((ImageView) lock).getDrawable()).getCreatedFromResId());
		App.tap(activity, 200, 200);
		assertEquals(2, stored().length);

		((MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map_main)).setIsEMarkersLocked(true);
		// Locking through the fragment rather than the button updates the icon too and stops taps
		// in the same way.
		assertEquals(R.drawable.ic_action_secure, shadowOf(((ImageView) lock).getDrawable()).getCreatedFromResId());
		App.tap(activity, 150, 300);
		assertEquals(2, stored().length);
	}

	@Test
	public void kmDisplayModeShowsKmMarkersAndLocks() throws Exception {
		App.seed("Route", ROUTE, 100);
		MainActivity_ activity = App.start();
		App.press(activity.findViewById(R.id.imageViewDisplayMode));
		// Item 1 of the display-mode dialog selects kilometre markers, and item 0 selects custom
		// markers.
		App.clickItem(App.dialog(activity, MapFragment.TAG_DIALOG_CHANGE_DISPLAY_MODE), 1);

		assertEquals("Showing kilometre markers", ShadowToast.getTextOfLatestToast());
		// In kilometre mode the lock button hides and the tap adds nothing. The 3087 m route shows
		// 5 kilometre markers: its start, 1, 2 and 3 km, and its end.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewLock).getVisibility());
		assertEquals(5, App.markers(activity, true).size());
		App.tap(activity, 160, 250);
		assertEquals(2, stored().length);
		AlertDialog menu = markerMenu(activity, 250, 142);
		assertEquals("3.1 km", shadowOf(menu).getTitle());
		// This marker's menu has no list, so it offers no removal in this mode.
		assertNull(menu.getListView());
		App.click(menu, AlertDialog.BUTTON_NEGATIVE);

		App.press(activity.findViewById(R.id.imageViewDisplayMode));
		App.clickItem(App.dialog(activity, MapFragment.TAG_DIALOG_CHANGE_DISPLAY_MODE), 0);
		assertEquals("Showing custom markers", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock).getVisibility());
		assertEquals(2, App.markers(activity, true).size());
		App.tap(activity, 160, 250);
		assertEquals(3, stored().length);
	}

	@Test
	public void kmMarkersFallOnEachKilometreAndFollowEveryChange() throws Exception {
		App.seed("Route", ROUTE, 100);
		MainActivity_ activity = App.start();
		List<LatLng> km = kmMarkers(activity);
		// The markers lie along latitude 22.3 from 114.1 to 114.13, and the third sits 2000 m from
		// the start, to within 1 m.
		assertEquals(5, km.size());
		for (int i = 0; i < km.size(); i++) {
			assertEquals(22.3, km.get(i).latitude, 1e-9);
		}
		assertEquals(114.1, km.get(0).longitude, 1e-9);
		assertEquals(114.13, km.get(4).longitude, 1e-9);
		float[] results = new float[1];
		Location.distanceBetween(22.3, 114.1, 22.3, km.get(2).longitude, results);
		assertEquals(2000, results[0], 1);

		// After an added, a dragged and a removed marker, the kilometre markers must match a fresh
		// load each time.
		App.tap(activity, 160, 250);
		assertKmMarkersAsLoaded(activity);
		App.touch(activity, R.id.fragment_map_main, 160, 250, 20, 300);
		assertKmMarkersAsLoaded(activity);
		App.clickItem(markerMenu(activity, 250, 142), 0);
		assertKmMarkersAsLoaded(activity);
	}

	@Test
	public void removingMarkerRenumbersTheRest() throws Exception {
		App.seed("Route", ROUTE, 100);
		MainActivity_ activity = App.start();
		App.tap(activity, 160, 250);
		App.tap(activity, 100, 300);
		// Four markers with the third removed leave three markers and two lines.
		App.clickItem(markerMenu(activity, 160, 250), 0);
		assertEquals(2, App.map(activity).getPolylines().size());
		App.clickItem(markerMenu(activity, 250, 142), 0);

		String[] markers = stored();
		assertEquals(2, markers.length);
		assertEquals(1, App.map(activity).getPolylines().size());
		// The last marker's title follows the markers left after removal. Removing that marker too
		// leaves only ROUTE's first marker, stored with six decimals.
		assertEquals(distanceTitle(markers), shadowOf(markerMenu(activity, 100, 300)).getTitle());
		App.clickItem(App.dialog(activity, MapFragment.TAG_DIALOG_MARKER_MENU), 0);
		assertEquals("22.300000,114.100000", RouteUtils.getMarkers(App.routes()));
	}

	@Test
	public void tapAtMarkerLimitIsRefused() throws Exception {
		StringBuilder markers = new StringBuilder(ROUTE);
		// Starts from ROUTE's two markers and appends one copy per remaining slot, so the seeded
		// route holds exactly the limit.
		for (int i = 2; i < markersLimit(); i++) {
			markers.append("|22.3,114.13");
		}
		App.seed("Route", markers.toString(), 100);
		MainActivity_ activity = App.start();
		App.tap(activity, 160, 250);

		// A tap at the limit is refused with a toast, and the stored count stays at the limit.
		assertEquals("This route has reached its marker limit.", ShadowToast.getTextOfLatestToast());
		assertEquals(markersLimit(), stored().length);
	}

	private static int markersLimit() {
		return RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.route_markers_limit);
	}
}
