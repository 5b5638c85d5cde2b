/*
 * Tests the main screen through App helpers. They seed routes, start MainActivity_, open menu
 * items and fill dialogs found by tag, then check the action bar title, the routes cursor and the
 * drawer. The row helper asks the drawer list's adapter for a fresh view at a position, so checks
 * see what the adapter would draw for that route. In these tests the route seeded with the larger
 * third argument is current at start and sits in row 0.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotec.drawroute.activity.MainActivity;
import com.garnotec.drawroute.activity.MainActivity_;
import com.garnotec.drawroute.fragment.RouteListFragment;
import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.google.android.gms.maps.model.CameraPosition;

import hk.garbenia.android.tools.GPSTracker;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen, its drawer of routes and the route menu. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
	/** The drawer's list: the route list fragment's view, which takes the fragment's id. */
	private static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.fragment_route_list);
	}

	private static View row(MainActivity activity, int position) {
		ListView list = list(activity);
		// A null convertView makes the adapter inflate a new row that is not attached to the
		// list's own children.
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(MainActivity activity) {
		return activity.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void startShowsMapDrawerAndAdOnNewRoute() throws Exception {
		MainActivity_ activity = App.start();

		// With nothing seeded, starting creates one default route named My Route, which is both
		// current and the only row.
		assertEquals("My Route", title(activity));
		assertEquals("My Route", RouteUtils.getRouteName(App.routes()));
		assertEquals(1, App.routes().getCount());
		assertEquals("My Route", ((TextView) row(activity, 0).findViewById(R.id.textViewRouteName)).getText());
		assertTrue(App.mapFragment(activity, R.id.fragment_map_main).getView().isShown());
		// The ad view is identified only by its content description.
		assertEquals("Advertisement", activity.findViewById(R.id.fragment_admob_main).getContentDescription());
	}

	@Test
	public void createRouteMakesItCurrent() throws Exception {
		App.seed("Old", "", 100);
		MainActivity_ activity = App.start();
		App.menu(activity, R.id.item_create_route);
		// The new route is checked through the title and the current cursor row below.
		App.enter(App.dialog(activity, MainActivity.TAG_DIALOG_CREATE_ROUTE), R.id.editTextRouteName, "Hike");

		assertEquals("Hike", title(activity));
		assertEquals("Hike", RouteUtils.getRouteName(App.routes()));
		// Creating a route keeps the old one, so the count goes from 1 to 2.
		assertEquals(2, App.routes().getCount());
	}

	@Test
	public void emptyNamesAndCodesAreRefused() throws Exception {
		MainActivity_ activity = App.start();
		App.menu(activity, R.id.item_create_route);
		// Each of the three dialogs gets an empty entry and must refuse it, showing its own
		// failure dialog.
		App.enter(App.dialog(activity, MainActivity.TAG_DIALOG_CREATE_ROUTE), R.id.editTextRouteName, "");
		App.menu(activity, R.id.item_change_route_name);
		App.enter(App.dialog(activity, MainActivity.TAG_DIALOG_CHANGE_ROUTE_NAME), R.id.editTextRouteName, "");
		App.menu(activity, R.id.item_import_route);
		App.enter(App.dialog(activity, MainActivity.TAG_DIALOG_IMPORT_ROUTE), R.id.editTextShareCode, "");

		assertEquals("The route name cannot be empty.", App.message(activity, MainActivity.TAG_DIALOG_CREATE_ROUTE_FAILED));
		assertEquals("The route name cannot be empty.", App.message(activity, MainActivity.TAG_DIALOG_CHANGE_ROUTE_NAME_FAILED));
		assertEquals("Could not import the route. Check the share code.",
				App.message(activity, MainActivity.TAG_DIALOG_IMPORT_ROUTE_FAILED));
		// An empty share code must not leave an import progress dialog open.
		assertNull(App.dialog(activity, MainActivity.TAG_DIALOG_IMPORT_ROUTE_PROGRESSING));
		// No refused entry changes the data: there is still one route, and it keeps its default
		// name.
		assertEquals(1, App.routes().getCount());
		assertEquals("My Route", RouteUtils.getRouteName(App.routes()));
	}

	@Test
	public void selectingRouteInDrawerMakesItCurrent() throws Exception {
		App.seed("First", "22.3,114.1|22.31,114.1", 100);
		App.seed("Second", "", 200);
		MainActivity_ activity = App.start();
		assertEquals("Second", title(activity));
		// Second is current and has no markers, so no markers are drawn.
		assertEquals(0, App.markers(activity, true).size());

		ListView list = list(activity);
		// Row 1 is First, because Second, seeded with 200, takes row 0. idle() lets the posted
		// switch run before the checks.
		list.performItemClick(row(activity, 1), 1, list.getItemIdAtPosition(1));
		App.idle();

		assertEquals("First", title(activity));
		assertEquals(2, App.markers(activity, true).size());
	}

	@Test
	public void removingRouteFromDrawerLeavesTheNext() throws Exception {
		App.seed("First", "", 100);
		App.seed("Second", "", 200);
		MainActivity_ activity = App.start();
		// Row 0 holds the current route, Second, which the confirm message names.
		App.press(row(activity, 0).findViewById(R.id.imageViewRemoveRoute));
		AlertDialog dialog = App.dialog(activity, RouteListFragment.TAG_DIALOG_REMOVE_ROUTE);
		assertEquals("Remove the route Second?", App.message(activity, RouteListFragment.TAG_DIALOG_REMOVE_ROUTE));
		App.click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals(1, App.routes().getCount());
		assertEquals("First", title(activity));
		// With a single route left, its row shows no remove icon.
		assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.imageViewRemoveRoute).getVisibility());
	}

	@Test
	public void renameCurrentRoute() throws Exception {
		MainActivity_ activity = App.start();
		App.menu(activity, R.id.item_change_route_name);
		App.enter(App.dialog(activity, MainActivity.TAG_DIALOG_CHANGE_ROUTE_NAME), R.id.editTextRouteName, "Walk");

		assertEquals("Walk", title(activity));
		assertEquals("Walk", RouteUtils.getRouteName(App.routes()));
	}

	@Test
	public void removeAllMarkers() throws Exception {
		App.seed("Route", "22.3,114.1|22.31,114.1", 100);
		MainActivity_ activity = App.start();
		App.menu(activity, R.id.item_remove_all_markers);
		App.click(App.dialog(activity, MainActivity.TAG_DIALOG_REMOVE_ALL_MARKER), AlertDialog.BUTTON_POSITIVE);

		// Clearing stores an empty markers string and takes both the markers and the polylines
		// joining them off the map.
		assertEquals("", RouteUtils.getMarkers(App.routes()));
		assertEquals(0, App.map(activity).getMarkers().size());
		assertEquals(0, App.map(activity).getPolylines().size());
	}

	@Test
	public void returnToRouteFitsMarkersOrGoesToGpsPosition() throws Exception {
		Location location = new Location("gps");
		location.setLatitude(22.28);
		location.setLongitude(114.16);
		// Feeds a fix to the GPS tracker singleton before start, so a position is known once the
		// route has no markers.
		GPSTracker.getInstance().onLocationChanged(location);
		App.seed("Route", "22.3,114.1", 100);
		MainActivity_ activity = App.start();
		App.menu(activity, R.id.item_return_to_route);
		// With one marker, returning to the route centres the camera on that marker.
		CameraPosition camera = App.map(activity).getCameraPosition();
		assertEquals(22.3, camera.target.latitude, 1e-6);
		assertEquals(114.1, camera.target.longitude, 1e-6);

		App.menu(activity, R.id.item_remove_all_markers);
		App.click(App.dialog(activity, MainActivity.TAG_DIALOG_REMOVE_ALL_MARKER), AlertDialog.BUTTON_POSITIVE);
		App.menu(activity, R.id.item_return_to_route);
		camera = App.map(activity).getCameraPosition();
		assertEquals(22.28, camera.target.latitude, 1e-9);
		assertEquals(114.16, camera.target.longitude, 1e-9);
		// With no markers left, the camera goes to the GPS fix at zoom 17.
		assertEquals(17, camera.zoom, 0);
	}
}
