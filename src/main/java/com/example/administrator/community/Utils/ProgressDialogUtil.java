/*
 * Wraps one ProgressDialog whose title, message and cancelability are fixed at construction;
 * showProgress opens it and closeProgress closes it.
 */
package com.example.administrator.community.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 转圈的进度对话框。
 */
public class ProgressDialogUtil {
    private ProgressDialog progressDialog;

    /**
     * @param title   标题的字符串资源
     * @param message 提示文字的字符串资源
     */
    public ProgressDialogUtil(Context context, int title, int message, boolean cancelable) {
        progressDialog = new ProgressDialog(context);
        // Title and message are string resource ids resolved once here, so the shown text does not
        // change afterwards.
        progressDialog.setTitle(context.getString(title));
        progressDialog.setMessage(context.getString(message));
        progressDialog.setCancelable(cancelable);
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void closeProgress() {
        // Because isShowing is checked first, a close without an earlier show, or a second close,
        // does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
