package com.gartetec.ads.views;

import android.app.Activity;
import android.view.animation.Animation;

final class ExpandoSlideOutListener implements Animation.AnimationListener {
  final ExpandoView expandoView;

  ExpandoSlideOutListener(ExpandoView expandoView) {
    this.expandoView = expandoView;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Once the ad has slid out, its activity has nothing left to show.
    if (expandoView.context instanceof Activity) {
      ((Activity) expandoView.context).finish();
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {//Empty
  }

  @Override
  public void onAnimationStart(Animation animation) {//Empty
  }
}
