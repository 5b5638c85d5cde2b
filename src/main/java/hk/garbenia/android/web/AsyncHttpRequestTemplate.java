package hk.garbenia.android.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hk.garbenia.android.utils.ConnectivityUtils;

/**
 * One request to one URL. Subclasses add their params in onPreExecute, which runs just before the
 * request is sent, and report back through the response handler they set.
 */
public abstract class AsyncHttpRequestTemplate {
	private static final AsyncHttpClient ASYNC_HTTP_CLIENT = new AsyncHttpClient();

	private Context context;
	private String url;
	private RequestParams requestParams;
	private AsyncHttpResponseHandler asyncHttpResponseHandler;

	public AsyncHttpRequestTemplate(Context context, String url) {
		this.context = context;
		this.url = url;
		requestParams = new RequestParams();
	}

	public void putRequestParam(String key, String value) {
		requestParams.put(key, value);
	}

	public void setAsyncHttpResponseHandler(AsyncHttpResponseHandler asyncHttpResponseHandler) {
		this.asyncHttpResponseHandler = asyncHttpResponseHandler;
	}

	protected void onPreExecute() {
	}

	public void post() {
		if (isReadyToSend()) {
			ASYNC_HTTP_CLIENT.post(context, url, requestParams, asyncHttpResponseHandler);
		}
	}

	public void get() {
		if (isReadyToSend()) {
			ASYNC_HTTP_CLIENT.get(context, url, requestParams, asyncHttpResponseHandler);
		}
	}

	/**
	 * With no connection nothing is sent, and onConnectionNotAvailable is called instead of
	 * onPreExecute; like the response callbacks, it comes later on the main thread.
	 */
	private boolean isReadyToSend() {
		if (!ConnectivityUtils.isConnected()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onConnectionNotAvailable();
				}
			});
			return false;
		}
		onPreExecute();
		return true;
	}

	protected abstract void onFailure();

	protected abstract void onFinish();

	protected abstract void onConnectionNotAvailable();
}
