/*
 * Exposes the route table through content URIs under one authority. A UriMatcher maps the
 * collection path to code 1 and the collection path plus a numeric id to code 2; each operation
 * switches on that code and throws IllegalArgumentException for anything else. Inserts, updates
 * and deletes call notifyChange on the given URI, and query registers its cursor on the same URI,
 * so observers of a cursor hear of each write.
 */
package com.garnotec.drawroute.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DrawRouteContentProvider extends ContentProvider {

	// uri info
	private static final String AUTHORITY = "com.garnotec.drawroute.provider";

	/**
	 * The bare authority matches neither registered pattern, so any operation given this URI
	 * throws.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY);

	public static Uri getItemUri(String path, long id) {
		return Uri.parse("content://" + AUTHORITY + "/" + path + "/" + id);
	}

	// path
	public static final String PATH_ROUTE = "route";

	public static final Uri CONTENT_URI_ROUTE = Uri.parse("content://"
			+ AUTHORITY + "/" + PATH_ROUTE);

	// code
	private static final int URI_ROUTE = 1;
	private static final int URI_ROUTE_ID = URI_ROUTE + 1;

	// uri matcher
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, PATH_ROUTE, URI_ROUTE);
		// The # wildcard matches only digits, so route/abc gets NO_MATCH.
		URI_MATCHER.addURI(AUTHORITY, PATH_ROUTE + "/#", URI_ROUTE_ID);
	}

	DrawRouteDatabaseHelper drawRouteDatabaseHelper;

	@Override
	public boolean onCreate() {
		drawRouteDatabaseHelper = new DrawRouteDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = URI_MATCHER.match(uri);
		SQLiteDatabase database = drawRouteDatabaseHelper.getWritableDatabase();
		switch (uriType) {
		// Only the collection URI accepts inserts; an item URI falls to the default and throws.
		case URI_ROUTE:
			// The table name is the path string itself. SQLiteDatabase.insert returns -1 on
			// failure, and that value is still appended to the returned URI.
			long id = database.insert(PATH_ROUTE, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.parse(uri.toString() + "/" + id);
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		case URI_ROUTE:
			sqLiteQueryBuilder.setTables(PATH_ROUTE);
			break;
		case URI_ROUTE_ID:
			sqLiteQueryBuilder.setTables(PATH_ROUTE);
			sqLiteQueryBuilder.appendWhere(String.format(
					"`%s` = %s", "_id", uri.getLastPathSegment()));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Reads also open the writable database.
		SQLiteDatabase database = drawRouteDatabaseHelper.getWritableDatabase();
		Cursor cursor = sqLiteQueryBuilder.query(database, projection,
				selection, selectionArgs, null, null, sortOrder);

		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = URI_MATCHER.match(uri);
		SQLiteDatabase database = drawRouteDatabaseHelper.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case URI_ROUTE:
			rowsUpdated = database.update(PATH_ROUTE, values, selection,
					selectionArgs);
			break;
		case URI_ROUTE_ID:
			// With no caller selection only the id filters; otherwise the caller's clause is
			// wrapped in parentheses, so "a=1 OR b=2" on id 5 becomes `_id` = 5 AND (a=1 OR b=2)
			// and cannot reach other rows.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = database.update(PATH_ROUTE, values, String.format(
						"`%s` = %s", "_id", uri.getLastPathSegment()), null);
			} else {
				rowsUpdated = database.update(PATH_ROUTE, values, String.format(
						"`%s` = %s AND (%s)", "_id",
						uri.getLastPathSegment(), selection), selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Notifies even when zero rows changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsUpdated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = URI_MATCHER.match(uri);
		SQLiteDatabase database = drawRouteDatabaseHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		case URI_ROUTE:
			rowsDeleted = database.delete(PATH_ROUTE, selection, selectionArgs);
			break;
		case URI_ROUTE_ID:
			// Combines the id and the selection the same way update does.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = database.delete(PATH_ROUTE, String.format(
						"`%s` = %s", "_id", uri.getLastPathSegment()), null);
			} else {
				rowsDeleted = database.delete(PATH_ROUTE, String.format(
						"`%s` = %s AND (%s)", "_id",
						uri.getLastPathSegment(), selection), selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

}
