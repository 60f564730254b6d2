package com.belroto.xxcBox.BaseGlobal.Global;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keys and helpers of the app (md5 comes from BaseGlobal).
 */
public class Global extends BaseGlobal {

    /** Intent extra of a Serializable entity. */
    public static final String entity = "entity";
    /** Keys of the application's stored values: login phone, password, WeChat token, push token. */
    public static final String name = "name";
    public static final String passwrod = "passwrod";
    public static final String weChatToken = "weChatToken";
    public static final String deviceToken = "deviceToken";

    private static final String TAG = "xxcBox";

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** A Chinese mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNO(String text) {
        return text.matches("1[3-9]\\d{9}");
    }

    public static void playLog(String message) {
        Log.d(TAG, message);
    }

    public static void errorLog(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /** Parses "yyyy-MM-dd HH:mm". */
    public static Date StringToDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    /** Lets the system crop the image in to outputX x outputY into out; the result comes back under requestCode. */
    public static void cropImageUri(StartActivity starter, Uri in, Uri out, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        starter.startActivityForResult(intent, requestCode);
    }
}
