/*
 * Password field whose right compound drawable is an eye toggle. The constructor installs the
 * toggle and starts with the text masked. A touch released over the right padding area switches
 * between masked and plain text, and the icon is dimmed while masked.
 */
package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Password input with a toggle on the right that shows or hides the typed password.
 */
public class PassWordEditText extends EditText {
    private final Drawable toggle;
    private boolean shown;

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // mutate() gives this field its own drawable state, so setAlpha does not change the shared
        // system icon elsewhere.
        toggle = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_view).mutate();
        int size = (int) (getTextSize() * 1.2f);
        toggle.setBounds(0, 0, size, size);
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables from the layout and replaces only the right
        // one.
        setCompoundDrawables(drawables[0], drawables[1], toggle, drawables[3]);
        showPassword(false);
    }

    private void showPassword(boolean show) {
        shown = show;
        setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // A faint eye means the password is hidden.
        toggle.setAlpha(show ? 255 : 90);
        // Puts the cursor after the last character after each switch.
        setSelection(length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable's width. For example, a 300 px wide field
        // with 60 px total right padding toggles on releases at x >= 240.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            showPassword(!shown);
        }
        // The event still reaches EditText, so focus and cursor handling keep working.
        return super.onTouchEvent(event);
    }
}
