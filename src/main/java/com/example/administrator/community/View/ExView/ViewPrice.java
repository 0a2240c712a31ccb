/*
 * Fixed two-row price-order panel; by index, ids "1" and "2" pair with ascending and descending.
 */
package com.example.administrator.community.View.ExView;

import android.content.Context;

import java.util.Arrays;

/**
 * 价格排序面板：从低到高 / 从高到低。
 */
public class ViewPrice extends ViewLeft {

    public ViewPrice(Context context) {
        super(context, Arrays.asList("从低到高", "从高到低"), Arrays.asList("1", "2"));
    }
}
