package hk.garbenia.android.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hk.garbenia.android.utils.ConnectivityUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One request to one URL. Subclasses add their params in onPreExecute, which runs just before the
 * request is sent, and report back through the response handler they set.
 */
public abstract class AsyncHttpRequestTemplate {
	private static final AsyncHttpClient ASYNC_HTTP_CLIENT = new AsyncHttpClient();

	/**
	 * The client's main-thread handler holds a response handler only weakly, so each request is
	 * held here from its sending until the main thread has taken the messages that its task sent.
	 */
	private static final Set<AsyncHttpRequestTemplate> SENT = new HashSet<AsyncHttpRequestTemplate>();
	private static AsyncHttpRequestTemplate sending;

	static {
		ASYNC_HTTP_CLIENT.setThreadPool(new ThreadPoolExecutor(10, 10, 0, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>()) {
			@Override
			public void execute(final Runnable task) {
				final AsyncHttpRequestTemplate request = sending;
				super.execute(new Runnable() {
					@Override
					public void run() {
						task.run();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								SENT.remove(request);
							}
						});
					}
				});
			}
		});
	}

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
			sending = null;
		}
	}

	public void get() {
		if (isReadyToSend()) {
			ASYNC_HTTP_CLIENT.get(context, url, requestParams, asyncHttpResponseHandler);
			sending = null;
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
		SENT.add(this);
		sending = this;
		return true;
	}

	protected abstract void onFailure();

	protected abstract void onFinish();

	protected abstract void onConnectionNotAvailable();
}
