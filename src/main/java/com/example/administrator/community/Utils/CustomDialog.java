/*
 * A title-less dialog whose layout is set in the constructor, so its child views exist before
 * show(). The accessors return those views uncast for the caller to fill. The two listener setters
 * attach handlers to the positive and negative buttons; neither setter dismisses the dialog
 * itself.
 */
package com.example.administrator.community.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.example.administrator.community.R;

/**
 * 退出话题群的确认框：显示话题（发起人头像、昵称、时间、标签、内容），取消 / 退出 两个按钮。
 * 内容视图在构造时就建好，调用方可在 show() 之前拿到各个 View 再填。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
    }

    public View title() {
        return findViewById(R.id.dialog_title);
    }

    public View content() {
        return findViewById(R.id.dialog_content);
    }

    public View datetime() {
        return findViewById(R.id.dialog_datetime);
    }

    public View tagname() {
        return findViewById(R.id.dialog_tagname);
    }

    public View personage_haed() {
        return findViewById(R.id.personage_haed);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_positive).setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_negative).setOnClickListener(listener);
    }
}
