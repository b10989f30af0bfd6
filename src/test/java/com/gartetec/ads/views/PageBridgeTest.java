/*
 * Checks the web-view side of the ads code. CommandParseWebView's JavaScript bridge reports a
 * fallback size, and the media it plays ends when the web view is destroyed. A banner's web view
 * also applies the WSCache age rule as it is created. The cache test creates the wsad cache folder
 * and webview.db by hand. It then moves the time stored in PrefStore through a first run, one day
 * old and three days old.
 */
package com.gartetec.ads.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.gartetec.ads.TestSupport;
import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.core.PrefStore;
import com.gartetec.ads.core.WebAppBridge;
import com.gartetec.stub.AdServerStub;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
  /**
   * One day in milliseconds: 24 * 60 * 60 * 1000.
   */
  private static final long DAY = 86400000L;
  private AdServerStub server;
  private Activity host;

  @Before public void setUp() throws Exception {
    server = TestSupport.server();
    host = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test public void pageReadsFallbackSizeAndDestroyReleasesItsMedia() {
    CommandParseWebView web = new CommandParseWebView(new View(host));
    web.setJavaScriptInterfaceDefaultWebViewSize(300, 250);
    // The bridge is looked up under the name the page script uses, WSJavaScriptInterface.
    WebAppBridge bridge = (WebAppBridge) shadowOf(web).getJavascriptInterface("WSJavaScriptInterface");
    assertEquals(300, bridge.getFallbackWidth());
    assertEquals(250, bridge.getFallbackHeight());
    String video = server.url("/video.mp4");
    // MediaInfo(1000, 0) registers a 1000 ms clip with no preparation delay, so one idle brings
    // the player to STARTED.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
    // The create listener captures the shadow of whatever player the bridge makes, since the test
    // holds no other reference to it.
    ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
    bridge.playMedia(video);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(State.STARTED, player[0].getState());
    web.destroy();
    assertEquals(State.END, player[0].getState());
  }

  /** A banner's web view runs the cache rule posted by configureCache; returns that web view. */
  private CommandParseWebView startBanner() {
    WSAdBanner banner = new WSAdBanner(host);
    shadowOf(Looper.getMainLooper()).idle();
    return (CommandParseWebView) banner.getChildAt(0);
  }

  @Test public void cacheFirstRunRecordsTimeAndThreeDaysOldEmptiesWsad() throws Exception {
    PrefStore prefs = new PrefStore(host);
    File wsad = new File(host.getCacheDir(), "wsad");
    File page = new File(wsad, "page.html");
    File db = host.getDatabasePath("webview.db");
    wsad.mkdirs();
    db.getParentFile().mkdirs();
    assertTrue(page.createNewFile() && db.createNewFile());
    long now = System.currentTimeMillis();
    assertFalse(shadowOf(startBanner()).wasClearCacheCalled());
    // A first run stores a time at or after now and clears nothing.
    assertTrue(prefs.getLong("WSCache") >= now);
    assertTrue(page.exists());
    // One day old: nothing is cleared and the stored time is left exactly as it was.
    prefs.putLong("WSCache", now - DAY);
    assertFalse(shadowOf(startBanner()).wasClearCacheCalled());
    assertEquals(now - DAY, (long) prefs.getLong("WSCache"));
    assertTrue(page.exists());
    // Three days old: the web view cache is cleared, wsad is emptied but kept, webview.db is
    // deleted and the time is stored anew.
    prefs.putLong("WSCache", now - 3 * DAY);
    assertTrue(shadowOf(startBanner()).wasClearCacheCalled());
    assertEquals(0, wsad.list().length);
    assertFalse(db.exists());
    assertTrue(prefs.getLong("WSCache") >= now);
  }
}
