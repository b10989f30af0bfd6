package com.gartetec.ads.views;

import android.view.View;

final class ExpandoViewPreparedRunnable implements Runnable {
  final ExpandoViewPreparedListener listener;

  ExpandoViewPreparedRunnable(ExpandoViewPreparedListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    // The video plays now: the spinner and the thumbnail over it give way.
    listener.expandoView.progressBar.setVisibility(View.GONE);
    listener.expandoView.thumbnail.setVisibility(View.GONE);
  }
}
