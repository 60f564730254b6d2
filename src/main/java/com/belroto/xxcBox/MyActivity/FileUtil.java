package com.belroto.xxcBox.MyActivity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of picture Uris.
 */
public class FileUtil {

    /** The path of a file:// Uri, or the file of a content:// Uri as its provider reports it (null when unknown). */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            return path;
        }
        return uri.getPath();
    }
}
