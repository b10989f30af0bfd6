/*
 * Click handler for the expando sound button that toggles sound once playback is ready.
 */
package com.gartetec.ads.views;

import android.view.View;

final class ExpandoReplayClickListener implements View.OnClickListener {
  final ExpandoView expandoView;

  ExpandoReplayClickListener(ExpandoView view) {
    this.expandoView = view;
  }

  @Override
  public final void onClick(View view) {
    // mediaPlayer stays null until ExpandoViewPreparedListener stores it, so clicks made before
    // then are ignored.
    if (expandoView.mediaPlayer == null) {
      return;
    }
    ExpandoView.toggleSound(expandoView, expandoView.soundButton);
  }
}
