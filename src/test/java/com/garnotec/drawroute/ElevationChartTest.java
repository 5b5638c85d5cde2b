/*
 * Checks the elevation chart end to end. A seeded route is made current, and the chart activity is
 * opened from the intent the main menu starts. The answer from the stub servers must then reach
 * both the stored route and the chart page. The failure cases cover a failed request, a missing
 * connection and a route with no markers, each ending in its own dialog.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.garnotec.drawroute.activity.ElevationChartActivity_;
import com.garnotec.drawroute.activity.MainActivity;
import com.garnotec.drawroute.activity.MainActivity_;
import com.garnotec.drawroute.fragment.ElevationChartFragment;
import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.garnotec.drawroute.stubs.StubServers;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The elevation chart of the current route, from the elevation service. */
@RunWith(RobolectricTestRunner.class)
public class ElevationChartTest {
	@Before
	public void startServers() {
		StubServers.start();
	}

	/** Opens the chart from the main menu, as the main activity starts it. */
	private static ElevationChartActivity_ openChart(String markers, int lastVisit) throws Exception {
		// The visit time decides which route is current, since App.start waits for the
		// newest-visited route's name to appear in the title.
		App.seed("Walk", markers, lastVisit);
		MainActivity_ main = App.start();
		App.menu(main, R.id.item_view_elevation);
		// The shadow records the started intent instead of launching it, so the chart activity is
		// built from that intent here.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ElevationChartActivity_.class.getName(), intent.getComponent().getClassName());
		ElevationChartActivity_ activity = Robolectric.buildActivity(ElevationChartActivity_.class, intent).setup().get();
		App.idle();
		return activity;
	}

	private static void waitForDialog(final ElevationChartActivity_ activity, final String tag) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return App.dialog(activity, tag) != null;
			}
		});
	}

	@Test
	public void chartDrawsServiceElevationsAndStoresThem() throws Exception {
		final ElevationChartActivity_ activity = openChart("22.300000,114.100000|22.300000,114.130000", 100);
		// The elevations arrive over HTTP, so the route row is polled until they are stored.
		App.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RouteUtils.getElevations(App.routes()).length() > 0;
			}
		});
		assertNull(App.dialog(activity, ElevationChartFragment.TAG_DIALOG_ELEVATION_API_PROGRESSING));
		// The web view is the fragment's whole view, so it takes the fragment's id.
		WebView webView = (WebView) activity.findViewById(R.id.fragment_elevation_chart_main);
		assertEquals("file:///android_asset/elevationChart.html", shadowOf(webView).getLastLoadedUrl());
		((ElevationChartFragment.ElevationChartEventListener) shadowOf(webView).getJavascriptInterface("android"))
				.onPageLoadFinished();
		App.idle();

		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url.startsWith("javascript:drawChart("));
		// Drops the prefix and the closing parenthesis, leaving a JSON array of [distance,
		// elevation] pairs, one per marker.
		JSONArray chart = new JSONArray(url.substring("javascript:drawChart(".length(), url.length() - 1));
		String[] elevations = RouteUtils.getElevations(App.routes()).split("\\|");
		assertEquals(2, chart.length());
		assertEquals(0, chart.getJSONArray(0).getDouble(0), 0);
		// The second point's distance is the route length in metres: 0.03° of longitude at
		// latitude 22.3 is about 3087 m.
		assertEquals(3087, chart.getJSONArray(1).getDouble(0), 5);
		for (int i = 0; i < 2; i++) {
			assertEquals(Double.parseDouble(elevations[i]), chart.getJSONArray(i).getDouble(1), 0.01);
		}
		// The stored value must equal the one the stub computes from the first marker's
		// coordinates.
		assertEquals(200 + 150 * Math.sin(60 * 22.3) * Math.cos(60 * 114.1), Double.parseDouble(elevations[0]), 0.01);

		App.menu(activity, android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chartFailures() throws Exception {
		// Latitude 95 lies outside the valid range, and the request for it is expected to fail.
		ElevationChartActivity_ activity = openChart("95.000000,114.100000", 100);
		waitForDialog(activity, ElevationChartFragment.TAG_DIALOG_ELEVATION_API_FAILED);
		assertEquals("Could not get the elevations.", App.message(activity, ElevationChartFragment.TAG_DIALOG_ELEVATION_API_FAILED));
		App.click(App.dialog(activity, ElevationChartFragment.TAG_DIALOG_ELEVATION_API_FAILED), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		try {
			App.setConnected(false);
			// Visit time 200 beats the earlier route's 100, so this route becomes current; the
			// finally block restores the connection for the steps that follow.
			activity = openChart("22.300000,114.100000", 200);
		} finally {
			App.setConnected(true);
		}
		assertNull(App.dialog(activity, ElevationChartFragment.TAG_DIALOG_ELEVATION_API_PROGRESSING));
		assertEquals("No network connection.", App.message(activity, ElevationChartFragment.TAG_DIALOG_ELEVATION_API_NO_CONNECTION));
		App.click(App.dialog(activity, ElevationChartFragment.TAG_DIALOG_ELEVATION_API_NO_CONNECTION), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// Visit time 300 makes this route without markers current; the main activity refuses with
		// a dialog and starts no chart.
		App.seed("Empty", "", 300);
		MainActivity_ main = App.start();
		App.menu(main, R.id.item_view_elevation);
		assertEquals("This route has no markers.", App.message(main, MainActivity.TAG_DIALOG_ELEVATION_NO_MARKERS));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
