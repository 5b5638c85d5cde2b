/*
 * Hosts the elevation chart fragment declared in its layout and gives the action bar an up button
 * that just finishes the activity. AndroidAnnotations generates ElevationChartActivity_, which
 * sets the content view, menu and injected fields, and that subclass is the one that gets
 * launched.
 */
package com.garnotec.drawroute.activity;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBarActivity;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.garnotec.drawroute.R;
import com.garnotec.drawroute.fragment.ElevationChartFragment;

@EActivity(R.layout.activity_elevation_chart)
@OptionsMenu(R.menu.elevation_chart)
public class ElevationChartActivity extends ActionBarActivity {
	@FragmentById(R.id.fragment_elevation_chart_main)
	ElevationChartFragment mainElevationChartFragment;

	@AfterViews
	void initViews() {
		// The up arrow reaches back() as the android.R.id.home menu item.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@SuppressLint("InlinedApi")
	@OptionsItem(android.R.id.home)
	void back() {
		finish();
	}
}
