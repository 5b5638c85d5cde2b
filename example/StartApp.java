/*
 * Launches the app the way a device launcher would and reports what its main screen shows, under
 * Robolectric with native graphics so that drawing yields real pixels. The launcher activity comes
 * from the manifest's launch intent and is built through its whole start-up. The main looper then
 * runs for about a second so that loader results arrive, and only after that are the title, the
 * route cursor and the window picture read, since each depends on those results.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;

import com.garnotec.drawroute.R;
import com.garnotec.drawroute.provider.utils.RouteUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: builds the manifest's launcher activity, lets its loaders
 * finish, prints the title and the route list, and writes a picture of the window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent's component names the launcher class in full, which is the form
		// Class.forName needs.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		ActionBarActivity activity = (ActionBarActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		// 100 rounds of idling with 10 ms sleeps give background queries about one second to post
		// their results to the main thread.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListView routeList = (ListView) activity.findViewById(R.id.fragment_route_list);
		Cursor routes = ((CursorAdapter) routeList.getAdapter()).getCursor();
		for (boolean more = routes.moveToFirst(); more; more = routes.moveToNext()) {
			System.out.println("Route: " + RouteUtils.getRouteName(routes));
		}

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		FileOutputStream file = new FileOutputStream("target/main-screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		System.out.println("Picture: target/main-screen.png");
	}
}
