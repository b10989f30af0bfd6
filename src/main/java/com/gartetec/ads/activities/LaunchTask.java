/*
 * Builds the ad view for a WSAdActivity once onCreate has posted this task to a Handler, choosing
 * by the display string: landing_page, crazy, expando or interstitial. Each branch reads its
 * options from the intent extras, stores the new view in a package field of the activity so
 * onDestroy can release it, then calls setContentView. Interstitials are looked up by hash_code in
 * the InterstitialManager singleton and shown as a video or static view according to mode; the
 * other types build their view from extras alone. Most view-setup exceptions are logged as
 * warnings and swallowed, which leaves the activity open, and any other display value leaves it
 * without content.
 */
package com.gartetec.ads.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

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

final class LaunchTask
  implements Runnable
{
  final WSAdActivity activity;
  private final Bundle extras;
  private final String adType;

  LaunchTask(WSAdActivity activity, String adType, Bundle extras)
  {
    this.activity = activity;
    this.adType = adType;
    this.extras = extras;
  }

  @Override
  public final void run()
  {
    if (adType.equals("landing_page"))
      try
      {
        // Portrait is forced.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only this branch sets reloadPending, so closing a landing page makes onDestroy send
        // reloadBanner to the banner with the same hash as well as showBanner.
        activity.reloadPending = true;
        String url = this.extras.getString("url");
        activity.landingView = new LandingPageView(activity);
        // Boolean flags missing from extras count as false, so without transparent the activity
        // falls back to the black no-title theme.
        if (this.extras.getBoolean("transparent", false))
          this.activity.landingView.setTransparent(true);
        else
          this.activity.setTheme(android.R.style.Theme_Black_NoTitleBar);
        if (this.extras.getBoolean("toolbar", false))
          this.activity.landingView.setToolBarVisibility(true);
        if (this.extras.getBoolean("close_button", false))
          this.activity.landingView.setCloseButtonVisibility(true);
        this.activity.landingView.setDuration(this.extras.getInt("duration", 0));
        // The page starts loading before setContentView attaches the view.
        this.activity.landingView.loadUrl(url);
        this.activity.setContentView(this.activity.landingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      }
      catch (Exception e)
      {
        AdLogger.warning("Create landingpage ad exception");
      }
    else if (adType.equals("crazy"))
      try
      {
        // Same setup as the landing page but with no toolbar and no reloadPending, so closing it
        // sends only showBanner.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String url = this.extras.getString("url");
        this.activity.crazyView = new CrazyView(this.activity);
        if (this.extras.getBoolean("transparent", false))
          this.activity.crazyView.setTransparent(true);
        else
          this.activity.setTheme(android.R.style.Theme_Black_NoTitleBar);
        if (this.extras.getBoolean("close_button", false))
          this.activity.crazyView.setCloseButtonVisibility(true);
        this.activity.crazyView.setDuration(this.extras.getInt("duration", 0));
        this.activity.crazyView.loadUrl(url);
        this.activity.setContentView(this.activity.crazyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      }
      catch (Exception e)
      {
        AdLogger.warning("Create crazy ad exception");
      }
    else if (adType.equals("expando"))
      try
      {
        // A translucent window sized to the ad, not to the screen, leaves the app behind it
        // visible around the ad.
        activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        // mode defaults to 1 and goes to ExpandoView unchanged.
        int mode = this.extras.getInt("mode", 1);
        // Position defaults to the bottom; CENTER_HORIZONTAL centres the window horizontally.
        int position = this.extras.getInt("position", Gravity.BOTTOM);
        this.activity.getWindow().getAttributes().gravity = (position | Gravity.CENTER_HORIZONTAL);
        this.activity.expandoView = new ExpandoView(this.activity, position, mode);
        // At the top the window is 30 dp taller than the ad, e.g. a 50 px ad at
        // density 2 gets 50 + 60 = 110 px.
        if (position == Gravity.TOP)
          this.activity.getWindow().setLayout(this.activity.expandoView.getAdWidth(), this.activity.expandoView.getAdHeight() + (int)DisplayUtils.dpToPx(30.0F, this.activity));
        else
          this.activity.getWindow().setLayout(this.activity.expandoView.getAdWidth(), this.activity.expandoView.getAdHeight());
        // FLAG_NOT_TOUCH_MODAL lets touches outside this small window reach the window below, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to this window as ACTION_OUTSIDE.
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        this.activity.expandoView.setOnFullScreenButtonClickListener(new FullScreenButtonListener(this.activity));
        // video_url is optional; without it no video URL is set on the view.
        if (this.extras.containsKey("video_url"))
          this.activity.expandoView.setVideoURL(this.extras.getString("video_url"));
        this.activity.expandoView.setDuration(this.extras.getInt("duration", 0));
        // The view is attached at wrap size inside the window sized above.
        this.activity.expandoView.loadThumbnail(this.extras.getString("image_url"));
        this.activity.setContentView(this.activity.expandoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      catch (Exception e)
      {
        AdLogger.warning("Create expando ad exception");
      }
    else if (adType.equals("interstitial"))
    {
      // mode 1 builds the video view, 2 the static view, and any other value finishes the
      // activity; a missing mode counts as 1.
      int mode = this.extras.getInt("mode", 1);
      String impressionId = this.extras.getString("impression_id");
      String appId = this.extras.getString("appid");
      // hash_code is the key of the holder in InterstitialManager; getInt returns 0 when it is
      // absent, so 0 counts as missing.
      int viewHash = this.extras.getInt("hash_code");
      if ((impressionId == null) || (appId == null) || (viewHash == 0))
      {
        AdLogger.error("appid or impression parameter is null");
        this.activity.finish();
      }
      else
      {
        InterstitialManager interstitialManager = InterstitialManager.getInstance();
        AdHolder holder = interstitialManager.getInterstitial(viewHash);
        // A holder that is no longer registered, for example one already removed, ends the
        // activity with no impression reported.
        if (holder == null)
        {
          AdLogger.logExit();
          this.activity.finish();
        }
        else if (mode == 1)
        {
          try
          {
            activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            ProgressBarWebView webView = holder.getWebView();
            if (webView == null)
            {
              AdLogger.error("Getting null with webview");
              // Nothing to show: the activity finishes and drops the holder, with no impression.
              this.activity.finish();
              interstitialManager.removeInterstitial(viewHash);
              return;
            }
            // The video view wraps the web view taken from the holder, in a window stretched to
            // fill the screen.
            this.activity.videoView = new InterstitialVideoView(this.activity, webView);
            this.activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.activity.videoView.setVideoURL(this.extras.getString("video_url"));
            this.activity.videoView.loadThumbnail(this.extras.getString("image_url"));
            this.activity.setContentView(this.activity.videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          }
          catch (Exception e)
          {
            AdLogger.warning("Create interstitial video ad exception");
          }
          // The impression is reported even when view setup threw and was caught, because the call
          // sits after the try; only the null web view path returns before it.
          InterstitialManager.getInstance().reportImpression(appId, impressionId);
        }
        else if (mode == 2)
        {
          try
          {
            // The static mode keeps the activity's current theme and window size and only swaps in
            // the holder's web view.
            ProgressBarWebView webView = holder.getWebView();
            if (webView == null)
            {
              AdLogger.error("Getting null with webview");
              this.activity.finish();
              interstitialManager.removeInterstitial(viewHash);
              return;
            }
            this.activity.staticView = new InterstitialStaticView(this.activity, webView);
            this.activity.setContentView(this.activity.staticView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          }
          catch (Exception e)
          {
            AdLogger.warning("Create interstitial view ad exception");
          }
          InterstitialManager.getInstance().reportImpression(appId, impressionId);
        }
        else
          this.activity.finish();
      }
    }
  }
}
