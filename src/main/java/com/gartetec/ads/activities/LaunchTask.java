package com.gartetec.ads.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.gartetec.ads.core.AdHolder;
import com.gartetec.ads.core.AdLogger;
import com.gartetec.ads.core.InterstitialManager;
import com.gartetec.ads.views.CrazyView;
import com.gartetec.ads.views.ExpandoView;
import com.gartetec.ads.views.InterstitialStaticView;
import com.gartetec.ads.views.InterstitialVideoView;
import com.gartetec.ads.views.LandingPageView;
import com.gartetec.ads.views.ProgressBarWebView;
import com.gartetec.utils.DisplayUtils;

/**
 * Builds the view for adType on the main thread; an unknown type leaves the activity without
 * content.
 */
final class LaunchTask
  implements Runnable
{
  final WSAdActivity activity;
  private final Bundle extras;
  private final String adType;

  LaunchTask(WSAdActivity paramWSAdActivity, String paramString, Bundle paramBundle)
  {
    this.activity = paramWSAdActivity;
    this.adType = paramString;
    this.extras = paramBundle;
  }

  @Override
public final void run()
  {
    InterstitialManager localInterstitialManager;
    if (adType.equals("landing_page"))
      try
      {
        // Portrait is forced; 1 is the portrait orientation constant.
        activity.setRequestedOrientation(1);
        // Makes onDestroy ask the owning banner to reload.
        activity.reloadPending = true;
        String str12 = this.extras.getString("url");
        activity.landingView = new LandingPageView(activity);
        // Without transparency the activity gets a fixed theme instead.
        if (this.extras.getBoolean("transparent", false))
          this.activity.landingView.setTransparent(true);
        else
          this.activity.setTheme(16973833);
        if (this.extras.getBoolean("toolbar", false))
          this.activity.landingView.setToolBarVisibility(true);
        if (this.extras.getBoolean("close_button", false))
          this.activity.landingView.setCloseButtonVisibility(true);
        // A missing duration is passed on as 0.
        this.activity.landingView.setDuration(this.extras.getInt("duration", 0));
        this.activity.landingView.loadUrl(str12);
        this.activity.setContentView(this.activity.landingView, new ViewGroup.LayoutParams(-1, -1));
      }
      catch (Exception localException1)
      {
        AdLogger.warning("Create landingpage ad exception");
      }
    else if (adType.equals("crazy"))
      try
      {
        activity.setRequestedOrientation(1);
        String str11 = this.extras.getString("url");
        this.activity.crazyView = new CrazyView(this.activity);
        if (this.extras.getBoolean("transparent", false))
          this.activity.crazyView.setTransparent(true);
        else
          this.activity.setTheme(16973833);
        if (this.extras.getBoolean("close_button", false))
          this.activity.crazyView.setCloseButtonVisibility(true);
        this.activity.crazyView.setDuration(this.extras.getInt("duration", 0));
        this.activity.crazyView.loadUrl(str11);
        this.activity.setContentView(this.activity.crazyView, new ViewGroup.LayoutParams(-1, -1));
      }
      catch (Exception localException2)
      {
        AdLogger.warning("Create crazy ad exception");
      }
    else if (adType.equals("expando"))
      try
      {
        activity.setTheme(16973840);
        int k = this.extras.getInt("mode", 1);
        // Position defaults to 80, Gravity.BOTTOM; OR-ing 0x1 (CENTER_HORIZONTAL) centres the
        // window horizontally.
        int m = this.extras.getInt("position", 80);
        this.activity.getWindow().getAttributes().gravity = (m | 0x1);
        this.activity.expandoView = new ExpandoView(this.activity, m, k);
        // At the top (48, Gravity.TOP) the window is 30 dp taller than the ad, e.g. a 50 px ad at
        // density 2 gets 50 + 60 = 110 px.
        if (m == 48)
          this.activity.getWindow().setLayout(this.activity.expandoView.getExpandedWidth(), this.activity.expandoView.getCollapsedHeight() + (int)DisplayUtils.dpToPx(30.0F, this.activity));
        else
          this.activity.getWindow().setLayout(this.activity.expandoView.getExpandedWidth(), this.activity.expandoView.getCollapsedHeight());
        // FLAG_NOT_TOUCH_MODAL and FLAG_WATCH_OUTSIDE_TOUCH let touches outside this small window
        // reach what lies behind it.
        this.activity.getWindow().setFlags(32, 32);
        this.activity.getWindow().setFlags(262144, 262144);
        this.activity.expandoView.setOnFullScreenButtonClickListener(new FullScreenButtonListener(this.activity));
        // video_url is optional here, while image_url is always loaded.
        if (this.extras.containsKey("video_url"))
          this.activity.expandoView.setVideoURL(this.extras.getString("video_url"));
        this.activity.expandoView.setDuration(this.extras.getInt("duration", 0));
        this.activity.expandoView.loadVideoUrl(this.extras.getString("image_url"));
        this.activity.setContentView(this.activity.expandoView, new ViewGroup.LayoutParams(-2, -2));
      }
      catch (Exception localException3)
      {
        AdLogger.warning("Create expando ad exception");
      }
    else if (adType.equals("interstitial"))
    {
      int i = this.extras.getInt("mode", 1);
      String str4 = this.extras.getString("impression_id");
      String str5 = this.extras.getString("appid");
      int j = this.extras.getInt("hash_code");
      // The holder is looked up by hash_code, so 0 counts as missing, just like a null id.
      if ((str4 == null) || (str5 == null) || (j == 0))
      {
        AdLogger.error("appid or impression parameter is null");
        this.activity.finish();
      }
      else
      {
        localInterstitialManager = InterstitialManager.getInstance();
        AdHolder localAdHolder = localInterstitialManager.getInterstitial(j);
        // Without a holder registered for this hash there is nothing to show, so the activity
        // finishes.
        if (localAdHolder == null)
        {
          AdLogger.logExit();
          this.activity.finish();
        }
        else if (i == 1)
        {
          try
          {
            activity.setTheme(16973840);
            ProgressBarWebView localProgressBarWebView2 = localAdHolder.getWebView();
            if (localProgressBarWebView2 == null)
            {
              AdLogger.error("Getting null with webview");
              // Nothing to show: the activity finishes and drops the holder, with no impression.
              this.activity.finish();
              localInterstitialManager.removeInterstitial(j);
              return;
            }
            this.activity.videoView = new InterstitialVideoView(this.activity, localProgressBarWebView2);
            this.activity.getWindow().setLayout(-1, -1);
            this.activity.videoView.setVideoURL(this.extras.getString("video_url"));
            this.activity.videoView.loadThumbnail(this.extras.getString("image_url"));
            this.activity.setContentView(this.activity.videoView, new ViewGroup.LayoutParams(-1, -1));
          }
          catch (Exception localException5)
          {
            AdLogger.warning("Create interstitial video ad exception");
          }
          // The impression is reported even when building the view threw.
          InterstitialManager.getInstance().reportImpression(str5, str4);
        }
        else if (i == 2)
        {
          try
          {
            ProgressBarWebView localProgressBarWebView1 = localAdHolder.getWebView();
            if (localProgressBarWebView1 == null)
            {
              AdLogger.error("Getting null with webview");
              this.activity.finish();
              localInterstitialManager.removeInterstitial(j);
              return;
            }
            this.activity.staticView = new InterstitialStaticView(this.activity, localProgressBarWebView1);
            this.activity.setContentView(this.activity.staticView, new ViewGroup.LayoutParams(-1, -1));
          }
          catch (Exception localException4)
          {
            AdLogger.warning("Create interstitial view ad exception");
          }
          InterstitialManager.getInstance().reportImpression(str5, str4);
        }
        else
          this.activity.finish();
      }
    }
  }
}
