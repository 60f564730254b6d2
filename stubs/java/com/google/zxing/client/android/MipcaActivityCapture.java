/*
 * Stand-in for the QR scanner screen MipcaActivityCapture of the zxing Android demo, written from
 * this app's calls. The camera is a plain stand-in: it "sees" the newest picture (.jpg/.png) in
 * the app's external files folder, else in its internal files folder, each time the screen comes
 * to the front, and zxing core reads the QR code in it. The text goes back to the waiting screen
 * as the extra "json" of the app's refresh broadcast (null when the user leaves without a code),
 * as InputClassActivity does.
 */
package com.google.zxing.client.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.belroto.xxcBox.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;

import java.io.File;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class MipcaActivityCapture extends ApplicationActivity {
    private ImageView preview;
    private Intent resultIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mipca_capture);
        preview = $.findViewById(R.id.capture_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        File picture = newestPicture(getExternalFilesDir(null));
        if (picture == null) {
            picture = newestPicture(getFilesDir());
        }
        if (picture == null) {
            ToastMessage.getInstance().showToast(this, "未发现二维码");
            return;
        }
        final String path = picture.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                final String text = decode(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        preview.setImageBitmap(bitmap);
                        if (text == null) {
                            ToastMessage.getInstance().showToast(MipcaActivityCapture.this, "未识别到二维码");
                        } else {
                            resultIntent = new Intent();
                            resultIntent.putExtra("json", text);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    private static File newestPicture(File dir) {
        File newest = null;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if ((name.endsWith(".jpg") || name.endsWith(".png"))
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    // hands the scanned text (or null when the user leaves) to the waiting screen
    @Override
    public void finish() {
        super.finish();
        sendBroadReceiver(resultIntent);
    }
}
