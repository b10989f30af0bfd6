/*
 * Downloads one image on an AsyncTask background thread. Back on the main thread, it shows the
 * image in imageView or as backgroundView's background, then notifies an optional ReadyCallback.
 * The bitmap stays available through getBitmap after completion.
 */
package com.gartetec.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.gartetec.utils.DisplayUtils;

import java.io.InputStream;
import java.net.URL;

public final class ImageLoadTask extends AsyncTask {
    
    private Bitmap bitmap;
    private Context context;
    private ImageView imageView;
    private View backgroundView;
    private ReadyCallback callback;
    
    public ImageLoadTask(ImageView targetImageView) {
        this.imageView = targetImageView;
    }
    
    @Override
    protected final Object doInBackground(Object[] arguments) {
        // execute(url) hands over an Object[], so the URL is read from it rather than cast.
        return downloadBitmap(String.valueOf(arguments[0]));
    }

    /**
     * Opens the URL stream, decodes it with BitmapFactory and closes the stream. Any failure,
     * including a malformed URL, is logged and yields null, and undecodable data also gives null.
     */
    private static Bitmap downloadBitmap(String... imageUrls) {
        String url = imageUrls[0];
        Bitmap result = null;
        
        try {
            URL imageUrl = new URL(url);
            try (InputStream inputStream = imageUrl.openStream()) {
                result = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            AdLogger.severe("Image loading error occured");
        }
        
        return result;
    }
    
    public final void setCallback(ReadyCallback readyCallback) {
        this.callback = readyCallback;
    }
    
    /**
     * Null until onPostExecute has run, and also null when the download failed.
     */
    public final Bitmap getBitmap() {
        return this.bitmap;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap b = (Bitmap) result;
        this.bitmap = b;
        
        // With no context, the bitmap goes straight into imageView; otherwise it is wrapped as a
        // drawable for backgroundView. A null bitmap is passed on as is.
        if (this.context == null) {
            this.imageView.setImageBitmap(b);
        } else {
            this.backgroundView.setBackgroundDrawable(DisplayUtils.createBitmapDrawable(this.context, b));
        }
        
        // The callback fires whether or not a bitmap was obtained, so the receiver should check
        // getBitmap.
        if (this.callback != null)
            this.callback.onReady();
    }
    
}
