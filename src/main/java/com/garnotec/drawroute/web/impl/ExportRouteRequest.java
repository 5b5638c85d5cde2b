/*
 * Uploads one stored route to the server and reports the export code it returns. The constructor
 * keeps the cursor and installs the response handler. onPreExecute adds the share code, name and
 * markers from the cursor's first row to the common parameters. The handler parses the reply,
 * passing the route id, read again from the same cursor, and the export code to onSuccess; each
 * error path calls onFailure, and onFinish is forwarded.
 */
package com.garnotec.drawroute.web.impl;

import android.content.Context;
import android.database.Cursor;

import com.garnotec.drawroute.provider.utils.RouteUtils;
import com.garnotec.drawroute.web.DrawRouteRequestTemplate;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExportRouteRequest extends DrawRouteRequestTemplate {
	
	/*#######################################################
	 *  REQUEST PARAMETERS
	#########################################################*/
	public static final String PARAM_FILE_NAME = "app_importfromuser.php";
	
	
	
	
	/*#######################################################
	 *  RESPONSE PARAMETERS
	#########################################################*/
	public static final String RESPONSE_KEY_EXPORT_CODE = "exportcode";
	
	
	
	/**
	 * Read both in onPreExecute and in the response handler, so it must stay open and on its first
	 * row until the request finishes.
	 */
	private Cursor cursor;
	

	
	public ExportRouteRequest(Context context, Cursor cursor) {
		super(context, PARAM_FILE_NAME);
		this.cursor = cursor;
		setAsyncHttpResponseHandler(new ResponseHandler());
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		cursor.moveToFirst();
		String shareCode = "";
		// Only a route not imported from the web sends its stored share code; an imported one
		// sends "" instead.
		if (!RouteUtils.isImportedFromWeb(cursor)) {
			shareCode = RouteUtils.getShareCode(cursor);
		}
		putRequestParam("share", shareCode);
		putRequestParam("routename", RouteUtils.getRouteName(cursor));
		putRequestParam("markers", RouteUtils.getMarkers(cursor));
	}
	
	/**
	 * Receives the route's _id from the cursor, not from the reply, together with the server's
	 * export code.
	 */
	protected abstract void onSuccess(int id, String exportCode);




	private class ResponseHandler extends TextHttpResponseHandler {
		
		@Override
		public void onStart() { }
		
		@Override
		public void onSuccess(int statusCode, String response) {
			try {
				// skip anything the server prints before the JSON object
				int start = response == null ? -1 : response.indexOf('{');
				if (start < 0) {
					ExportRouteRequest.this.onFailure();
					return;
				}
				String jsonString = response.substring(start);
				JSONObject json = new JSONObject(jsonString);
				// getInt, and getString below, throw JSONException when the key is missing, which
				// the catch turns into onFailure.
				int isFailed = json.getInt(DrawRouteRequestTemplate.RESPONSE_KEY_IS_FAILED);
				if (isFailed == DrawRouteRequestTemplate.VALUE_IS_FAILED_NO) {
					ExportRouteRequest.this.onSuccess(RouteUtils.getId(cursor), json.getString(RESPONSE_KEY_EXPORT_CODE));
				} else {
					ExportRouteRequest.this.onFailure();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ExportRouteRequest.this.onFailure();
			}
		}
		
		@Override
		public void onFailure(String response, Throwable e) {
			ExportRouteRequest.this.onFailure();
		}

		@Override
		public void onFinish() {
			ExportRouteRequest.this.onFinish();
		}

	};
	
	
}
