/*
 * Robolectric tests of WSAdBanner's own behaviour: its request with its size, visibility on page
 * finish and on errors, immediate retries and the three-minute refresh, pausing and resuming
 * through scoped broadcasts, hiding when offline, and reloading when shown again. clearLoads()
 * loads about:none as a marker, and loaded() reports whether the banner loaded anything after that
 * marker. Setup attaches the banner at height 50 and idles once, so its web view has already
 * loaded a first request.
 */
package com.gartetec.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.gartetec.ads.core.AdClient;
import com.gartetec.ads.core.BroadcastManager;
import com.gartetec.stub.AdServerStub;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
  private AdServerStub server;
  private Activity host;
  private WSAdBanner banner;
  private WebView web;

  @Before public void hostHoldsBanner() throws Exception {
    server = TestSupport.server();
    host = Robolectric.buildActivity(Activity.class).setup().get();
    new AdClient(host).setAppId("app1");
    banner = new WSAdBanner(host);
    host.setContentView(banner, new FrameLayout.LayoutParams(-1, 50));
    shadowOf(Looper.getMainLooper()).idle();
    web = (WebView) banner.getChildAt(0);
  }

  private Map<String, String> loadedQuery() {
    String url = shadowOf(web).getLastLoadedUrl();
    // Fails with the actual URL as the message if the banner loaded anything other than the
    // configured banner address.
    assertTrue(url, url.startsWith(server.url("/banner?wsinfo=")));
    return AdServerStub.parseQuery(AdServerStub.decode(AdServerStub.parseQuery(URI.create(url).getRawQuery()).get("wsinfo")));
  }

  private void clearLoads() { web.loadUrl("about:none"); }

  private boolean loaded() { return !"about:none".equals(shadowOf(web).getLastLoadedUrl()); }

  @Test public void asksBannerAddressWithItsSizeAndShowsLoadedPage() throws Exception {
    Map<String, String> query = loadedQuery();
    assertEquals("app1", query.get("appid"));
    // The layout width is -1 (MATCH_PARENT), and the request is expected to carry width 320 along
    // with the 50 from the layout height.
    assertEquals("320", query.get("width"));
    assertEquals("50", query.get("height"));
    banner.setVisibility(View.INVISIBLE);
    // Firing the page-finished callback by hand must be enough to make a hidden banner visible.
    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    assertEquals(View.VISIBLE, banner.getVisibility());
  }

  @Test public void pageErrorHidesAndRetriesThreeTimesThenRefreshesAfterThreeMinutes() {
    // Four errors in a row: the first three (i = 0, 1, 2) each reload at once, and the fourth
    // loads nothing, leaving only the delayed refresh.
    for (int i = 0; i < 4; i++) {
      clearLoads();
      shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "u");
      assertEquals(View.INVISIBLE, banner.getVisibility());
      assertEquals(i < 3, loaded());
    }
    // At 2:59 there is still no load; two more seconds cross the three-minute mark and the refresh
    // loads.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).minusSeconds(1));
    assertFalse(loaded());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(loaded());
  }

  @Test public void pausedBannerRefreshesWhenShownAgainAndDestroyLeavesNoRefresh() {
    int hash = web.hashCode();
    // a refresh not yet due when the banner is shown again keeps its time
    banner.setAdLoadFailed(false);
    BroadcastManager.sendScopedBroadcast(host, hash, "disableAdRotate");
    clearLoads();
    // Two of the three minutes pass while paused, so one minute is still owed after showBanner.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    BroadcastManager.sendScopedBroadcast(host, hash, "showBanner");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(loaded());
    // One minute plus a second reaches the original three-minute deadline.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
    assertTrue(loaded());
    // a refresh that falls due while paused waits, and runs when the banner is shown again
    banner.setAdLoadFailed(false);
    BroadcastManager.sendScopedBroadcast(host, hash, "disableAdRotate");
    shadowOf(Looper.getMainLooper()).idle();
    clearLoads();
    // Four minutes pass the deadline while paused, yet nothing loads until showBanner arrives.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
    assertFalse(loaded());
    BroadcastManager.sendScopedBroadcast(host, hash, "showBanner");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("app1", loadedQuery().get("appid"));
    banner.setAdLoadFailed(false);
    // After destroy, no refresh fires even four minutes later.
    banner.destroy();
    clearLoads();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
    assertFalse(loaded());
  }

  @Test public void scopedBroadcastsHidePauseShowAndReload() {
    int hash = web.hashCode();
    BroadcastManager.sendScopedBroadcast(host, hash, "bannerFadeout");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.INVISIBLE, banner.getVisibility());
    BroadcastManager.sendScopedBroadcast(host, hash, "disableAdRotate");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(banner.paused);
    BroadcastManager.sendScopedBroadcast(host, hash, "showBanner");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertFalse(banner.paused);
    clearLoads();
    BroadcastManager.sendScopedBroadcast(host, hash, "reloadBanner");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("app1", loadedQuery().get("appid"));
    // another banner's scope does not reach this one
    BroadcastManager.sendScopedBroadcast(host, hash + 1, "bannerFadeout");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, banner.getVisibility());
  }

  @Test public void offlineBannerHides() {
    // A null active network makes the device look offline to the banner.
    shadowOf(host.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    banner.initWebView();
    assertEquals(View.INVISIBLE, banner.getVisibility());
  }

  @Test public void openedLinkReloadsWhenShownAgain() {
    // Marks a reload as owed; the next switch to VISIBLE uses it up, so the second hide-and-show
    // cycle loads nothing.
    banner.markReloadPending();
    banner.setVisibility(View.INVISIBLE);
    clearLoads();
    banner.setVisibility(View.VISIBLE);
    assertTrue(loaded());
    clearLoads();
    banner.setVisibility(View.INVISIBLE);
    banner.setVisibility(View.VISIBLE);
    assertFalse(loaded());
  }
}
