/*
 * Reports a forward button click to the toolbar's listener as BUTTON_FORWARD, if a listener is
 * set.
 */
package com.gartetec.ads.views;

import android.view.View;

final class ToolBarForwardClickListener implements View.OnClickListener {
  final ToolBar toolBar;

  ToolBarForwardClickListener(ToolBar toolBar) {
    this.toolBar = toolBar;
  }

  @Override
  public final void onClick(View view) {
    if (this.toolBar.buttonListener != null) {
      this.toolBar.buttonListener.onToolBarButtonPressed(ToolBar.BUTTON_FORWARD);
    }
  }
}
