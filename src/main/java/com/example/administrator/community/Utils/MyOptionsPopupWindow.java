/*
 * Subclass of OptionsPopupWindow that adds nothing and takes an Activity as its context.
 */
package com.example.administrator.community.Utils;

import android.app.Activity;

/**
 * 资料填写页的省市选择，同 OptionsPopupWindow。
 */
public class MyOptionsPopupWindow extends OptionsPopupWindow {

    public MyOptionsPopupWindow(Activity activity) {
        super(activity);
    }
}
