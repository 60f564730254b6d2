/*
 * Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview), written from this app's calls: a
 * wheel of whole numbers min..max with a label ("年", "月", ...). The middle row is the current
 * value; dragging turns the wheel, tapping a row turns it to that row. A cyclic wheel runs on past
 * its ends.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Locale;

public class WheelView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(WheelView wheel);
    }

    private static final int ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int min, max, value;
    private String label = "";
    private boolean cyclic;
    private float offset, downY;
    private int downValue;
    private OnValueChangedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setTextSize(18);
    }

    public void setRange(int min, int max, String label) {
        this.min = min;
        this.max = max;
        this.label = label;
        setValue(value);
        requestLayout();
    }

    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    private String text(int v) {
        return String.format(Locale.getDefault(), "%02d", v) + label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (paint.measureText(text(max)) + paint.getTextSize());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize((int) (rowHeight() * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = rowHeight();
        float centerY = getHeight() / 2f;
        int count = max - min + 1;
        for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
            int v = value + i;
            if (cyclic) {
                v = min + ((v - min) % count + count) % count;
            } else if (v < min || v > max) {
                continue;
            }
            float y = centerY + i * h + offset;
            paint.setColor(Math.abs(y - centerY) < h / 2 ? 0xFF2A2A2A : 0xFFA8A8A8);
            canvas.drawText(text(v), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(0xFFD5D5D5);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downValue = value;
            return true;
        }
        float h = rowHeight();
        float drag = event.getY() - downY;
        boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // a tap turns the tapped row to the middle, a drag turns the wheel with the finger
        int steps = up && Math.abs(drag) < touchSlop
                ? Math.round((event.getY() - getHeight() / 2f) / h) : -Math.round(drag / h);
        int target = downValue + steps;
        int count = max - min + 1;
        value = cyclic ? min + ((target - min) % count + count) % count : Math.max(min, Math.min(max, target));
        offset = up || (!cyclic && value != target) ? 0 : drag + steps * h;
        invalidate();
        if (up && value != downValue && listener != null) {
            listener.onValueChanged(this);
        }
        return true;
    }
}
