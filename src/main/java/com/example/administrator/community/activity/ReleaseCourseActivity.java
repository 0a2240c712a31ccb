/*
 * Form for publishing a new course. The button validates the fields and posts them to AddCourse,
 * and releaseHandler reads the JSON reply. On success the screen returns result 1 and closes; on
 * failure it shows the server's msg and keeps the form so the user can try again.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.administrator.community.R;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布课程
 */
public class ReleaseCourseActivity extends Activity implements View.OnClickListener {

    private LinearLayout mLlRegit;
    private EditText mEdCourseName, mEdPrice, mEdLesson, mEdSummary;
    private Button mBtnRelease;
    private LoadingDialog mDialog;
    private String AddCourse = "api/Course/AddCourse";                  //发布课程接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_course);
        mDialog = new LoadingDialog(this);
        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);
        mEdCourseName = (EditText) findViewById(R.id.ed_course_name);
        mEdPrice = (EditText) findViewById(R.id.ed_price);
        mEdLesson = (EditText) findViewById(R.id.ed_lesson);
        mEdSummary = (EditText) findViewById(R.id.ed_summary);
        mBtnRelease = (Button) findViewById(R.id.btn_release);
        mLlRegit.setOnClickListener(this);
        mBtnRelease.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regit:
                finish();
                break;
            case R.id.btn_release:
                // Only the first missing field is reported; summary may be empty.
                if (TextUtils.isEmpty(mEdCourseName.getText().toString())) {
                    WinToast.toast(this, "请填写课程名称");
                } else if (TextUtils.isEmpty(mEdPrice.getText().toString())) {
                    WinToast.toast(this, "请填写课程价格");
                } else if (TextUtils.isEmpty(mEdLesson.getText().toString())) {
                    WinToast.toast(this, "请填写课时");
                } else if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    // The dialog appears only once a request is really sent, so failed checks
                    // never leave it open.
                    mDialog.show();
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Unlike the edit form, no id is sent, since the course does not exist yet.
                    map.put("name", mEdCourseName.getText().toString());
                    map.put("price", mEdPrice.getText().toString());
                    map.put("lesson", mEdLesson.getText().toString());
                    map.put("summary", mEdSummary.getText().toString());
                    new RequestTokenMore(releaseHandler);
                    // The final 0 comes back as msg.what, the only case releaseHandler handles.
                    RequestTokenMore.postResult(AddCourse, this, null, map, 0);
                }
                break;
        }
    }

    private Handler releaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // Invalid JSON, or a reply without success or msg, ends in the catch and
                        // is only logged.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(ReleaseCourseActivity.this, "发布成功!");
                            // CourseManagementActivity reloads on (1, 1)
                            setResult(1);
                            finish();
                        } else {
                            WinToast.toast(ReleaseCourseActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so a parse failure still closes the dialog.
                    mDialog.dismiss();
                    break;
            }
        }
    };
}
