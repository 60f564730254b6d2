/*
 * Stand-in for the Umeng social (share) SDK 6.0.x (com.umeng.socialize), written from this app's
 * calls: a picture to share.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
