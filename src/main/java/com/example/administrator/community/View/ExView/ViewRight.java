/*
 * Passes names and ids straight to ViewLeft, so it behaves exactly like that panel.
 */
package com.example.administrator.community.View.ExView;

import android.content.Context;

import java.util.List;

/**
 * 右侧的单选列表面板（排序、机构、全部），与 ViewLeft 相同。
 */
public class ViewRight extends ViewLeft {

    public ViewRight(Context context, List<String> names, List<String> ids) {
        super(context, names, ids);
    }
}
