/*
 * Hosts one ad screen whose kind is chosen by the intent extras. onCreate registers a global close
 * receiver, tells the banner with the same hash_code to stop rotating, and posts a LaunchTask so
 * the view is built after onCreate returns. onDestroy reverses this: it frees whichever views
 * LaunchTask made, drops the interstitial holder, may show the next pending command, and tells the
 * banner to show again and possibly reload. The static visible and finishing flags are shared by
 * all instances; onDestroy clears both, while the static methods set and read them.
 */
package com.gartetec.ads.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;

import com.gartetec.ads.core.AdCommandHandler;
import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.core.BroadcastManager;
import com.gartetec.ads.core.InterstitialManager;
import com.gartetec.ads.views.CrazyView;
import com.gartetec.ads.views.ExpandoView;
import com.gartetec.ads.views.InterstitialStaticView;
import com.gartetec.ads.views.InterstitialVideoView;
import com.gartetec.ads.views.LandingPageView;

public class WSAdActivity extends Activity
{
  private static boolean visible = false;
  private static boolean finishing = false;
  /**
   * Set by LaunchTask for landing pages; makes onDestroy send reloadBanner.
   */
  boolean reloadPending = false;
  /**
   * Cleared by CloseHandler so a close-all broadcast does not start the next pending command.
   */
  boolean rotateEnabled = true;
  private BroadcastReceiver closeReceiver;
  /**
   * Value of the hash_code extra; 0 means none and skips both banner broadcasts.
   */
  private int adHash;
  InterstitialStaticView staticView;
  InterstitialVideoView videoView;
  LandingPageView landingView;
  CrazyView crazyView;
  ExpandoView expandoView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AdLogger.logExit();
    try
    {
      BroadcastManager broadcastManager = new BroadcastManager(this);
      // Kept so onDestroy can unregister it; if the try fails before this point it stays null and
      // the unregister is skipped.
      this.closeReceiver = broadcastManager.registerGlobalReceiver("closeAllWSAdActivity", new CloseHandler(this));
      // With no extras, getString throws; the catch logs it and no LaunchTask is posted.
      Bundle extras = getIntent().getExtras();
      String adType = extras.getString("display");
      this.adHash = extras.getInt("hash_code");
      if (this.adHash != 0)
    	BroadcastManager.sendScopedBroadcast(this, this.adHash, "disableAdRotate");
      // Posting defers building the view to a later message on the main looper.
      new Handler().post(new LaunchTask(this, adType, extras));
    }
    catch (Exception e)
    {
      AdLogger.warning("Create WSAd exception");
    }
  }

  private void releaseAd()
  {
    if (InterstitialManager.getInstance().getInterstitial(this.adHash) != null)
    {
      InterstitialManager.getInstance().removeInterstitial(this.adHash);
    }
  }

  @Override
  protected void onDestroy()
  {
    AdLogger.logEntry();
    visible = false;
    finishing = false;
    if (this.landingView != null)
      this.landingView.destroy();
    if (this.crazyView != null)
      this.crazyView.destroy();
    if (this.expandoView != null)
      this.expandoView.releasePlayer();
    if (this.staticView != null)
    {
      this.staticView.destroy();
      releaseAd();
    }
    if (this.videoView != null)
    {
      this.videoView.destroy();
      releaseAd();
    }
    // rotateEnabled is false only after a CloseHandler broadcast, so closing all ads does not open
    // the next queued one.
    if ((this.rotateEnabled) && (AdCommandHandler.getInstance().hasPendingCommands()))
      AdCommandHandler.getInstance().showNextPending();
    if (this.adHash != 0)
    {
      BroadcastManager.sendScopedBroadcast(this, this.adHash, "showBanner");
      if (this.reloadPending)
    	  BroadcastManager.sendScopedBroadcast(this, this.adHash, "reloadBanner");
    }
    if (this.closeReceiver != null)
    {
      unregisterReceiver(this.closeReceiver);
      AdLogger.logEntry();
    }
    super.onDestroy();
  }

  public static void markVisible()
  {
    visible = true;
  }

  public static void markFinishing()
  {
    finishing = true;
  }

  public static boolean isFinishingMarked()
  {
    return finishing;
  }

  public static boolean isVisible()
  {
    return visible;
  }
}
