package com.lorsalin.framelibs.Global.AbstractClass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.Date;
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
        // The app's own "config" file: clearing it (ReplacePWDActivity) also drops the stored login.
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        cookieStore = new PersistentCookieStore(this);
        httpClient = new AsyncHttpClient() {
            // A call carries the cookies held when it is made, not when its thread sends it: a
            // logout call is followed at once by clearROMData and must still end its session.
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext context,
                    HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context c) {
                final List<Cookie> sent = cookieStore.getCookies();
                HttpContext call = new BasicHttpContext(context);
                call.setAttribute(ClientContext.COOKIE_STORE, new CookieStore() {
                    public void addCookie(Cookie cookie) {
                        cookieStore.addCookie(cookie);
                    }

                    public List<Cookie> getCookies() {
                        return sent;
                    }

                    public boolean clearExpired(Date date) {
                        return cookieStore.clearExpired(date);
                    }

                    public void clear() {
                        cookieStore.clear();
                    }
                });
                return super.newAsyncHttpRequest(client, call, request, contentType, handler, c);
            }
        };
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
