/*
 * Looks up the heights of a route's points with the Google Elevation web service. The markers
 * string is sent as the locations parameter with sensor=true in a GET request, and the results
 * array of the JSON reply becomes a float array in reply order. It extends the base template
 * directly, so none of the device or signing parameters of the app's own requests are added.
 */
package com.garnotec.drawroute.web.impl;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import hk.garbenia.android.web.AsyncHttpRequestTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateRouteElevationRequest extends AsyncHttpRequestTemplate {
	
	public static final String TAG = "UpdateRouteElevationRequest";
	
	public static final String API_URL = "http://maps.googleapis.com/maps/api/elevation/json";
	
	
	/*#######################################################
	 *  REQUEST PARAMETERS
	#########################################################*/
	public static final String KEY_LOCATIONS = "locations";
	public static final String KEY_SENSOR = "sensor";
	public static final boolean PARAM_SENSOR = true;
	
	
	/*#######################################################
	 *  RESPONSE PARAMETERS
	#########################################################*/
	public static final String RESPONSE_KEY_STATUS = "status";
	public static final String RESPONSE_VALUE_STATUS_OK = "OK";
	public static final String RESPONSE_KEY_RESULTS = "results";
	public static final String RESPONSE_KEY_ELEVATION = "elevation";
	
	
	/**
	 * Sent unchanged as the locations value, so it must already be in the form that parameter
	 * accepts.
	 */
	private String markers;

	
	public UpdateRouteElevationRequest(Context context, String markers) {
		super(context, API_URL);
		this.markers = markers;
		setAsyncHttpResponseHandler(new ResponseHandler());
	}
	
	@Override
	protected void onPreExecute() {
		putRequestParam(KEY_LOCATIONS, markers);
		putRequestParam(KEY_SENSOR, Boolean.toString(PARAM_SENSOR));
	}
	
	/**
	 * Sends with the base class's get rather than post, returning this for chaining.
	 */
	public UpdateRouteElevationRequest execute() {
		super.get();
		return this;
	}
	
	/**
	 * Receives one elevation per entry in the reply's results array, in the same order.
	 */
	protected abstract void onSuccess(float[] elevations);

	

	private class ResponseHandler extends JsonHttpResponseHandler {
		
		@Override
		public void onStart() { }
		
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				String status = response.getString(RESPONSE_KEY_STATUS);
				// The match is case-sensitive: only the exact status "OK" is read as success, and
				// anything else calls onFailure.
				if (status.equals(RESPONSE_VALUE_STATUS_OK)) {
					JSONArray results = response.getJSONArray(RESPONSE_KEY_RESULTS);
					// Example: a reply with three results gives elevations[0] to elevations[2];
					// each double elevation is narrowed to float, and a missing or non-numeric
					// elevation throws JSONException, leading to onFailure.
					float[] elevations = new float[results.length()];
					for (int i = 0; i < results.length(); ++i) {
						elevations[i] = (float) ((JSONObject) results.get(i)).getDouble(RESPONSE_KEY_ELEVATION);
					}
					UpdateRouteElevationRequest.this.onSuccess(elevations);					
				} else {
					UpdateRouteElevationRequest.this.onFailure();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UpdateRouteElevationRequest.this.onFailure();
			}
		}
		
		/**
		 * Called when the request itself fails; the error and any partial reply are dropped and
		 * only onFailure is reported.
		 */
		@Override
		public void onFailure(Throwable e, JSONObject response) {
			UpdateRouteElevationRequest.this.onFailure();
		}

		@Override
		public void onFinish() {
			UpdateRouteElevationRequest.this.onFinish();
		}

	};
	
	
}
