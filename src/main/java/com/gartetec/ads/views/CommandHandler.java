package com.gartetec.ads.views;

import java.net.URI;
import java.util.List;

/**
 * Callbacks for a CommandParseWebView's page events and URL handling.
 */
public interface CommandHandler {
  boolean shouldOverrideUrl(URI url, List params);

  void handleCommand(String cmd);

  void onPageReady();
}
