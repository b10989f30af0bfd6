/*
 * Tests AdClient's query building and requestAd delivery, and AppListReporter's once-a-day report
 * of installed apps, against the shared test server. Each query is compared as decoded text or as
 * a map built by AdServerStub. Location comes from the network provider of ShadowLocationManager.
 * Setup installs package APP, so this test's app-list reports can be told apart from late reports
 * sent by other tests.
 */
package com.gartetec.ads.core;

import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import com.gartetec.ads.TestSupport;
import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.config.SessionInfo;
import com.gartetec.stub.AdServerStub;
import com.gartetec.utils.SdCardFileUtils;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
  private static final String APP = "com.example.game";
  private AdServerStub server;
  private Context ctx;
  private AdClient client;

  @Before public void setUp() throws Exception {
    server = TestSupport.server();
    ctx = RuntimeEnvironment.getApplication();
    client = new AdClient(ctx);
    PackageInfo info = new PackageInfo();
    info.packageName = APP;
    // Installed so that the app-list report contains APP, which reports() filters on.
    shadowOf(ctx.getPackageManager()).installPackage(info);
  }

  private static String text(String wsinfo) { return AdServerStub.decode(wsinfo); }

  private static Map<String, String> query(String wsinfo) { return AdServerStub.parseQuery(text(wsinfo)); }

  /** This test's app list reports (other tests' late reports lack APP). */
  private long reports(String path) {
    // Late reports from earlier tests can arrive during this one; only hits whose wsinfo mentions
    // APP are counted.
    return server.hits(path).stream().filter(h -> h.wsinfo != null && h.wsinfo.contains(APP)).count();
  }

  /** Runs requestAd; the answer, "failed", or "main thread" if the callback ran on the caller's thread. */
  private String ask() throws Exception {
    Thread caller = Thread.currentThread();
    String[] got = new String[1];
    CountDownLatch done = new CountDownLatch(1);
    client.requestAd(new AdRequestCallback() {
      @Override public void onAdResponse(String response) { got[0] = caller == Thread.currentThread() ? "main thread" : response; done.countDown(); }
      @Override public void onAdFailed(Throwable error) { got[0] = "failed"; done.countDown(); }
    });
    // The latch counts the single answer; the test fails if neither callback runs within ten
    // seconds.
    assertTrue(done.await(10, TimeUnit.SECONDS));
    return got[0];
  }

  private ShadowLocationManager located(Location fix) {
    ShadowLocationManager locations = shadowOf(ctx.getSystemService(LocationManager.class));
    locations.setProviderEnabled(NETWORK_PROVIDER, true);
    locations.setLastKnownLocation(NETWORK_PROVIDER, fix);
    return locations;
  }

  @Test public void callsSetWhatTheQueriesCarry() {
    client.setAppId("app1");
    client.setDeviceId("d1");
    client.setUdid("u1");
    // Order in the query is appid, udid, did, with size or extra params appended after them.
    assertEquals("appid=app1&udid=u1&did=d1", text(client.buildRequestUrl()));
    assertEquals("appid=app1&udid=u1&did=d1&width=320&height=50", text(client.buildUrlWithSize(320, 50)));
    assertEquals("appid=app1&udid=u1&did=d1&k=v", text(client.buildUrlWithParams(Collections.singletonMap("k", "v"))));
    // setUdid also saves the id in prefs and in the data/wsdt file.
    assertEquals("u1", new PrefStore(ctx).getString("udid"));
    assertEquals("u1", text(SdCardFileUtils.readFromSdCard("data", "wsdt")));
  }

  @Test public void emptyValuesLeftOutAndPhoneNumberOnlyWithoutDid() {
    // The value given to setTimezone is what goes out as phone_number.
    SessionInfo.getInstance().setTimezone("555");
    // An empty appid is left out, leaving phone_number as the only parameter.
    client.setAppId("");
    assertEquals("phone_number=555", text(client.buildRequestUrl()));
    new AdClient(ctx).setDeviceId("d1"); // kept in prefs: every client sees it
    // Once a did is stored, phone_number is no longer sent.
    assertEquals("did=d1", text(client.buildRequestUrl()));
    client.clearDeviceId();
    assertEquals("phone_number=555", text(client.buildRequestUrl()));
  }

  @Test public void locationUnder5000mAddedWorseFixKeepsLastNoneClears() {
    // An accuracy of 4999 m is just under the 5000 m limit, so lat, lon and acc are all added; acc
    // prints as a float, 4999.0.
    ShadowLocationManager locations = located(fix(1.5, 2.5, 4999));
    Map<String, String> first = query(client.buildRequestUrl());
    assertEquals("1.5", first.get("lat"));
    assertEquals("2.5", first.get("lon"));
    assertEquals("4999.0", first.get("acc"));
    // A 5000 m fix is not under the limit, so the earlier fix is kept and the query does not
    // change.
    locations.setLastKnownLocation(NETWORK_PROVIDER, fix(3, 4, 5000));
    assertEquals(first, query(client.buildRequestUrl()));
    // With the provider disabled, the location parameters are dropped.
    locations.setProviderEnabled(NETWORK_PROVIDER, false);
    assertFalse(query(client.buildRequestUrl()).containsKey("lat"));
  }

  private static Location fix(double lat, double lon, float accuracy) {
    Location location = new Location(NETWORK_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    location.setAccuracy(accuracy);
    return location;
  }

  @Test public void requestAdSendsTheQueryAndTheAnswerReachesTheCallback() throws Exception {
    client.setAppId("app1");
    located(fix(1.5, 2.5, 10));
    String answer = ask();
    assertTrue(answer, answer.contains("\"appid\":\"app1\""));
    // The server records wsinfo already decoded, so the last /request hit compares as plain text.
    String sent = server.hits("/request").get(server.hits("/request").size() - 1).wsinfo;
    assertEquals("appid=app1&lat=1.5&lon=2.5&acc=10.0", sent);
  }

  @Test public void requestAdFailureReachesTheCallback() throws Exception {
    // An unserved path makes the request fail; finally restores the property so later tests reach
    // /request again.
    System.setProperty("wsad.request_url", server.url("/none"));
    try {
      assertEquals("failed", ask());
    } finally {
      System.setProperty("wsad.request_url", server.url("/request"));
    }
  }

  @Test public void bannerStartReportsInstalledAppsOnceADay() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    host.setContentView(new WSAdBanner(host));
    // The report runs in the background; REPORTED_AT becomes nonzero only once it has been
    // recorded.
    TestSupport.idleUntil(() -> new PrefStore(ctx).getLong(AppListReporter.REPORTED_AT) > 0);
    assertEquals(1, reports("/applist"));
    host.setContentView(new WSAdBanner(host));
    // A second banner within the same day: the sleep and idle give any extra report time to arrive
    // before the count is checked to still be 1.
    Thread.sleep(300);
    TestSupport.idleUntil(() -> true);
    assertEquals(1, reports("/applist"));
  }

  @Test public void oneReportAtATimeAndAFailureIsNotRecorded() throws Exception {
    PrefStore prefs = new PrefStore(ctx);
    // A REPORTED_AT 25 hours in the past is beyond a day, so a report is due.
    prefs.putLong(AppListReporter.REPORTED_AT, System.currentTimeMillis() - 25 * 3600000L);
    System.setProperty("wsad.applist_url", server.url("/none"));
    try {
      AppListReporter reporter = AppListReporter.getInstance();
      reporter.report(ctx);
      // This second call comes while the first is in flight and must not send another hit.
      reporter.report(ctx);
      TestSupport.idleUntil(() -> reports("/none") > 0);
      Thread.sleep(300);
      assertEquals(1, reports("/none"));
      // A failed report does not set REPORTED_AT, so reporting again sends a second hit; report is
      // called on each poll until that happens.
      TestSupport.idleUntil(() -> { reporter.report(ctx); return reports("/none") >= 2; });
    } finally {
      System.setProperty("wsad.applist_url", server.url("/applist"));
    }
  }
}
