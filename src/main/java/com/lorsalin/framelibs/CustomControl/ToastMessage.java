/*
 * A shared singleton that shows short toasts through the application context, not the caller's
 * activity.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.widget.Toast;

public class ToastMessage {

    private static final ToastMessage instance = new ToastMessage();

    public static ToastMessage getInstance() {
        return instance;
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
