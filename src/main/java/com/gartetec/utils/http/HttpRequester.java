package com.gartetec.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.gartetec.ads.core.AdLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls on a thread of their own; the callback runs on the main thread. send posts the
 * parameters as a form, request puts them in the query of a GET.
 */
public final class HttpRequester {

	public final void send(String url, RequestParams params, ResponseCallback callback) {
		start(true, url, params, callback);
	}

	public final void request(String url, RequestParams params, ResponseCallback callback) {
		start(false, url, params, callback);
	}

	private static void start(final boolean post, final String url, final RequestParams params, final ResponseCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				try {
					String[] reply = execute(post, url, params);
					body = reply[1];
					if (!reply[0].startsWith("2")) {
						error = new IOException("HTTP " + reply[0]);
					}
				} catch (Exception e) {
					AdLogger.warning("HTTP request to " + url + " failed: " + e);
					error = e;
				}
				final String response = body;
				final Throwable failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callback.onSuccess(response);
						} else {
							callback.onFailure(failure, response);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Runs the call on this thread and returns the status code and the body, as text.
	 */
	public static String[] execute(boolean post, String url, RequestParams params) throws IOException {
		String form = params.toString();
		if (!post && form.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(form.getBytes("UTF-8"));
				output.close();
			}
			int status = connection.getResponseCode();
			InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (input != null) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				input.close();
			}
			return new String[] { String.valueOf(status), body.toString("UTF-8") };
		} finally {
			connection.disconnect();
		}
	}
}
