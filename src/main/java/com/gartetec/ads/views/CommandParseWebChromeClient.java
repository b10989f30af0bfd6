/*
 * Chrome client that grants more storage whenever a quota is reached and swallows JavaScript
 * console output.
 */
package com.gartetec.ads.views;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class CommandParseWebChromeClient extends WebChromeClient {
  final CommandParseWebView webView;

  CommandParseWebChromeClient(CommandParseWebView webView) {
    super();
    this.webView = webView;
  }

  @Override
  public final void onReachedMaxAppCacheSize(long spaceNeeded,
                                             long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
    // Grants double the space that was asked for. For example, a request needing 5 MB gets 10 MB,
    // so the next growth does not hit the limit at once.
    quotaUpdater.updateQuota(spaceNeeded * 2);
  }
  @Override
  public final void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier,
                                            long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
    // Same doubling rule for databases, based on the estimated size. An estimate of 2 MB raises
    // the quota to 4 MB.
    quotaUpdater.updateQuota(estimatedSize * 2);
  }

  @Override
  public final boolean onConsoleMessage(ConsoleMessage cm) {
    // Returning true tells WebView the message was handled, so nothing is written to the default
    // console log.
    return true;
  }
}
