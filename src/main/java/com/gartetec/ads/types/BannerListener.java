/*
 * Callbacks a BannerAd sends to its owner: a URL offered for interception, a successful load, and
 * a load failure.
 */
package com.gartetec.ads.types;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

public interface BannerListener {
	boolean handleUrl( URI url, List<NameValuePair> params );
	void onLoaded( String url );
	void onLoadFailed();
}
