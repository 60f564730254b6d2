package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's plain input field type, placed in layouts.
 */
public class EditTextCustom extends EditText {
    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
