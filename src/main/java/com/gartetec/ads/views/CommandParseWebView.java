package com.gartetec.ads.views;

import android.content.Context;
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
        webClientConfig = new CommandWebViewBridge(this);
        context = view.getContext();
        ClickInterceptClient clickinterceptclient = new ClickInterceptClient(view);
        clickinterceptclient.setListener(webClientConfig);
        setWebViewClient(clickinterceptclient);
        setWebChromeClient(new WebChromeClient());
        setBackgroundColor(0xff000000);
        WebSettings websettings = getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setDefaultTextEncodingName("utf-8");
        websettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        websettings.setLoadsImagesAutomatically(true);
        jsBridge = new WebAppBridge(getContext(), this);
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
        websettings.setAppCacheMaxSize(0x800000L);
        String s = (new StringBuilder(String.valueOf(context.getCacheDir().getPath()))).append("/wsad").toString();
        File file = new File(s);
        if (!file.exists())
            file.mkdir();
        websettings.setAppCachePath(s);
        websettings.setAllowFileAccess(true);
        websettings.setAppCacheEnabled(true);
        websettings.setCacheMode(-1);
        setWebChromeClient(new CommandParseWebChromeClient(this));
    }

    public void setJavaScriptInterfaceDefaultWebViewSize(int i, int j)
    {
        jsBridge.setFallbackSize(i, j);
    }

    public void setWebViewLoadingListener(CommandHandler commandhandler)
    {
        loadingListener = commandhandler;
    }

    @Override
    public void destroy()
    {
        jsBridge.releaseMediaPlayer();
        super.destroy();
    }

    // Removes the WebView databases, the WebView cache and the ad cache directory.
    static void clearWebCache(CommandParseWebView commandparsewebview)
    {
        commandparsewebview.context.deleteDatabase("webview.db");
        commandparsewebview.context.deleteDatabase("webviewCache.db");
        commandparsewebview.clearCache(true);
        DisplayUtils.clearCache(commandparsewebview.context, "wsad");
    }

    private WebAppBridge jsBridge;
    private PageEventListener webClientConfig;
    Context context;
    CommandHandler loadingListener;
}
