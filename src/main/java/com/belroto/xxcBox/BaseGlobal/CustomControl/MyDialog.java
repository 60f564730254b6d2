package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog that shows a view built by the caller, who wires its buttons.
 */
public class MyDialog extends Dialog {

    /**
     * Every caller passes 0 for width and height: the dialog keeps the size of its style and layout.
     */
    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
