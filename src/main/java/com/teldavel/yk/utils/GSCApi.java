package com.teldavel.yk.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

/**
 * Shared loopj clients for the form POSTs to the inbox web service. post returns at once and
 * calls back on the caller's looper; syncPost blocks until the response (for worker threads,
 * e.g. MessageCount). params may be null.
 */
public class GSCApi {

	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * post on this client blocks until the response, so it must not run on the main thread, where
	 * Android refuses network access.
	 */
	private static SyncHttpClient syncClient = new SyncHttpClient();

	public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.post(url, params, responseHandler);
	}

	public static void syncPost(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		syncClient.post(url, params, responseHandler);
	}
}
