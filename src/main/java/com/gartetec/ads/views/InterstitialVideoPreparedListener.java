/*
 * Runs when the interstitial's media is prepared: it schedules a follow-up task, stores the player
 * and starts playback muted.
 */
package com.gartetec.ads.views;

import android.media.MediaPlayer;
import android.os.Handler;

final class InterstitialVideoPreparedListener implements MediaPlayer.OnPreparedListener {
  final InterstitialVideoView videoView;

  InterstitialVideoPreparedListener(InterstitialVideoView view) {
    this.videoView = view;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    Handler handler = new Handler();

    // Posted to the current thread's looper, so it runs at least 300 ms later, after the player is
    // stored and started.
    handler.postDelayed(new InterstitialVideoPreparedRunnable(this), 300);

    videoView.mediaPlayer = mediaPlayer;
    InterstitialVideoView.startVideo(videoView);
    // Volume is zeroed right after start, so playback begins silent.
    videoView.mediaPlayer.setVolume(0F, 0F);
  }
}
