package com.gartetec.ads.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gartetec.ads.core.AdLogger;

import java.io.InputStream;

/**
 * Loads the icon images that ship in this package. Each call gives a new drawable, so views can
 * change its state without touching another's.
 */
public final class EmbeddedImage {
	private static EmbeddedImage instance;

	public static synchronized EmbeddedImage getInstance() {
		if (instance == null) {
			instance = new EmbeddedImage();
		}
		return instance;
	}

	public final Drawable getDrawable(Context context, ButtonIcon icon) {
		Bitmap bitmap = null;
		try {
			InputStream input = EmbeddedImage.class.getResourceAsStream(icon.fileName());
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (Exception e) {
			AdLogger.warning("Icon " + icon + " could not be loaded");
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
