/*
 * Tests street view, opened from the marker menu of a seeded route. Each test builds
 * StreetViewActivity_ from the intent MainActivity started. It then acts as the page by calling
 * the JavaScript bridge registered as android, and checks that the pegman on the small map moves
 * and turns. Map actions must load javascript: URLs back into the WebView. pegman() finds the
 * pegman among the map's markers by title, so it gives null if none matches. App.idle() follows
 * each bridge call so posted work runs before the checks.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnotec.drawroute.activity.MainActivity_;
import com.garnotec.drawroute.activity.StreetViewActivity_;
import com.garnotec.drawroute.fragment.MapFragment;
import com.garnotec.drawroute.fragment.StreetViewFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Street view at a marker, with a small map whose pegman follows the panorama. */
@RunWith(RobolectricTestRunner.class)
public class StreetViewTest {
	/** Opens street view from the marker menu of the route's first marker. */
	private static StreetViewActivity_ openStreetView() throws Exception {
		App.seed("Walk", "22.300000,114.100000|22.300000,114.130000", 100);
		MainActivity_ main = App.start();
		// The tap must hit the first marker; the positive button of its marker menu opens street
		// view.
		App.tap(main, 70, 142);
		App.click(App.dialog(main, MapFragment.TAG_DIALOG_MARKER_MENU), AlertDialog.BUTTON_POSITIVE);
		// Robolectric only records the started intent, so the activity is built here from that
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		StreetViewActivity_ activity = Robolectric.buildActivity(StreetViewActivity_.class, intent).setup().get();
		App.idle();
		return activity;
	}

	private static Marker pegman(StreetViewActivity_ activity) {
		for (Marker marker : App.mapFragment(activity, R.id.fragment_map_street_view).getMap().getMarkers()) {
			// Matches on the title string only, not on the position or the icon.
			if (marker.getTitle().equals("2")) {
				return marker;
			}
		}
		return null;
	}

	private static WebView page(StreetViewActivity_ activity) {
		return (WebView) activity.findViewById(R.id.webViewStreetView);
	}

	/** What the street view page reports, through the bridge it calls. */
	private static StreetViewFragment.StreetViewEventListener bridge(StreetViewActivity_ activity) {
		return (StreetViewFragment.StreetViewEventListener) shadowOf(page(activity)).getJavascriptInterface("android");
	}

	@Test
	public void streetViewFollowsPanoramaAndPegman() throws Exception {
		StreetViewActivity_ activity = openStreetView();
		assertEquals(new LatLng(22.3, 114.1), pegman(activity).getPosition());
		assertEquals(R.drawable.pegman_0, pegman(activity).getIcon().resourceId);
		// a change to the route reloads the map, and the pegman stays on it
		App.seed("Other", "", 50);
		App.idle();
		assertEquals(new LatLng(22.3, 114.1), pegman(activity).getPosition());
		bridge(activity).onPageLoadFinished();
		App.idle();
		// Once the page has loaded, the starting heading and pitch of 0 are sent with six decimals
		// each.
		assertEquals("javascript:ctrl.setPov(0.000000, 0.000000)", shadowOf(page(activity)).getLastLoadedUrl());

		bridge(activity).onLocationChanged(22.31, 114.11);
		bridge(activity).onPovChanged(95, 10);
		App.idle();
		assertEquals(new LatLng(22.31, 114.11), pegman(activity).getPosition());
		// Each icon covers 22.5 degrees: 95 / 22.5 = 4.2, which is floored to pegman_4.
		assertEquals(R.drawable.pegman_4, pegman(activity).getIcon().resourceId);

		View map = App.mapFragment(activity, R.id.fragment_map_street_view).getView();
		// A touch that starts at the map's centre drags the pegman. Its new position is then sent
		// to the page, formatted with %f.
		App.touch(activity, R.id.fragment_map_street_view, map.getWidth() / 2, map.getHeight() / 2, 10, 10);
		LatLng dragged = pegman(activity).getPosition();
		assertEquals(String.format("javascript:ctrl.setPosition(%f, %f)", dragged.latitude, dragged.longitude),
				shadowOf(page(activity)).getLastLoadedUrl());
		// The drag moves the pegman north of its last position, 22.31.
		assertTrue(dragged.latitude > 22.31);

		StreetViewFragment fragment = (StreetViewFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_street_view_main);
		fragment.addMarker(dragged, "it's here");
		App.idle();
		// The quote in the label is escaped with a backslash so it does not close the JavaScript
		// string.
		assertEquals(String.format("javascript:ctrl.addMarker(%f, %f, 'it\\'s here')", dragged.latitude, dragged.longitude),
				shadowOf(page(activity)).getLastLoadedUrl());

		App.menu(activity, android.R.id.home);
		// The home (up) item finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullScreenAndServiceNotAvailable() throws Exception {
		StreetViewActivity_ activity = openStreetView();
		ImageView fullScreen = (ImageView) activity.findViewById(R.id.imageViewFullScreen);
		App.press(fullScreen);
		assertEquals(R.drawable.ic_action_return_from_full_screen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
		// Full screen sets the small map's weight to 0; pressing again restores the weight of 4.
		assertEquals(0, ((LinearLayout.LayoutParams) activity.findViewById(R.id.fragment_map_street_view).getLayoutParams()).weight, 0);
		App.press(fullScreen);
		assertEquals(R.drawable.ic_action_full_screen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
		assertEquals(4, ((LinearLayout.LayoutParams) activity.findViewById(R.id.fragment_map_street_view).getLayoutParams()).weight, 0);

		View notAvailable = activity.findViewById(R.id.textViewServiceNotAvailable);
		// The not-available notice stays hidden until the page reports that the service is not
		// available.
		assertEquals(View.INVISIBLE, notAvailable.getVisibility());
		bridge(activity).onServiceNotAvailable();
		App.idle();
		assertEquals(View.VISIBLE, notAvailable.getVisibility());
	}

	@Test
	public void pegmanIconFollowsHeadingInSixteenSteps() throws Exception {
		StreetViewActivity_ activity = openStreetView();
		// The index is floor(heading / 22.5) wrapped into 0..15. So 22.4→0, 22.5→1, 359.9→15 and
		// 360→16→0; -30 counts as 330→14, and 725 as 5→0.
		double[] headings = { 22.4, 22.5, 359.9, 360, -30, 725 };
		int[] icons = { R.drawable.pegman_0, R.drawable.pegman_1, R.drawable.pegman_15, R.drawable.pegman_0,
				R.drawable.pegman_14, R.drawable.pegman_0 };
		for (int i = 0; i < headings.length; i++) {
			bridge(activity).onPovChanged(headings[i], 0);
			App.idle();
			assertEquals("heading " + headings[i], icons[i], pegman(activity).getIcon().resourceId);
		}
	}
}
