package com.gartetec.ads.activities;

import com.gartetec.ads.views.ExpandoFullScreenListener;

/**
 * The expando's window follows the ad's size: -1 by -1 in full screen, the ad's own otherwise.
 */
public final class FullScreenButtonListener
  implements ExpandoFullScreenListener
{
  final WSAdActivity activity;

  public FullScreenButtonListener(WSAdActivity paramWSAdActivity)
  {
    this.activity = paramWSAdActivity;
  }

  @Override
  public final void onFullScreen()
  {
    this.activity.getWindow().setLayout(this.activity.expandoView.getExpandedWidth(), this.activity.expandoView.getCollapsedHeight());
  }
}
