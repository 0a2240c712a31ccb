/*
 * Shows one comment passed in through the intent, loads its replies into a list and lets a
 * logged-in user post a reply to it. onCreate reads the comment bean first, binds the views, fills
 * the header and attaches an adapter backed by commentReplyList. It then starts the reply request
 * and wires the listeners. Both network calls report back through mTopicCommentHandler: message
 * code 0 carries the reply list JSON, which replaces the list contents, and code 1 carries the
 * post result, which on success clears the input and starts a fresh load.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Adapter.CommentReplyAdapter;
import com.example.administrator.community.Bean.CommentReplyVO;
import com.example.administrator.community.R;
import com.example.administrator.community.View.KeyboardListenRelativeLayout;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicCommentListActivity extends Activity implements View.OnClickListener {

    private LinearLayout mLlRegit;
    private RoundImageView mTopicHead;
    private TextView mTopicNick;
    private TextView mTopicTitle;
    private TextView mTopicTime;
    private TextView mTopicComment;
    private MyListView mListAllComment;

    /**
     * Backing list shared with commentReplyAdapter; the handler clears and refills this same
     * instance and then notifies the adapter, so it must not be reassigned.
     */
    private List<CommentReplyVO> commentReplyList = new ArrayList<>();
    /**
     * The comment being shown, taken from the "bean" intent extra; its id drives both the reply
     * request and the post, and its userId is used to block replying to oneself. It is
     * dereferenced without a null check, starting in setData.
     */
    private CommentReplyVO bean;
    private CommentReplyAdapter commentReplyAdapter;
    /**
     * Relative request path; the shown comment's id is appended in initData, so an id of 42 gives
     * api/Topic/GetComment/42.
     */
    private String GetComment = "api/Topic/GetComment/";
    private String AddComment = "api/Topic/AddComment";
    private LoadingDialog mDialog;
    private LinearLayout item;
    private LinearLayout mLlMessage;
    private TextView mBtnSend;
    private EditText mEdMessage;
    private KeyboardListenRelativeLayout keyboardListenRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topic_comment_list);
        bean = (CommentReplyVO) getIntent().getSerializableExtra("bean");
        mDialog = new LoadingDialog(this);
        // Order matters: bean must be read before setData uses it, views bound before setData
        // fills them, and the adapter created in setData before a response from initData reaches
        // the handler that notifies it.
        initView();
        setData();
        initData();
        initListener();
    }

    private void initView() {
        keyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardListenRelativeLayout);
        mLlRegit = (LinearLayout) findViewById(R.id.ll_regit);
        item = (LinearLayout) findViewById(R.id.item);
        mTopicHead = (RoundImageView) findViewById(R.id.topic_head);
        mTopicNick = (TextView) findViewById(R.id.topic_nick);
        mTopicTitle = (TextView) findViewById(R.id.topic_title);
        mTopicTime = (TextView) findViewById(R.id.topic_time);
        mTopicComment = (TextView) findViewById(R.id.tipic_comment);
        mListAllComment = (MyListView) findViewById(R.id.list_all_comment);
        mLlMessage = (LinearLayout) findViewById(R.id.ll_message);
        mEdMessage = (EditText) findViewById(R.id.ed_message);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
    }

    private void setData() {
        ImageLoader.getInstance().displayImage(bean.getFace(), mTopicHead);
        mTopicNick.setText(bean.getUserName());
        // A null or empty grade name hides the title view rather than leaving a blank line.
        if (bean.getGradeName() != null && !bean.getGradeName().equals("")) {
            mTopicTitle.setText(bean.getGradeName());
        } else {
            mTopicTitle.setVisibility(View.GONE);
        }
        // Turns createdDate into a relative label; diff is the elapsed milliseconds, and datetime,
        // datetimes and muin are that span in whole days, hours and minutes. The tests run top to
        // bottom: 3 or more days shows the raw date, 2 days the day-before-yesterday label, 25 or
        // more hours yesterday, 61 or more minutes an hours-ago label, 2 or more minutes a
        // minutes-ago label, otherwise just now.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            final long day = 86400000;
            final long hours = 3600000;
            final long muinties = 60000;
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            Date d1 = df.parse(bean.getCreatedDate());
            long diff = curDate.getTime() - d1.getTime();
            long datetime = diff / day;
            long datetimes = diff / hours;
            long muin = diff / muinties;
            // For example, 5 hours 10 minutes gives datetime 0, datetimes 5 and muin 310, so the
            // first three tests fail and the label becomes 5 followed by the hours-ago text.
            if ((datetime - 2) > 0) {
                mTopicTime.setText(bean.getCreatedDate());
            } else if ((datetime - 1) > 0) {
                mTopicTime.setText("前天");
            } else if ((datetimes - 24) > 0) {
                mTopicTime.setText("昨天");
            } else if ((muin - 60) > 0) {
                mTopicTime.setText(datetimes + "小时前");
            } else if ((muin - 1) > 0) {
                mTopicTime.setText(muin + "分钟前");
            } else {
                mTopicTime.setText("刚刚");
            }
        } catch (Exception e) {
        }
        // If createdDate does not match the pattern, parse throws, the catch ignores it and the
        // time view keeps its layout text; the content is still set here.
        mTopicComment.setText(bean.getContent());
        // The adapter starts with the empty list; rows appear only once the handler fills
        // commentReplyList.
        commentReplyAdapter = new CommentReplyAdapter(TopicCommentListActivity.this, commentReplyList, 1);
        mListAllComment.setAdapter(commentReplyAdapter);
    }

    /**
     * Created with no looper argument while the activity is being constructed, so it binds to the
     * main thread and its view updates run on the UI thread. msg.what picks the branch: 0 for the
     * reply list, 1 for the post result.
     */
    private Handler mTopicCommentHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The response must be a JSON object holding a result array, or the
                    // JSONException path is taken and the list stays cleared or unchanged.
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Clearing first makes each reload replace the list instead of appending
                        // duplicates. The adapter is notified after the parse, also when the
                        // result array is empty or a row fails to parse.
                        commentReplyList.clear();
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CommentReplyVO commentReplyMessage = new CommentReplyVO();
                                JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                                // Each field is read with getString or getBoolean, which throw on
                                // a missing key, so one row lacking, say, toUserName ends the
                                // loop; rows already added stay in the list.
                                commentReplyMessage.setId(jsonObjectData.getString("id"));
                                commentReplyMessage.setParentId(jsonObjectData.getString("parentId"));
                                commentReplyMessage.setTopicId(jsonObjectData.getString("topicId"));
                                commentReplyMessage.setUserId(jsonObjectData.getString("userId"));
                                commentReplyMessage.setUserName(jsonObjectData.getString("userName"));
                                commentReplyMessage.setFace(jsonObjectData.getString("face"));
                                commentReplyMessage.setGradeName(jsonObjectData.getString("gradeName"));
                                commentReplyMessage.setContent(jsonObjectData.getString("content"));
                                commentReplyMessage.setToUserId(jsonObjectData.getString("toUserId"));
                                commentReplyMessage.setToUserName(jsonObjectData.getString("toUserName"));
                                commentReplyMessage.setToFace(jsonObjectData.getString("toFace"));
                                commentReplyMessage.setToGradeName(jsonObjectData.getString("toGradeName"));
                                commentReplyMessage.setCommentCount(jsonObjectData.getString("commentCount"));
                                commentReplyMessage.setIsTop(jsonObjectData.getBoolean("isTop"));
                                commentReplyMessage.setCreatedBy(jsonObjectData.getString("createdBy"));
                                commentReplyMessage.setCreatedDate(jsonObjectData.getString("createdDate"));
                                commentReplyList.add(commentReplyMessage);
                            }
                            if (commentReplyList.size() != 0) {
                                commentReplyAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    commentReplyAdapter.notifyDataSetChanged();
                    // Dismissed whether or not parsing succeeded, so a malformed response does not
                    // leave the dialog showing.
                    mDialog.dismiss();
                    break;
                case 1:
                    String jsonMessage = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonMessage);
                        // If success is absent, getBoolean throws, so no toast or reload happens,
                        // but the dialog is still dismissed below.
                        if (jsonObject.getBoolean("success")) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mEdMessage.getWindowToken(), 0);
                            WinToast.toast(TopicCommentListActivity.this, "评论成功!");
                            mEdMessage.setText("");
                            mEdMessage.setHint("我来说两句...");
                            // Reloading fetches the whole list again, so the new reply shows up
                            // from the server's data instead of being inserted locally.
                            initData();
                        } else {
                            // On failure the server's msg text is shown and the typed text is kept
                            // so the user can resend it.
                            WinToast.toast(TopicCommentListActivity.this, jsonObject.getString("msg"));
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
     * Without a network only a toast is shown and the current list is left as it is. The trailing
     * 0 passed to getResult pairs with the handler's case 0.
     */
    private void initData() {
        if (ActivityUtil.isNetWorkAvailable(this)) {
            mDialog.show();
            new RequestNormalMore(mTopicCommentHandler);
            RequestNormalMore.getResult(GetComment + bean.getId(), this, null, 0);
        } else {
            WinToast.toast(this, R.string.network_error_info);
        }
    }

    private void initListener() {
        mLlRegit.setOnClickListener(this);
        item.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        // When the keyboard hides, the draft is wiped and the hint restored, so text typed but not
        // sent is discarded.
        keyboardListenRelativeLayout.setOnKeyboardStateChangedListener(
                new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

                    @Override
                    public void onKeyboardStateChanged(int state) {
                        switch (state) {
                            // keyboard hidden
                            case -2:
                                mEdMessage.setText("");
                                mEdMessage.setHint("我来说两句...");
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regit:
                finish();
                break;
            case R.id.item:
                // Only the stored string "true" counts as logged in here; any other value,
                // including the "false" default, opens the login screen.
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    mLlMessage.setVisibility(View.VISIBLE);
                    // Sets up a multi-line field with a send action, focuses it and opens the
                    // keyboard on it.
                    mEdMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    mEdMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    mEdMessage.setSingleLine(false);
                    mEdMessage.setHorizontallyScrolling(false);
                    mEdMessage.setText("");
                    mEdMessage.setHint("我来说两句...");
                    mEdMessage.setFocusableInTouchMode(true);
                    mEdMessage.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current state, so it opens it only when
                    // it is hidden at this point.
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_send:
                String key = DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false");
                // Here only the exact value "false" redirects to login. The remaining checks run
                // in order: empty text, replying to one's own comment, then network availability.
                if ("false".equals(key)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else if (TextUtils.isEmpty(mEdMessage.getText().toString())) {
                    WinToast.toast(this, "请输入评论内容!");
                } else if (DemoContext.getInstance().getSharedPreferences().getString("USERID", "").equals(bean.getUserId())) {
                    WinToast.toast(this, "自己无法评论自己!");
                } else if (ActivityUtil.isNetWorkAvailable(this)) {
                    mDialog.show();
                    new RequestTokenMore(mTopicCommentHandler);
                    HashMap<String, String> map = new HashMap<>();
                    // The post carries the topic id, the shown comment's id and the typed text;
                    // the trailing 1 passed to postResult pairs with the handler's case 1.
                    map.put("topicId", bean.getTopicId());
                    map.put("id", bean.getId());
                    map.put("content", mEdMessage.getText().toString());
                    RequestTokenMore.postResult(AddComment, this, null, map, 1);
                } else {
                    WinToast.toast(this, R.string.network_error_info);
                }
                break;
        }
    }
}
