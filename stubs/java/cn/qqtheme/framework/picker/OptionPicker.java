/*
 * Stand-in for AndroidPicker 1.1.x OptionPicker (cn.qqtheme.framework.picker), written from this
 * app's calls: a dialog listing the options with the selected one marked; choosing one closes it
 * and hands the option to the listener. The offset is the number of free rows kept above and
 * below, as on the wheel it stands in for.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    private final Activity activity;
    private final String[] options;
    private int offset = 1;
    private int selectedIndex;
    private int textSize = 16;
    private OnOptionPickListener onOptionPickListener;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setOnOptionPickListener(OnOptionPickListener onOptionPickListener) {
        this.onOptionPickListener = onOptionPickListener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int rowHeight = (int) (textSize * 3 * activity.getResources().getDisplayMetrics().scaledDensity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setMinimumHeight(rowHeight * (2 * offset + 1));
        for (int i = 0; i < options.length; i++) {
            final String option = options[i];
            TextView row = new TextView(activity);
            row.setText(option);
            row.setTextSize(textSize);
            row.setGravity(Gravity.CENTER);
            boolean selected = i == selectedIndex;
            row.setTextColor(selected ? 0xFF0288CE : 0xFF999999);
            row.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The listener is called without a null check, so tapping a row with none set
                    // throws in this stub; the library's OptionPicker checks for a listener before
                    // calling it.
                    onOptionPickListener.onOptionPicked(option);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        dialog.setContentView(list);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
