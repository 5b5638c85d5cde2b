/*
 * Maps route rows to and from Java values. The nested builder collects column values into one
 * ContentValues for an insert or update, and the static getters read each column from a cursor's
 * current row through the AbstractUtils helpers. Booleans are written as the table's 0/1
 * constants, and on reading only the YES value counts as true.
 */
package com.garnotec.drawroute.provider.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnotec.drawroute.provider.table.TableRoute;

public class RouteUtils extends AbstractUtils {
	
	/**
	 * Only the columns actually put end up in the result, so an update built from it changes just
	 * those columns; putting the same column twice keeps the last value.
	 */
	public static class ContentValuesBuilder {
		private ContentValues values;
		public ContentValuesBuilder() {
			values = new ContentValues();
		}
		/**
		 * If this is never called, an insert leaves _id to the autoincrement key.
		 */
		public void putId(int value) {
			values.put(TableRoute.COLUMN_ID, value);
		}
		public void putShareCode(String value) {
			values.put(TableRoute.COLUMN_SHARE_CODE, value);
		}
		public void putRouteName(String value) {
			values.put(TableRoute.COLUMN_ROUTE_NAME, value);
		}
		public void putMarkers(String value) {
			values.put(TableRoute.COLUMN_MARKERS, value);
		}
		public void putElevations(String value) {
			values.put(TableRoute.COLUMN_ELEVATIONS, value);
		}
		/**
		 * Times are whole seconds held in an int, matching the INTEGER columns.
		 */
		public void putCreationUnixTime(int value) {
			values.put(TableRoute.COLUMN_CREATION_UNIX_TIME, value);
		}
		public void putLastUpdateUnixTime(int value) {
			values.put(TableRoute.COLUMN_LAST_UPDATE_UNIX_TIME, value);
		}
		public void putLastVisitUnixTime(int value) {
			values.put(TableRoute.COLUMN_LAST_VISIT_UNIX_TIME, value);
		}
		public void putLastHeightUpdateUnixTime(int value) {
			values.put(TableRoute.COLUMN_LAST_HEIGHT_UPDATE_UNIX_TIME, value);
		}
		public void putIsLocked(boolean value) {
			values.put(TableRoute.COLUMN_IS_LOCKED, (value ? TableRoute.VALUE_IS_LOCKED_YES : TableRoute.VALUE_IS_LOCKED_NO));
		}
		public void putIsImportedFromWeb(boolean value) {
			values.put(TableRoute.COLUMN_IS_IMPORTED_FROM_WEB, (value ? TableRoute.VALUE_IS_IMPORTED_FROM_WEB_YES : TableRoute.VALUE_IS_IMPORTED_FROM_WEB_NO));
		}
		public void putIsDeleted(boolean value) {
			values.put(TableRoute.COLUMN_IS_DELETED, (value ? TableRoute.VALUE_IS_DELETED_YES : TableRoute.VALUE_IS_DELETED_NO));
		}
		/**
		 * Returns the builder's own instance, so any put after this call still changes the values
		 * already handed out.
		 */
		public ContentValues create() {
			return values;
		}
	}
	
	/**
	 * A column missing from the cursor gives 0, which no autoincrement row id can have, since
	 * those start at 1.
	 */
	public static int getId(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_ID);
	}
	public static String getShareCode(Cursor cursor) {
		return getString(cursor, TableRoute.COLUMN_SHARE_CODE);
	}
	public static String getRouteName(Cursor cursor) {
		return getString(cursor, TableRoute.COLUMN_ROUTE_NAME);
	}
	public static String getMarkers(Cursor cursor) {
		return getString(cursor, TableRoute.COLUMN_MARKERS);
	}
	public static String getElevations(Cursor cursor) {
		return getString(cursor, TableRoute.COLUMN_ELEVATIONS);
	}
	public static int getCreationUnixTime(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_CREATION_UNIX_TIME);
	}
	public static int getLastUpdateUnixTime(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_LAST_UPDATE_UNIX_TIME);
	}
	public static int getLastVisitUnixTime(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_LAST_VISIT_UNIX_TIME);
	}
	public static int getLastHeightUpdateUnixTime(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_LAST_HEIGHT_UPDATE_UNIX_TIME);
	}
	/**
	 * Example: a stored 1 gives true; 0, any other number or an absent column (read as 0) gives
	 * false. The next two flags follow the same rule.
	 */
	public static boolean isLocked(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_IS_LOCKED) == TableRoute.VALUE_IS_LOCKED_YES;
	}
	public static boolean isImportedFromWeb(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_IS_IMPORTED_FROM_WEB) == TableRoute.VALUE_IS_IMPORTED_FROM_WEB_YES;
	}
	public static boolean isDeleted(Cursor cursor) {
		return getInt(cursor, TableRoute.COLUMN_IS_DELETED) == TableRoute.VALUE_IS_DELETED_YES;
	}
	
	
}
