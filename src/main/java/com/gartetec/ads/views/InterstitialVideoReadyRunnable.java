package com.gartetec.ads.views;

import android.view.View;

final class InterstitialVideoReadyRunnable implements Runnable {
  final InterstitialVideoReadyListener listener;

  InterstitialVideoReadyRunnable(InterstitialVideoReadyListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    // initLayout hides the view until its thumbnail has loaded.
    listener.videoView.setVisibility(View.VISIBLE);
  }
}
