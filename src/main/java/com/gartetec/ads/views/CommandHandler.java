/*
 * Callback contract for a command-parsing web view: it decides on URL overrides, receives commands
 * and hears about page errors.
 */
package com.gartetec.ads.views;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

public interface CommandHandler {
  boolean shouldOverrideUrl(URI url, List<NameValuePair> params);

  void handleCommand(String cmd);

  void onPageError();
}
