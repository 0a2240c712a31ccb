/*
 * WebView subclass with just the two standard constructors, so it can be created in code or
 * inflated from a layout.
 */
package com.example.administrator.community.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示正文、企业简介等 HTML 的 WebView（布局里和代码里都可建）。
 */
public class WebViewMod extends WebView {

    public WebViewMod(Context context) {
        super(context);
    }

    public WebViewMod(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
