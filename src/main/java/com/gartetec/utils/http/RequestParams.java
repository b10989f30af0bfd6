/*
 * Keeps name/value pairs in insertion order and renders them as UTF-8 form-encoded text through
 * URLEncodedUtils. put drops every pair under the same name and then appends, so a replaced entry
 * moves to the end of the order.
 */
package com.gartetec.utils.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters in the order given: put replaces any value under the name, add keeps them.
 */
public final class RequestParams {
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public final void put(String name, String value) {
		// Removal goes through the iterator so the list can shrink during the scan without a
		// ConcurrentModificationException.
		Iterator<NameValuePair> iterator = params.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getName().equals(name)) {
				iterator.remove();
			}
		}
		add(name, value);
	}

	public final void add(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The form-encoded text, e.g. "a=1&b=x+y".
	 */
	@Override
	public final String toString() {
		return URLEncodedUtils.format(params, "UTF-8");
	}
}
