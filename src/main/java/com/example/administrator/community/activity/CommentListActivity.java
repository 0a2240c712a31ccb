/*
 * Shows one comment and its replies for a news item (type 1) or an article (type 2), and lets a
 * logged-in user post a reply to it. onCreate reads id and type from the intent and binds the
 * views. initData then requests the detail. commentHandler case 0 fills the header views, the
 * reply list and the parentId/toUserId reply targets from the response. Tapping the header opens
 * the input box, and the send button posts the typed text to those targets. A successful post
 * (case 1) clears the box and reloads the detail, and the LoadingDialog is dismissed in both
 * handler cases.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Adapter.CommentListAdapter;
import com.example.administrator.community.Bean.NewsCommentDetailVO;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.KeyboardListenRelativeLayout;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class CommentListActivity extends Activity implements View.OnClickListener{
    /**
     * Header views for the top comment's avatar, author, time and text.
     */
    private RoundImageView mIvHead;
    private TextView mTvName,mTvTime,mTvContent;
    private LinearLayout item;
    private MyListView mListAllComment;

    private CommentListAdapter commentListAdapter;
    /**
     * Backing list given to commentListAdapter; each load clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<NewsCommentDetailVO.CommentListsBean>  commentList = new ArrayList<>();  //评论列表
    /**
     * Both come from the intent; type picks the news (1) or article (2) endpoints, and any other
     * value issues no request.
     */
    private int id,type;
    /**
     * Null until the first successful detail load; the send button does nothing while it is null.
     */
    private NewsCommentDetailVO  newsCommentDetailVO;

    private LoadingDialog mDialog;
    /**
     * The detail paths end in "/" because the comment id is appended, e.g. id 42 gives
     * "api/News/GetNewCommentInfo/42".
     */
    private String GetNewCommentInfo = "api/News/GetNewCommentInfo/";                 //获取评论详情
    private String AddNewComment = "api/News/AddNewComment";                           //增加评论和回复
    private String GetArticleCommentInfo = "api/Article/GetNewCommentInfo/";                 //获取评论详情
    private String AddArticleComment = "api/Article/AddArticleComment";                           //增加评论和回复

    private LinearLayout mLlMessage;
    private EditText mEdMessage;
    private KeyboardListenRelativeLayout keyboardListenRelativeLayout;
    private TextView mBtnSend;
    /**
     * Reply targets sent with each post; they are set only from the top comment in case 0, so
     * every reply goes to the top comment.
     */
    private String parentId = "0";
    private int toUserId = 0;
    private LinearLayout   mLlRegit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        // Missing extras read as 0.
        id  = getIntent().getIntExtra("id",0);
        type  = getIntent().getIntExtra("type",0);
        // Created before initData, which shows it right away.
        mDialog = new LoadingDialog(this);
        initView();
        initListener();
        initData();

    }

    private void initView() {
        keyboardListenRelativeLayout = (KeyboardListenRelativeLayout)findViewById(R.id.keyboardListenRelativeLayout);
        mLlRegit = (LinearLayout)findViewById(R.id.ll_regit);
        item = (LinearLayout)findViewById(R.id.item);
        mIvHead = (RoundImageView)findViewById(R.id.iv_head);
        mTvName = (TextView)findViewById(R.id.tv_name);
        mTvTime  = (TextView)findViewById(R.id.tv_time);
        mTvContent = (TextView)findViewById(R.id.tv_content);
        mLlMessage  = (LinearLayout)findViewById(R.id.ll_message);
        mEdMessage = (EditText)findViewById(R.id.ed_message);
        mBtnSend = (TextView)findViewById(R.id.btn_send);

        mListAllComment = (MyListView)findViewById(R.id.list_all_comment);
        mListAllComment.setFocusable(false);
        // The adapter holds commentList itself, so later changes only need notifyDataSetChanged.
        commentListAdapter  = new CommentListAdapter(this,commentList);
        mListAllComment.setAdapter(commentListAdapter);
    }


    private void initListener() {
        mLlRegit.setOnClickListener(this);
        item.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        keyboardListenRelativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state)
            {

                switch (state)
                {

                    // Hiding the keyboard discards any half-typed reply and restores the
                    // placeholder hint.
                    case -2:

                        //软件盘隐藏触发事件
                        mEdMessage.setText("");
                        mEdMessage.setHint("我来说两句...");
                        break;

                    default:
                        break;
                }
            }
        });
    }
    /**
     * Receives request results as JSON strings in msg.obj: what 0 is the detail load, what 1 is a
     * posted reply.
     */
    private Handler commentHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String json = (String)msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A JSONException, from a bad body or a missing success, msg or result
                        // key, skips the rest but still reaches the dismiss below.
                        if (jsonObject.getBoolean("success")){
                            // Clearing first makes a reload replace the replies rather than append
                            // to them.
                            commentList.clear();
                            String result = jsonObject.getString("result");
                            Gson gson = new Gson();
                            newsCommentDetailVO = gson.fromJson(result, NewsCommentDetailVO.class);
                            ImageLoader.getInstance().displayImage(newsCommentDetailVO.getFace(),mIvHead);
                            mTvName.setText(newsCommentDetailVO.getNickName());
                            mTvTime.setText(ConversionTime.getConversionTime(newsCommentDetailVO.getCreatedDate()));
                            mTvContent.setText(newsCommentDetailVO.getContent());
                            // The top comment becomes the reply target; e.g. id 7 and userId 15
                            // give parentId "7" and toUserId 15.
                            parentId = newsCommentDetailVO.getId()+"";
                            toUserId = newsCommentDetailVO.getUserId();
                            commentList.addAll(newsCommentDetailVO.getCommentLists());
                            commentListAdapter.notifyDataSetChanged();
                        }else {
                            WinToast.toast(CommentListActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached on success, on server failure and after a parse error.
                    mDialog.dismiss();
                    break;
                case 1:
                    String jsonComment = (String)msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonComment);
                        if (jsonObject.getBoolean("success")){
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mEdMessage.getWindowToken(), 0);
                            WinToast.toast(CommentListActivity.this,"评论成功!");
                            mEdMessage.setText("");
                            mEdMessage.setHint("我来说两句...");
                            // Reloading shows the new reply and resets parentId and toUserId from
                            // the fresh response.
                            initData();
                        }else {
                            WinToast.toast(CommentListActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mDialog.dismiss();
                    break;
            }

        }
    };

    /**
     * Fetches the comment detail; with no network only a toast is shown and the dialog is not
     * opened.
     */
    private void initData() {
        // 没有网络
        if (!ActivityUtil.isNetWorkAvailable(this)){
            WinToast.toast(this, R.string.network_error_info);
        }else {
            mDialog.show();
            // The handler is registered before the static getResult call, and the trailing 0
            // matches handler case 0.
            new RequestTokenMore(commentHandler);
            if (type == 1){ // 资讯评论
                RequestTokenMore.getResult(GetNewCommentInfo+id,this,null,0);
            }else if (type == 2){  // 文章评论
                RequestTokenMore.getResult(GetArticleCommentInfo+id,this,null,0);

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:       //发送
                // Until the detail has loaded there is nothing to reply to.
                if (newsCommentDetailVO == null) {
                    break;
                }
                // Login state is the string stored under ISLOGIN; a missing key counts as logged
                // out and opens the login screen.
                if ("false".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {  // 用户未登录
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    // Only a fully empty box is rejected; whitespace-only text passes
                    // TextUtils.isEmpty and is sent as typed.
                    if (TextUtils.isEmpty(mEdMessage.getText().toString())){
                        WinToast.toast(this,"请输入评论内容!");
                    }else if (DemoContext.getInstance().getSharedPreferences().getString("USERID", "").equals(toUserId+"")){  // 不能评论自己
                        WinToast.toast(this,"自己无法评论自己!");
                    }else {
                        if (!ActivityUtil.isNetWorkAvailable(this)){
                            WinToast.toast(this, R.string.network_error_info);
                        }else {
                            mDialog.show();
                            new RequestTokenMore(commentHandler);
                            // newsCommentDetailVO is filled only by a successful detail load,
                            // checked at the top of this case. The final argument 1 routes the
                            // result to case 1.
                            if (type == 1){  // 新闻
                                HashMap<String,String> map = new HashMap<>();
                                map.put("parentId",parentId);
                                // News replies carry newsId, while article replies carry articleId
                                // instead.
                                map.put("newsId",newsCommentDetailVO.getNewsId()+"");
                                map.put("content",mEdMessage.getText().toString());
                                map.put("toUserId",toUserId+"");
                                RequestTokenMore.postResult(AddNewComment,this,null,map,1);
                            }else if(type == 2){
                                HashMap<String,String> map = new HashMap<>();
                                map.put("parentId",parentId);
                                map.put("articleId",newsCommentDetailVO.getArticleId()+"");
                                map.put("content",mEdMessage.getText().toString());
                                map.put("toUserId",toUserId+"");
                                RequestTokenMore.postResult(AddArticleComment,this,null,map,1);
                            }
                        }
                    }
                }
                break;
            case R.id.ll_regit:
                finish();
                break;
            case R.id.item:
                // Only a stored "true" opens the input box; any other value sends the user to log
                // in.
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) { // 用户已经登录
                    mLlMessage.setVisibility(View.VISIBLE);
                    // Multi-line text with a Send action; setSingleLine(false) and no horizontal
                    // scrolling let long replies wrap.
                    mEdMessage.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
                    mEdMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    mEdMessage.setSingleLine(false);
                    mEdMessage.setHorizontallyScrolling(false);
                    mEdMessage.setText("");
                    mEdMessage.setHint("我来说两句...");
                    mEdMessage.setFocusableInTouchMode(true);
                    mEdMessage.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard so it appears for the box that just took focus.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                }else {
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
        }
    }
}
