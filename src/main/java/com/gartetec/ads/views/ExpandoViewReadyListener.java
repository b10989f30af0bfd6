/*
 * Runs when the expando's image has loaded: it schedules a follow-up task, sets the poster for
 * video type 1, slides the view in and starts the hide timer if one is set.
 */
package com.gartetec.ads.views;

import android.os.Handler;
import com.gartetec.ads.core.ImageLoadTask;
import com.gartetec.ads.core.ReadyCallback;
import com.gartetec.utils.DisplayUtils;

final class ExpandoViewReadyListener implements ReadyCallback {
  private final ImageLoadTask drawableSource;
  final ExpandoView expandoView;

  ExpandoViewReadyListener(ExpandoView expandoView, ImageLoadTask imageLoadTask) {
    this.expandoView = expandoView;
    this.drawableSource = imageLoadTask;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onReady() {
    Handler handl = new Handler();

    // The follow-up runs at least 100 ms after this method finishes on the same thread.
    handl.postDelayed(new ExpandoViewReadyRunnable(this), 100);

    if (expandoView.videoType == 1) {
      // Only video type 1 gets the loaded bitmap as the video view's background. Other types keep
      // their current background.
      expandoView.videoView.setBackgroundDrawable(DisplayUtils.createBitmapDrawable(expandoView.context, this.drawableSource.getBitmap()));
    }

    ExpandoView.slideIn(expandoView);

    // A duration of 0 means no auto-hide timer is scheduled, and the view stays until it is
    // dismissed some other way.
    if (expandoView.duration != 0) {
      ExpandoView.scheduleTimer(expandoView, expandoView.duration);
    }
  }
}
