/*
 * Reports a reload button click to the toolbar's listener as BUTTON_RELOAD, if a listener is set.
 */
package com.gartetec.ads.views;

import android.view.View;

final class ToolBarReloadClickListener implements View.OnClickListener {
  final ToolBar toolBar;

  ToolBarReloadClickListener(ToolBar toolBar) {
    this.toolBar = toolBar;
  }

  @Override
  public final void onClick(View view) {
    if (toolBar.buttonListener != null) {
      toolBar.buttonListener.onToolBarButtonPressed(ToolBar.BUTTON_RELOAD);
    }
  }
}
