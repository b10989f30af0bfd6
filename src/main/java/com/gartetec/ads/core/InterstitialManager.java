/*
 * Preloads interstitial ads into off-screen ProgressBarWebViews and keeps one per source view,
 * keyed by that view's hash, until it is fetched or removed. AdCommandHandler calls
 * showInterstitial with a Bundle built from the command. The stored holder is also attached to an
 * InterstitialLoadingListener that follows page loading. reportImpression sends an encoded
 * impression report to a fixed endpoint.
 */
package com.gartetec.ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.gartetec.ads.views.ProgressBarWebView;
import com.gartetec.utils.DisplayUtils;
import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class InterstitialManager {

    /**
     * Report endpoint, decoded once in the static initializer.
     */
    private static String reportUrl;
    private static volatile InterstitialManager instance;
    /**
     * Maps a view hash, boxed as Integer, to its AdHolder; it is a HashMap rather than a
     * SparseArray, hence the lint suppression.
     */
    @SuppressLint("UseSparseArrays")
    private Map interstitials;
    InterstitialListener listener;
    
    static {
        reportUrl = StringCipher.decrypt("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeWVpAUUpBRVlAXVVUHUNVV1tGXFdD");
        instance = null;
    }

    private InterstitialManager() {
        this.interstitials = new HashMap();
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * mode 0, which is also what a Bundle without mode gives, logs a warning and stores nothing.
     * Modes other than 1 and 2 load the page without setting a default size.
     */
    public final void showInterstitial(Context context, int viewHash, Bundle extras) {
        ProgressBarWebView webView = new ProgressBarWebView(context);
        int mode;
        if ((mode = extras.getInt("mode", 0)) == 0) {
            AdLogger.warn("Get interstitial ad mode 0");
        } else {
            // Mode 1 size: width w is the scaled dp value minus 10, and height is w * 86 / 550,
            // truncated. For w = 275, that is 275 * 86 / 550 = 43.
            if (mode == 1) {
                webView.setJavaScriptInterfaceDefaultWebViewSize(
                        DisplayUtils.getScreenScaledDp(context, 0.890625D) - 10,
                        (int) ((DisplayUtils.getScreenScaledDp(context, 0.890625D) - 10) * 86.0D / 550.0D));
            } else {
                // Mode 2 takes width and height independently from two screen-scaled values, each
                // minus 10.
                if (mode == 2)
                    webView.setJavaScriptInterfaceDefaultWebViewSize(
                            DisplayUtils.getScreenScaledDp(context, 0.890625D) - 10,
                            DisplayUtils.getScreenScaledDp(context, 0.746875D) - 10);
            }
            webView.configureScrollBars();
            
            InterstitialLoadingListener loadingListener = new InterstitialLoadingListener(this);
            webView.setProgressBarLoadingListener(loadingListener);
            webView.loadPage(extras.getString("url"));
            
            AdHolder holder = new AdHolder(this);
            holder.extras = extras;
            holder.webView = webView;
            loadingListener.holder = holder;
            
            // An existing interstitial for the same viewHash is removed first, so each view keeps
            // at most one.
            if (this.interstitials.get(viewHash) != null)
                removeInterstitial(viewHash);
            this.interstitials.put(viewHash, holder);
            
            AdLogger.logEntry();
        }
    }
    
    /**
     * Example: appId 42 and impressionId abc are formatted as impression_id=abc&appid=42,
     * encrypted with AdCommandHandler.encrypt and sent as the wsinfo parameter. The reply only
     * reaches ImpressionCallback's logging.
     */
    public final void reportImpression(String appId, String impressionId) {
        AdLogger.logEntry();
        
        RequestParams requestParams = new RequestParams();
        String wsInfo = AdCommandHandler.encrypt(String.format("%s=%s&%s=%s", "impression_id", impressionId, "appid", appId));
        
        requestParams.put("wsinfo", wsInfo);
        new HttpRequester().send(reportUrl, requestParams, new ImpressionCallback(this));
    }
    
    /**
     * Returns null when no interstitial is stored for viewHash.
     */
    public final AdHolder getInterstitial(int viewHash) {
        return (AdHolder)this.interstitials.get(viewHash);
    }
    
    /**
     * The web view is destroyed only while the holder is not yet ready; for a ready holder, only
     * the map entry is removed. Unknown hashes are ignored.
     */
    public final void removeInterstitial(int viewHash) {
        AdHolder holder = (AdHolder)this.interstitials.get(viewHash);
        if (holder != null) {
            if (!holder.ready)
                holder.webView.destroyWebView();
            this.interstitials.remove(Integer.valueOf(viewHash));
        }
    }
    
    public final void setListener(InterstitialListener interstitialListener) {
        this.listener = interstitialListener;
    }
    
}
