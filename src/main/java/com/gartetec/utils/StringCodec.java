/*
 * Text encoding helpers: URL-safe Base64 over UTF-8 bytes in both directions, and a character-wise
 * XOR with a repeating key. decodeBase64 returns null and xorEncrypt returns an empty string when
 * they fail.
 */
package com.gartetec.utils;

import android.util.Base64;

import com.gartetec.ads.core.AdLogger;

import java.io.UnsupportedEncodingException;

public final class StringCodec {
	public static String encodeBase64(String text) {
		byte[] encodedString = null;
		try {
			encodedString = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			AdLogger.warning("Exception occurred during parameter Encode");
		}
		
		// URL_SAFE swaps + and / for - and _. Without NO_WRAP the output keeps its padding and is
		// split into lines ending in a newline.
		return Base64.encodeToString(encodedString, Base64.URL_SAFE);
	}

	public static String decodeBase64(String base64) {
		String decodedString = null;
		try {
			// Malformed input makes Base64.decode throw IllegalArgumentException, which is caught
			// so null is returned.
			decodedString = new String(Base64.decode(base64, Base64.URL_SAFE), "UTF-8");
		} catch (Exception ex) {
			AdLogger.warning("Exception occurred during parameter Decode");
		}
		
		return decodedString;
	}
	
	public static String xorEncrypt(String source, String key) {
		String result = "";
		
		if (source == null || key == null) {
			return result;
		}
		
		try {
			char[] chKey = key.toCharArray();
			char[] chSource = source.toCharArray();
			int lKey = chKey.length;
			int lSource = chSource.length;
			char[] chOut = new char[lSource];
			// Key characters repeat cyclically: a five-character source with a two-character key
			// uses key positions 0,1,0,1,0, and applying the same key twice restores the source.
			// An empty key with a non-empty source divides by zero here, which leaves the result
			// empty.
			for (int i = 0; i < lSource; i++)
			{
				chOut[i] = (char) (chSource[i] ^ chKey[i % lKey]);
			}
			result = new String(chOut);
			
		} catch (Exception ex) {
			AdLogger.severe("Encrypt Error occurred");
		}
		
		return result;
	}
}
