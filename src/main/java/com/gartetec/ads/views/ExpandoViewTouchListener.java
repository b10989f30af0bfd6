/*
 * Touch listener that attaches and shows the media controller on the first tap on the expando
 * video.
 */
package com.gartetec.ads.views;

import android.view.MotionEvent;
import android.view.View;

final class ExpandoViewTouchListener implements View.OnTouchListener {
  final ExpandoView expandoView;

  ExpandoViewTouchListener(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      // Guarded by videoEnded, which markVideoEnded updates, so the controller setup runs only
      // until that flag is set.
      if (!expandoView.videoEnded) {
        expandoView.videoView.setMediaController(expandoView.mediaController);
        expandoView.mediaController.show();
        ExpandoView.markVideoEnded(expandoView);
      }
      // Every down event is consumed, even after the controller was shown. All other actions pass
      // through.
      return true;
    } else {
      return false;
    }
  }
}
