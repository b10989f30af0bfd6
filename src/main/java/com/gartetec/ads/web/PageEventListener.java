/*
 * Callbacks from ClickInterceptClient: handleUrl claims a URL by returning true, and the others
 * report page start, page finish and load errors.
 */
package com.gartetec.ads.web;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

public interface PageEventListener {
	boolean handleUrl( URI url, List<NameValuePair> params );
	void onPageStarted();
	void onPageFinished( String url );
	void onError();
}
