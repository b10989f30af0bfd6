package com.gartetec.ads.views;

import android.view.View;

final class InterstitialVideoPreparedRunnable implements Runnable {
  final InterstitialVideoPreparedListener listener;

  InterstitialVideoPreparedRunnable(InterstitialVideoPreparedListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    // The video plays now: the spinner and the thumbnail over it give way.
    listener.videoView.loadingBar.setVisibility(View.GONE);
    listener.videoView.thumbnailView.setVisibility(View.GONE);
  }
}
