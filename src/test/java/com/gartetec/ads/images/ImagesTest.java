/*
 * Checks under Robolectric, with a live Activity as context, that EmbeddedImage gives every
 * ButtonIcon constant a BitmapDrawable. The bitmap must be non-null and match the pixel width and
 * height of the PNG resource named after that constant.
 */
package com.gartetec.ads.images;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.gartetec.ads.TestSupport;
import java.awt.image.BufferedImage;
import java.util.Locale;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
  private Activity host;

  @Before public void setUp() throws Exception {
    TestSupport.server();
    host = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test public void everyIconGetterGivesADrawableOfTheIconsOwnImage() throws Exception {
    EmbeddedImage art = EmbeddedImage.getInstance();
    for (ButtonIcon icon : ButtonIcon.values()) {
      // The resource name is the constant in lower case plus .png. Locale.ROOT keeps the device
      // locale from changing the letters. ImageIO then reads the file from beside the
      // EmbeddedImage class.
      String file = icon.name().toLowerCase(Locale.ROOT) + ".png";
      BufferedImage want = ImageIO.read(EmbeddedImage.class.getResource(file));
      int w = want.getWidth(), h = want.getHeight();
      for (Drawable d : new Drawable[] {art.getDrawable(host, icon)}) {
        Bitmap got = ((BitmapDrawable) d).getBitmap();
        assertNotNull(file, got);
        assertEquals(file, w, got.getWidth());
        assertEquals(file, h, got.getHeight());
      }
    }
  }
}
