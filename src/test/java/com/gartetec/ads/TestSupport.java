/*
 * Shares one AdServerStub across the whole run and points the library's addresses at it through
 * system properties. On every server() call it also resets singletons and static flags by
 * reflection, so each test starts with fresh library state. idleUntil polls the main looper for
 * conditions that depend on work done on background threads.
 */
package com.gartetec.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.config.SessionInfo;
import com.gartetec.ads.core.AdCommandHandler;
import com.gartetec.ads.core.AppListReporter;
import com.gartetec.ads.core.InterstitialManager;
import com.gartetec.ads.core.NetworkHelper;
import com.gartetec.stub.AdServerStub;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** One stand-in ad server for the whole run, the settings pointing at it, and a clean library state per test. */
public final class TestSupport {
  /** The hidden impression report address in InterstitialManager; StringCipher's setting for it. */
  static final String REPORT_CIPHER = "WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeWVpAUUpBRVlAXVVUHUNVV1tGXFdD";
  /**
   * Created on the first server() call; the method is synchronized, so only one server is ever
   * started.
   */
  private static AdServerStub server;

  /** Starts the server once, sets the settings, and clears the library's static state. */
  public static synchronized AdServerStub server() throws Exception {
    if (server == null) {
      server = new AdServerStub(0).start();
      System.setProperty("wsad.banner_url", server.url("/banner"));
      System.setProperty("wsad.request_url", server.url("/request"));
      System.setProperty("wsad.applist_url", server.url("/applist"));
      // The report address is set under a property keyed by the REPORT_CIPHER text rather than a
      // plain name.
      System.setProperty("wsad.cipher." + REPORT_CIPHER, server.url("/report"));
    }
    // These resets run on every call, not only the first, because static fields outlive each test
    // within the run.
    setStatic(WSAdActivity.class, "visible", false);
    setStatic(WSAdActivity.class, "finishing", false);
    setStatic(AdCommandHandler.class, "instance", null);
    setStatic(InterstitialManager.class, "instance", null);
    setStatic(AppListReporter.class, "instance", null);
    setStatic(SessionInfo.class, "instance", null);
    setStatic(NetworkHelper.class, "tracker", null);
    return server;
  }

  /**
   * setAccessible lets reflection write private static fields; the name must match exactly, or
   * getDeclaredField throws NoSuchFieldException.
   */
  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  public static void idleUntil(Callable<Boolean> condition) throws Exception {
    // The deadline uses wall-clock time, because idling the looper does not advance worker
    // threads.
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
      // Sleeps 20 ms between polls so that worker threads can post their results.
      Thread.sleep(20);
    }
  }
}
