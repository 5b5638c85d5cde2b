/*
 * Runs export, import and share end to end against the servers StubServers starts before each
 * test. The requests answer asynchronously, so the helpers poll until a dialog with an expected
 * tag appears. export() returns the share code as the last word of the export success dialog.
 * importRoute() enters a code and waits for whichever result dialog the caller names. Tests then
 * check the routes cursor through RouteUtils, the map's markers, the clipboard and the started
 * intents.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.garnotec.drawroute.activity.MainActivity;
import com.garnotec.drawroute.activity.MainActivity_;
import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.garnotec.drawroute.stubs.StubServers;

import hk.garbenia.android.utils.MultiMediaUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Exporting a route to the share server, importing one back, and sharing its code. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Six decimals per coordinate, so that the markers an import brings back compare equal to the
	 * markers seeded.
	 */
	private static final String MARKERS = "22.300000,114.100000|22.310000,114.120000";

	@Before
	public void startServers() {
		// Runs before each test, because the export and import flows send their requests to these
		// servers.
		StubServers.start();
	}

	/**
	 * Polled by App.waitFor; returns true once a dialog with the tag can be found.
	 */
	private static Callable<Boolean> shown(final MainActivity activity, final String tag) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return App.dialog(activity, tag) != null;
			}
		};
	}

	/** Exports the current route and gives the share code that the success dialog shows. */
	private static String export(MainActivity activity) throws Exception {
		App.menu(activity, R.id.item_export_route);
		App.waitFor(shown(activity, MainActivity.TAG_DIALOG_EXPORT_ROUTE_SUCCEED));
		String message = App.message(activity, MainActivity.TAG_DIALOG_EXPORT_ROUTE_SUCCEED);
		App.click(App.dialog(activity, MainActivity.TAG_DIALOG_EXPORT_ROUTE_SUCCEED), AlertDialog.BUTTON_POSITIVE);
		// Lets work posted by dismissing the dialog run before the caller goes on.
		App.idle();
		// Keeps the text after the last space, so a message ending "code XYZ789" yields XYZ789. A
		// message without a space is returned whole, since -1 + 1 is 0.
		return message.substring(message.lastIndexOf(' ') + 1);
	}

	private static void importRoute(MainActivity activity, String code, String tag) throws Exception {
		App.menu(activity, R.id.item_import_route);
		App.enter(App.dialog(activity, MainActivity.TAG_DIALOG_IMPORT_ROUTE), R.id.editTextShareCode, code);
		App.waitFor(shown(activity, tag));
		App.idle();
	}

	@Test
	public void exportStoresTheServersShareCode() throws Exception {
		App.seed("Walk", MARKERS, 100);
		MainActivity_ activity = App.start();
		String code = export(activity);

		// The server's codes are six capital letters or digits.
		assertTrue(code.matches("[A-Z0-9]{6}"));
		assertEquals(code, RouteUtils.getShareCode(App.routes()));
		assertNull(App.dialog(activity, MainActivity.TAG_DIALOG_EXPORT_ROUTE_PROGRESSING));
		// A second export of the same route must show the same code again.
		assertEquals(code, export(activity));
	}

	@Test
	public void exportSendsTheCurrentRoutesOwnCode() throws Exception {
		App.seed("Second", MARKERS, 100);
		// First is seeded with the larger third argument, so it is current at start and is
		// exported first.
		App.seed("First", "22.4,114.2", 200);
		MainActivity_ activity = App.start();
		String firstCode = export(activity);
		ListView list = (ListView) activity.findViewById(R.id.fragment_route_list);
		// performItemClick accepts a null view. Row 1 is Second.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		App.idle();
		assertEquals("Second", activity.getSupportActionBar().getTitle());

		// Second gets a code of its own, different from First's.
		assertNotEquals(firstCode, export(activity));
		importRoute(activity, firstCode, MainActivity.TAG_DIALOG_IMPORT_ROUTE_SUCCEED);
		Cursor routes = App.routes();
		// Scans forward to the imported row. Importing First's code must bring back First's
		// markers, not those of Second, which was exported last.
		while (!RouteUtils.isImportedFromWeb(routes)) {
			routes.moveToNext();
		}
		assertEquals("22.4,114.2", RouteUtils.getMarkers(routes));
	}

	@Test
	public void exportFailures() throws Exception {
		App.seed("Walk", MARKERS, 100);
		MainActivity_ activity = App.start();
		try {
			App.setConnected(false);
			App.menu(activity, R.id.item_export_route);
		} finally {
			// The finally block restores the connection even if the menu call throws, so later
			// steps run online.
			App.setConnected(true);
		}
		// Going offline must not leave a progress dialog open or store a share code.
		assertEquals("No network connection.", App.message(activity, MainActivity.TAG_DIALOG_EXPORT_ROUTE_NO_CONNECTION));
		assertNull(App.dialog(activity, MainActivity.TAG_DIALOG_EXPORT_ROUTE_PROGRESSING));
		assertEquals("", RouteUtils.getShareCode(App.routes()));

		App.menu(activity, R.id.item_remove_all_markers);
		App.click(App.dialog(activity, MainActivity.TAG_DIALOG_REMOVE_ALL_MARKER), AlertDialog.BUTTON_POSITIVE);
		// A route without markers is refused before any request is sent.
		App.menu(activity, R.id.item_export_route);
		assertEquals("This route has no markers.", App.message(activity, MainActivity.TAG_DIALOG_EXPORT_ROUTE_NO_MARKERS));
	}

	@Test
	public void importMakesRouteFromServer() throws Exception {
		App.seed("Walk", MARKERS, 100);
		MainActivity_ activity = App.start();
		String code = export(activity);
		importRoute(activity, code, MainActivity.TAG_DIALOG_IMPORT_ROUTE_SUCCEED);

		Cursor imported = App.routes();
		assertEquals(2, imported.getCount());
		// The first cursor row is the imported copy; the seeded route has the same name.
		assertEquals("Walk", RouteUtils.getRouteName(imported));
		assertEquals(MARKERS, RouteUtils.getMarkers(imported));
		assertEquals(code, RouteUtils.getShareCode(imported));
		assertTrue(RouteUtils.isImportedFromWeb(imported));
		// The imported route becomes current, and its two markers are drawn.
		assertEquals(2, App.markers(activity, true).size());
	}

	@Test
	public void importFailures() throws Exception {
		MainActivity_ activity = App.start();
		importRoute(activity, "ZZZZZZ", MainActivity.TAG_DIALOG_IMPORT_ROUTE_FAILED);
		// Dismissing the first failure dialog ensures that the next failure dialog found comes
		// from the second import.
		App.click(App.dialog(activity, MainActivity.TAG_DIALOG_IMPORT_ROUTE_FAILED), AlertDialog.BUTTON_POSITIVE);
		// A code that is not six capital letters or digits also ends in the failed dialog.
		importRoute(activity, "no such code", MainActivity.TAG_DIALOG_IMPORT_ROUTE_FAILED);
		try {
			App.setConnected(false);
			importRoute(activity, "ZZZZZZ", MainActivity.TAG_DIALOG_IMPORT_ROUTE_NO_CONNECTION);
		} finally {
			App.setConnected(true);
		}

		// No failed import adds a route.
		assertEquals(1, App.routes().getCount());
		assertNull(App.dialog(activity, MainActivity.TAG_DIALOG_IMPORT_ROUTE_PROGRESSING));
	}

	@Test
	public void shareCopiesOrMailsTheCode() throws Exception {
		MainActivity_ activity = App.start();
		App.menu(activity, R.id.item_share_route);
		assertEquals("Export the route before sharing it.",
				App.message(activity, MainActivity.TAG_DIALOG_SHARE_ROUTE_NOT_EXPORTED));
		App.click(App.dialog(activity, MainActivity.TAG_DIALOG_SHARE_ROUTE_NOT_EXPORTED), AlertDialog.BUTTON_POSITIVE);

		// Export refuses a route without markers, so the map tap comes before the export.
		App.tap(activity, 100, 100);
		String code = export(activity);
		String text = "Import my route My Route in the Draw Route app with the share code " + code;
		App.menu(activity, R.id.item_share_route);
		// The share choices appear under the not-exported tag. Item 0 copies the text to the
		// clipboard and item 1 mails it.
		App.clickItem(App.dialog(activity, MainActivity.TAG_DIALOG_SHARE_ROUTE_NOT_EXPORTED), 0);
		assertEquals(text, MultiMediaUtils.getClipboardText().toString());
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

		App.menu(activity, R.id.item_share_route);
		App.clickItem(App.dialog(activity, MainActivity.TAG_DIALOG_SHARE_ROUTE_NOT_EXPORTED), 1);
		// The email intent is wrapped in a chooser and comes back as its EXTRA_INTENT extra.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// The subject and body are URI-encoded into the mailto data.
		assertEquals("mailto:?subject=" + Uri.encode("Draw Route: My Route") + "&body=" + Uri.encode(text),
				email.getData().toString());
	}
}
