/*
 * Shows one consultation evaluation, received as the "info" intent extra, in a header with avatar,
 * nickname, date, a cropped star bar and the text, and below it a paged list of comments fetched
 * from the server. Both list loading and comment posting send their replies to ceHandler, which
 * uses message code 0 for a page of comments and 1 for a posted comment. A successful post resets
 * page to 1 and reloads the list. Pull-down and pull-up on the scroll view change the shared page
 * counter before calling getData. Tapping the avatar looks the user up with a separate Volley
 * request and opens a profile screen chosen by user type.
 */
package com.example.administrator.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.example.administrator.community.Adapter.ConsultantEvaluationAdapter;
import com.example.administrator.community.Bean.ConsultantEvaluationVO;
import com.example.administrator.community.Bean.ConsultingEvaluateInfo;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserInformationActivity;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PoritionView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so a single switch on the view id handles the back row,
 * the send button and the avatar.
 */
public class ConsultantEvaluationActivity extends Activity implements View.OnClickListener{
    private LinearLayout mLlRegit;
    private PullToRefreshScrollView scrollview;
    private RoundImageView mIvHead;
    private TextView mTvNickName;
    private TextView mTvData;
    private ImageView mIvGrade;
    private TextView mTvContent;
    private MyListView mLvComment;
    private EditText mEdMessage;
    private TextView mBtnSend;
    private Bitmap picNewRes;
    /**
     * onCreate reaches this through initData and getData, so starting the activity without the
     * "info" extra throws a NullPointerException.
     */
    private ConsultingEvaluateInfo bean;
    private ConsultantEvaluationAdapter consultantEvaluationAdapter;


    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * The adapter is built with this instance in staRefresh, and ceHandler only clears it and
     * appends to it, never reassigning it.
     */
    private List<ConsultantEvaluationVO> consultantEvaluationList = new ArrayList<>();
    private int page = 1;//判读是第几页，默认为第一页
    /**
     * getData appends the order id, the page index and a fixed page size of 20 to this relative
     * path.
     */
    private String GetOrderComment = "api/Advisory/GetOrderComment?oid=";
    private String AddOrderComment = "api/Advisory/AddOrderComment";
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_evaluation);
        bean = (ConsultingEvaluateInfo) getIntent().getSerializableExtra("info");
        dialog = new LoadingDialog(this);
        // initData needs the views found by initView. getData runs before staRefresh builds the
        // adapter, which works because ceHandler belongs to the main thread and cannot handle the
        // reply until onCreate has returned.
        initView();
        initData();
        initListener();
        getData();
        staRefresh();
    }

    private void initView(){
        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        mIvHead = (RoundImageView) findViewById(R.id.iv_head);
        mTvNickName = (TextView) findViewById(R.id.tv_nickName);
        mTvData = (TextView) findViewById(R.id.tv_data);
        mIvGrade = (ImageView) findViewById(R.id.iv_grade);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mLvComment = (MyListView) findViewById(R.id.lv_comment);
        mLvComment.setFocusable(false);
        mEdMessage = (EditText) findViewById(R.id.ed_message);
        mBtnSend = (TextView) findViewById(R.id.btn_send);

    }

    private void initData(){
        Glide.with(this).load(bean.getFace()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(mIvHead);
        mTvNickName.setText(bean.getNickName());
        mTvData.setText(ConversionTime.getConversionTime(bean.getCommentDate()));
        Bitmap picRes = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.icon_star_color);
        int picHeight = picRes.getHeight();
        int picWidth = picRes.getWidth();
        //水平实际显示宽度
        picWidth = picWidth * 1;
        // The crop width is score/5 of the star image. For example, a 200 px wide image with score
        // "3.5" keeps (int)(200*0.7) = 140 px. "5" keeps the full width, "0" hides the view, and
        // any other string keeps the full width and leaves visibility as the layout set it.
        if (bean.getCommentScore().equals("0.5")){
            picWidth =(int) (picRes.getWidth() * 0.1);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("1")){
            picWidth =(int) (picRes.getWidth() * 0.2);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("1.5")){
            picWidth =(int) (picRes.getWidth() * 0.3);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("2")){
            picWidth =(int) (picRes.getWidth() * 0.4);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("2.5")){
            picWidth =(int) (picRes.getWidth() * 0.5);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("3")){
            picWidth =(int) (picRes.getWidth() * 0.6);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("3.5")){
            picWidth =(int) (picRes.getWidth() * 0.7);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("4")){
            picWidth =(int) (picRes.getWidth() * 0.8);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("4.5")){
            picWidth =(int) (picRes.getWidth() * 0.9);
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("5")){
            mIvGrade.setVisibility(View.VISIBLE);
        }else if (bean.getCommentScore().equals("0")){
            mIvGrade.setVisibility(View.GONE);
        }
        // Cropping from the left edge shows only the leading part of the image. Because of int
        // truncation, the image must be at least 10 px wide or "0.5" yields a zero width, which
        // createBitmap rejects.
        picNewRes = Bitmap.createBitmap(picRes, 0, 0, picWidth, picHeight);
        PoritionView poritionView = new PoritionView(this);
        poritionView.setBitmapShow(picNewRes, (screenWidth - picWidth) / 2,
                (screenHeight - picHeight) / 2);
        mIvGrade.setImageBitmap(picNewRes);
        mTvContent.setText(bean.getCommentContent());
    }

    private void initListener(){
        mLlRegit.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    /**
     * The reply comes back as message 0 on ceHandler, matching the trailing 0 passed to getResult.
     */
    private void getData(){
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            scrollview.onRefreshComplete();
            // This undoes the increment from a pull-up, so the next pull-up asks for the same page
            // again; page 1 is never decremented.
            if (page > 1) page--;
        } else {
            RequestNormalMore Requestquest = new RequestNormalMore(ceHandler);
            Requestquest.getResult(GetOrderComment + bean.getOrderId() + "&pageindex=" + page + "&pagesize=20",
                    this, null,0);
        }
    }

    private void staRefresh() {
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page.
        scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        Tools mtools = new Tools();
        mtools.inits(scrollview);
        consultantEvaluationAdapter = new ConsultantEvaluationAdapter(this,consultantEvaluationList);
        mLvComment.setAdapter(consultantEvaluationAdapter);
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                page = 1;
                getData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                page += 1;
                getData();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_regit:
                finish();
                break;
            case R.id.btn_send:
                // Login state is a string preference. Anything other than "true", including a
                // missing key that defaults to "", opens the login screen and posts nothing.
                if(!DemoContext
                        .getInstance()
                        .getSharedPreferences()
                        .getString("ISLOGIN","")
                        .equals("true")){

                    Intent intent = new Intent(this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    if (!ActivityUtil.isNetWorkAvailable(this)) {
                        WinToast.toast(this, R.string.network_error_info);
                    } else {
                        // Only an empty string is rejected, so a message of spaces alone is still
                        // sent.
                        if (TextUtils.isEmpty(mEdMessage.getText().toString())){
                            WinToast.toast(this, "请输入评论内容!");
                        }else {
                            // Only the case 1 branch of ceHandler dismisses this, after the post
                            // reply has been handled.
                            dialog.show();
                            RequestTokenMore Requesttoken = new RequestTokenMore(ceHandler);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("orderId",bean.getOrderId());
                            map.put("content",mEdMessage.getText().toString());
                            // The trailing 1 routes the reply to case 1 of ceHandler.
                            Requesttoken.postResult(AddOrderComment, this, null, map,1);
                        }
                    }
                }
                break;

            case R.id.iv_head:
                isUser(bean.getUserId());
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler ceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")){
                            // Page 1 replaces the list and later pages append to it, so pull-down
                            // refreshes and pull-up extends.
                            if (page == 1){
                                consultantEvaluationList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            // An empty page adds nothing and does not notify the adapter, so the
                            // visible list stays unchanged.
                            if (result.length() > 0){
                                for (int i = 0;i<result.length();i++){
                                    JSONObject object = result.getJSONObject(i);
                                    ConsultantEvaluationVO commentBean = new ConsultantEvaluationVO();
                                    // getInt and getString throw JSONException when a key is
                                    // missing. That ends the loop early: items added before it
                                    // stay in the list, but the adapter is not notified.
                                    commentBean.setId(object.getInt("id"));
                                    commentBean.setOrderId(object.getInt("orderId"));
                                    commentBean.setContent(object.getString("content"));
                                    commentBean.setUserId(object.getInt("userId"));
                                    commentBean.setNickName(object.getString("nickName"));
                                    commentBean.setFace(object.getString("face"));
                                    commentBean.setCreatedDate(object.getString("createdDate"));
                                    consultantEvaluationList.add(commentBean);
                                }
                                consultantEvaluationAdapter.notifyDataSetChanged();
                            }

                        }else {
                            WinToast.toast(ConsultantEvaluationActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after success, a server failure message or a parse error alike, so
                    // the pull indicator stops once any reply is handled.
                    scrollview.onRefreshComplete();
                    break;
                case 1:
                    String json2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json2);
                        if (jsonObject.getBoolean("success")){
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden and the field cleared only on success, so
                            // after a failure the user can resend the same text.
                            imm.hideSoftInputFromWindow(mEdMessage.getWindowToken(), 0);
                            WinToast.toast(ConsultantEvaluationActivity.this, "评论成功!");
                            mEdMessage.setText("");
                            // Reloading from page 1 makes the new comment appear, and the list is
                            // cleared when that reply arrives.
                            page = 1;
                            getData();
                        }else {
                            WinToast.toast(ConsultantEvaluationActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed in every outcome of the post reply, including a
                    // parse error.
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * A new Volley queue is created on each avatar tap. The user id is appended to the path
     * unencoded.
     */
    public void isUser(String userId){
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequests = new StringRequest(XlzxUtil.HTTP_MAIN_URL+"api/Users/GetUserInfo/" + userId,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // "success" is read as a string and compared with "false", so a
                            // boolean false in the JSON also matches here through getString's
                            // conversion.
                            if (jsonObject.getString("success").equals("false")){
                                WinToast.toast(ConsultantEvaluationActivity.this,jsonObject.getString("msg"));
                            }else {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                                // An empty result object does nothing, so the tap has no visible
                                // effect.
                                if (jsonObjectData.length() == 0){
                                }else {
                                    String userType = jsonObjectData.getString("userType");
                                    String id = jsonObjectData.getString("id");
                                    String isFree = jsonObjectData.getString("isFree");
                                    // userType "0" opens the plain user profile with the id. "1"
                                    // opens the consultant profile and also passes isFree. Any
                                    // other type is ignored.
                                    if (userType.equals("0")){
                                        startActivity(new Intent(ConsultantEvaluationActivity.this,UserInformationActivity.class).putExtra("id",id));
                                    }else if (userType.equals("1")){
                                        startActivity(new Intent(ConsultantEvaluationActivity.this,ConsultingInformationActivity.class).putExtra("id",id).putExtra("isFree",isFree));
                                    }

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            // The error listener is empty, so network or server errors during the lookup fail
            // silently without a toast.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }
        );
        mQueue.add(stringRequests);
    }
}
