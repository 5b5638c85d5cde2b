/*
 * Opens the drawRoute.db SQLite database and hands table creation and version upgrades to
 * TableRoute.
 */
package com.garnotec.drawroute.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnotec.drawroute.provider.table.TableRoute;

public class DrawRouteDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions on the
	 * next open.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "drawRoute.db";

	public DrawRouteDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableRoute.onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableRoute.onUpgrade(db, oldVersion, newVersion);

	}

}
