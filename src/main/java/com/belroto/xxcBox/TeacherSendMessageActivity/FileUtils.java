package com.belroto.xxcBox.TeacherSendMessageActivity;

import android.os.Environment;

import java.io.File;

/**
 * The folder of the upload copies that PhotoOperate.scal makes of a message's pictures;
 * SendMessageActivity and the teacher's logout empty it.
 */
public class FileUtils {

    public static final String SDPATH = Environment.getExternalStorageDirectory() + "/xxcBox/formats/";

    /** Deletes the folder with the files in it. */
    public static void deleteDir() {
        File dir = new File(SDPATH);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /** Deletes the file of that name in the folder. */
    public static void delFile(String fileName) {
        new File(SDPATH + fileName).delete();
    }
}
