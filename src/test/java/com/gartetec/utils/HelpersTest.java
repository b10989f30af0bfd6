/*
 * Exercises the utility classes against the local test server. FileDownloadTask saves into a
 * temporary folder behind a ProgressDialog, choosing a free name when the target exists and
 * deleting a partial file when the dialog is dismissed. SdCardFileUtils writes text and reads it
 * back. DisplayUtils hands a forced orientation back to the sensor. download() starts the task,
 * checks that the dialog is showing, then idles until the task is FINISHED and expects the dialog
 * closed.
 */
package com.gartetec.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import com.gartetec.ads.TestSupport;
import com.gartetec.stub.AdServerStub;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
  /**
   * Each test gets a new empty folder, so the free-name and no-file checks start from nothing.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private AdServerStub server;
  private Activity host;
  private File dir;

  @Before public void setUp() throws Exception {
    server = TestSupport.server();
    host = Robolectric.buildActivity(Activity.class).setup().get();
    dir = tmp.getRoot();
  }

  private void download(String path) throws Exception {
    ProgressDialog dialog = new ProgressDialog(host);
    FileDownloadTask task = new FileDownloadTask(host, "a.pdf", dir.getPath(), dialog);
    task.execute(server.url(path));
    assertTrue(dialog.isShowing());
    TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    assertFalse(dialog.isShowing());
  }

  private byte[] bytes(String name) throws Exception { return Files.readAllBytes(new File(dir, name).toPath()); }

  @Test public void downloadsIntoFolderWithItsDialogUnderAFreeName() throws Exception {
    byte[] sent;
    // The expected bytes are fetched straight from the same URL, so the comparison holds whatever
    // the server sends.
    try (InputStream in = new URL(server.url("/file.pdf")).openStream()) { sent = in.readAllBytes(); }
    download("/file.pdf");
    assertArrayEquals(sent, bytes("a.pdf"));
    // A successful download still leaves a toast, which must not mention HTTP. A failed one names
    // the status code (next test).
    assertFalse(ShadowToast.getTextOfLatestToast().toString().contains("HTTP"));
    // Only the first broadcast is checked, the scan request for the saved file's Uri.
    Intent scan = shadowOf(host).getBroadcastIntents().get(0); // the media scanner is told of the file
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(Uri.fromFile(new File(dir, "a.pdf")), scan.getData());
    // With a.pdf taken, the next downloads go to a_1.pdf and then a_2.pdf, and a.pdf is left
    // intact.
    download("/file.pdf");
    download("/file.pdf");
    assertArrayEquals(sent, bytes("a_1.pdf"));
    assertArrayEquals(sent, bytes("a_2.pdf"));
    assertArrayEquals(sent, bytes("a.pdf"));
  }

  @Test public void serverErrorIsToastedAndLeavesNoFile() throws Exception {
    download("/missing.pdf");
    assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("404"));
    assertEquals(0, dir.list().length);
  }

  @Test public void dismissingTheDialogBeforeTheEndDeletesThePartialFile() throws Exception {
    ProgressDialog dialog = new ProgressDialog(host);
    // The task is built but never executed. Dismissing its dialog alone must delete the a.pdf
    // already in the folder.
    new FileDownloadTask(host, "a.pdf", dir.getPath(), dialog);
    File partial = new File(dir, "a.pdf");
    assertTrue(partial.createNewFile());
    dialog.show();
    dialog.dismiss();
    // The looper is drained so work queued by the dismissal has run before the file is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(partial.exists());
  }

  @Test public void sdCardWriteThenReadGivesTextBackAndMissingFileReadsNull() {
    SdCardFileUtils.writeToSdCard("data", "wsdt", "udid-1");
    assertEquals("udid-1", SdCardFileUtils.readFromSdCard("data", "wsdt"));
    // Writing an empty string reads back as empty, not null. Reading a first argument never
    // written to gives null.
    SdCardFileUtils.writeToSdCard("data", "wsdt", "");
    assertEquals("", SdCardFileUtils.readFromSdCard("data", "wsdt"));
    assertNull(SdCardFileUtils.readFromSdCard("none", "wsdt"));
  }

  @Test public void forcedRotationHandsOrientationBackToTheDeviceAfterHalfASecond() {
    DisplayUtils.setScreenOrientation(host, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
    // After 499 ms landscape still holds; the 500th millisecond switches to
    // SCREEN_ORIENTATION_SENSOR.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.getRequestedOrientation());
  }
}
