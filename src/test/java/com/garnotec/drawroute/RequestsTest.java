/*
 * Tests how the three web requests read their servers' answers without any network. Each test
 * builds an anonymous request subclass. The subclass keeps the response handler the request
 * installs, feeds canned bodies straight into that handler, and records each success or failure
 * callback as a string in results. The expected lists assume that each answer yields exactly one
 * recorded entry, in the order the answers were given.
 */
package com.garnotec.drawroute;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garnotec.drawroute.web.impl.ExportRouteRequest;
import com.garnotec.drawroute.web.impl.ImportRouteRequest;
import com.garnotec.drawroute.web.impl.UpdateRouteElevationRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the three requests read their servers' answers. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	/**
	 * The Robolectric application context, which is all the request constructors are given.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance per method, so each test starts with an empty list that its
	 * callbacks share.
	 */
	private final List<String> results = new ArrayList<String>();
	/**
	 * The tests read this right after construction, so each request must install its handler from
	 * its constructor; otherwise answer() fails with a NullPointerException.
	 */
	private AsyncHttpResponseHandler handler;

	/**
	 * Delivers a body as an HTTP 200 text response. This only fits requests whose handler is a
	 * TextHttpResponseHandler; any other handler throws ClassCastException.
	 */
	private void answer(String body) {
		((TextHttpResponseHandler) handler).onSuccess(200, null, body);
	}

	@Test
	public void importReadsRouteAfterAnyLeadingText() {
		new ImportRouteRequest(context, "ABC123") {
			@Override
			public void setAsyncHttpResponseHandler(AsyncHttpResponseHandler responseHandler) {
				handler = responseHandler;
			}

			@Override
			protected void onSuccess(String markers, String routeName, String shareCode) {
				results.add(markers + "/" + routeName + "/" + shareCode);
			}

			@Override
			protected void onFailure() {
				results.add("failure");
			}

			@Override
			protected void onFinish() {
			}

			@Override
			protected void onConnectionNotAvailable() {
			}
		};
		// Text before the JSON object is skipped. The success entry joins markers, routename and
		// share, giving 1,2/Walk/ABC123.
		answer("Notice: debug output\n{\"fail\":0,\"result\":{\"markers\":\"1,2\",\"routename\":\"Walk\",\"share\":\"ABC123\"}}");
		// A fail value of 1, an HTML page and a truncated object must each report failure instead
		// of throwing.
		answer("{\"fail\":1}");
		answer("<html>Server error</html>");
		answer("{\"fail\":0,\"result\":");
		assertEquals(Arrays.asList("1,2/Walk/ABC123", "failure", "failure", "failure"), results);
	}

	@Test
	public void exportGivesCodeForTheRoute() {
		// The id App.seed returns is the id the export success must echo back.
		int id = App.seed("Walk", "", 100);
		new ExportRouteRequest(context, App.routes()) {
			@Override
			public void setAsyncHttpResponseHandler(AsyncHttpResponseHandler responseHandler) {
				handler = responseHandler;
			}

			@Override
			protected void onSuccess(int id, String exportCode) {
				results.add(id + "/" + exportCode);
			}

			@Override
			protected void onFailure() {
				results.add("failure");
			}

			@Override
			protected void onFinish() {
			}

			@Override
			protected void onConnectionNotAvailable() {
			}
		};
		answer("{\"fail\":0,\"exportcode\":\"XYZ789\"}");
		answer("{\"fail\":1}");
		// Without a fail field the answer counts as failure, even though exportcode is present.
		answer("{\"exportcode\":\"XYZ789\"}");
		assertEquals(Arrays.asList(id + "/XYZ789", "failure", "failure"), results);
	}

	@Test
	public void elevationsNeedStatusOkAndEveryElevation() throws Exception {
		new UpdateRouteElevationRequest(context, "1,2|3,4") {
			@Override
			public void setAsyncHttpResponseHandler(AsyncHttpResponseHandler responseHandler) {
				handler = responseHandler;
			}

			@Override
			protected void onSuccess(float[] elevations) {
				results.add(Arrays.toString(elevations));
			}

			@Override
			protected void onFailure() {
				results.add("failure");
			}

			@Override
			protected void onFinish() {
			}

			@Override
			protected void onConnectionNotAvailable() {
			}
		};
		// This request installs a JSON handler rather than a text one, so its callbacks are called
		// directly instead of through answer().
		JsonHttpResponseHandler json = (JsonHttpResponseHandler) handler;
		// The integer -2 comes back as the float -2.0 in the recorded array.
		json.onSuccess(200, null, new JSONObject("{\"status\":\"OK\",\"results\":[{\"elevation\":1.5},{\"elevation\":-2}]}"));
		json.onSuccess(200, null, new JSONObject("{\"status\":\"INVALID_REQUEST\",\"results\":[]}"));
		// A result without an elevation fails the whole answer, even though the status is OK.
		json.onSuccess(200, null, new JSONObject("{\"status\":\"OK\",\"results\":[{\"location\":{}}]}"));
		// A transport error also ends in onFailure.
		json.onFailure(0, null, new java.io.IOException("refused"), (JSONObject) null);
		assertEquals(Arrays.asList("[1.5, -2.0]", "failure", "failure", "failure"), results);
	}
}
