/*
 * Shows a street-level panorama page in a WebView and connects it to Java in both directions.
 * initViews enables JavaScript, registers a callback object under the name "android", and loads a
 * bundled page. Calls from that page update the load flag and the not-available label, then go on
 * to an optional listener. The public setters send commands the other way, as javascript: URLs
 * that call methods on the page's ctrl object.
 */
package com.garnotec.drawroute.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.garnotec.drawroute.R;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
@EFragment(R.layout.fragment_street_view)
public class StreetViewFragment extends Fragment {

	/**
	 * Callbacks raised by the page; the same interface serves as both the JavaScript bridge and
	 * the outward listener.
	 */
	public interface StreetViewEventListener {

		void onPageLoadFinished();

		void onLocationChanged(double lat, double lng);

		void onPovChanged(double heading, double pitch);

		void onServiceNotAvailable();

	}

	@ViewById
	WebView webViewStreetView;
	@ViewById
	TextView textViewServiceNotAvailable;

	/**
	 * False after each initViews until the page calls onPageLoadFinished.
	 */
	private boolean isPageLoadFinished;
	/**
	 * May stay null; each bridge callback checks it and then drops the event.
	 */
	private StreetViewEventListener listener;

	@SuppressLint({ "NewApi", "InlinedApi" })
	@AfterViews
	void initViews() {
		this.setRetainInstance(true);

		isPageLoadFinished = false;
		webViewStreetView.getSettings().setJavaScriptEnabled(true);
		webViewStreetView.getSettings().setBuiltInZoomControls(false);
		webViewStreetView.getSettings().setSupportZoom(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webViewStreetView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The WebView calls bridge methods off the main thread, so label changes go through
		// setServiceTextVisibility.
		webViewStreetView.addJavascriptInterface(new StreetViewEventListener() {

			@Override
			@JavascriptInterface
			public void onPageLoadFinished() {
				isPageLoadFinished = true;

				if (listener != null) {
					listener.onPageLoadFinished();
				}
			}

			@Override
			@JavascriptInterface
			public void onLocationChanged(double lat, double lng) {
				// A reported location means the service works, so the not-available label is
				// hidden.
				setServiceTextVisibility(View.INVISIBLE);

				if (listener != null) {
					listener.onLocationChanged(lat, lng);
				}
			}

			@Override
			@JavascriptInterface
			public void onPovChanged(double heading, double pitch) {
				if (listener != null) {
					listener.onPovChanged(heading, pitch);
				}
			}

			@Override
			@JavascriptInterface
			public void onServiceNotAvailable() {
				setServiceTextVisibility(View.VISIBLE);

				if (listener != null) {
					listener.onServiceNotAvailable();
				}
			}

		}, "android");

		webViewStreetView.loadUrl("file:///android_asset/streetView.html");
	}

	public boolean isPageLoadFinished() {
		return isPageLoadFinished;
	}

	@UiThread
	public void setPosition(LatLng latLng) {
		// Locale.ENGLISH keeps a dot as decimal separator so the page parses JavaScript numbers;
		// %f prints six decimals, e.g. 48.8584 becomes 48.858400.
		webViewStreetView.loadUrl(String.format(Locale.ENGLISH,
				"javascript:ctrl.setPosition(%f, %f)", latLng.latitude,
				latLng.longitude));
	}

	@UiThread
	public void setPov(double heading, double pitch) {
		webViewStreetView.loadUrl(String.format(Locale.ENGLISH,
				"javascript:ctrl.setPov(%f, %f)", heading, pitch));
	}

	/**
	 * Backslashes are doubled before quotes are escaped, since the reverse order would double the
	 * backslash added for each quote: it's becomes it\'s. A null name is formatted as null inside
	 * the quotes.
	 */
	@UiThread
	public void addMarker(LatLng latLng, String markerImageName) {
		// escape for use inside a single-quoted JavaScript string literal
		String escapedName = markerImageName == null ? null
				: markerImageName.replace("\\", "\\\\").replace("'", "\\'");
		webViewStreetView.loadUrl(String.format(Locale.ENGLISH,
				"javascript:ctrl.addMarker(%f, %f, '%s')", latLng.latitude,
				latLng.longitude, escapedName));
	}

	@UiThread
	void setServiceTextVisibility(int visibility) {
		textViewServiceNotAvailable.setVisibility(visibility);
	}

	/**
	 * Replaces any earlier listener; with null the bridge still updates the flag and label.
	 */
	public void setStreetViewEventListener(StreetViewEventListener listener) {
		this.listener = listener;
	}

}
