package com.gartetec.ads.activities;

import android.view.Gravity;

import com.gartetec.ads.views.ExpandoFullScreenListener;
import com.gartetec.utils.DisplayUtils;

/**
 * The expando's window follows the ad's size: -1 by -1 in full screen, otherwise the ad's own,
 * 30 dp taller at the top as LaunchTask first made it.
 */
public final class FullScreenButtonListener
  implements ExpandoFullScreenListener
{
  final WSAdActivity activity;

  public FullScreenButtonListener(WSAdActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFullScreen()
  {
    int height = this.activity.expandoView.getAdHeight();
    if ((height != -1) && (this.activity.getIntent().getIntExtra("position", Gravity.BOTTOM) == Gravity.TOP))
      height += (int)DisplayUtils.dpToPx(30.0F, this.activity);
    this.activity.getWindow().setLayout(this.activity.expandoView.getAdWidth(), height);
  }
}
