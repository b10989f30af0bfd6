/*
 * Timed hide for the expando view that does nothing once it has already been hidden.
 */
package com.gartetec.ads.views;

final class ExpandoDelayedHideRunnable implements Runnable {
  final ExpandoView expandoView;

  ExpandoDelayedHideRunnable(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public final void run() {
    // This check stops a second slide-out when the view was already dismissed before the timer
    // fired.
    if (!expandoView.hiddenOnce) {
      ExpandoView.slideOut(expandoView);
    }
  }
}
