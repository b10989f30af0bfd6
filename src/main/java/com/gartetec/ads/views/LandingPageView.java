/*
 * A full-screen ad page that every constructor makes unclosable, and that tears down only while
 * its web view is present.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.types.FullScreenAd;

/**
 * Class containing web view of URL stored to couple 
 * with advertisement.
 */
public class LandingPageView extends FullScreenAd {
	public LandingPageView(Context context) {
		super(context);
		setAllowClose(false);
	}

    public LandingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    	setAllowClose(false);
    }

    public LandingPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	setAllowClose(false);
    }

    @Override
	public final void destroy() {
		// When webView is null, neither the log entry nor super.destroy runs.
		if (webView != null) {
			AdLogger.logEntry();
			super.destroy();
		}
	}
}
