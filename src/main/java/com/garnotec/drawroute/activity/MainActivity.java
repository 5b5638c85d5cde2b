/*
 * Main screen that pairs a map of the current route with a drawer holding the route list, and runs
 * route commands from the options menu. Menu handlers open AlertDialogFragment prompts whose OK
 * callbacks read an EditText from the dialog and pass the text to createRoute, importRoute or
 * changeRouteName, each of which rejects empty input with a failure dialog. Import and export post
 * asynchronous web requests whose callbacks write results back through the route list fragment,
 * show a result dialog and dismiss a shared progress dialog. The drawer toggle is built in
 * initViews and must exist before onPostCreate, onConfigurationChanged and onOptionsItemSelected
 * use it.
 */
package com.garnotec.drawroute.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;
import com.garnotec.drawroute.R;
import com.garnotec.drawroute.fragment.MapFragment;
import com.garnotec.drawroute.fragment.RouteListFragment;
import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.garnotec.drawroute.web.impl.ExportRouteRequest;
import com.garnotec.drawroute.web.impl.ImportRouteRequest;

import hk.garbenia.android.dialog.AlertDialogFragment;
import hk.garbenia.android.dialog.ProgressDialogFragment;
import hk.garbenia.android.utils.MultiMediaUtils;

@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.main)
public class MainActivity extends ActionBarActivity implements
		RouteListFragment.RouteListFragmentFragmentEventListener {
	/**
	 * Fragment manager tags, one per dialog kind, so each shown dialog fragment is registered
	 * under its own name.
	 */
	public static final String TAG_DIALOG_ROUTE_MENU = "DialogRouteMenu";
	public static final String TAG_DIALOG_CREATE_ROUTE = "DialogCreateRoute";
	public static final String TAG_DIALOG_CREATE_ROUTE_FAILED = "DialogCreateRouteFailed";
	public static final String TAG_DIALOG_IMPORT_ROUTE = "DialogImportRoute";
	public static final String TAG_DIALOG_IMPORT_ROUTE_NO_CONNECTION = "DialogImportRouteNoConnection";
	public static final String TAG_DIALOG_IMPORT_ROUTE_SUCCEED = "DialogImportRouteSucceed";
	public static final String TAG_DIALOG_IMPORT_ROUTE_FAILED = "DialogImportRouteFailed";
	public static final String TAG_DIALOG_IMPORT_ROUTE_PROGRESSING = "DialogImportRouteProgressing";
	public static final String TAG_DIALOG_EXPORT_ROUTE_NO_MARKERS = "DialogExportRouteNoMarkers";
	public static final String TAG_DIALOG_EXPORT_ROUTE_PROGRESSING = "DialogExportRouteProgressing";
	public static final String TAG_DIALOG_EXPORT_ROUTE_SUCCEED = "DialogExportRouteSucceed";
	public static final String TAG_DIALOG_EXPORT_ROUTE_FAILED = "DialogExportRouteFailed";
	public static final String TAG_DIALOG_EXPORT_ROUTE_NO_CONNECTION = "DialogExportRouteNoConnection";
	public static final String TAG_DIALOG_SHARE_ROUTE_NOT_EXPORTED = "DialogShareRouteNotExported";
	public static final String TAG_DIALOG_REMOVE_ALL_MARKER = "DialogRemoveAllMarker";
	public static final String TAG_DIALOG_CHANGE_ROUTE_NAME = "DialogChangeRouteName";
	public static final String TAG_DIALOG_CHANGE_ROUTE_NAME_FAILED = "DialogChangeRouteNameFailed";
	public static final String TAG_DIALOG_ELEVATION_NO_MARKERS = "DialogElevationNoMarkers";
	public static final String TAG_DIALOG_ELEVATION_NOT_SUPPORTED = "DialogElevationNotSupported";

	/**
	 * Bottom padding handed to the map fragment in initViews; the other three sides are set to
	 * zero.
	 */
	private static final int MAP_PADDING_BOTTOM = 80;

	/**
	 * Created in initViews and used by the lifecycle and menu overrides below, which assume it is
	 * non-null.
	 */
	private ActionBarDrawerToggleImpl drawerToggle;
	/**
	 * Cached support action bar so route selection and renaming can change the title.
	 */
	private ActionBar actionBar;

	@ViewById(R.id.drawer_layout_main)
	DrawerLayout mainDrawerLayout;
	@FragmentById(R.id.fragment_map_main)
	MapFragment mainMapFragment;
	@FragmentById(R.id.fragment_route_list)
	RouteListFragment routeListFragment;

	/**
	 * Holds the progress dialog of whichever import or export was started last; the request
	 * callbacks dismiss whatever this field references at the moment they run.
	 */
	ProgressDialogFragment progressDialogFragment;

	@AfterViews
	void initViews() {
		drawerToggle = new ActionBarDrawerToggleImpl(this, mainDrawerLayout);
		mainDrawerLayout.setDrawerListener(drawerToggle);
		// Registers this activity so route picks in the drawer reach onRouteSelectionChanged.
		routeListFragment.setListener(this);

		actionBar = getSupportActionBar();
		// Enables the home icon and its up indicator, which the drawer toggle replaces with its
		// drawer icon.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Leaves room below the map for the bottom MAP_PADDING_BOTTOM area; left, top and right
		// stay at zero.
		mainMapFragment.setPadding(0, 0, 0, MAP_PADDING_BOTTOM);
	}

	@Override
	public void onRouteSelectionChanged(int id, String routeName) {
		// Only the name is used here: it becomes the title, and the drawers are closed so the map
		// is uncovered.
		actionBar.setTitle(routeName);
		mainDrawerLayout.closeDrawers();
	}

	@OptionsItem(R.id.item_create_route)
	void showCreateRouteDialog() {
		// Non-cancelable, so the dialog closes only through OK or Cancel; Cancel passes a null
		// listener and simply dismisses.
		new AlertDialogFragment.Builder(this)
				.setTitle(R.string.action_create_route).setCancelable(false)
				.setView(R.layout.dialog_create_route)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The EditText lives in the dialog's own inflated dialog_create_route
						// view, so it is looked up on the dialog rather than on the activity
						// layout.
						EditText editTextRouteName = (EditText) ((Dialog) dialog)
								.findViewById(R.id.editTextRouteName);
						createRoute(editTextRouteName.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.show(getSupportFragmentManager(), TAG_DIALOG_CREATE_ROUTE);
	}

	@OptionsItem(R.id.item_import_route)
	void showImportRouteDialog() {
		new AlertDialogFragment.Builder(this)
				.setTitle(R.string.action_import_route).setCancelable(false)
				.setView(R.layout.dialog_import_route)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same pattern as route creation: the share code field is read from the
						// dialog passed to the listener.
						EditText editTextShareCode = (EditText) ((Dialog) dialog)
								.findViewById(R.id.editTextShareCode);
						importRoute(editTextShareCode.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.show(getSupportFragmentManager(), TAG_DIALOG_IMPORT_ROUTE);
	}

	@OptionsItem(R.id.item_share_route)
	void shareRoute() {
		// An empty share code means the route has not been exported, so the user gets a failure
		// dialog instead of the share menu.
		if (mainMapFragment.getShareCode().length() == 0) {
			new AlertDialogFragment.Builder(this).setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_share_route_route_not_exported)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_SHARE_ROUTE_NOT_EXPORTED);
		} else {
			new AlertDialogFragment.Builder(this)
					.setTitle(R.string.action_share_route).setCancelable(false)
					.setItems(R.array.menu_share_route,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String routeName = mainMapFragment.getRouteName();
									String shareCode = mainMapFragment
											.getShareCode();
									// Formats the share text with the share code as the first
									// argument and the route name as the second.
									String shareText = getString(
											R.string.clipboard_text_share_route,
											shareCode, routeName);

									// Item indexes follow the menu_share_route array: 0 copies the
									// text to the clipboard and shows a toast, 1 opens an email
									// chooser with the route name in the subject, and any other
									// index does nothing.
									switch (which) {
									case 0:
										MultiMediaUtils
												.setClipboardText(shareText);
										Toast.makeText(
												MainActivity.this,
												R.string.message_share_route_copied_to_clipboard,
												Toast.LENGTH_SHORT).show();
										break;
									case 1:
										MultiMediaUtils.startEmailIntentChooser(
												MainActivity.this,
												getString(R.string.action_share_route),
												null,
												getString(
														R.string.email_subject_share_route,
														routeName), shareText);
										break;
									default:
										break;
									}
								}
							}).setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_SHARE_ROUTE_NOT_EXPORTED);
		}
	}

	@OptionsItem(R.id.item_remove_all_markers)
	void removeAllMarkers() {
		new AlertDialogFragment.Builder(this)
				.setTitle(R.string.title_remove_all_marker)
				.setCancelable(false)
				.setMessage(R.string.message_remove_all_marker)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs only on the Yes button; No dismisses without touching the
								// markers.
								mainMapFragment.removeAllMarkers();
							}
						}).setNegativeButton(android.R.string.no, null)
				.show(getSupportFragmentManager(), TAG_DIALOG_REMOVE_ALL_MARKER);
	}

	@OptionsItem(R.id.item_change_route_name)
	void changeRouteName() {
		new AlertDialogFragment.Builder(this)
				.setTitle(R.string.title_change_route_name)
				.setCancelable(false)
				.setView(R.layout.dialog_change_route_name)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The typed name goes to changeRouteName(String), which does the
								// validation and the database write.
								EditText editTextRouteName = (EditText) ((AlertDialog) dialog)
										.findViewById(R.id.editTextRouteName);
								changeRouteName(editTextRouteName.getText()
										.toString());
							}
						}).setNegativeButton(android.R.string.no, null)
				.show(getSupportFragmentManager(),
						TAG_DIALOG_CHANGE_ROUTE_NAME);
	}

	@OptionsItem(R.id.item_return_to_route)
	void returnToRoute() {
		mainMapFragment.updateCameraToShowWholeRoute(true);
	}

	@OptionsItem(R.id.item_view_elevation)
	void viewElevation() {
		// Three outcomes: no markers gives a failure dialog, an API level above GINGERBREAD_MR1
		// (level 10) launches the chart, and older devices get a not-supported dialog; for example
		// a level 10 device with markers reaches the last branch.
		if (mainMapFragment.getCount() == 0)
			new AlertDialogFragment.Builder(this)
					.setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_no_markers_in_route)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_ELEVATION_NO_MARKERS);
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Targets the generated ElevationChartActivity_ subclass, because that class performs
			// the annotation-driven setup.
			Intent launchElevationChart = new Intent(this,
					ElevationChartActivity_.class);
			startActivity(launchElevationChart);
		} else {
			new AlertDialogFragment.Builder(this).setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_elevation_api_not_supported)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_ELEVATION_NOT_SUPPORTED);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer's open or closed state once the
		// restored instance state has been applied.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can reload its configuration-dependent resources after rotation
		// or similar changes.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home item by opening or closing the drawer and returns true; any
		// other item goes to the superclass implementation.
		return drawerToggle.onOptionsItemSelected(item) ? true : super
				.onOptionsItemSelected(item);
	}

	public void createRoute(String routeName) {
		// Checks only for zero length, so a name of spaces such as "  " (length 2) is still passed
		// to the route list fragment.
		if (routeName.length() == 0)
			new AlertDialogFragment.Builder(this)
					.setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_create_route_failed)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_CREATE_ROUTE_FAILED);
		else
			routeListFragment.createRoute(routeName);
	}

	public void importRoute(String shareCode) {
		// An empty share code fails at once without any request; otherwise a non-cancelable
		// progress dialog is shown before the request is posted.
		if (shareCode.length() == 0)
			new AlertDialogFragment.Builder(this)
					.setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_import_route_failed)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_IMPORT_ROUTE_FAILED);
		else {
			progressDialogFragment = new ProgressDialogFragment.Builder(this)
					.setCancelable(false).setMessage(R.string.please_wait)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_IMPORT_ROUTE_PROGRESSING);

			// The anonymous subclass supplies the outcome callbacks and post() starts the request.
			new ImportRouteRequest(this, shareCode) {
				@Override
				protected void onSuccess(String markers, String routeName,
						String shareCode) {
					// The route list fragment stores the downloaded markers, name and share code
					// as a new route before the success dialog appears.
					routeListFragment.createImportedRoute(markers, routeName,
							shareCode);

					new AlertDialogFragment.Builder(MainActivity.this)
							.setTitle(R.string.succeed)
							.setCancelable(false)
							.setMessage(R.string.message_import_route_succeed)
							.setPositiveButton(android.R.string.ok, null)
							.show(getSupportFragmentManager(),
									TAG_DIALOG_IMPORT_ROUTE_SUCCEED);
				}

				@Override
				protected void onFailure() {
					new AlertDialogFragment.Builder(MainActivity.this)
							.setTitle(R.string.failed)
							.setCancelable(false)
							.setMessage(R.string.message_import_route_failed)
							.setPositiveButton(android.R.string.ok, null)
							.show(getSupportFragmentManager(),
									TAG_DIALOG_IMPORT_ROUTE_FAILED);
				}

				@Override
				protected void onFinish() {
					// Dismisses the progress dialog held in the shared field when this callback
					// runs.
					progressDialogFragment.dismiss();
				}

				@Override
				protected void onConnectionNotAvailable() {
					// Dismissed explicitly here before the no-connection dialog is shown.
					progressDialogFragment.dismiss();
					new AlertDialogFragment.Builder(MainActivity.this)
					.setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_connection_not_available)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_IMPORT_ROUTE_NO_CONNECTION);
				}
			}.post();
		}
	}

	@OptionsItem(R.id.item_export_route)
	public void exportRoute() {
		// Exporting needs at least one marker on the map; with a count of zero no request is
		// built.
		if (mainMapFragment.getCount() == 0)
			new AlertDialogFragment.Builder(this)
					.setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_no_markers_in_route)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_EXPORT_ROUTE_NO_MARKERS);
		else {
			progressDialogFragment = new ProgressDialogFragment.Builder(this)
					.setCancelable(false).setMessage(R.string.please_wait)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_EXPORT_ROUTE_PROGRESSING);

			// The request is given the route list fragment's cursor as its data source.
			new ExportRouteRequest(this, routeListFragment.getCursor()) {
				@Override
				protected void onSuccess(int id, String shareCode) {
					// Records the returned share code against the route id through the route list
					// fragment; the same code is also shown in the success message.
					routeListFragment.updateExportedRoute(id, shareCode);

					new AlertDialogFragment.Builder(MainActivity.this)
							.setTitle(R.string.succeed)
							.setCancelable(false)
							.setMessage(R.string.message_export_route_succeed,
									shareCode)
							.setPositiveButton(android.R.string.ok, null)
							.show(getSupportFragmentManager(),
									TAG_DIALOG_EXPORT_ROUTE_SUCCEED);
				}

				@Override
				protected void onFailure() {
					new AlertDialogFragment.Builder(MainActivity.this)
							.setTitle(R.string.failed)
							.setCancelable(false)
							.setMessage(R.string.message_export_route_failed)
							.setPositiveButton(android.R.string.ok, null)
							.show(getSupportFragmentManager(),
									TAG_DIALOG_EXPORT_ROUTE_FAILED);
				}

				@Override
				protected void onFinish() {
					progressDialogFragment.dismiss();
				}

				@Override
				protected void onConnectionNotAvailable() {
					progressDialogFragment.dismiss();
					new AlertDialogFragment.Builder(MainActivity.this)
					.setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_connection_not_available)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_EXPORT_ROUTE_NO_CONNECTION);
				}
			}.post();
		}
	}

	public void changeRouteName(String routeName) {
		// Rejects an empty name; otherwise writes a ContentValues holding only the route name to
		// the map fragment's current item URI with no selection, then retitles the action bar
		// without checking how many rows changed.
		if (routeName.length() == 0)
			new AlertDialogFragment.Builder(this)
					.setTitle(R.string.failed)
					.setCancelable(false)
					.setMessage(R.string.message_change_route_name_failed)
					.setPositiveButton(android.R.string.ok, null)
					.show(getSupportFragmentManager(),
							TAG_DIALOG_CHANGE_ROUTE_NAME_FAILED);
		else {
			RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
			builder.putRouteName(routeName);
			getContentResolver().update(mainMapFragment.getItemUri(),
					builder.create(), null, null);

			actionBar.setTitle(routeName);
		}
	}

	/**
	 * Supplies the drawer icon and the open and close accessibility strings to the support drawer
	 * toggle; the overridden drawer callbacks only delegate to the superclass.
	 */
	private class ActionBarDrawerToggleImpl extends ActionBarDrawerToggle {
		private final static int DRAWABLE_DRAWER_INDICATOR = R.drawable.ic_drawer;
		private final static int STRING_DRAWER_OPEN = R.string.open_drawer;
		private final static int STRING_DRAWER_CLOSE = R.string.close_drawer;

		public ActionBarDrawerToggleImpl(Activity activity,
				DrawerLayout drawerLayout) {
			super(activity, drawerLayout, DRAWABLE_DRAWER_INDICATOR,
					STRING_DRAWER_OPEN, STRING_DRAWER_CLOSE);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
		}
	}
}
