/*
 * Click handler that switches the interstitial video in and out of full screen.
 */
package com.gartetec.ads.views;

import android.view.View;

final class InterstitialVideoClickListener implements View.OnClickListener {
  final InterstitialVideoView videoView;

  InterstitialVideoClickListener(InterstitialVideoView videoView) {
    this.videoView = videoView;
  }

  @Override
  public final void onClick(View view) {
    videoView.toggleFullScreen();
  }
}
