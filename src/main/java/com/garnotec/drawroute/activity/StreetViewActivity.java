/*
 * Shows a street view panorama beside a small map whose pegman marker mirrors the panorama's
 * position and viewing direction. The fields position, heading and pitch are shared by both sides:
 * panorama location and point-of-view reports move the pegman and camera, and dragging the pegman
 * moves the panorama. Map load and page load can finish in either order, and each callback checks
 * the other's state so the start position reaches the panorama once both are ready. In portrait a
 * button switches between a split layout and a full-height panorama.
 */
package com.garnotec.drawroute.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.garnotec.drawroute.R;
import com.garnotec.drawroute.egooglemaps.marker.Pegman;
import com.garnotec.drawroute.fragment.MapFragment;
import com.garnotec.drawroute.fragment.StreetViewFragment;

@EActivity(R.layout.activity_street_view)
@OptionsMenu(R.menu.street_view)
public class StreetViewActivity extends ActionBarActivity implements
		StreetViewFragment.StreetViewEventListener,
		MapFragment.MapFragmentEventListener {
	public static final String EXTRA_POSITION = "Position";
	public static final String EXTRA_DISPLAY_MODE = "DisplayMode";

	@ViewById
	FrameLayout frameLayoutStreetContainer;
	@ViewById
	ImageView imageViewFullScreen;

	/**
	 * Start coordinate from the launching intent, used only when the map has no pegman yet.
	 */
	@Extra(EXTRA_POSITION)
	LatLng initPosition;
	@Extra(EXTRA_DISPLAY_MODE)
	int displayMode;

	@FragmentById(R.id.fragment_street_view_main)
	StreetViewFragment streetViewFragment;
	@FragmentById(R.id.fragment_map_street_view)
	MapFragment streetViewMapFragment;

	private boolean isFullScreen;

	/**
	 * Last known panorama state; position can stay null until a pegman or the map load supplies
	 * it, which onPageLoadFinished checks.
	 */
	LatLng position;
	double pitch;
	double heading;

	/**
	 * Runs before views are bound, so the first updateFullScreen call in initViews uses the split
	 * layout.
	 */
	@AfterInject
	void init() {
		isFullScreen = false;
	}

	@AfterViews
	void initViews() {
		// A pegman already on the map supplies the starting position and orientation in place of
		// the intent extra.
		Pegman pegman = streetViewMapFragment.getPegman();

		if (pegman != null) {
			position = pegman.getPosition();
			heading = pegman.getHeading();
			pitch = pegman.getPitch();
		}

		streetViewMapFragment.setListener(this);
		// The map only follows the panorama here: map clicks, marker clicks and marker editing are
		// off, and the lock and display-mode buttons are hidden.
		streetViewMapFragment.disableMapClickEvent();
		streetViewMapFragment.disableMarkerClickEvent();
		streetViewMapFragment.setIsEMarkersLocked(true);
		streetViewMapFragment.setIsLockButtonVisible(false);
		streetViewMapFragment.setIsChangeDisplayModeButtonVisible(false);
		streetViewMapFragment.setDisplayMode(displayMode);

		streetViewFragment.setStreetViewEventListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		updateFullScreen();
	}

	@Override
	public void onMapLoadFinished() {
		Pegman pegman = streetViewMapFragment.getPegman();

		// With no pegman the panorama starts at the intent position with heading and pitch 0; it
		// is pushed now only if the page has loaded, otherwise onPageLoadFinished pushes it.
		if (pegman == null) {
			position = initPosition;
			heading = 0.0;
			pitch = 0.0;

			if (streetViewFragment.isPageLoadFinished()) {
				streetViewFragment.setPosition(position);
				streetViewFragment.setPov(heading, pitch);
			}
		}

		streetViewMapFragment.disablePegman();
		streetViewMapFragment.updatePegman(position, heading, pitch);
		streetViewMapFragment.moveCamera(position, 17.0F);
	}

	@Override
	public void onPegmanMoved(LatLng coordinate) {
		// The position field is not written here; it changes when the panorama reports
		// onLocationChanged.
		streetViewFragment.setPosition(coordinate);
		streetViewMapFragment.animateCamera(coordinate);
	}

	@Override
	@UiThread
	public void onLocationChanged(double latitude, double longitude) {
		position = new LatLng(latitude, longitude);
		streetViewMapFragment.updatePegmanPosition(position);
		streetViewMapFragment.animateCamera(position);
	}

	@Override
	@UiThread
	public void onPageLoadFinished() {
		if (position != null) {
			streetViewFragment.setPosition(position);
			streetViewFragment.setPov(heading, pitch);
		}
	}

	@Override
	@UiThread
	public void onPovChanged(double heading, double pitch) {
		this.heading = heading;
		this.pitch = pitch;
		streetViewMapFragment.updatePegmanPov(this.heading, this.pitch);
	}

	@Override
	public void onServiceNotAvailable() {
	}

	@SuppressLint("InlinedApi")
	@OptionsItem(android.R.id.home)
	void back() {
		finish();
	}

	/**
	 * Heights are 0 with weights, so the parent splits space by weight: portrait split gives
	 * panorama 6 and map 4 of 10 parts, full screen gives 10 and 0, hiding the map; landscape
	 * always uses 10 and 0 and hides the button while keeping its space.
	 */
	private void updateFullScreen() {
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			imageViewFullScreen.setVisibility(View.VISIBLE);

			if (isFullScreen) {
				imageViewFullScreen
						.setImageResource(R.drawable.ic_action_return_from_full_screen);
				frameLayoutStreetContainer
						.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 0, 10));
				streetViewMapFragment
						.getView()
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 0,
										0));
			} else {
				imageViewFullScreen
						.setImageResource(R.drawable.ic_action_full_screen);
				frameLayoutStreetContainer
						.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 0, 6));
				streetViewMapFragment
						.getView()
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 0,
										4));
			}

			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			imageViewFullScreen.setVisibility(View.INVISIBLE);
			imageViewFullScreen
					.setImageResource(R.drawable.ic_action_return_from_full_screen);
			frameLayoutStreetContainer
					.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 0, 10));
			streetViewMapFragment.getView().setLayoutParams(
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
			break;
		}
	}

	@Click(R.id.imageViewFullScreen)
	public void toggleFullScreen() {
		// The button is invisible in landscape, so the flag is only toggled from portrait.
		isFullScreen = !isFullScreen;
		updateFullScreen();
	}
}
