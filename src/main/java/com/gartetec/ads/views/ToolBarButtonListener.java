package com.gartetec.ads.views;

/**
 * Receives toolbar clicks as one of the ToolBar.BUTTON_* ids.
 */
public interface ToolBarButtonListener {
	void onToolBarButtonPressed(int buttonId);
}
