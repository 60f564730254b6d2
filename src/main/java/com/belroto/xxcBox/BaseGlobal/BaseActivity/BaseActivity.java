/*
 * Base screen that narrows the framework's application getter to this app's MyApplication type and
 * offers a helper for two-button question dialogs.
 */
package com.belroto.xxcBox.BaseGlobal.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends ApplicationActivity {

    @Override
    public MyApplication fetchApplication() {
        // Throws ClassCastException if the object returned by super is not a MyApplication.
        return (MyApplication) super.fetchApplication();
    }

    /** Two-button question dialog. */
    public void showDialog(String title, String message, DialogInterface.OnClickListener positive,
                           DialogInterface.OnClickListener negative, String positiveText, String negativeText) {
        // show() builds and displays the dialog at once; either button runs its listener and the
        // dialog then closes, and a null listener just closes it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .show();
    }
}
