/*
 * ViewHolder fields for one option row: its container, checkbox and icon.
 */
package com.example.administrator.community.Utils;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 筛选选项行（adapter_all_two_item）的 ViewHolder。
 */
public class AllHolder {
    public LinearLayout ll_tow_all;
    public CheckBox tv_tow_all;
    public ImageView iv_tow_all;
}
