/*
 * Stand-in for the Umeng push SDK 2.x (com.umeng.message), written from this app's calls: the
 * device token is made once, at the first registration, and kept in the app's SharedPreferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = PushAgent.prefs(context);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            prefs.edit().putString("device_token", token).commit();
        }
        return token;
    }

    public static boolean isRegistered(Context context) {
        return PushAgent.prefs(context).contains("device_token");
    }
}
