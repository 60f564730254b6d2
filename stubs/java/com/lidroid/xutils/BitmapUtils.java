/*
 * Stand-in for xUtils 2 BitmapUtils (com.lidroid.xutils), written from this app's calls: shows a
 * picture from a URL in an ImageView by handing the work on to Picasso.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {
    private final Context context;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    /** Picasso always turns local pictures by their EXIF orientation, so this is on anyway. */
    public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
        return this;
    }

    public void display(ImageView imageView, String uri) {
        // Picasso refuses an empty path; a missing picture counts as a failed load.
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageResource(loadFailedImage);
        } else {
            Picasso.with(context).load(uri).error(loadFailedImage).into(imageView);
        }
    }
}
