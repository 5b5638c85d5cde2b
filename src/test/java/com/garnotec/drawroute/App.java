package com.garnotec.drawroute;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garnotec.drawroute.activity.MainActivity_;
import com.garnotec.drawroute.provider.DrawRouteContentProvider;
import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import hk.garbenia.android.utils.ConnectivityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the app as a user does: from its launcher activity, through its map, menus and dialogs. */
public class App {
	/** Starts the launcher activity and waits until its title shows the current route. */
	public static MainActivity_ start() throws Exception {
		final MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RouteUtils.getRouteName(routes()).equals(activity.getSupportActionBar().getTitle());
			}
		});
		idle();
		return activity;
	}

	/** Runs the main looper until the loaders' background queries have all come back. */
	public static void idle() {
		try {
			Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			ThreadPoolExecutor loaders = (ThreadPoolExecutor) field.get(null);
			do {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(2);
			} while (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles until the condition holds, for requests that go over HTTP; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** Stores a route as an earlier session left it; a larger visit time is a later visit. */
	public static int seed(String name, String markers, int lastVisit) {
		RouteUtils.ContentValuesBuilder builder = new RouteUtils.ContentValuesBuilder();
		builder.putRouteName(name);
		builder.putShareCode("");
		builder.putMarkers(markers);
		builder.putElevations("");
		builder.putLastVisitUnixTime(lastVisit);
		builder.putIsImportedFromWeb(false);
		return Integer.parseInt(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(DrawRouteContentProvider.CONTENT_URI_ROUTE, builder.create()).getLastPathSegment());
	}

	/** The routes' rows, newest visit first, as the app's loaders sort them. */
	public static Cursor routes() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				DrawRouteContentProvider.CONTENT_URI_ROUTE, null, null, null, "timelastvisit DESC");
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * ConnectivityUtils keeps the connectivity service of the first app that this JVM started, so
	 * that is the one whose network is switched.
	 */
	public static void setConnected(boolean connected) throws Exception {
		Field field = ConnectivityUtils.class.getDeclaredField("CONNECTIVITY_MANAGER");
		field.setAccessible(true);
		shadowOf((ConnectivityManager) field.get(null)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	public static SupportMapFragment mapFragment(FragmentActivity activity, int mapFragmentId) {
		return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(mapFragmentId)
				.getChildFragmentManager().findFragmentById(R.id.supportMapFragment);
	}

	public static GoogleMap map(FragmentActivity activity) {
		return mapFragment(activity, R.id.fragment_map_main).getMap();
	}

	/** The map's markers that are shown (true) or hidden (false). */
	public static List<Marker> markers(FragmentActivity activity, boolean visible) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Marker marker : map(activity).getMarkers()) {
			if (marker.isVisible() == visible) {
				markers.add(marker);
			}
		}
		return markers;
	}

	/** A touch on a map that goes down at (x, y) and up at (toX, toY). */
	public static void touch(FragmentActivity activity, int mapFragmentId, float x, float y, float toX, float toY) {
		View view = mapFragment(activity, mapFragmentId).getView();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	public static void tap(FragmentActivity activity, float x, float y) {
		touch(activity, R.id.fragment_map_main, x, y, x, y);
	}

	public static void press(View view) {
		view.performClick();
		idle();
	}

	public static void menu(FragmentActivity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	public static AlertDialog dialog(FragmentActivity activity, String tag) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	public static String message(FragmentActivity activity, String tag) {
		return shadowOf(dialog(activity, tag)).getMessage().toString();
	}

	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Types the text into the dialog's field and presses its positive button. */
	public static void enter(AlertDialog dialog, int editTextId, String text) {
		((EditText) dialog.findViewById(editTextId)).setText(text);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	public static void clickItem(AlertDialog dialog, int position) {
		shadowOf(dialog).clickOnItem(position);
		idle();
	}
}
