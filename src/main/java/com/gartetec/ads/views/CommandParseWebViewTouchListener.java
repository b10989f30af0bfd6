/*
 * Touch listener that blocks drag gestures on the command web view while letting every other touch
 * action through.
 */
package com.gartetec.ads.views;

import android.view.MotionEvent;
import android.view.View;

final class CommandParseWebViewTouchListener implements View.OnTouchListener {
  final CommandParseWebView webView;

  CommandParseWebViewTouchListener(CommandParseWebView webView) {
    this.webView = webView;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // Consuming ACTION_MOVE keeps the view's own touch handling from seeing drags, so the page
    // cannot be scrolled by dragging. Taps still reach it.
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      return true;
    }
    return false;
  }
}
