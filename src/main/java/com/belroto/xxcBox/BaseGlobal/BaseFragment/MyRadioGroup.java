/*
 * Groups RadioButtons nested at any depth. After inflation, watch walks the view tree and gives
 * each RadioButton the one shared childListener. When a button becomes checked, uncheckOthers
 * walks the tree again to clear the rest, and the button's id goes to the registered listener.
 * Only buttons present at inflation are watched.
 */
package com.belroto.xxcBox.BaseGlobal.BaseFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose RadioButtons may sit at any depth inside it (between texts and lines):
 * checking one unchecks the others and reports the checked button's id.
 */
public class MyRadioGroup extends LinearLayout {
    /**
     * Must be set before a button can become checked, because childListener calls it without a
     * null check.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking a sibling fires this listener again with isChecked false, which is
            // ignored here, so only the newly checked button causes a report.
            if (isChecked) {
                uncheckOthers(MyRadioGroup.this, buttonView);
                // A button without an id reports View.NO_ID (-1).
                onCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, buttonView.getId());
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, so the whole inflated subtree can be walked.
        watch(this);
    }

    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, CompoundButton checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Mirrors watch's traversal; setChecked(false) on an already unchecked button fires no
            // callback.
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Receives this group and the id of the button that became checked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
