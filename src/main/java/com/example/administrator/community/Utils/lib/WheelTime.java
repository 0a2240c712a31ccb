/*
 * Drives year, month, day, hour and minute NumberPickers. The constructor sets each wheel's range
 * and label format. A change of year or month recalculates how many days the day wheel offers.
 * setPicker loads a time into the wheels, and getTime reads them back as text in dateFormat's
 * pattern. With YEAR_MONTH_DAY, the hour and minute wheels are hidden and left out of the result.
 */
package com.example.administrator.community.Utils.lib;

import android.view.View;
import android.widget.NumberPicker;

import com.example.administrator.community.R;
import com.example.administrator.community.Utils.TimePopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 年、月、日（、时、分）几个滚轮；日的个数随年月变化（闰年二月 29 天）。
 * 选中的时间以 dateFormat 的格式给出。
 */
public class WheelTime {
    /**
     * 时间文字的格式；解析 "yyyy-MM-dd HH:mm:ss" 时秒被忽略。
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private NumberPicker wv_year;
    private NumberPicker wv_month;
    private NumberPicker wv_day;
    private NumberPicker wv_hours;
    private NumberPicker wv_mins;
    private TimePopupWindow.Type type;

    public WheelTime(View view, TimePopupWindow.Type type) {
        this.type = type;
        wv_year = setUp(view, R.id.year, START_YEAR, END_YEAR, "%d年");
        wv_month = setUp(view, R.id.month, 1, 12, "%02d月");
        wv_day = setUp(view, R.id.day, 1, 31, "%02d日");
        wv_hours = setUp(view, R.id.hour, 0, 23, "%02d时");
        wv_mins = setUp(view, R.id.min, 0, 59, "%02d分");
        if (type == TimePopupWindow.Type.YEAR_MONTH_DAY) {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }
        // One listener is shared by year and month because only those two change the day count;
        // changes to day, hour or minute need no recalculation.
        NumberPicker.OnValueChangeListener dayCount = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wv_year.setOnValueChangedListener(dayCount);
        wv_month.setOnValueChangedListener(dayCount);
    }

    private NumberPicker setUp(View view, int id, int min, int max, final String format) {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // The formatter changes only the label, e.g. "%02d月" turns 3 into "03月"; getValue still
        // returns the plain number.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(format, value);
            }
        });
        return picker;
    }

    /**
     * @param month 0-11，同 Calendar.MONTH
     */
    public void setPicker(int year, int month, int day, int hour, int minute) {
        wv_year.setValue(year);
        wv_month.setValue(month + 1);
        // Days are recounted after year and month are set and before the day, so the clamp below
        // uses the new month's length; e.g. day 31 going into a 30-day month becomes 30.
        updateDays();
        wv_day.setValue(Math.min(day, wv_day.getMaxValue()));
        wv_hours.setValue(hour);
        wv_mins.setValue(minute);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so that only the year, the month and day 1 count.
        // getActualMaximum then gives 28 for February 1900 and 29 for February 2000.
        // NumberPicker.setMaxValue also lowers a current day that is above the new maximum.
        calendar.clear();
        calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
        wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * 如 "2016-03-05 09:30"；只选年月日时为当天 "00:00"。
     */
    public String getTime() {
        boolean withTime = type == TimePopupWindow.Type.ALL;
        return String.format("%d-%02d-%02d %02d:%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue(),
                withTime ? wv_hours.getValue() : 0, withTime ? wv_mins.getValue() : 0);
    }
}
