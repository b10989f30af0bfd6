/*
 * Click handler that dismisses the expando view by sliding it out.
 */
package com.gartetec.ads.views;

import android.view.View;

final class ExpandoHideClickListener implements View.OnClickListener {
  final ExpandoView expandoView;

  ExpandoHideClickListener(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public final void onClick(View view) {
    ExpandoView.slideOut(expandoView);
  }
}
