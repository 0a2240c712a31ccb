package com.example.administrator.community.View.ExView;

/**
 * ExpandTabView 的下拉面板：打开时调 show()，关闭时调 hide()。
 */
public interface ViewBaseAction {

    /**
     * Called after the panel joins the popup, before it is shown.
     */
    void show();

    void hide();
}
