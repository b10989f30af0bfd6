/*
 * Ends the ad activity it wraps when a broadcast arrives, first clearing rotateEnabled so
 * onDestroy starts no pending command.
 */
package com.gartetec.ads.activities;

import com.gartetec.ads.core.CloseListener;

final class CloseHandler
  implements CloseListener
{
  final WSAdActivity activity;

  CloseHandler(WSAdActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onBroadcast()
  {
    this.activity.rotateEnabled = false;
    this.activity.finish();
  }
}
