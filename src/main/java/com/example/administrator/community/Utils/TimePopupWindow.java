/*
 * Bottom popup holding a WheelTime picker. showAtLocation with a Date loads the wheels from it.
 * Pressing submit reads the wheels as text, parses it back with WheelTime.dateFormat and hands the
 * Date to the listener. Either button dismisses the popup, and cancel only dismisses.
 */
package com.example.administrator.community.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.administrator.community.R;
import com.example.administrator.community.Utils.lib.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 从底部弹出的时间选择：ALL 选年月日时分，YEAR_MONTH_DAY 只选年月日；点 确定 回调选中的时间。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type {
        ALL, YEAR_MONTH_DAY
    }

    /**
     * Controls the wheels inside the inflated pw_time layout; the type passed in decides whether
     * the hour and minute wheels are shown.
     */
    private WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;

    /**
     * @param flag 调用处传 0 或 1，两种取值的选择器相同
     */
    public TimePopupWindow(Context context, Type type, int flag) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        wheelTime = new WheelTime(rootView.findViewById(R.id.timepicker), type);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable fills behind the wheels; focusable plus outside-touchable lets a
        // touch outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 弹出并把滚轮拨到 date。
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is 0-based and passed through unchanged; setPicker adds 1, so March
        // arrives as 2 and shows as 3.
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // Both buttons end in dismiss; a callback happens only for submit with a listener set.
        if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
            try {
                // getTime produces "yyyy-MM-dd HH:mm" text matching dateFormat's pattern; if
                // parsing throws, the exception is printed and no callback happens.
                timeSelectListener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
