package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog; only declared as a field type (AccountSetActivity).
 */
public class MyCustomDialog extends Dialog {
    public MyCustomDialog(Context context) {
        super(context);
    }
}
