package com.gartetec.ads.views;

final class ExpandoSlideOutRunnable implements Runnable {
  final ExpandoView expandoView;

  ExpandoSlideOutRunnable(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public final void run() {
    // Full screen has been left by now, so the slide-out starts from the ad's own size.
    expandoView.startAnimation(expandoView.slideOutAnimation);
  }
}
