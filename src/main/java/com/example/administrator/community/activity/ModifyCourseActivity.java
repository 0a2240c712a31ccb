/*
 * Reuses the release-course layout to edit one course. onCreate fetches the course details and
 * fills the form, and the save button posts the edited fields. Both replies arrive at
 * modifyHandler, which tells them apart by msg.what: 0 for details and 1 for the update, matching
 * the last argument each call passes. The loading dialog is shown before each request and
 * dismissed when its reply is handled.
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
import android.widget.TextView;

import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.R;
import com.google.gson.Gson;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑课程
 */
public class ModifyCourseActivity extends Activity implements View.OnClickListener {

    /**
     * Course id from the "id" extra; 0 when it is absent.
     */
    private int id;
    private LinearLayout mLlRegit;
    private TextView mTvTitle;
    private EditText mEdCourseName, mEdPrice, mEdLesson, mEdSummary;
    private Button mBtnRelease;
    private LoadingDialog mDialog;
    private String GetCourseInfo = "api/Course/GetCourseInfo/";         //课程详情
    private String UpdateCourse = "api/Course/UpdateCourse";            //修改课程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_course);
        id = getIntent().getIntExtra("id", 0);
        mDialog = new LoadingDialog(this);
        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEdCourseName = (EditText) findViewById(R.id.ed_course_name);
        mEdPrice = (EditText) findViewById(R.id.ed_price);
        mEdLesson = (EditText) findViewById(R.id.ed_lesson);
        mEdSummary = (EditText) findViewById(R.id.ed_summary);
        mBtnRelease = (Button) findViewById(R.id.btn_release);
        mTvTitle.setText("编辑课程");
        mBtnRelease.setText("保存");
        mLlRegit.setOnClickListener(this);
        mBtnRelease.setOnClickListener(this);

        // Without a network the form stays empty and no request is made.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            mDialog.show();
            new RequestTokenMore(modifyHandler);
            // The URL joins the path, the id and the user id from preferences ("0" if none); id 7
            // with USERID "42" gives api/Course/GetCourseInfo/7?uid=42.
            RequestTokenMore.getResult(GetCourseInfo + id + "?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", "0"), this, null, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regit:
                finish();
                break;
            case R.id.btn_release:
                // Checks run in order and only the first missing field is reported; summary is
                // optional and may be sent empty.
                if (TextUtils.isEmpty(mEdCourseName.getText().toString())) {
                    WinToast.toast(this, "请填写课程名称");
                } else if (TextUtils.isEmpty(mEdPrice.getText().toString())) {
                    WinToast.toast(this, "请填写课程价格");
                } else if (TextUtils.isEmpty(mEdLesson.getText().toString())) {
                    WinToast.toast(this, "请填写课时");
                } else if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    mDialog.show();
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The id is sent as text along with the form fields to name the course being
                    // edited.
                    map.put("id", id + "");
                    map.put("name", mEdCourseName.getText().toString());
                    map.put("price", mEdPrice.getText().toString());
                    map.put("lesson", mEdLesson.getText().toString());
                    map.put("summary", mEdSummary.getText().toString());
                    new RequestTokenMore(modifyHandler);
                    RequestTokenMore.postResult(UpdateCourse, this, null, map, 1);
                }
                break;
        }
    }

    private Handler modifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A reply that is not valid JSON, or that lacks success, result or msg, lands in
                // the catch and is only logged.
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                switch (msg.what) {
                    case 0:
                        if (jsonObject.getBoolean("success")) {
                            // result holds the course as a JSON string, which Gson decodes into
                            // the bean.
                            CourseInfoVO bean = new Gson().fromJson(jsonObject.getString("result"), CourseInfoVO.class);
                            mEdCourseName.setText(bean.getName());
                            mEdPrice.setText(bean.getPrice());
                            // Appending "" passes setText a string, so a numeric lesson count is
                            // shown as text and not taken as a resource id.
                            mEdLesson.setText(bean.getLensson() + "");
                            mEdSummary.setText(bean.getSummary());
                        } else {
                            WinToast.toast(ModifyCourseActivity.this, jsonObject.getString("msg"));
                        }
                        break;
                    case 1:
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(ModifyCourseActivity.this, "修改成功!");
                            // CourseManagementActivity reloads on (2, 2)
                            setResult(2);
                            finish();
                        } else {
                            WinToast.toast(ModifyCourseActivity.this, jsonObject.getString("msg"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the try so the dialog also closes when parsing fails.
            mDialog.dismiss();
        }
    };
}
