/*
 * A full-width PopupWindow with one or two NumberPicker columns filled from string lists.
 * setPicker stores the lists and the linkage flag and fills the columns, hiding the second column
 * when there is no second list. With linkage on, changing the first column refills the second with
 * the group at the same index. The submit button reports the chosen indexes to the listener only
 * when hasChoice finds a real item. Either button dismisses the window.
 */
package com.example.administrator.community.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.example.administrator.community.R;

import java.util.ArrayList;

/**
 * 从底部弹出的选项滚轮：一列（性别、血型……）或两列（省、市；联动时第二列随第一列变）。
 * 点 确定 回调选中的下标。
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {
    private NumberPicker options1;
    private NumberPicker options2;
    private ArrayList<String> items1;
    private ArrayList<ArrayList<String>> items2;
    /**
     * When true, the second column follows the first column's index into items2. When false, it
     * keeps showing items2's first group.
     */
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        options1 = (NumberPicker) rootView.findViewById(R.id.options1);
        options2 = (NumberPicker) rootView.findViewById(R.id.options2);
        options1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (items2 != null && OptionsPopupWindow.this.linkage) {
                    // An index beyond the end of items2 shows an empty column instead of throwing.
                    fill(options2, newVal < items2.size() ? items2.get(newVal) : new ArrayList<String>());
                }
            }
        });
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setPicker(ArrayList<String> optionsItems) {
        setPicker(optionsItems, null, false);
    }

    /**
     * @param linkage 为 true 时第二列显示 options2Items 中与第一列选中项同下标的那组
     */
    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
                          boolean linkage) {
        items1 = options1Items;
        items2 = options2Items;
        this.linkage = linkage;
        fill(options1, items1);
        // The second column is hidden when there is no second list, and the submit callback then
        // reports 0 for it.
        options2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        if (items2 != null) {
            fill(options2, items2.isEmpty() ? new ArrayList<String>() : items2.get(0));
        }
    }

    private void fill(NumberPicker picker, ArrayList<String> items) {
        // Displayed values are cleared before the range changes, so the old array never has to fit
        // the new minimum and maximum. They are replaced once the range is set.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list still gets the range 0 to 0 with one blank entry, so the picker always has
        // a value. hasChoice keeps that blank entry from being submitted.
        picker.setMaxValue(Math.max(items.size() - 1, 0));
        picker.setValue(0);
        picker.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[items.size()]));
        picker.setWrapSelectorWheel(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit && optionsSelectListener != null && hasChoice()) {
            // The third argument is always 0, since only two columns exist.
            optionsSelectListener.onOptionsSelect(options1.getValue(), items2 == null ? 0 : options2.getValue(), 0);
        }
        dismiss();
    }

    /**
     * 列表还没数据（如城市还没取到）时没有可选的项。
     */
    private boolean hasChoice() {
        if (items1 == null || items1.isEmpty()) {
            return false;
        }
        // Without linkage only the first group is ever shown, so index 0 is checked regardless of
        // the first column. Example: with linkage on, the first column at 2 and items2 of size 2,
        // there is no choice.
        int column = linkage ? options1.getValue() : 0;
        return items2 == null || (column < items2.size() && !items2.get(column).isEmpty());
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
