/*
 * Reports a close button click as BUTTON_STOP, because the close view acts as the toolbar's stop
 * button.
 */
package com.gartetec.ads.views;

import android.view.View;

final class ToolBarCloseClickListener implements View.OnClickListener {
  final ToolBar toolBar;

  ToolBarCloseClickListener(ToolBar toolBar) {
    this.toolBar = toolBar;
  }

  @Override
  public final void onClick(View view) {
    if (toolBar.buttonListener != null) {
      toolBar.buttonListener.onToolBarButtonPressed(ToolBar.BUTTON_STOP);
    }
  }
}
