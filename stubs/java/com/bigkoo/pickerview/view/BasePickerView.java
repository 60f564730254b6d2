/*
 * Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview), written from this app's calls: the
 * picker's frame, a dialog at the bottom of the screen holding the picker's layout.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BasePickerView {
    private final View contentView;
    private final Dialog dialog;

    public BasePickerView(Context context, int layoutResId) {
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /** A cancelable picker closes on back and on a touch outside it. */
    public BasePickerView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
