package com.gartetec.ads.core;

/**
 * STAND-IN. The library keeps some of its own strings (the wsinfo XOR key, the impression report
 * address) in a hidden form; this stand-in decodes none of them. decrypt returns the value of the
 * system property "wsad.cipher." + the hidden text when one is set, else the hidden text
 * unchanged (so the wsinfo key is the hidden text itself, on the library's and the server's side).
 */
public final class StringCipher {
	private StringCipher() {
	}

	public static String decrypt(String hidden) {
		return System.getProperty("wsad.cipher." + hidden, hidden);
	}
}
