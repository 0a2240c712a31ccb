/*
 * Collects a star score and a text comment for one course order, posts them to the server, and
 * closes with RESULT_OK once the server accepts them. A tap on the confirm button checks the
 * network, then the score, then the text. It then shows the loading dialog and sends the order id,
 * content and score. The reply goes to mHandler, which dismisses the dialog and either finishes
 * the screen or shows the server's message.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.administrator.community.R;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCommentsActivity extends Activity implements View.OnClickListener{

    private LinearLayout top_back;
    private TextView top_title;

    private RatingBar mRbMyCommentScore;
    private EditText mEtMyCommentContent;
    private Button mBtnMyCommentQueding;

    /**
     * Order id read from the launching intent. It is 0 when the extra is absent, and is sent
     * unchanged in that case.
     */
    private int oid;
    private String url="/api/Course/AddCourseOrderComment";

    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_comments);
        mDialog = new LoadingDialog(this);
        oid = getIntent().getIntExtra("oid",0);
        initView();
        initListener();

    }

    private void initView() {
        top_back= (LinearLayout) findViewById(R.id.ll_top_left);
        top_title= (TextView) findViewById(R.id.tv_top_title);
        top_title.setText("评价");

        mRbMyCommentScore= (RatingBar) findViewById(R.id.rb_my_comment_score);
        mEtMyCommentContent= (EditText) findViewById(R.id.et_my_comment_content);
        mBtnMyCommentQueding= (Button) findViewById(R.id.btn_my_comment_queding);
    }

    private void initListener() {
        top_back.setOnClickListener(this);
        mBtnMyCommentQueding.setOnClickListener(this);
    }


    /**
     * Runs on the main thread and handles only messages whose what is 2. Their obj is read as a
     * JSON string holding a boolean success and, on failure, a msg text.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg){

            super.handleMessage(msg);

            switch (msg.what){
                case 2:
                    mDialog.dismiss();
                    String result= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // getBoolean throws JSONException if success is missing or is not a
                        // boolean. The catch below only logs it, so the screen stays open with the
                        // dialog already dismissed.
                        boolean flag=jsonObject.getBoolean("success");
                        if (flag){
                            WinToast.toast(CourseCommentsActivity.this,"评论成功！");
                            // An Intent with no extras is returned with RESULT_OK, so the caller
                            // learns that the comment was saved.
                            Intent intent=new Intent();
                            setResult(RESULT_OK,intent);
                            finish();
                        }else{
                            WinToast.toast(CourseCommentsActivity.this,jsonObject.getString("msg"));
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

        switch (v.getId()){
            case R.id.ll_top_left:
                finish();
                break;

            case R.id.btn_my_comment_queding:

                // The checks run in this order. Any failure returns before the dialog is shown or
                // a request is built.
                if (!ActivityUtil.isNetWorkAvailable(CourseCommentsActivity.this)){
                    WinToast.toast(CourseCommentsActivity.this,R.string.network_error_info);
                    return;
                }else if (((int)mRbMyCommentScore.getRating())<=0){
                    WinToast.toast(CourseCommentsActivity.this,"请选择评价分数!");
                    return;
                }else if (TextUtils.isEmpty(mEtMyCommentContent.getText().toString())){
                    WinToast.toast(CourseCommentsActivity.this,"请填写评价内容");
                    return;
                }else {
                    mDialog.show();
                    System.out.println("ID："+oid);
                    Map<String,String> params=new HashMap<>();
                    params.put("oid",oid+"");
                    params.put("content",mEtMyCommentContent.getText().toString());
                    params.put("score",((int)mRbMyCommentScore.getRating())+"");
                    // mHandler is handed over only through this constructor and the instance is
                    // not kept, so this line comes before the static postResult that sends the
                    // request.
                    new RequestToken(mHandler);
                    RequestToken.postResult(url,CourseCommentsActivity.this,mDialog,params);
                }


                break;

        }
    }
}
