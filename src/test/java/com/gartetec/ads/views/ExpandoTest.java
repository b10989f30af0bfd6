/*
 * Runs WSAdActivity at xhdpi with expando extras and follows ExpandoView from its hidden start to
 * the slide-out that finishes the activity. In between come the image fetch, the slide-in, video
 * playback, and the sound and full-screen buttons. start() keeps the image fetch waiting until the
 * view has been seen invisible. It then pauses the Choreographer, so animations and timers advance
 * only as idle() moves the main-looper clock. Window size is read as width x height from the
 * window attributes. A completed slide-out shows as isFinishing().
 */
package com.gartetec.ads.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import com.gartetec.ads.TestSupport;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.images.ButtonIcon;
import com.gartetec.ads.images.EmbeddedImage;
import com.gartetec.stub.AdServerStub;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ExpandoTest {
  private AdServerStub server;
  private ActivityController<WSAdActivity> ctl;
  private WSAdActivity act;
  private ExpandoView v;

  @Before public void setUp() throws Exception {
    server = TestSupport.server();
  }

  /** Starts the activity with AdCommandHandler's expando extras and waits for the image. */
  private void start(int mode, int position, int duration) throws Exception {
    Bundle b = new Bundle();
    b.putString("display", "expando");
    b.putInt("hash_code", 7);
    b.putInt("mode", mode);
    b.putInt("duration", duration);
    b.putString("image_url", server.url("/image.png"));
    // Only mode 1 gets a video URL. The tests use mode 1 for video and mode 2 for image only.
    if (mode == 1) b.putString("video_url", server.url("/video.mp4"));
    b.putInt("position", position);
    // the image fetch is held back until the view is seen hidden, then runs on its own thread
    List<Runnable> held = new ArrayList<>();
    // held.get(0) later assumes the image fetch is the first AsyncTask submitted after this line.
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    // Unpaused, frames do not wait for the clock while setup() builds and lays out the activity.
    ShadowChoreographer.setPaused(false);
    ctl = Robolectric.buildActivity(WSAdActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), WSAdActivity.class).putExtras(b)).setup();
    act = ctl.get();
    v = (ExpandoView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(View.INVISIBLE, v.getVisibility());
    assertNull(v.getAnimation());
    // from here frames, and so view animations, run only as idle() moves the clock
    ShadowChoreographer.setPaused(true);
    // The held fetch runs on a real thread. idleUntil keeps the main looper turning until the view
    // has taken on its slide-in animation.
    new Thread(held.get(0)).start();
    TestSupport.idleUntil(() -> v.getAnimation() == v.slideInAnimation);
    assertNotNull(((BitmapDrawable) v.thumbnail.getDrawable()).getBitmap());
    // After 1500 ms of frames the view reports VISIBLE. The duration tests count their timers from
    // this point.
    idle(1500);
    assertEquals(View.VISIBLE, v.getVisibility());
  }

  /** Moves the clock in 10 ms steps, a frame at every other step. */
  private static void idle(long ms) {
    // Each pass advances at most 10 ms, and the last pass only the remainder. So idle(299) stops
    // exactly 1 ms short of a 300 ms mark.
    for (long i = 0; i < ms; i += 10)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - i)));
  }

  private String window() {
    WindowManager.LayoutParams p = act.getWindow().getAttributes();
    return p.width + "x" + p.height;
  }

  private void assertIcon(ButtonIcon icon) {
    assertTrue(icon.name(), ((BitmapDrawable) v.soundButton.getDrawable()).getBitmap()
        .sameAs(((BitmapDrawable) EmbeddedImage.getInstance().getDrawable(act, icon)).getBitmap()));
  }

  private View fullScreenButton() {
    // The full-screen button is taken as the child at index 1 of the sound button's parent.
    return ((ViewGroup) v.soundButton.getParent()).getChildAt(1);
  }

  private View closeButton() {
    // The close button is taken as the second-to-last child of the view's first child. Any change
    // to that child order breaks this lookup.
    ViewGroup root = (ViewGroup) v.getChildAt(0);
    return root.getChildAt(root.getChildCount() - 2);
  }

  /** The slide-out has started; Robolectric runs it, and at its end the activity finishes. */
  private void slidesOutAndFinishes() {
    assertSame(v.slideOutAnimation, v.getAnimation());
    // 900 ms into the slide-out the activity is still open; by 1900 ms it has finished.
    idle(900);
    assertFalse(act.isFinishing());
    idle(1000);
    assertTrue(act.isFinishing());
  }

  private float slideInFromY() throws Exception {
    // TranslateAnimation keeps its start offset in the private field mFromYValue, read here by
    // reflection. Positive means the panel enters from below, negative from above.
    Field f = TranslateAnimation.class.getDeclaredField("mFromYValue");
    f.setAccessible(true);
    return f.getFloat(v.slideInAnimation);
  }

  @Test public void expandoAdSlidesInPlaysMutedTogglesSoundAndFullScreenAndFinishesOnClose() throws Exception {
    start(1, 80, 0);
    // xhdpi on the default 320x470 dp screen: 640 px wide, 640 * 3/4 + 60 dp = 600 px high
    assertEquals("640x600", window());
    // Position 80 is Gravity.BOTTOM, so the panel slides up from below the window.
    assertTrue(slideInFromY() > 0);
    assertEquals(server.url("/video.mp4"), shadowOf(v.videoView).getVideoURIString());
    assertEquals(ShadowVideoView.START, shadowOf(v.videoView).getCurrentVideoState());
    // The player starts at full volume. The ad must mute it inside onPrepared, so a left volume of
    // 0 shows the ad starts silent.
    MediaPlayer mp = new MediaPlayer();
    mp.setVolume(1, 1);
    shadowOf(v.videoView).getOnPreparedListener().onPrepared(mp);
    assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
    // The progress bar is still shown after 299 ms of this clock and is gone at 300.
    idle(299);
    assertEquals(View.VISIBLE, v.progressBar.getVisibility());
    idle(1);
    assertEquals(View.GONE, v.progressBar.getVisibility());
    // Each tap flips the sound. On sets the volume to 1 with the sound icon; off sets 0 with the
    // disabled icon. Icons are compared bitmap to bitmap with sameAs.
    v.soundButton.performClick();
    assertEquals(1f, shadowOf(mp).getRightVolume(), 0);
    assertIcon(ButtonIcon.EXPANDO_SOUND_BUTTON);
    v.soundButton.performClick();
    assertEquals(0f, shadowOf(mp).getRightVolume(), 0);
    assertIcon(ButtonIcon.EXPANDO_SOUND_BUTTON_DISABLE);
    fullScreenButton().performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    // -1 is MATCH_PARENT for both sides. A second tap restores the 640x600 panel window.
    assertEquals("-1x-1", window());
    fullScreenButton().performClick();
    assertEquals("640x600", window());
    closeButton().performClick();
    slidesOutAndFinishes();
  }

  @Test public void durationSlidesOutOnTimeUnlessHiddenAndShownAgainAfterAHideHides() throws Exception {
    start(2, 48, 3000);
    // at the top the window is 30 dp taller and the panel slides in from above
    assertEquals("640x660", window());
    assertTrue(slideInFromY() < 0);
    idle(1499); // 1500 ms have passed in start()
    // At 2999 ms the slide-in animation is still attached. The 3000 ms duration starts the
    // slide-out one millisecond later.
    assertSame(v.slideInAnimation, v.getAnimation());
    idle(1);
    slidesOutAndFinishes();

    // Calling start() again builds a fresh activity and view in the same test, replacing ctl, act
    // and v.
    start(1, 80, 3000);
    // the user leaves and comes back: a device hides and shows the decor view (Robolectric's stop() does not)
    View decor = act.getWindow().getDecorView();
    decor.setVisibility(View.INVISIBLE);
    // While the decor is hidden the 3000 ms timer does not fire. Once it is shown again, the
    // slide-out starts 400 ms later.
    idle(3000);
    assertSame(v.slideInAnimation, v.getAnimation());
    decor.setVisibility(View.VISIBLE);
    idle(399);
    assertSame(v.slideInAnimation, v.getAnimation());
    idle(1);
    slidesOutAndFinishes();
  }

  @Test public void fullScreenFillsWindowInLandscapeAndIsLeftBeforeSlidingOut() throws Exception {
    start(1, 80, 0);
    fullScreenButton().performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    assertEquals("-1x-1", window());
    // The close button is hidden while in full screen and comes back on leaving it.
    assertEquals(View.GONE, closeButton().getVisibility());
    // the device turns as asked
    Configuration land = new Configuration(act.getResources().getConfiguration());
    land.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // The activity now sees landscape. Leaving full screen must then force portrait before handing
    // the orientation back.
    ctl.configurationChange(land);
    fullScreenButton().performClick();
    assertEquals("640x600", window());
    assertEquals(View.VISIBLE, closeButton().getVisibility());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
    // As with DisplayUtils.setScreenOrientation in HelpersTest, the forced orientation goes back
    // to the sensor after 500 ms.
    idle(500);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, act.getRequestedOrientation());
    // the video ends in full screen: full screen is left at once, the slide-out starts 500 ms later
    fullScreenButton().performClick();
    shadowOf(v.videoView).getOnCompletionListener().onCompletion(new MediaPlayer());
    assertEquals("640x600", window());
    // On completion the thumbnail is shown again in place of the video view.
    assertEquals(View.VISIBLE, v.thumbnail.getVisibility());
    assertEquals(View.GONE, v.videoView.getVisibility());
    idle(499);
    assertSame(v.slideInAnimation, v.getAnimation());
    idle(1);
    slidesOutAndFinishes();

    start(1, 48, 0);
    fullScreenButton().performClick();
    fullScreenButton().performClick();
    assertEquals("640x660", window()); // back to the 30 dp taller window at the top
  }
}
