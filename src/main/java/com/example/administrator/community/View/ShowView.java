/*
 * Creates a PopupWindow for contentView, shows it at a gravity in parent's window, and returns it
 * so the caller can dismiss it later.
 */
package com.example.administrator.community.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口（分享面板）。
 */
public class ShowView {

    /**
     * 在 parent 所在窗口按 gravity 弹出 contentView 并返回该 PopupWindow；宽高 -1 即铺满。
     *
     * @param focusable 为 true 时弹窗取得焦点，返回键和点外面可关闭
     */
    public static PopupWindow showPopAsLocation(View contentView, int width, int height, View parent, Context context,
                                                int gravity, boolean focusable) {
        PopupWindow popupWindow = new PopupWindow(contentView, width, height, focusable);
        // A transparent background leaves only contentView visible; outside-touch closing is
        // turned on exactly when focusable is true.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(focusable);
        // Offsets are zero, so placement depends only on gravity.
        popupWindow.showAtLocation(parent, gravity, 0, 0);
        return popupWindow;
    }
}
