/*
 * Defines the SQLite schema for the route table: the column name constants, the 0/1 values stored
 * in its three flag columns, and the CREATE TABLE statement built from them. onCreate runs that
 * statement, and because of IF NOT EXISTS a repeat call leaves an existing table untouched.
 * onUpgrade does nothing. RouteUtils reads and writes rows through these same constants.
 */
package com.garnotec.drawroute.provider.table;

import android.database.sqlite.SQLiteDatabase;

public class TableRoute {
	
	public static final String TABLE_NAME = "route";

	
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SHARE_CODE = "share";
	public static final String COLUMN_ROUTE_NAME = "routename";
	public static final String COLUMN_MARKERS = "markers";
	public static final String COLUMN_ELEVATIONS = "height";
	public static final String COLUMN_CREATION_UNIX_TIME = "timeadd";
	public static final String COLUMN_LAST_UPDATE_UNIX_TIME = "updatedate";
	public static final String COLUMN_LAST_VISIT_UNIX_TIME = "timelastvisit";
	public static final String COLUMN_LAST_HEIGHT_UPDATE_UNIX_TIME = "heightupdate";
	public static final String COLUMN_IS_LOCKED = "lock";
	public static final String COLUMN_IS_IMPORTED_FROM_WEB = "import";
	public static final String COLUMN_IS_DELETED = "status";
	
	/**
	 * SQLite has no boolean type, so each flag column stores one of these integer pairs.
	 */
	public static final int VALUE_IS_LOCKED_NO = 0;
	public static final int VALUE_IS_LOCKED_YES = 1;
	
	public static final int VALUE_IS_IMPORTED_FROM_WEB_NO = 0;
	public static final int VALUE_IS_IMPORTED_FROM_WEB_YES = 1;
	
	public static final int VALUE_IS_DELETED_NO = 0;
	public static final int VALUE_IS_DELETED_YES = 1;
	
	/**
	 * Placeholders are filled in argument order: the table name, then _id as the autoincrement
	 * key, four TEXT columns (share through height) and seven INTEGER columns (timeadd through
	 * status). The format string and the argument list must grow together, or a column gets the
	 * wrong type or String.format throws.
	 */
	private static final String QUERY_CREATE_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS %s (" + 
			"`%s` INTEGER primary key autoincrement, " + 
			"`%s` TEXT, " +  
			"`%s` TEXT, " + 
			"`%s` TEXT, " + 
			"`%s` TEXT, " + 
			"`%s` INTEGER, " + 
			"`%s` INTEGER, " + 
			"`%s` INTEGER, " + 
			"`%s` INTEGER, " + 
			"`%s` INTEGER, " + 
			"`%s` INTEGER, " + 
			"`%s` INTEGER);"
			, TABLE_NAME, 
			COLUMN_ID, 
			COLUMN_SHARE_CODE, 
			COLUMN_ROUTE_NAME, 
			COLUMN_MARKERS, 
			COLUMN_ELEVATIONS, 
			COLUMN_CREATION_UNIX_TIME, 
			COLUMN_LAST_UPDATE_UNIX_TIME, 
			COLUMN_LAST_VISIT_UNIX_TIME, 
			COLUMN_LAST_HEIGHT_UPDATE_UNIX_TIME, 
			COLUMN_IS_LOCKED, 
			COLUMN_IS_IMPORTED_FROM_WEB, 
			COLUMN_IS_DELETED);
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(QUERY_CREATE_TABLE);
	}
	
	/**
	 * An empty body means a version change alters nothing, and onCreate's IF NOT EXISTS skips
	 * existing tables, so a column added above would not reach a database that already exists.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
