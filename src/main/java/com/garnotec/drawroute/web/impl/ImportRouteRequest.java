/*
 * Fetches a shared route by its share code. onPreExecute adds the code to the common parameters,
 * and the handler reads the markers, route name and share code from the reply's result object and
 * passes them to onSuccess. A null reply, one without '{', a nonzero fail flag or any missing key
 * leads to onFailure instead; onFinish is forwarded to the outer request.
 */
package com.garnotec.drawroute.web.impl;

import android.content.Context;

import com.garnotec.drawroute.web.DrawRouteRequestTemplate;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImportRouteRequest extends DrawRouteRequestTemplate {
	
	/*#######################################################
	 *  REQUEST PARAMETERS
	#########################################################*/
	public static final String PARAM_FILE_NAME = "app_exporttouser.php";
	
	
	
	/**
	 * Sent as the "share" parameter; the reply's own share value is what onSuccess receives.
	 */
	private String shareCode;
	

	
	public ImportRouteRequest(Context context, String shareCode) {
		super(context, PARAM_FILE_NAME);
		this.shareCode = shareCode;
		setAsyncHttpResponseHandler(new ResponseHandler());
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		putRequestParam("share", shareCode);
	}
	
	protected abstract void onSuccess(String markers, String routeName, String shareCode);




	private class ResponseHandler extends TextHttpResponseHandler {
		
		@Override
		public void onStart() { }
		
		@Override
		public void onSuccess(int statusCode, String response) {
			try {
				// skip anything the server prints before the JSON object
				int start = response == null ? -1 : response.indexOf('{');
				if (start < 0) {
					ImportRouteRequest.this.onFailure();
					return;
				}
				String jsonString = response.substring(start);
				JSONObject json = new JSONObject(jsonString);
				int isFailed = json.getInt(DrawRouteRequestTemplate.RESPONSE_KEY_IS_FAILED);
				if (isFailed == DrawRouteRequestTemplate.VALUE_IS_FAILED_NO) {
					// All three keys inside "result" are required: getJSONObject and getString
					// throw JSONException for a missing one, ending in onFailure.
					JSONObject result = json.getJSONObject(DrawRouteRequestTemplate.RESPONSE_KEY_RESULT);
					String markers = result.getString("markers");
					String routeName = result.getString("routename");
					// This local shadows the field, so the value passed on is the one in the
					// reply, not the one sent.
					String shareCode = result.getString("share");
					ImportRouteRequest.this.onSuccess(markers, routeName, shareCode);
				} else {
					ImportRouteRequest.this.onFailure();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ImportRouteRequest.this.onFailure();
			}
		}
		
		@Override
		public void onFailure(String response, Throwable e) {
			ImportRouteRequest.this.onFailure();
		}

		@Override
		public void onFinish() {
			ImportRouteRequest.this.onFinish();
		}

	};
	
	
}
