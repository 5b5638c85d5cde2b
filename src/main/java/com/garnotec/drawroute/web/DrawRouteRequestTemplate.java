/*
 * Base for requests to the app's own server. The constructor appends a script file name to the
 * fixed domain, onPreExecute adds the same device and signing parameters to every request, and
 * execute sends it with POST. Subclasses call super.onPreExecute first and then add their own
 * parameters. Replies carry a fail flag where 0 means success.
 */
package com.garnotec.drawroute.web;

import android.content.Context;

import hk.garbenia.android.utils.CryptUtils;
import hk.garbenia.android.utils.DeviceInformationUtils;
import hk.garbenia.android.web.AsyncHttpRequestTemplate;

public abstract class DrawRouteRequestTemplate extends AsyncHttpRequestTemplate {
	
	/*#######################################################
	 *  REQUEST PARAMETERS
	#########################################################*/
	public static final String PARAM_DOMAIN = "http://api.example:3444/";
	
	public static final String KEY_DEVICE_UNIQUE_ID = "uid";
	public static final String KEY_CLIENT_TYPE = "mtype";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_LANGUAGE = "lang";
	public static final String KEY_PHONE_MODEL = "phonemodel";
	public static final String KEY_PHONE_NAME = "phonename";
	public static final String KEY_OS_VERSION = "phoneversion";
	public static final String KEY_APPLICATION_VERSION = "appversion";
	public static final String KEY_REQUEST_TIME = "time";
	public static final String KEY_REQUEST_KEY = "key";
	
	public static final String PARAM_MTYPE = "a";
	
	
	
	
	/*#######################################################
	 *  RESPONSE PARAMETERS
	#########################################################*/
	public static final String RESPONSE_KEY_IS_FAILED = "fail";
	public static final String RESPONSE_KEY_RESULT = "result";
	
	/**
	 * Values of the "fail" key in a reply; the handlers treat anything other than 0 as failure.
	 */
	public static final int VALUE_IS_FAILED_NO = 0;
	public static final int VALUE_IS_FAILED_YES = 1;
	
	
	
	
	/**
	 * Example: fileName "app_importfromuser.php" gives PARAM_DOMAIN followed directly by that
	 * name, so the domain must end in a slash.
	 */
	public DrawRouteRequestTemplate(Context context, String fileName) {
		super(context, PARAM_DOMAIN + fileName);
	}
	
	@Override
	protected void onPreExecute() {
		String uid = DeviceInformationUtils.getDeviceUniqueId();
		// Current Unix time in whole seconds, with the millisecond value divided by 1000 and then
		// narrowed to int.
		String utime = Integer.toString((int) (System.currentTimeMillis() / 1000));
		putRequestParam(KEY_DEVICE_UNIQUE_ID, uid);
		putRequestParam(KEY_CLIENT_TYPE, PARAM_MTYPE);
		putRequestParam(KEY_COUNTRY, DeviceInformationUtils.getCountry());
		putRequestParam(KEY_LANGUAGE, DeviceInformationUtils.getLanguage());
		putRequestParam(KEY_PHONE_MODEL, DeviceInformationUtils.getPhoneModel());
		putRequestParam(KEY_PHONE_NAME, DeviceInformationUtils.getPhoneName());
		putRequestParam(KEY_OS_VERSION, DeviceInformationUtils.getOSVersion());
		putRequestParam(KEY_REQUEST_TIME, utime);
		// The key is an MD5 hash of time, client type and device id joined with no separator in
		// that order; for time "100", type "a" and id "X" the hashed text is "100aX". It uses the
		// same utime and uid sent above, so these two lines must compute them only once.
		putRequestParam(KEY_REQUEST_KEY, CryptUtils.getMD5Hash(String.format("%s%s%s", utime, PARAM_MTYPE, uid), ""));
	}
	
	/**
	 * Sends with the base class's post and returns this so the call can follow construction in one
	 * chain.
	 */
	public DrawRouteRequestTemplate execute() {
		super.post();
		return this;
	}
	
}
