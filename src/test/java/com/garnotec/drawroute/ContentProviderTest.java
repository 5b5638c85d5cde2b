/*
 * Exercises the route provider through a content resolver. It inserts, queries, updates and
 * deletes on the collection URI and on item URIs. It then checks that URIs the provider does not
 * match, and inserts on an item URI, throw IllegalArgumentException.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garnotec.drawroute.provider.DrawRouteContentProvider;
import com.garnotec.drawroute.provider.utils.RouteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routes' content provider, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Values holding only a route name, which is enough for every insert and update here.
	 */
	private static ContentValues name(String routeName) {
		RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
		builder.putRouteName(routeName);
		return builder.create();
	}

	@Test
	public void routesByCollectionAndItemUris() {
		Uri first = resolver.insert(DrawRouteContentProvider.CONTENT_URI_ROUTE, name("First"));
		Uri second = resolver.insert(DrawRouteContentProvider.CONTENT_URI_ROUTE, name("Second"));
		// Expects ids to start at 1 in the test's empty table, so the second insert returns the
		// item URI for id 2.
		assertEquals(DrawRouteContentProvider.getItemUri("route", 2), second);
		assertEquals(2, resolver.query(DrawRouteContentProvider.CONTENT_URI_ROUTE, null, null, null, null).getCount());

		assertEquals(1, resolver.update(first, name("Renamed"), null, null));
		// a selection with OR stays within the item's id
		assertEquals(0, resolver.update(second, name("Never"), "routename = ? OR routename = ?", new String[] { "Other", "Renamed" }));
		Cursor cursor = resolver.query(first, null, null, null, null);
		cursor.moveToFirst();
		assertEquals(1, cursor.getCount());
		assertEquals("Renamed", RouteUtils.getRouteName(cursor));

		// Same check for delete: row 2 is named Second and matches neither name, so nothing goes.
		// If the item condition were not grouped with the selection, the OR would reach row 1,
		// which is named Renamed.
		assertEquals(0, resolver.delete(second, "routename = ? OR routename = ?", new String[] { "Other", "Renamed" }));
		assertEquals(1, resolver.delete(second, "routename = ?", new String[] { "Second" }));
		// With no selection, the collection URI reaches every row; only the renamed row is left,
		// so the count is 1.
		assertEquals(1, resolver.update(DrawRouteContentProvider.CONTENT_URI_ROUTE, name("All"), null, null));
		assertEquals(1, resolver.delete(DrawRouteContentProvider.CONTENT_URI_ROUTE, null, null));
		assertEquals(0, resolver.query(DrawRouteContentProvider.CONTENT_URI_ROUTE, null, null, null, null).getCount());
	}

	@Test
	public void unknownUrisAreRefused() {
		// The bare provider URI, a route id that is not a number, and an unknown table.
		Uri[] unknown = { DrawRouteContentProvider.CONTENT_URI, Uri.parse("content://com.garnotec.drawroute.provider/route/x"),
				Uri.parse("content://com.garnotec.drawroute.provider/marker") };
		for (Uri uri : unknown) {
			// Operations 0 to 3 are query, insert, update and delete; each must throw before fail
			// is reached.
			for (int operation = 0; operation < 4; operation++) {
				try {
					switch (operation) {
					case 0:
						resolver.query(uri, null, null, null, null);
						break;
					case 1:
						resolver.insert(uri, name("Route"));
						break;
					case 2:
						resolver.update(uri, name("Route"), null, null);
						break;
					default:
						resolver.delete(uri, null, null);
					}
					fail(uri + " accepted by operation " + operation);
				} catch (IllegalArgumentException expected) {
				}
			}
		}
		try {
			resolver.insert(DrawRouteContentProvider.getItemUri("route", 1), name("Route"));
			fail("insert by item URI accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
