/*
 * Shows one course video's cover image and summary from the CourseVideoVO passed in the intent
 * under "bean". Tapping the cover or the play icon opens a confirmation dialog that also shows the
 * video's password. Confirming posts the video id to the course-learning endpoint, and cvdHandler
 * opens the video URL in WebViewActivity once the server reports success. The loading dialog
 * appears before the request and is dismissed when the response is handled, whatever its outcome.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.CourseVideoVO;
import com.example.administrator.community.R;
import com.example.administrator.community.WebViewActivity;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程视频详情
 */

public class CourseVideoDetailsActivity extends Activity implements View.OnClickListener {

    private CourseVideoVO bean;

    private ImageView mIvVideo;
    private ImageView mIvVideoPlay;
    private TextView mTvSummary;
    private LinearLayout mLlRight;

    private LoadingDialog mDialog;
    private AlertDialog dialog;

    private String AddCourseLearn = "api/Course/AddCourseLearn";                //添加课程学习接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_video_details);

        // The bean must be present, because initData and the dialog both dereference it without a
        // null check.
        bean = (CourseVideoVO) getIntent().getSerializableExtra("bean");
        mDialog = new LoadingDialog(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mLlRight = (LinearLayout) findViewById(R.id.ll_right);

        mIvVideo = (ImageView) findViewById(R.id.iv_video);
        mIvVideoPlay = (ImageView) findViewById(R.id.iv_video_play);

        mTvSummary = (TextView) findViewById(R.id.tv_summary);
    }


    private void initData() {
        // An empty image path skips loading. Otherwise the first three characters are dropped
        // before the path is appended to the image base URL, so "abcd/e.jpg" becomes "d/e.jpg".
        // The background colour serves as both the placeholder and the error image.
        if (!bean.getImagesUrl().equals("")) {
            Glide.with(this).load(XlzxUtil.HTTP_IMAGE_URL + bean.getImagesUrl().substring(3)).placeholder(R.color.background).error(R.color.background).into(mIvVideo);
        }
        mTvSummary.setText(bean.getSummary());
    }

    private void initListener() {
        mLlRight.setOnClickListener(this);

        mIvVideo.setOnClickListener(this);
        mIvVideoPlay.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right:                         //返回
                finish();
                break;
            case R.id.iv_video:                         //视频封面
                // The cover and the play icon lead to the same confirmation dialog.
                getDialog();

                break;
            case R.id.iv_video_play:                    //视频播放
                getDialog();

                break;
        }
    }

    //打开对话框
    private void getDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // The prompt includes the password taken from the bean.
        builder.setMessage("你确定学习课程视频吗？\n密码:" + bean.getPassword());
        // Not cancelable, so back presses and outside taps do nothing; only the two buttons close
        // it.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //记录课程学习
                if (!ActivityUtil.isNetWorkAvailable(CourseVideoDetailsActivity.this)) {
                    WinToast.toast(CourseVideoDetailsActivity.this, R.string.network_error_info);
                } else {
                    // The spinner stays up until cvdHandler handles the reply.
                    mDialog.show();
                    RequestTokenMore requestToKenMore = new RequestTokenMore(cvdHandler);
                    HashMap<String, String> map = new HashMap<>();
                    // The endpoint takes only the video id, sent as text.
                    map.put("videoId", bean.getId() + "");
                    // The what value 0 here is the case cvdHandler handles.
                    RequestTokenMore.postResult(AddCourseLearn, CourseVideoDetailsActivity.this, null, map, 0);
                }

            }
        });
        // Kept in a field so cvdHandler can dismiss it after a successful record.
        dialog = builder.create();
        dialog.show();

    }

    private Handler cvdHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            // The video opens only after the learning record succeeds, with the
                            // bean's video URL passed as loadUrl.
                            startActivity(new Intent(CourseVideoDetailsActivity.this, WebViewActivity.class).putExtra("loadUrl", bean.getVideoUrl()));
                            dialog.dismiss();
                        } else {
                            WinToast.toast(CourseVideoDetailsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try, so the spinner closes on success, server failure and
                    // unparseable replies alike.
                    mDialog.dismiss();
                    break;
                default:
                    break;
            }

        }

        ;
    };
}
