/*
 * Reads a named column from a cursor's current row, giving "" or 0 whenever the column lookup or
 * the read throws, so callers see no exception.
 */
package com.garnotec.drawroute.provider.utils;

import android.database.Cursor;

public abstract class AbstractUtils {
	
	public static String getString(Cursor cursor, String columnName) {
		String value = "";
		try {
			value = cursor.getString(cursor.getColumnIndex(columnName));
		} catch (Exception e) { }
		return value;
	}
	
	public static int getInt(Cursor cursor, String columnName) {
		int value = 0;
		try {
			value = cursor.getInt(cursor.getColumnIndex(columnName));
		} catch (Exception e) { }
		return value;
	}
	
}
