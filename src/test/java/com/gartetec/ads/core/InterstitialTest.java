/*
 * Tests the interstitial flow. A banner link preloads a page in an AdHolder kept under the banner
 * web view's hash, and progress reaching 100 starts WSAdActivity. That activity shows a static or
 * video InterstitialAd, posts the impression report, sends clicker requests and closes. The
 * listener set in setup captures the extras delivered when an interstitial becomes ready.
 * errorPaths covers broken extras, missing holders, mode 0 and how report answers are logged.
 */
package com.gartetec.ads.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;
import com.gartetec.ads.TestSupport;
import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.types.InterstitialAd;
import com.gartetec.ads.views.InterstitialStaticView;
import com.gartetec.ads.views.InterstitialVideoView;
import com.gartetec.stub.AdServerStub;
import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.RequestParams;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
  private AdServerStub server;
  private Activity host;
  private WebView banner;
  /**
   * Extras handed to the InterstitialManager listener once an interstitial becomes ready.
   */
  private Bundle heard;

  @Before public void hostHoldsBanner() throws Exception {
    server = TestSupport.server();
    host = Robolectric.buildActivity(Activity.class).setup().get();
    new AdClient(host).setAppId("app1");
    WSAdBanner view = new WSAdBanner(host);
    host.setContentView(view, new FrameLayout.LayoutParams(-1, 50));
    idle(0);
    banner = (WebView) view.getChildAt(0);
    InterstitialManager.getInstance().setListener(extras -> heard = extras);
  }

  private static void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

  private AdHolder holder() { return InterstitialManager.getInstance().getInterstitial(banner.hashCode()); }

  /** Clicks the banner page's link of this kind; returns the preloaded page. */
  private WebView click(String kind) {
    // server.link builds the command link for the kind and app id directly, instead of scraping
    // the banner page.
    shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, server.link(kind, "app1"));
    return (WebView) holder().getWebView().getChildAt(0);
  }

  /** Plays the page's load to 100 % and builds the activity it starts. */
  private ActivityController<WSAdActivity> load(WebView page) {
    // Progress 100 marks the preloaded page ready, which starts the activity that is then built
    // here.
    shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    return open(shadowOf(host).getNextStartedActivity());
  }

  private static ActivityController<WSAdActivity> open(Intent intent) {
    ActivityController<WSAdActivity> c = Robolectric.buildActivity(WSAdActivity.class, intent).setup();
    idle(0);
    return c;
  }

  private static InterstitialAd ad(ActivityController<WSAdActivity> c) {
    // The ad view is the first child of the activity's content frame.
    return (InterstitialAd) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
  }

  private boolean reported(String impression) {
    for (AdServerStub.Hit h : server.hits("/report")) {
      Map<String, String> ws = AdServerStub.parseQuery(h.wsinfo);
      // Only a POST whose wsinfo carries this impression id and app1 counts as the impression
      // report.
      if (h.method.equals("POST") && impression.equals(ws.get("impression_id")) && "app1".equals(ws.get("appid"))) return true;
    }
    return false;
  }

  @Test public void loadedPageShowsStaticScreenReportsImpressionRequestsClickerAndCloses() throws Exception {
    WebView page = click("interstitial");
    assertEquals(server.url("/interstitial"), shadowOf(page).getLastLoadedUrl());
    assertNull(shadowOf(host).getNextStartedActivity());
    ActivityController<WSAdActivity> c = load(page);
    assertTrue(holder().isReady());
    assertEquals("imp-interstitial", heard.getString("impression_id"));
    InterstitialAd ad = ad(c);
    assertTrue(ad instanceof InterstitialStaticView);
    TestSupport.idleUntil(() -> reported("imp-interstitial"));

    // Fetches the interstitial HTML directly to get its links in page order: the first leads to
    // click-1 and the second to retry-1.
    String body = HttpRequester.execute(false, server.url("/interstitial"), new RequestParams())[1];
    Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(body);
    WebViewClient client = shadowOf(page).getWebViewClient();
    links.find();
    assertTrue(client.shouldOverrideUrlLoading(page, links.group(1)));
    // Clicker requests go out in the background, so the test polls for the hit.
    TestSupport.idleUntil(() -> server.hits("/kernel/v1/click-1/").size() == 1);
    assertEquals("impression_id=imp-interstitial", server.hits("/kernel/v1/click-1/").get(0).query);
    // a failed clicker request is sent once more
    links.find();
    assertTrue(client.shouldOverrideUrlLoading(page, links.group(1)));
    TestSupport.idleUntil(() -> server.hits("/kernel/v1/retry-1/").size() == 2);
    List<AdServerStub.Hit> retry = server.hits("/kernel/v1/retry-1/");
    // The server answered the first retry-1 hit with 500; the second hit, with the same query, is
    // the resend.
    assertEquals(500, retry.get(0).status);
    assertEquals("impression_id=imp-interstitial", retry.get(1).query);
    // Links outside the clicker path, and non-http schemes, are left to the WebView.
    assertFalse(client.shouldOverrideUrlLoading(page, server.url("/page")));
    assertFalse(client.shouldOverrideUrlLoading(page, "tel:0800123"));

    ad.getChildAt(1).performClick(); // the close button
    assertTrue(c.get().isFinishing());
    c.pause().stop().destroy();
    // Destroying the activity removes the holder kept for this banner.
    assertNull(holder());
  }

  @Test public void videoScreenShowsOnceThumbnailLoadedPlaysMutedAndLeavesFullScreenBeforeClosing() throws Exception {
    ActivityController<WSAdActivity> c = load(click("interstitial_video"));
    InterstitialAd ad = ad(c);
    assertTrue(ad instanceof InterstitialVideoView);
    // Child indexes follow the layout: the box holds the buttons at 1, the video at 2 and the
    // thumbnail at 3, and the close button is the ad's own child 1.
    ViewGroup box = (ViewGroup) ad.getChildAt(0), buttons = (ViewGroup) box.getChildAt(1);
    VideoView video = (VideoView) box.getChildAt(2);
    ImageView thumb = (ImageView) box.getChildAt(3);
    View close = ad.getChildAt(1);
    assertEquals(server.url("/video.mp4"), shadowOf(video).getVideoURIString());
    TestSupport.idleUntil(() -> thumb.getDrawable() != null);
    // The ad stays hidden after the thumbnail loads and appears within 100 ms.
    assertEquals(View.INVISIBLE, ad.getVisibility());
    idle(100);
    assertEquals(View.VISIBLE, ad.getVisibility());
    TestSupport.idleUntil(() -> reported("imp-interstitial_video"));

    MediaPlayer player = new MediaPlayer();
    shadowOf(video).getOnPreparedListener().onPrepared(player);
    assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    // Playback starts muted, with the left volume at 0.
    assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
    idle(300);
    // Within 300 ms of prepare the thumbnail is removed from the layout.
    assertEquals(View.GONE, thumb.getVisibility());
    buttons.getChildAt(0).performClick(); // sound
    assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

    buttons.getChildAt(1).performClick(); // full screen
    assertEquals(View.GONE, close.getVisibility());
    // the user leaves and comes back: shown again after a hide, the ad closes
    ad.setVisibility(View.INVISIBLE);
    ad.setVisibility(View.VISIBLE);
    // By 400 ms full screen has been left and the close button is back, but the activity is
    // finishing only after the further 500 ms.
    idle(400);
    assertEquals(View.VISIBLE, close.getVisibility()); // full screen left first
    assertFalse(c.get().isFinishing());
    idle(500);
    assertTrue(c.get().isFinishing());
  }

  @Test public void errorPaths() throws Exception {
    WebView page = click("interstitial");
    shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    Intent intent = shadowOf(host).getNextStartedActivity();
    // a later load of the same page starts nothing
    shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    assertNull(shadowOf(host).getNextStartedActivity());
    // a missing appid or impression_id, no holder for the hash, or an unknown mode finishes the activity
    for (String key : new String[] {"appid", "impression_id", "hash_code", "mode"}) {
      Intent broken = new Intent(intent);
      // hash_code 1 matches no holder, and mode 3 is not one of the modes handled.
      if (key.equals("hash_code")) broken.putExtra(key, 1);
      else if (key.equals("mode")) broken.putExtra(key, 3);
      else broken.removeExtra(key);
      assertTrue(key, open(broken).get().isFinishing());
    }
    // so does a video holder with no web view, which is dropped
    holder().webView = null;
    assertTrue(open(new Intent(intent).putExtra("mode", 1)).get().isFinishing());
    assertNull(holder());
    // mode 0 preloads nothing
    Bundle zero = new Bundle();
    zero.putString("url", server.url("/interstitial"));
    InterstitialManager.getInstance().showInterstitial(host, 7, zero);
    assertNull(InterstitialManager.getInstance().getInterstitial(7));
    // a report answered with anything but success is not logged as one
    ImpressionCallback report = new ImpressionCallback(InterstitialManager.getInstance());
    // The log output for the two answers must differ.
    assertNotEquals("success and failure log alike", logOf(report, "{\"success\":\"true\"}"), logOf(report, "{\"success\":\"false\"}"));
  }

  private static String logOf(ImpressionCallback report, String answer) {
    // The log is cleared first so that each call's output under tag WSAd is read on its own.
    ShadowLog.clear();
    report.onSuccess(answer);
    return ShadowLog.getLogsForTag("WSAd").toString();
  }
}
