/*
 * Tests the helper library's static calls inside a Robolectric app. Geocoder is replaced by the
 * AddressGeocoder shadow, so address lookups return whatever list the test last stored. That list
 * is static and keeps its value between calls, so every address check sets it first. The other
 * tests pin down how addresses are formatted, the order of fallbacks for the device id, and how
 * EMarkerIconFactory labels a distance and picks its background.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotec.drawroute.activity.MainActivity_;
import com.garnotec.drawroute.egooglemaps.factory.EMarkerIconFactory;

import hk.garbenia.android.utils.AssetsUtils;
import hk.garbenia.android.utils.ConnectivityUtils;
import hk.garbenia.android.utils.DeviceInformationUtils;
import hk.garbenia.android.utils.GeoUtils;
import hk.garbenia.android.utils.InternalStorageUtils;
import hk.garbenia.android.utils.LogUtils;
import hk.garbenia.android.utils.MultiMediaUtils;
import hk.garbenia.android.utils.SharedPreferencesUtils;
import hk.garbenia.android.utils.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** The hk.garbenia.android.utils calls, and the rules of addresses, device ids and marker labels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UtilsTest.AddressGeocoder.class)
public class UtilsTest {
	/** A geocoder that finds the addresses that the test gives it. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		/**
		 * Static so the test body can set it for the shadow instance Robolectric creates. It is
		 * returned for any coordinates and any maxResults.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	/**
	 * A null line is left unset, so the address has fewer lines. The country is always Hong Kong,
	 * which every formatted result ends with.
	 */
	private static Address address(String line0, String line1, String feature, String thoroughfare) {
		Address address = new Address(Locale.ENGLISH);
		if (line0 != null) {
			address.setAddressLine(0, line0);
		}
		if (line1 != null) {
			address.setAddressLine(1, line1);
		}
		address.setFeatureName(feature);
		address.setThoroughfare(thoroughfare);
		address.setCountryName("Hong Kong");
		return address;
	}

	@Test
	public void utilsServeTheApp() throws Exception {
		// Reads a bundled asset; a missing asset gives null rather than an exception.
		assertTrue(IOUtils.toString(AssetsUtils.getInputStream("elevationChart.html"), "UTF-8").contains("drawChart"));
		assertNull(AssetsUtils.getInputStream("missing.html"));

		// Files are addressed by a folder name and a file name.
		InternalStorageUtils.saveFile("routes", "note.txt", new ByteArrayInputStream("a note".getBytes("UTF-8")));
		assertTrue(InternalStorageUtils.isFileExists("routes", "note.txt"));
		assertEquals("a note", IOUtils.toString(InternalStorageUtils.readFile("routes", "note.txt"), "UTF-8"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Writes a 3x2 PNG and reads it back; the width of 3 shows that readBitmap decoded it.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		InternalStorageUtils.saveFile("routes", "icon.png", new ByteArrayInputStream(png.toByteArray()));
		assertEquals(3, InternalStorageUtils.readBitmap("routes", "icon.png").getWidth());
		assertTrue(InternalStorageUtils.deleteFile("routes", "note.txt"));
		assertFalse(InternalStorageUtils.isFileExists("routes", "note.txt"));
		// Once deleted, the file reads as null.
		assertNull(InternalStorageUtils.readFile("routes", "note.txt"));

		SharedPreferencesUtils.putString("name", "value");
		SharedPreferencesUtils.putInt("count", 3);
		assertEquals("value", SharedPreferencesUtils.getString("name"));
		assertEquals(3, SharedPreferencesUtils.getInt("count"));
		// A missing key reads as an empty string, not null.
		assertEquals("", SharedPreferencesUtils.getString("missing"));

		assertTrue(DeviceInformationUtils.getPhoneModel().length() > 0);
		// The id is the same on repeated calls.
		assertEquals(DeviceInformationUtils.getDeviceUniqueId(), DeviceInformationUtils.getDeviceUniqueId());
		assertEquals(Locale.getDefault().getISO3Country(), DeviceInformationUtils.getCountry());
		assertEquals(Locale.getDefault().getISO3Language(), DeviceInformationUtils.getLanguage());

		AddressGeocoder.addresses = Arrays.asList(address("1 Nathan Road", "Kowloon", null, null));
		assertEquals("1 Nathan Road, Hong Kong", GeoUtils.getAddressFromLocation(22.3, 114.17));

		// 1e12 milliseconds after the epoch falls in 2001, which the long date must contain.
		long time = 1000000000000L;
		assertTrue(TimeUtils.formatLongDate(time).contains("2001"));
		assertTrue(TimeUtils.formatTime(time).contains(":"));
		// The short and medium formats must differ for the same time.
		assertNotEquals(TimeUtils.formatDate(time), TimeUtils.formatMediumDate(time));

		// The string resource is formatted with the route name before it is copied, which gives
		// Draw Route: Walk.
		MultiMediaUtils.setClipboardText(R.string.email_subject_share_route, "Walk");
		assertTrue(MultiMediaUtils.hasClipboardText());
		assertEquals("Draw Route: Walk", MultiMediaUtils.getClipboardText().toString());

		assertTrue(ConnectivityUtils.isConnected());

		ShadowLog.clear();
		// Logging is off when the app is not debuggable: log returns 0 and writes nothing under
		// the LogUtils tag.
		assertEquals(0, LogUtils.log("not debuggable, so not logged"));
		assertTrue(ShadowLog.getLogsForTag("LogUtils").isEmpty());
	}

	@Test
	public void addressForms() {
		Address[] addresses = { address("1 Nathan Road", "Kowloon", "1", "Nathan Road"),
				address("Hong Kong", "Kowloon", "1", "Nathan Road"), address("1 Nathan Road", null, "1", "Nathan Road"),
				address(null, null, "Nathan Road", "Nathan Road"), address(null, null, "Mong Kok", null),
				address(null, null, null, null) };
		String[] expected = { "1 Nathan Road, Hong Kong", "1 Nathan Road, Hong Kong", "1 Nathan Road, Hong Kong",
				"Nathan Road, Hong Kong", "Mong Kok, Hong Kong", "Hong Kong" };
		for (int i = 0; i < addresses.length; i++) {
			AddressGeocoder.addresses = Arrays.asList(addresses[i]);
			assertEquals(expected[i], GeoUtils.getAddressFromLocation(22.3, 114.17, Locale.ENGLISH));
		}
		AddressGeocoder.addresses = Collections.emptyList();
		// An empty result list gives an empty string, not the country.
		assertEquals("", GeoUtils.getAddressFromLocation(22.3, 114.17));
	}

	@Test
	public void deviceIdFallsBackFromStoredToSecureToRandom() {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// A stored id wins over everything else.
		SharedPreferencesUtils.putString(SharedPreferencesUtils.KEY_DEVICE_UNIQUE_ID, "stored");
		assertEquals("stored", DeviceInformationUtils.getDeviceUniqueId());

		SharedPreferencesUtils.putString(SharedPreferencesUtils.KEY_DEVICE_UNIQUE_ID, "");
		// With the stored id empty, the secure ANDROID_ID is used and saved, so later calls read
		// it back from preferences.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", DeviceInformationUtils.getDeviceUniqueId());
		assertEquals("a1b2c3", SharedPreferencesUtils.getString(SharedPreferencesUtils.KEY_DEVICE_UNIQUE_ID));

		// The listed value and a missing secure id are both rejected. Each time, a 36-character id
		// is made and kept, so the next call returns it again.
		String[] unusable = { "9774d56d682e549c", null };
		for (String secureId : unusable) {
			SharedPreferencesUtils.putString(SharedPreferencesUtils.KEY_DEVICE_UNIQUE_ID, "");
			Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, secureId);
			String id = DeviceInformationUtils.getDeviceUniqueId();
			assertEquals(36, id.length());
			assertEquals(id, DeviceInformationUtils.getDeviceUniqueId());
		}
	}

	@Test
	public void markerIconLabels() throws Exception {
		MainActivity_ activity = App.start();
		android.view.View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map_main).getView();
		// The factory draws into views inside the map fragment's view, so the label and background
		// are read from there after create().
		EMarkerIconFactory factory = new EMarkerIconFactory(mapView);
		TextView label = (TextView) mapView.findViewById(R.id.textViewMarkerIconContent);
		// Metres are shown as kilometres with one decimal, rounded: 49 m gives 0.0, 51 m gives 0.1
		// and 2500 m gives 2.5. At 12345678 m the label drops the decimal, giving 12345 rather
		// than rounding up.
		float[] distances = { 0, 49, 51, 2500, 9999000, 12345678 };
		String[] labels = { "0.0", "0.0", "0.1", "2.5", "9999.0", "12345" };
		for (int i = 0; i < distances.length; i++) {
			factory.setDistance(distances[i]);
			assertTrue(factory.create().getWidth() > 0);
			assertEquals(labels[i], label.getText().toString());
		}
		ImageView background = (ImageView) mapView.findViewById(R.id.imageViewMarkerIconBackground);
		factory.setBackgroundColor(EMarkerIconFactory.COLOR_GREEN);
		factory.create();
		assertEquals(R.drawable.green_marker, shadowOf(background.getDrawable()).getCreatedFromResId());
		// The unknown colour value 7 falls back to the blue marker.
		factory.setBackgroundColor(7);
		factory.create();
		assertEquals(R.drawable.blue_marker, shadowOf(background.getDrawable()).getCreatedFromResId());
	}
}
