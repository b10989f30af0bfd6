/*
 * Drives WSAdActivity through Robolectric with the intent extras for a full-screen ad and checks
 * the view it places in its content frame: landing pages with a toolbar and progress bar, and
 * crazy views. Each test first calls start(). That method builds the intent, runs the activity up
 * to resumed and drains due main-looper work, then keeps the ad view and the shadow of its web
 * view. Closing and timers are observed through isFinishing(). What the activity tells the banner
 * is read back from the application's broadcast intents.
 */
package com.gartetec.ads.types;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.gartetec.ads.TestSupport;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.views.CrazyView;
import com.gartetec.ads.views.LandingPageView;
import com.gartetec.stub.AdServerStub;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  /**
   * Sent as the hash_code extra. The broadcast actions read back carry it as the prefix
   * com.gartetec.ads.77., which bannerBroadcasts() strips.
   */
  private static final int HASH = 77;
  private AdServerStub server;
  private ActivityController<WSAdActivity> controller;
  private WSAdActivity activity;
  private FullScreenAd ad;
  private ShadowWebView web;

  @Before public void setUp() throws Exception {
    server = TestSupport.server();
  }

  /** Starts WSAdActivity with the extras AdCommandHandler gives, and lets LaunchTask run. */
  private void start(String display, boolean transparent, int duration) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSAdActivity.class)
        .putExtra("hash_code", HASH).putExtra("display", display).putExtra("url", server.url("/page"))
        .putExtra("transparent", transparent).putExtra("close_button", true).putExtra("duration", duration);
    // Only landing pages get the toolbar extra. The crazy test runs without it and expects the
    // toolbar to be GONE.
    if (display.equals("landing_page")) intent.putExtra("toolbar", true);
    controller = Robolectric.buildActivity(WSAdActivity.class, intent).setup();
    // Idling for zero time still runs every task already due on the main looper. This way work
    // posted while the activity was set up has run before the view is read.
    idle(Duration.ZERO);
    activity = controller.get();
    // The ad is taken as the first child of android.R.id.content, so the activity must add its
    // FullScreenAd there directly.
    ad = (FullScreenAd) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // The shadow records the last loaded URL, the history and the web and chrome clients the ad
    // installed. The tests use it to fake page events.
    web = shadowOf(ad.webView);
  }

  private void idle(Duration d) { shadowOf(Looper.getMainLooper()).idleFor(d); }

  /**
   * Actions come back in the order they were broadcast, so tests compare whole lists. An action
   * without the prefix is kept unchanged.
   */
  private List<String> bannerBroadcasts() {
    List<String> out = new ArrayList<>();
    for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
      out.add(i.getAction().replace("com.gartetec.ads." + HASH + ".", ""));
    return out;
  }

  /**
   * A toolbar button counts as enabled only when its ImageView holds a StateListDrawable. Children
   * 1 to 4 are back, forward, reload and the close/stop view.
   */
  private boolean enabled(int toolbarChild) {
    return ((ImageView) ad.toolBar.getChildAt(toolbarChild)).getDrawable() instanceof StateListDrawable;
  }

  @Test public void landingPageFromIntentShowsPageAndOnCloseShowsAndReloadsBanner() {
    start("landing_page", false, 0);
    assertTrue(ad instanceof LandingPageView);
    assertEquals(server.url("/page"), web.getLastLoadedUrl());
    assertEquals(View.VISIBLE, ad.toolBar.getVisibility());
    assertEquals(View.GONE, ad.progressBar.getVisibility());
    assertEquals(Color.BLACK, ((ColorDrawable) ad.getBackground()).getColor());
    assertEquals(Color.BLACK, web.getBackgroundColor());
    assertEquals(View.VISIBLE, ad.closeButton.getVisibility());
    ad.closeButton.performClick();
    assertTrue(activity.isFinishing());
    // The banner broadcasts are read only after destroy(). A landing-page close ends with
    // reloadBanner, which the crazy test does not expect.
    controller.destroy();
    assertEquals(List.of("disableAdRotate", "showBanner", "reloadBanner"), bannerBroadcasts());
  }

  @Test public void toolbarActsOnHistoryAndStopWhileLandingPageNeverClosesItself() {
    start("landing_page", false, 0);
    // Two history entries make back possible. After back, back is disabled and forward enabled;
    // forward swaps them again.
    web.pushEntryToHistory(server.url("/page"));
    web.pushEntryToHistory(server.url("/page?2"));
    ad.toolBar.getChildAt(1).performClick(); // back
    assertEquals(server.url("/page"), ad.webView.getUrl());
    assertFalse(enabled(1));
    assertTrue(enabled(2));
    ad.toolBar.getChildAt(2).performClick(); // forward
    assertEquals(server.url("/page?2"), ad.webView.getUrl());
    assertTrue(enabled(1));
    assertFalse(enabled(2));
    ad.toolBar.getChildAt(3).performClick(); // reload
    assertEquals(server.url("/page?2"), web.getLastLoadedUrl());
    assertTrue(enabled(4));
    ad.toolBar.getChildAt(4).performClick(); // the close view is STOP: it disables itself, no close
    assertFalse(enabled(4));
    // duration 0 sets no timer; hiding and showing again does not close a landing page
    web.getWebViewClient().onPageFinished(ad.webView, server.url("/page"));
    idle(Duration.ofMinutes(5));
    activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
    activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
    assertFalse(activity.isFinishing());
  }

  /**
   * xhdpi gives density 2, which the 20 px text-size check relies on.
   */
  @Config(qualifiers = "xhdpi")
  @Test public void progressShowsPercentUntilHundredAndDurationClosesAfterPageLoaded() {
    start("landing_page", true, 2000);
    assertEquals(Color.TRANSPARENT, ((ColorDrawable) ad.getBackground()).getColor());
    web.getWebChromeClient().onProgressChanged(ad.webView, 40);
    assertEquals(View.VISIBLE, ad.progressBar.getVisibility());
    assertEquals("40%", ((TextView) ad.progressBar.getChildAt(1)).getText().toString());
    assertEquals(20f, ((TextView) ad.progressBar.getChildAt(1)).getTextSize(), 0.1f); // 10 sp at density 2
    web.getWebChromeClient().onProgressChanged(ad.webView, 100);
    assertEquals(View.GONE, ad.progressBar.getVisibility());
    // Five seconds before onPageFinished pass without closing, because the 2000 ms count only
    // starts there. After it, 1999 ms leave the activity open and the next millisecond finishes
    // it.
    idle(Duration.ofSeconds(5));
    assertFalse(activity.isFinishing());
    web.getWebViewClient().onPageFinished(ad.webView, server.url("/page"));
    idle(Duration.ofMillis(1999));
    assertFalse(activity.isFinishing());
    idle(Duration.ofMillis(1));
    assertTrue(activity.isFinishing());
  }

  @Test public void crazyFromIntentClosesWhenShownAgainAndOnCloseOnlyShowsBanner() {
    start("crazy", true, 0);
    assertTrue(ad instanceof CrazyView);
    assertEquals(server.url("/page"), web.getLastLoadedUrl());
    assertEquals(View.GONE, ad.toolBar.getVisibility());
    assertEquals(View.VISIBLE, ad.closeButton.getVisibility());
    assertEquals(Color.TRANSPARENT, web.getBackgroundColor());
    // Robolectric's stop/start leave the decor alone; Android hides and shows it as the user leaves and returns
    activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
    assertFalse(activity.isFinishing());
    activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
    // A crazy ad finishes as soon as its window is shown again after being hidden. The
    // landing-page test expects the same hide and show to leave its activity running.
    assertTrue(activity.isFinishing());
    controller.destroy();
    assertEquals(List.of("disableAdRotate", "showBanner"), bannerBroadcasts());
  }
}
