/*
 * An interstitial ad whose own behaviour is only the sizing and centring of its container.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.gartetec.ads.types.InterstitialAd;
import com.gartetec.utils.DisplayUtils;

public class InterstitialStaticView extends InterstitialAd
{

    public InterstitialStaticView(Context context)
    {
        super(context);
    }

    public InterstitialStaticView(Context context, ProgressBarWebView webView)
    {
        super(context, webView);
    }

    @Override
    protected final void layoutContainer()
    {
        // Width and height come from DisplayUtils.getScreenScaledPx with fixed fractions, instead
        // of fixed pixel sizes, and the container is then centred in the parent.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(DisplayUtils.getScreenScaledPx(context, 0.890625D), DisplayUtils.getScreenScaledPx(context, 0.746875D));
        layoutparams.addRule(CENTER_IN_PARENT);
        container.setLayoutParams(layoutparams);
    }
}
