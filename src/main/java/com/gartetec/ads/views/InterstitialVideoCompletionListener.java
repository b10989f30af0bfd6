/*
 * When interstitial playback completes, leaves full screen if the video is in it.
 */
package com.gartetec.ads.views;

import android.media.MediaPlayer;

final class InterstitialVideoCompletionListener implements MediaPlayer.OnCompletionListener {
  final InterstitialVideoView videoView;

  InterstitialVideoCompletionListener(InterstitialVideoView view) {
    this.videoView = view;
  }

  @Override
  public final void onCompletion(MediaPlayer player) {
    // toggleFullScreen flips the mode, so calling it unguarded would enter full screen when the
    // video ends in the normal layout.
    if (videoView.fullScreen) {
      videoView.toggleFullScreen();
    }
  }
}
