/*
 * Runs when the expando's media is prepared: it stores the player, marks it muted and schedules a
 * follow-up task.
 */
package com.gartetec.ads.views;

import android.media.MediaPlayer;
import android.os.Handler;

final class ExpandoViewPreparedListener implements MediaPlayer.OnPreparedListener {
  final ExpandoView expandoView;

  ExpandoViewPreparedListener(ExpandoView view) {
    this.expandoView = view;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    Handler handler = new Handler();

    // Handler() binds to the current thread's looper, so the runnable runs at least 300 ms later,
    // after this method has stored and muted the player.
    handler.postDelayed(new ExpandoViewPreparedRunnable(this), 300);

    expandoView.mediaPlayer = mediaPlayer;
    ExpandoView.markMuted(expandoView);
    // Both channels are set to zero volume, so the muted flag matches what plays.
    expandoView.mediaPlayer.setVolume(0F, 0F);
  }
}
