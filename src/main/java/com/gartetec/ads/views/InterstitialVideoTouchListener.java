/*
 * Touch listener that never consumes an event, leaving the interstitial video view's normal touch
 * handling in place.
 */
package com.gartetec.ads.views;

import android.view.MotionEvent;
import android.view.View;

final class InterstitialVideoTouchListener implements View.OnTouchListener {
  final InterstitialVideoView videoView;

  InterstitialVideoTouchListener(InterstitialVideoView videoView) {
    this.videoView = videoView;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    return false;
  }
}
