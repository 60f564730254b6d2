package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view type, placed in layouts.
 */
public class TextViewCustom extends TextView {
    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
