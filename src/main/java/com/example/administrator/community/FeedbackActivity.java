/*
 * Lets the user send a feedback text and posts it with their stored user id to the feedback
 * endpoint, showing a loading dialog while the request runs. onClick checks the text and starts
 * the request. mHandler parses the JSON reply: on failure it shows the server's msg, and on
 * success it thanks the user and closes the screen.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
    private EditText mEtContent;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mEtContent = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.ll_return).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                break;
            case R.id.btn_submit:
                // Whitespace-only input counts as empty, so "   " is rejected here before any
                // dialog is shown or request is made.
                if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    WinToast.toast(this, "请填写反馈内容!");
                    return;
                }
                dialog = new LoadingDialog(this);
                dialog.show();
                Map<String, String> map = new HashMap<String, String>();
                // The uid comes from the shared preferences under USERID, and an empty string is
                // sent when that key is absent.
                map.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                // The untrimmed text is sent, so leading and trailing spaces the user typed are
                // kept even though the check above trimmed them.
                map.put("content", mEtContent.getText().toString());
                // mHandler is handed to the request here, and its handleMessage below is where the
                // reply is parsed.
                new RequestTokenMore(mHandler);
                RequestTokenMore.postResult("api/System/AddFeedback", this, dialog, map, 1);
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                // If the reply has no boolean success key, or the body is not JSON, a
                // JSONException is thrown and only logged, so the screen stays open with no toast.
                if (jsonObject.getBoolean("success")) {
                    WinToast.toast(FeedbackActivity.this, "提交成功，感谢您的反馈!");
                    finish();
                } else {
                    WinToast.toast(FeedbackActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
