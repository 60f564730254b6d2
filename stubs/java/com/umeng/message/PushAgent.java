/*
 * Stand-in for the Umeng push SDK 2.x (com.umeng.message), written from this app's calls: the
 * push switch and settings are kept in the app's SharedPreferences; no push is received.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

    static final String PREFS = "umeng_push";

    private final Context context;
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
        prefs = prefs(context);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /** Turns push on; the device registers (gets its token) the first time. */
    public void enable() {
        UmengRegistrar.getRegistrationId(context);
        prefs.edit().putBoolean("enabled", true).commit();
    }

    public void disable() {
        prefs.edit().putBoolean("enabled", false).commit();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    /** The push connection's socket timeout, kept with the other push settings. */
    public static void sendSoTimeout(Context context, int timeout) {
        prefs(context).edit().putInt("so_timeout", timeout).commit();
    }
}
