package com.dtf.object;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous REST calls through one AsyncHttpClient for the whole app. The handler's
 * callbacks run on the thread that created it.
 */
public class AsyncHTTPRest {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, Header[] headers, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.get(null, url, headers, params, handler);
	}
}
