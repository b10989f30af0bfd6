/*
 * Slides the expando view out as soon as its media finishes playing.
 */
package com.gartetec.ads.views;

import android.media.MediaPlayer;

final class ExpandoCompletionListener implements MediaPlayer.OnCompletionListener {
  final ExpandoView expandoView;

  ExpandoCompletionListener(ExpandoView view) {
    this.expandoView = view;
  }

  @Override
  public final void onCompletion(MediaPlayer player) {
    ExpandoView.slideOut(expandoView);
  }
}
