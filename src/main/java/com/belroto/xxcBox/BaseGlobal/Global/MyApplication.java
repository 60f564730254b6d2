/*
 * Application object that loads the base URL array at start and holds the signed-in parent and
 * teacher profiles in static fields that all screens share. cleanCache empties the image loader's
 * memory cache and deletes everything under the cache directory, keeping the directory itself.
 */
package com.belroto.xxcBox.BaseGlobal.Global;

import com.belroto.xxcBox.Module.Entity.Account;
import com.belroto.xxcBox.Module.Entity.TeacherAccount;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.io.File;

public class MyApplication extends BaseApplication {

    /** Profile of the signed-in parent / teacher, as last loaded; may be null. */
    private static Account account;
    private static TeacherAccount userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        baseUrlArray = getResources().getStringArray(R.array.baseUrlArray);
    }

    public static Account getAccount() {
        return account;
    }

    public static void setAccount(Account account) {
        MyApplication.account = account;
    }

    public static TeacherAccount getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(TeacherAccount userInfo) {
        MyApplication.userInfo = userInfo;
    }

    /** Forgets the cached images: the memory cache and the files in the app's cache folder. */
    public static void cleanCache() {
        NativeImageLoader.getInstance().clearCache();
        deleteContents(application.getCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null when dir is not a readable directory; then nothing is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are emptied first, because File.delete fails on a non-empty
                // directory; failed deletes are ignored.
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }
}
