package com.lorsalin.framelibs.Global.AbstractClass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: the server address, the app's stored values, the open activities and the
 * HTTP client whose cookie store keeps the login session.
 */
public abstract class BaseApplication extends Application {

    /** [0] is the API base URL, ending in /api/v1. */
    public static String[] baseUrlArray;

    protected static BaseApplication application;

    private final List<Activity> activities = new ArrayList<>();
    private SharedPreferences preferences;
    private AsyncHttpClient httpClient;
    private PersistentCookieStore cookieStore;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        preferences = getSharedPreferences("baseApplication", Context.MODE_PRIVATE);
        cookieStore = new PersistentCookieStore(this);
        httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(cookieStore);
    }

    /** The client shared by all server calls of the running application. */
    public static AsyncHttpClient fetchHttpClient() {
        return application.httpClient;
    }

    /** The stored value, "" when absent. */
    public String getSPString(String key) {
        return preferences.getString(key, "");
    }

    public void addSharedPreferences(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** null when the package is not installed. */
    public PackageInfo getPackageVersionInfoPackName(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public void exitActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** Forgets the stored values and the session cookies (logout). */
    public void clearROMData() {
        preferences.edit().clear().commit();
        cookieStore.clear();
    }
}
