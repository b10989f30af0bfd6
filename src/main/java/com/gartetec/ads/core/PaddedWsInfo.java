package com.gartetec.ads.core;

import org.apache.http.message.BasicNameValuePair;

/**
 * The "wsinfo" parameter with its Base64 padding restored by AdCommandHandler.padWsInfo.
 */
final class PaddedWsInfo extends BasicNameValuePair {
	final AdCommandHandler owner;

	PaddedWsInfo(AdCommandHandler owner, String value) {
		super("wsinfo", value);
		this.owner = owner;
	}
}
