/*
 * A closable full-screen ad; every constructor turns off its web view's scrollbars and installs
 * that view's touch listener.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.types.FullScreenAd;

public class CrazyView extends FullScreenAd
{

    public CrazyView(Context context)
    {
        super(context);
        initViews();
    }

    public CrazyView(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        initViews();
    }

    public CrazyView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        initViews();
    }

    private void initViews()
    {
        setAllowClose(true);
        // Relies on the superclass constructor having already created webView.
        webView.configureScrollBars();
    }

    @Override
    public final void destroy()
    {
        // With no web view, destroy does nothing at all, not even the superclass teardown.
        if(webView != null)
        {
            AdLogger.logEntry();
            super.destroy();
        }
    }
}
