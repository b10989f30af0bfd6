package com.gartetec.ads.views;

import android.view.View;

final class ExpandoViewReadyRunnable implements Runnable {
  final ExpandoViewReadyListener listener;

  ExpandoViewReadyRunnable(ExpandoViewReadyListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    // The view stays hidden until its image has loaded.
    listener.expandoView.setVisibility(View.VISIBLE);
  }
}
