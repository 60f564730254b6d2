package com.belroto.xxcBox.MyActivity;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Output files of the camera and of the cropper.
 */
public class CameraPhotoUtil {

    /** A new, empty .jpg named after the time in the public pictures folder; null when it cannot be made. */
    public static Uri getOutputMediaFileUri() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        try {
            // the random part keeps two calls in the same second apart (camera file, crop file)
            return Uri.fromFile(File.createTempFile("IMG_" + time + "_", ".jpg", dir));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
