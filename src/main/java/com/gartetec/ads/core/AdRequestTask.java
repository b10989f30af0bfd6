package com.gartetec.ads.core;

import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.RequestParams;

import java.io.IOException;

/**
 * Posts the client's wsinfo request to the ad request address (system property
 * "wsad.request_url") and hands the answer, or the failure, to the callback on this thread. The
 * query is built on the caller's thread, whose Looper the location updates need.
 */
final class AdRequestTask implements Runnable {
	private final String query;
	private final AdRequestCallback callback;

	AdRequestTask(AdClient client, AdRequestCallback callback) {
		this.query = client.buildRequestUrl();
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			RequestParams params = new RequestParams();
			params.put("wsinfo", query);
			String[] reply = HttpRequester.execute(true, System.getProperty("wsad.request_url"), params);
			if (!reply[0].startsWith("2")) {
				throw new IOException("Ad request answered HTTP " + reply[0]);
			}
			callback.onAdResponse(reply[1]);
		} catch (Exception e) {
			AdLogger.warning("Ad request failed: " + e);
			callback.onAdFailed(e);
		}
	}
}
