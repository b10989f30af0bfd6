/*
 * Robolectric tests that hand links scraped from the test server's banner page to the banner's
 * WebViewClient, then check each command's effect. The effects checked are fading the banner,
 * starting WSAdActivity with extras, storing ids, preloading interstitials, failing over on error
 * codes, and queueing commands while an ad activity is open. Setup must run in this order:
 * TestSupport.server() resets the library's static state, AdClient stores the app id, and then the
 * banner is attached and the looper idled. After that the first child is a web view that has
 * already loaded a banner request. query() reads that request back by decoding the wsinfo
 * parameter of the last loaded URL.
 */
package com.gartetec.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.config.SessionInfo;
import com.gartetec.ads.core.*;
import com.gartetec.stub.AdServerStub;
import com.gartetec.utils.SdCardFileUtils;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 2: commands carried by links clicked in the banner's ad page. */
@RunWith(RobolectricTestRunner.class)
public class AdCommandTest {
  private AdServerStub server;
  private Activity host;
  private WSAdBanner banner;
  private WebView web;
  /**
   * The banner page's HTML, fetched on the first link() call and reused for the rest of the test;
   * JUnit builds a fresh instance per test, so it starts null each time.
   */
  private String page;

  @Before public void hostHoldsBanner() throws Exception {
    server = TestSupport.server();
    host = Robolectric.buildActivity(Activity.class).setup().get();
    new AdClient(host).setAppId("app1");
    SessionInfo.getInstance().setTimezone("555"); // sent as phone_number while no did is stored
    banner = new WSAdBanner(host);
    host.setContentView(banner, new FrameLayout.LayoutParams(-1, 50));
    // Runs queued main-looper work so the banner has made its web view and loaded its first
    // request before child 0 is read.
    idle();
    web = (WebView) banner.getChildAt(0);
  }

  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** The link for a kind on the banner page the web view loaded, as the stand-in serves it. */
  private String link(String kind) throws Exception {
    // Reads the page over HTTP from the last loaded URL only once, so later calls still find links
    // after the web view has moved on to about:none or a new request.
    if (page == null) page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
    // kind goes into the pattern unescaped, so it must be plain text; the href is group 1, and a
    // missing link fails with kind as the message.
    Matcher m = Pattern.compile("href=\"([^\"]+)\">" + kind + "<").matcher(page);
    assertTrue(kind, m.find());
    return m.group(1);
  }

  private boolean click(String url) {
    // Calls the banner's client as the WebView would on navigation; true means the banner took the
    // URL, false leaves the load to the WebView. The idle afterwards runs anything the command
    // posted.
    boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    idle();
    return taken;
  }

  /**
   * Each call pops one started intent from the shadow and returns null once none are left, so a
   * null result means nothing more was started.
   */
  private Intent next() { return shadowOf(host).getNextStartedActivity(); }

  private Map<String, String> query() {
    String url = shadowOf(web).getLastLoadedUrl();
    // Decodes two levels: the URL's raw query holds wsinfo, and the decoded wsinfo is itself a
    // query string; for example wsinfo=<encoded "appid=app1&width=320"> yields {appid=app1,
    // width=320}.
    return AdServerStub.parseQuery(AdServerStub.decode(AdServerStub.parseQuery(URI.create(url).getRawQuery()).get("wsinfo")));
  }

  /** The ad activity an intent started opens, then closes. */
  private static void close(Intent started) {
    // Creates the activity without resuming it and then destroys it, so its close path runs and
    // any command waiting behind it is released.
    ActivityController<WSAdActivity> c = Robolectric.buildActivity(WSAdActivity.class, started).create();
    idle();
    c.destroy();
    idle();
  }

  @Test public void clickedLandingPageFadesBannerAndStartsAdActivityWithItsExtras() throws Exception {
    String landing = link("landing_page");
    // Clearing the last loaded URL means query() below can only see a load that the click
    // triggered.
    web.loadUrl("about:none");
    assertTrue(click(landing));
    assertEquals(View.INVISIBLE, banner.getVisibility());
    assertEquals("app1", query().get("appid")); // a fresh ad loads behind it
    Intent i = next();
    assertEquals(WSAdActivity.class.getName(), i.getComponent().getClassName());
    Bundle x = i.getExtras();
    assertEquals("landing_page", x.getString("display"));
    assertEquals(server.url("/page"), x.getString("url"));
    assertTrue(x.getBoolean("toolbar") && x.getBoolean("close_button") && !x.getBoolean("transparent", true));
    assertEquals(0, x.getInt("duration", -1));
    // The extra carries the source web view's hash, the same value the banner's scoped broadcasts
    // are addressed by.
    assertEquals(web.hashCode(), x.getInt("hash_code"));
  }

  @Test public void saveStoresIdsAndNextRequestCarriesDidWithoutPhoneNumber() throws Exception {
    // No did has been stored yet, so the timezone value set in setup goes out as phone_number.
    assertEquals("555", query().get("phone_number"));
    click(link("save"));
    PrefStore prefs = new PrefStore(host);
    assertEquals("did-1", prefs.getString("did"));
    assertEquals("udid-1", prefs.getString("udid"));
    // The udid is also written to the external-storage file data/wsdt, encoded the same way as
    // wsinfo.
    assertEquals("udid-1", AdServerStub.decode(SdCardFileUtils.readFromSdCard("data", "wsdt")));
    // initWebView builds a new request, which picks up the did that was just stored.
    banner.initWebView();
    assertEquals("did-1", query().get("did"));
    assertFalse(query().containsKey("phone_number"));
  }

  @Test public void errors404And500FailOverAnd1010ClearsDidRetriesAtOnceAndTellsCallback() throws Exception {
    for (String kind : new String[] {"error404", "error500"}) {
      String l = link(kind);
      // Each round resets visibility, because the previous error left the banner invisible.
      banner.setVisibility(View.VISIBLE);
      web.loadUrl("about:none");
      assertTrue(kind, click(l));
      assertEquals(kind, View.INVISIBLE, banner.getVisibility());
      assertEquals(kind, "about:none", shadowOf(web).getLastLoadedUrl()); // no retry now: refresh in 3 min
    }
    // Three minutes of looper time fire the refresh that the errors left pending, and it loads a
    // new banner request.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    assertEquals("app1", query().get("appid"));

    // A stored did gives 1010 something to clear.
    new AdClient(host).setDeviceId("did-1");
    List<NameValuePair> params = URLEncodedUtils.parse(URI.create(link("error1010")), "UTF-8");
    AdCommandHandler handler = AdCommandHandler.getInstance();
    handler.padWsInfo(params);
    boolean[] told = {false};
    web.loadUrl("about:none");
    // The lambda is the callback that 1010 must invoke; the one-element array lets it record the
    // call from inside the lambda.
    assertTrue(handler.processCommands(host, banner, web.hashCode(), params, false, () -> told[0] = true));
    assertEquals("", new PrefStore(host).getString("did"));
    assertEquals("app1", query().get("appid")); // retried at once
    assertTrue(told[0]);
  }

  @Test public void linkOpensBrowserInterstitialPreloadsCrazyAndExpandoStartAdActivity() throws Exception {
    assertTrue(click(link("link")));
    Intent i = next();
    assertEquals(Intent.ACTION_VIEW, i.getAction());
    assertEquals(server.url("/page"), i.getDataString());
    // another parameter's %-escapes are decoded once, inside its value
    assertTrue(click(link("link") + "&title=Big%20Sale%26More"));
    assertEquals(server.url("/page"), next().getDataString());

    click(link("interstitial"));
    // The interstitial is not started at once; InterstitialManager holds it under the hash of the
    // web view that was clicked.
    AdHolder held = InterstitialManager.getInstance().getInterstitial(web.hashCode());
    Bundle x = held.getExtras();
    assertEquals("app1", x.getString("appid"));
    assertEquals("imp-interstitial", x.getString("impression_id"));
    assertEquals(2, x.getInt("mode"));
    // Not ready yet: its own web view has loaded the interstitial page, but no load completion has
    // been reported.
    assertFalse(held.isReady());
    assertEquals(server.url("/interstitial"), shadowOf((WebView) held.getWebView().getChildAt(0)).getLastLoadedUrl());
    assertNull(next()); // shown only once its page has loaded

    click(link("crazy"));
    assertEquals(View.INVISIBLE, banner.getVisibility());
    i = next();
    x = i.getExtras();
    assertEquals("crazy", x.getString("display"));
    assertEquals(server.url("/page"), x.getString("url"));
    assertTrue(x.getBoolean("transparent") && x.getBoolean("close_button"));
    assertEquals(3000, x.getInt("duration"));
    // The crazy activity must close first, because a command arriving while an ad activity is open
    // waits, and the expando below would not start.
    close(i);

    // Gravity.TOP is 48, which is the value the position extra carries below.
    banner.setGravity(Gravity.TOP);
    click(link("expando_video"));
    assertEquals(View.INVISIBLE, banner.getVisibility());
    x = next().getExtras();
    assertEquals("expando", x.getString("display"));
    assertEquals(48, x.getInt("position"));
    assertEquals(1, x.getInt("mode"));
    assertEquals(5000, x.getInt("duration"));
    assertEquals(server.url("/image.png"), x.getString("image_url"));
    assertEquals(server.url("/video.mp4"), x.getString("video_url"));
  }

  @Test public void commandWhileAdActivityIsUpWaitsForItsCloseAndCloseAllDropsIt() throws Exception {
    click(link("landing_page"));
    Intent first = next();
    click(link("crazy"));
    assertNull(next()); // kept
    // Closing the first activity releases the queued crazy command, which starts now.
    close(first);
    Intent kept = next();
    assertEquals("crazy", kept.getStringExtra("display"));

    click(link("expando"));
    ActivityController<WSAdActivity> open = Robolectric.buildActivity(WSAdActivity.class, kept).create();
    idle();
    // The broadcast finishes the open activity, and the expando queued behind it is dropped, so
    // nothing starts after destroy.
    BroadcastManager.sendGlobalBroadcast(host, "closeAllWSAdActivity");
    idle();
    assertTrue(open.get().isFinishing());
    open.destroy();
    idle();
    assertNull(next());
  }

  @Test public void queuedInterstitialKeepsItsOwnIdsWhenAnotherLinkIsFollowedMeanwhile() throws Exception {
    click(link("landing_page"));
    Intent first = next();
    click(link("interstitial"));
    // save arrives while the interstitial is still queued; its ids must not replace the queued
    // interstitial's impression_id or appid.
    click(link("save"));
    close(first);
    Bundle x = InterstitialManager.getInstance().getInterstitial(web.hashCode()).getExtras();
    assertEquals("imp-interstitial", x.getString("impression_id"));
    assertEquals("app1", x.getString("appid"));
  }

  @Test public void linkWhoseWsinfoDoesNotDecodeOrWithNoPathStartsNothingAndIsLeftToWebView() {
    // Two links reach the click path with a wsinfo that is not valid encoding or ends in a
    // truncated %-escape; the other two have no path at all.
    for (String url : new String[] {server.url("/click?wsinfo=not*base64"), server.url("/click?wsinfo=%E0%A4%A"), "tel:0800123", "mailto:ads@example.com"}) {
      assertFalse(url, click(url));
      assertNull(url, next());
      assertEquals(url, View.VISIBLE, banner.getVisibility());
    }
  }

  @Test public void rewriteUrlSizeAndUpdateViewHashKeepTheirBehaviour() throws Exception {
    // Encodes a wsinfo with width 320 and height 50; only those two values may change, to 100 and
    // 60, and the rest of the URL stays the same.
    String r = AdCommandHandler.rewriteUrlSize(server.url("/banner?wsinfo=") + AdServerStub.encode("appid=a&width=320&height=50"), 100, 60);
    assertTrue(r, r.startsWith(server.url("/banner?wsinfo=")));
    assertEquals("appid=a&width=100&height=60", AdServerStub.decode(r.substring(r.indexOf('=') + 1)));
    r = AdCommandHandler.rewriteUrlSize(shadowOf(web).getLastLoadedUrl(), 100, 60); // the banner's own, %-encoded
    assertEquals("appid=app1&phone_number=555&width=100&height=60", AdServerStub.decode(r.substring(r.indexOf('=') + 1)));

    click(link("landing_page"));
    Intent first = next();
    click(link("crazy"));
    View other = new View(host);
    // Points queued commands at another view's hash, so the crazy command waiting behind the first
    // activity starts carrying the new hash.
    AdCommandHandler.getInstance().updateViewHash(other);
    close(first);
    assertEquals(other.hashCode(), next().getIntExtra("hash_code", 0));
  }
}
