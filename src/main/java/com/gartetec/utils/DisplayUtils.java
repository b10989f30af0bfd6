/*
 * Static helpers used across the package: dp/px conversion by display density, screen and
 * status-bar measurements, timestamp and URI formatting, age-based deletion of files under the app
 * cache directory, and forcing an activity's orientation. Screen measurements flow from
 * getScreenSize into the two scaled-size methods, which pick one screen dimension and multiply it.
 * The other helpers stand alone.
 */
package com.gartetec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import com.gartetec.ads.config.Span;
import com.gartetec.ads.core.AdLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.sql.Timestamp;
import java.util.Date;

public final class DisplayUtils {
	
	public static float dpToPx(float dp, Context context){
	    // The density factor is densityDpi over the 160 dpi baseline, so at 480 dpi the factor is
	    // 3 and 10 dp becomes 30 px.
	    float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	    return px;
	}
	
	public static float pxToDp(float px, Context context){
	    // This is the inverse of dpToPx: at 480 dpi, 30 px divides back to 10 dp.
	    float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	    return dp;
	}
	
	public static Drawable createBitmapDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the framework's own dimension resource by name. An id of 0 means it was not
		// found, and the method then returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static Span getScreenSize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();

		try {
			// Display.getSize is called through reflection. If the lookup or the call throws, the
			// deprecated width and height getters fill the point instead.
			Class<?> pointClass = Class.forName("android.graphics.Point");
			Method size = Display.class.getMethod("getSize", pointClass);
		    size.invoke(display, point);
		} catch (Exception e) {
		    point.x = display.getWidth();
		    point.y = display.getHeight();
		}

		// Negative dimensions fall back to the Span built by its no-argument constructor.
		if (point.x >= 0 && point.y >= 0) {
			return new Span(point.x, point.y);
		}

		return new Span();
	}
	
	// scaled screen size, in pixels
	public static int getScreenScaledPx(Context context, double scale) {
		Span screen = DisplayUtils.getScreenSize(context);
		
		int result = 0;
		// When isExpanding is true the smaller dimension is used, otherwise the larger. The
		// product is truncated, so a 1080-pixel side at scale 0.5 gives 540.
		if (screen.isExpanding()) {
			result = (int)(screen.getMin() * scale);
		}
		else {
			result = (int)(screen.getMax() * scale);
		}
		return result;
	}
	
	// scaled screen size, in dp
	public static int getScreenScaledDp(Context context, double scale) {
		Span screen = DisplayUtils.getScreenSize(context);
		
		int result = 0;
		if (screen.isExpanding()) {
			result = (int)(screen.getMin() * scale);
		}
		else {
			result = (int)(screen.getMax() * scale);
		}
		
		// Uses the same selection as getScreenScaledPx, then converts the truncated pixel value:
		// 540 px at 480 dpi becomes 180 dp, truncated again to int.
		return (int) DisplayUtils.pxToDp(result, context);
	}
	
	public static long getTimeDifference(Timestamp after, Timestamp before) {
		// Returns milliseconds between the two, negative when after precedes before.
		return after.getTime() - before.getTime();
	}

	public static String formatUri(URI uri) {
		return String.format("%s://%s:%s%s", uri.getScheme(), uri.getHost(), uri.getPort() != -1 ? uri.getPort() : "", uri.getPath());
	}
	
	/**
	 * Delete old files on disk memory
	 */
	private static int deleteOldFiles(File f, int days) {
		// Returns how many files and directories were deleted, including those counted in nested
		// calls.
		int counter = 0;

		if (f == null || !f.isDirectory()) {
			return 0;
		}

		try {
			File[] listFiles = f.listFiles();
			int length = listFiles.length;

			for (int i = 0; i < length; i++) {
				File file = listFiles[i];
				if (file.isDirectory()) {
					// Recursing first empties a subdirectory so the age check below can remove it.
					// File.delete fails on a directory that still has entries, and failed deletes
					// are not counted.
					counter += deleteOldFiles(file, days);
				}
				// The cutoff is now minus days times 86,400,000 ms. With days = -1 the cutoff lies
				// one day ahead, so every entry modified before then qualifies.
				if (file.lastModified() < new Date().getTime() - days * 86400000L) {
					boolean result = file.delete();
					if (result) {
						counter++;
					}
				}
			}
		} catch (Exception e) {
			AdLogger.warning("Failed to clean the cache");
		}

		return counter;
	}
	
	public static void clearCache(Context context, String folderPath) {
		// An empty folderPath targets the cache root itself, and any other value is resolved below
		// it.
		if (!folderPath.equals("")) {
			deleteOldFiles(new File(context.getCacheDir().getPath() + "/" + folderPath), -1);
		} else {
			deleteOldFiles(new File(context.getCacheDir().getPath()), -1);
		}
		// The wsad subfolder of the cache is cleared on every call whatever folderPath is, and the
		// deletion counts are discarded.
		deleteOldFiles(new File(context.getCacheDir().getPath() + "/wsad"), -1);
		
		AdLogger.logExit();
	}
	
	public static void setScreenOrientation(Activity activity, int orientationState) {
        // Only the portrait and landscape constants change the requested orientation. Any other
        // value that differs from the current configuration still schedules the delayed runnable.
        if(activity.getResources().getConfiguration().orientation != orientationState) {
            if(orientationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if(orientationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // new Handler() binds to the calling thread's Looper, so this needs a thread that has
            // one, such as the UI thread. The runnable fires after 500 ms.
            new Handler().postDelayed(new OrientationRunnable(activity), 500L);
        }
    }
}
