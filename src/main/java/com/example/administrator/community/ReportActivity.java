/*
 * Submits a report, with a typed reason, for one item identified by the type and replyId extras. A
 * submit tap first checks the network, then checks that the reason is not blank. It then shows the
 * loading dialog and posts type, replyId and the trimmed reason. reportHandler dismisses the
 * dialog; on success it shows a toast and closes the screen, otherwise it shows the server
 * message.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报：type 1 为举报回答，replyId 为被举报内容的 id
 */
public class ReportActivity extends Activity {
    private ImageView report_return;
    private EditText report_content;
    private TextView report_submit;
    private LoadingDialog dialog;
    /**
     * type and replyId both come from the launching Intent and are sent unchanged. Each is null
     * when its extra is absent.
     */
    private String type;
    private String replyId;
    private String AddReport = "api/System/AddReport";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        type = getIntent().getStringExtra("type");
        replyId = getIntent().getStringExtra("replyId");
        dialog = new LoadingDialog(this);
        report_return = (ImageView) findViewById(R.id.report_return);
        report_content = (EditText) findViewById(R.id.report_content);
        report_submit = (TextView) findViewById(R.id.report_submit);
        report_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        report_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, so an offline tap reports the network error even
                // when the reason is empty.
                if (!ActivityUtil.isNetWorkAvailable(ReportActivity.this)) {
                    WinToast.toast(ReportActivity.this, R.string.network_error_info);
                } else if (TextUtils.isEmpty(report_content.getText().toString().trim())) {
                    WinToast.toast(ReportActivity.this, "请输入举报原因!");
                } else {
                    // The dialog is shown here, and null rather than the dialog is passed to
                    // postResult, so reportHandler is what dismisses it.
                    dialog.show();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", type);
                    map.put("replyId", replyId);
                    map.put("content", report_content.getText().toString().trim());
                    new RequestTokenMore(reportHandler);
                    RequestTokenMore.postResult(AddReport, ReportActivity.this, null, map, 1);
                }
            }
        });
    }

    private Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Dismissed before parsing, so the dialog closes whether the response is a
                    // success, a failure or unparseable.
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(ReportActivity.this, "举报成功");
                            // finish() runs only on success. After a failure the screen stays open
                            // with the reason still typed, so the user can submit again.
                            finish();
                        } else {
                            WinToast.toast(ReportActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
