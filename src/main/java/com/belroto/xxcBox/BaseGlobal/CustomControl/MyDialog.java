package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog that shows a view built by the caller, who wires its buttons.
 */
public class MyDialog extends Dialog {

    /**
     * width and height in pixels; 0 keeps the size given by the style and the layout.
     */
    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        if (width != 0 && height != 0) {
            getWindow().setLayout(width, height);
        }
    }
}
