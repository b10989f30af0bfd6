/*
 * Click handler for the interstitial sound button that toggles sound once the player exists.
 */
package com.gartetec.ads.views;

import android.view.View;

final class InterstitialVideoReplayClickListener implements View.OnClickListener {
  final InterstitialVideoView videoView;

  InterstitialVideoReplayClickListener(InterstitialVideoView view) {
    this.videoView = view;
  }

  @Override
  public final void onClick(View view) {
    // mediaPlayer is only set in InterstitialVideoPreparedListener, so clicks made before
    // preparation are ignored.
    if (videoView.mediaPlayer == null) {
      return;
    }
    InterstitialVideoView.toggleSound(videoView, videoView.soundButton);
  }
}
