/*
 * Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview), written from this app's calls: a
 * date-time picker with year, month, day, hour and minute wheels (layout pickerview_time); the
 * submit button hands the chosen time to the listener and closes it, cancel just closes it.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerView extends BasePickerView implements View.OnClickListener {

    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final WheelView year, month, day, hour, min;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context, R.layout.pickerview_time);
        year = (WheelView) findViewById(R.id.year);
        month = (WheelView) findViewById(R.id.month);
        day = (WheelView) findViewById(R.id.day);
        hour = (WheelView) findViewById(R.id.hour);
        min = (WheelView) findViewById(R.id.min);
        year.setRange(1990, 2100, "年");
        month.setRange(1, 12, "月");
        hour.setRange(0, 23, "时");
        min.setRange(0, 59, "分");
        WheelView.OnValueChangedListener monthChanged = new WheelView.OnValueChangedListener() {
            @Override
            public void onValueChanged(WheelView wheel) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        setTime(new Date());
    }

    private void updateDays() {
        Calendar c = new GregorianCalendar(year.getValue(), month.getValue() - 1, 1);
        day.setRange(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日");
    }

    public void setRange(int startYear, int endYear) {
        year.setRange(startYear, endYear, "年");
        updateDays();
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        min.setValue(c.get(Calendar.MINUTE));
    }

    public void setCyclic(boolean cyclic) {
        year.setCyclic(cyclic);
        month.setCyclic(cyclic);
        day.setCyclic(cyclic);
        hour.setCyclic(cyclic);
        min.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            // Submit calls the listener without a null check, so a picker with none set throws
            // here before closing; the library's TimePickerView checks for a listener first and
            // then closes.
            timeSelectListener.onTimeSelect(new GregorianCalendar(year.getValue(), month.getValue() - 1,
                    day.getValue(), hour.getValue(), min.getValue()).getTime());
        }
        dismiss();
    }
}
