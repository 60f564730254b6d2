/*
 * Builds its three parts in code in the constructor rather than from a layout: a left LinearLayout
 * holding the back arrow and a hidden "返回" text, a centred title, and a hidden right text, all
 * white single-line TextViews made by text(). Taps on the left area go to the
 * OnTitleBarBackListenClick given through setOnTitleBarBackListenClick. The right text gets no
 * listener here; callers reach it through the static ring_tv_text, which each new bar overwrites
 * with its own view.
 */
package com.lorsalin.framelibs.CustomControl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalin.framelibs.R;

/**
 * Title bar: a back control on the left (arrow, optional "返回" text), the title in the middle and
 * a text on the right that stays hidden until setRightText.
 */
public class CustomTitleBarBackControl extends RelativeLayout {

    /**
     * Called for a tap anywhere in the left area, arrow or text alike.
     */
    public interface OnTitleBarBackListenClick {
        void onLeftClick();
    }

    /** The right-hand text of the title bar made last. */
    public static TextView ring_tv_text;

    private final ImageView leftImage;
    private final TextView leftText, titleText, rightText;
    private OnTitleBarBackListenClick listener;

    public CustomTitleBarBackControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, truncated by the cast; at density 2.0 this is 24 px, at 1.5 it is 18
        // px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(padding, 0, padding, 0);
        leftImage = new ImageView(context);
        leftImage.setImageResource(R.drawable.lib_title_back);
        left.addView(leftImage);
        leftText = text(context, 15, "返回");
        leftText.setVisibility(GONE);
        left.addView(leftText);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnTitleBarBackListenClick has to be called before the left area can be
                // tapped, as listener is used without a check.
                listener.onLeftClick();
            }
        });
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(left, leftParams);

        titleText = text(context, 18, null);
        // Together with the END ellipsis, a title longer than about 12 ems is cut with "…" instead
        // of running under the side controls.
        titleText.setMaxEms(12);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);

        rightText = text(context, 15, null);
        rightText.setPadding(padding, 0, padding, 0);
        rightText.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightText, rightParams);
        // Overwritten by every bar built, so after a second bar is made this no longer refers to
        // the first one's right text.
        ring_tv_text = rightText;
    }

    private static TextView text(Context context, int sizeSp, String text) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        // The one-argument setTextSize takes scaled pixels, so 15 and 18 follow the user's font
        // size setting.
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        view.setText(text);
        return view;
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setLeftSrc(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        // The right text only appears through this call; it stays GONE until then.
        rightText.setVisibility(VISIBLE);
    }

    /** Shows or hides the "返回" text beside the back arrow. */
    public void setTitleBackTextViewLeftVisible(boolean visible) {
        leftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnTitleBarBackListenClick(OnTitleBarBackListenClick listener) {
        this.listener = listener;
    }
}
