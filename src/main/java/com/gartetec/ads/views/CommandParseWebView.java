/*
 * A JavaScript-enabled WebView for ad pages. Navigation goes through a ClickInterceptClient built
 * from the host view, and that client forwards page events to a CommandWebViewBridge. Page scripts
 * can call a WebAppBridge registered as "WSJavaScriptInterface". Scroll and touch handling, and
 * DOM storage with an app cache in the "wsad" cache folder, are switched on only when
 * configureScrollBars and configureCache are called. The context and loadingListener fields are
 * package-visible so that package helpers such as clearWebCache can reach them.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import com.gartetec.ads.core.WebAppBridge;
import com.gartetec.ads.web.ClickInterceptClient;
import com.gartetec.ads.web.PageEventListener;
import com.gartetec.utils.DisplayUtils;

public class CommandParseWebView extends WebView
{

    public CommandParseWebView(View view)
    {
        super(view.getContext());
        // Created before the intercept client because that client is handed this object as its
        // listener.
        pageEventListener = new CommandWebViewBridge(this);
        context = view.getContext();
        // The client is built from the host view passed in, not from this WebView.
        ClickInterceptClient clickinterceptclient = new ClickInterceptClient(view);
        clickinterceptclient.setListener(pageEventListener);
        setWebViewClient(clickinterceptclient);
        setWebChromeClient(new WebChromeClient());
        setBackgroundColor(Color.BLACK);
        WebSettings websettings = getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setDefaultTextEncodingName("utf-8");
        websettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        websettings.setLoadsImagesAutomatically(true);
        jsBridge = new WebAppBridge(getContext(), this);
        // Page scripts reach the bridge by this exact name, so renaming it breaks every page that
        // calls it.
        addJavascriptInterface(jsBridge, "WSJavaScriptInterface");
    }

    public final void configureScrollBars()
    {
        setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOnTouchListener(new CommandParseWebViewTouchListener(this));
    }

    public final void configureCache()
    {
        (new Handler()).post(new CommandParseWebCacheRunnable(this));
        WebSettings websettings = getSettings();
        websettings.setDomStorageEnabled(true);
        // The limit is in bytes: 0x800000 is 8,388,608.
        websettings.setAppCacheMaxSize(0x800000L);
        // This must match the "wsad" name that clearWebCache passes to DisplayUtils.clearCache, or
        // cleanup will miss this folder.
        String cachePath = context.getCacheDir().getPath() + "/wsad";
        File file = new File(cachePath);
        if (!file.exists())
            file.mkdir();
        websettings.setAppCachePath(cachePath);
        websettings.setAllowFileAccess(true);
        websettings.setAppCacheEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Replaces the plain WebChromeClient set in the constructor.
        setWebChromeClient(new CommandParseWebChromeClient(this));
    }

    public void setJavaScriptInterfaceDefaultWebViewSize(int width, int height)
    {
        jsBridge.setFallbackSize(width, height);
    }

    public void setWebViewLoadingListener(CommandHandler commandhandler)
    {
        loadingListener = commandhandler;
    }

    @Override
    public void destroy()
    {
        // Runs before super.destroy, so the bridge's player is released before the WebView is torn
        // down.
        jsBridge.releaseMediaPlayer();
        super.destroy();
    }

    // Removes the WebView databases, the WebView cache and the ad cache directory.
    static void clearWebCache(CommandParseWebView webView)
    {
        webView.context.deleteDatabase("webview.db");
        webView.context.deleteDatabase("webviewCache.db");
        webView.clearCache(true);
        DisplayUtils.clearCache(webView.context, "wsad");
    }

    private WebAppBridge jsBridge;
    private PageEventListener pageEventListener;
    Context context;
    CommandHandler loadingListener;
}
