package com.belroto.xxcBox.MyActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belroto.xxcBox.TeacherSendMessageActivity.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the upload copy of a picture: at most 1280 px on its longest side, JPEG, in the folder of
 * FileUtils.
 */
public class PhotoOperate {

    private static final int MAX_SIDE = 1280;

    public PhotoOperate(Context context) {
    }

    public File scal(String imagePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // halve while decoding as long as the picture stays at least twice the target size
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            throw new IOException("不能读取图片 " + imagePath);
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / longest,
                    bitmap.getHeight() * MAX_SIDE / longest, true);
        }
        File dir = new File(FileUtils.SDPATH);
        dir.mkdirs();
        File file = File.createTempFile("upload_", ".jpg", dir);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file;
    }
}
