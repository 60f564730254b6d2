/*
 * setImageUrl only records the URL; loadingBitmap then looks the image up in the NativeImageLoader
 * memory cache under a key made by BaseGlobal.fetchUrlDownName. On a miss it starts a new thread
 * that downloads with HttpURLConnection, decodes, caches the bitmap, and posts it back to the main
 * thread. setImageUrl therefore has to come before loadingBitmap.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows the image at a URL, through the NativeImageLoader memory cache.
 */
public class MyImageView extends ImageView {

    private String imageUrl;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Shows the cached image at once, or downloads it first on a worker thread. */
    public void loadingBitmap() {
        // Copied to a final local so the thread and the later check use this call's URL even if
        // setImageUrl changes the field meanwhile.
        final String url = imageUrl;
        final String key = BaseGlobal.fetchUrlDownName(url);
        Bitmap cached = NativeImageLoader.getInstance().getBitmapFromMemCache(key);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Data that cannot be decoded leaves the view unchanged and adds nothing to
                    // the cache.
                    if (bitmap == null) {
                        return;
                    }
                    NativeImageLoader.getInstance().addBitmapToMemoryCache(key, bitmap);
                    // Views may only be changed on the main thread, so the bitmap is posted to the
                    // main looper instead of being set here.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // the view may show another URL by now
                            if (url.equals(imageUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Network and stream errors are only logged; the view keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
