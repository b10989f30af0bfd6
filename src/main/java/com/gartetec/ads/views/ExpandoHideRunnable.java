/*
 * Runnable form of the expando slide-out, for posting to a handler.
 */
package com.gartetec.ads.views;

final class ExpandoHideRunnable implements Runnable {
  final ExpandoView expandoView;

  ExpandoHideRunnable(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public final void run() {
    ExpandoView.slideOut(expandoView);
  }
}
