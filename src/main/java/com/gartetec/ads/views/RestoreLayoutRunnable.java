package com.gartetec.ads.views;

final class RestoreLayoutRunnable implements Runnable {
  final InterstitialVideoView videoView;

  RestoreLayoutRunnable(InterstitialVideoView videoView) {
    this.videoView = videoView;
  }

  @Override
  public final void run() {
    // Full screen has been left by now, so closing finishes the activity.
    videoView.closeAd();
  }
}
