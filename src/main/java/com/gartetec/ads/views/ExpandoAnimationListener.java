/*
 * Animation listener for the expando view that only acts at animation start.
 */
package com.gartetec.ads.views;

import android.view.View;
import android.view.animation.Animation;

final class ExpandoAnimationListener implements Animation.AnimationListener {
  final ExpandoView expandoView;

  ExpandoAnimationListener(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public void onAnimationEnd(Animation animation) {//Empty
  }

  @Override
  public void onAnimationRepeat(Animation animation) {//Empty
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // The view is made visible when the animation begins, so the animated content can be seen
    // while it plays.
    expandoView.setVisibility(View.VISIBLE);
  }
}
