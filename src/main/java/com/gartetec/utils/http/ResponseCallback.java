/*
 * Abstract hooks a caller of HttpRequester implements: onSuccess receives the reply body, and
 * onFailure receives the error and any body.
 */
package com.gartetec.utils.http;

/**
 * Result of an HttpRequester call, delivered on the main thread. A reply outside 2xx is a
 * failure carrying the reply body.
 */
public abstract class ResponseCallback {
	public abstract void onSuccess(String response);
	public abstract void onFailure(Throwable error, String response);
}
