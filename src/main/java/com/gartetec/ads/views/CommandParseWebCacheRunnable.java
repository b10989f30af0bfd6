/*
 * Runnable that clears the web view's cache at most once every two days, keeping the last clear
 * time in PrefStore under "WSCache".
 */
package com.gartetec.ads.views;

import com.gartetec.ads.core.PrefStore;
import java.util.Date;

final class CommandParseWebCacheRunnable implements Runnable {
  final CommandParseWebView webView;

  CommandParseWebCacheRunnable(CommandParseWebView view) {
    this.webView = view;
  }

  @Override
  public final void run() {
    PrefStore store = new PrefStore(this.webView.context);
    // A stored value of 0 means no time has been recorded yet, so the first run only records the
    // current time and does not clear.
    if (store.getLong("WSCache").compareTo(0L) == 0) {
      store.putLong("WSCache", new Date().getTime());
    }
    // Clear the cache when the stored time is more than two days old
    else if ((new Date().getTime() - store.getLong("WSCache")) > 172800000L) {
      // The timestamp is reset before clearing, so the next clear needs another 172800000 ms (48 h
      // × 3600 s × 1000 ms) from now.
      store.putLong("WSCache", new Date().getTime());
      CommandParseWebView.clearWebCache(this.webView);
    }
  }
}
