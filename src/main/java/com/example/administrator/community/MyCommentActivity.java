/*
 * Shows the order's counselor (face, sex icon, name and type), time and price from intent extras.
 * On confirm it checks the network, score and text in that order before posting the comment with
 * the order id. The reply reaches mHandler, which handles what 2 by dismissing the dialog and
 * closing the screen on success.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.administrator.community.Utils.ImageViewUtils;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价已完成的预约订单：显示订单的咨询师、时间和价格，提交分数（0.5 一档）和评价内容。
 */
public class MyCommentActivity extends Activity implements View.OnClickListener {

    private RatingBar mRbMyCommentScore;
    private EditText mEtMyCommentContent;

    /**
     * Order id from the "orderid" extra, sent as the oid parameter.
     */
    private String orderid;
    private String url = "/api/Orders/AddOrderComment";

    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // Created once and reused across submits; mHandler dismisses it on each reply.
        mDialog = new LoadingDialog(this);
        orderid = getIntent().getStringExtra("orderid");
        initView();
    }

    private void initView() {
        LinearLayout top_back = (LinearLayout) findViewById(R.id.ll_top_left);
        top_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_title)).setText("评价");

        ImageViewUtils.displayImageFace(getIntent().getStringExtra("path"), (RoundImageView) findViewById(R.id.iv_my_comment_pic));
        ImageView sex = (ImageView) findViewById(R.id.iv_my_comment_sex);
        // "2" shows the female icon and "1" the male icon; anything else, including a missing
        // extra, hides the icon.
        if ("2".equals(getIntent().getStringExtra("sex"))) {
            sex.setImageResource(R.mipmap.icon_female);
        } else if ("1".equals(getIntent().getStringExtra("sex"))) {
            sex.setImageResource(R.mipmap.icon_male);
        } else {
            sex.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_my_comment_name)).setText(getIntent().getStringExtra("name"));
        String type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.tv_my_comment_classic)).setText("null".equals(type) ? "" : type);
        ((TextView) findViewById(R.id.tv_my_comment_time)).setText(getIntent().getStringExtra("ctime"));
        ((TextView) findViewById(R.id.tv_my_comment_price)).setText(getIntent().getStringExtra("price"));

        mRbMyCommentScore = (RatingBar) findViewById(R.id.rb_my_comment_score);
        mEtMyCommentContent = (EditText) findViewById(R.id.et_my_comment_content);
        Button queding = (Button) findViewById(R.id.btn_my_comment_queding);
        queding.setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Dismissed before parsing, so the dialog also closes when the reply is
                    // malformed.
                    mDialog.dismiss();
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(MyCommentActivity.this, "评论成功！");
                            finish();
                        } else {
                            WinToast.toast(MyCommentActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_top_left:
                finish();
                break;
            case R.id.btn_my_comment_queding:
                float rating = mRbMyCommentScore.getRating();
                // The first failing check shows a toast and nothing is sent.
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else if (rating <= 0) {
                    WinToast.toast(this, "请选择评价分数!");
                } else if (TextUtils.isEmpty(mEtMyCommentContent.getText().toString())) {
                    WinToast.toast(this, "请填写评价内容");
                } else {
                    mDialog.show();
                    // The score goes as "4" or "4.5": the evaluation screens match these exact strings.
                    Map<String, String> params = new HashMap<>();
                    params.put("oid", orderid);
                    params.put("content", mEtMyCommentContent.getText().toString());
                    // 4.0f equals its int cast and is sent through the int branch as "4"; 3.5f
                    // fails the test and String.valueOf gives "3.5".
                    params.put("score", rating == (int) rating ? String.valueOf((int) rating) : String.valueOf(rating));
                    new RequestToken(mHandler);
                    RequestToken.postResult(url, this, mDialog, params);
                }
                break;
        }
    }
}
