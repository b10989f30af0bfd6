/*
 * Adapter from the web layer's page events to the command web view's loadingListener, so page
 * results reach whoever registered there.
 */
package com.gartetec.ads.views;

import com.gartetec.ads.web.PageEventListener;
import java.net.URI;
import java.util.List;

final class CommandWebViewBridge implements PageEventListener {
  final CommandParseWebView webView;

  CommandWebViewBridge(CommandParseWebView webView) {
    this.webView = webView;
  }

  @Override
  public final void onPageStarted() {
  }

  @Override
  public final void onPageFinished(String command) {
    // The listener is optional. With none set, finished-page commands are dropped.
    if (webView.loadingListener != null) {
      webView.loadingListener.handleCommand(command);
    }
  }

  @Override
  public final void onError() {
    if (webView.loadingListener != null) {
      webView.loadingListener.onPageError();
    }
  }

  @Override
  public final boolean handleUrl(URI uri, List params) {
    boolean returnValue = false;
    if (webView.loadingListener != null) {
      returnValue = webView.loadingListener.shouldOverrideUrl(uri, params);
    }
    return returnValue;
  }
}
