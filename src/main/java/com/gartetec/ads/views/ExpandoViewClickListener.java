/*
 * Click handler that switches the expando view in and out of full screen.
 */
package com.gartetec.ads.views;

import android.view.View;

final class ExpandoViewClickListener implements View.OnClickListener {
  final ExpandoView expandoView;

  ExpandoViewClickListener(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public final void onClick(View view) {
    expandoView.toggleFullScreen();
  }
}
