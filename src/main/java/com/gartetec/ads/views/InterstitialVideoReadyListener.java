/*
 * Runs when the interstitial's poster image has loaded: it schedules a follow-up task, shows the
 * bitmap behind the video and resets the mute state.
 */
package com.gartetec.ads.views;

import android.os.Handler;
import com.gartetec.ads.core.ImageLoadTask;
import com.gartetec.ads.core.ReadyCallback;
import com.gartetec.utils.DisplayUtils;

final class InterstitialVideoReadyListener implements ReadyCallback {
  private final ImageLoadTask drawableSource;
  final InterstitialVideoView videoView;

  InterstitialVideoReadyListener(InterstitialVideoView ivv, ImageLoadTask imageLoadTask) {
    this.videoView = ivv;
    this.drawableSource = imageLoadTask;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onReady() {
    Handler handl = new Handler();

    handl.postDelayed(new InterstitialVideoReadyRunnable(this), 100);

    // Unlike the expando version, the background is set for every video type.
    videoView.videoView.setBackgroundDrawable(DisplayUtils.createBitmapDrawable(videoView.context, this.drawableSource.getBitmap()));
    InterstitialVideoView.resetMuted(videoView);
  }
}
