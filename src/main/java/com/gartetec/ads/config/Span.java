/*
 * Holds a pair of ints, both 0 by default. isExpanding is true only when max is strictly greater
 * than min, so Span(5, 5) is not expanding.
 */
package com.gartetec.ads.config;

public final class Span {

	private int min = 0;
	private int max = 0;

	public Span() {
		super();
	}

	public Span(int min, int max) {
		super();
		this.min = min;
		this.max = max;
	}

	public final int getMin() {
		return min;
	}

	public final int getMax() {
		return max;
	}

	public final boolean isExpanding() {
		if( max > min ) {
			return true;
		}
		return false;
	}
	
}
