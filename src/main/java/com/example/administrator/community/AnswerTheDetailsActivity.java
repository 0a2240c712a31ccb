/*
 * Shows one answer to a question, loaded by the answer id from the starting intent: its title,
 * author, grade, time, content and adoption mark, plus like, collect or adopt, report and comment
 * actions, and a paged comment list inside a pull-to-refresh scroll view. Each server call goes
 * through a RequestTokenMore bound to AnswerHandler and is tagged with a number from 1 to 7. The
 * handler case with that number parses the JSON reply and updates the views. The collect button's
 * label text is also its state: onClick reads the label to choose the request, and the handler
 * rewrites it after a success. Comment paging is shared through the page field, which pull-down
 * and a posted comment reset to 1 and pull-up raises.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Adapter.RecommendCommentAdapter;
import com.example.administrator.community.Bean.AskforDatailsFragmentInfo;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.UIActionSheetDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerTheDetailsActivity extends Activity implements View.OnClickListener {
    private PullToRefreshScrollView mAskForDatailsPull;
    private RelativeLayout rl;
    private ImageView answer_the_details_return;
    private TextView ask_for_datails_title;
    private RoundImageView ask_for_datails_head;
    private TextView ask_for_datails_nick;
    private TextView ask_for_datails_level;
    private TextView ask_for_datails_data;
    private TextView ask_for_datails_content;
    private LinearLayout ll_answer_the;
    private LinearLayout ask_ll_collection;
    private LinearLayout ask_ll_thumb;
    private ImageView ask_iv_collection;
    private ImageView ask_iv_thumb;
    private TextView ask_tv_collection;
    private TextView ask_tv_thumb;
    private LinearLayout answer_report;
    /**
     * Viewer id: "0" when the ISLOGIN preference is not "true", otherwise the stored USERID. The
     * like and collect clicks read it again from preferences, so a login made after onCreate is
     * picked up. It is sent as a query or form value by the details, like, favorite and unfavorite
     * requests.
     */
    private String uid = "";

    private ImageView ask_for_datails_adoption;
    /**
     * Answer id from the "id" intent extra. It goes into every answer URL and is passed on as
     * replyId when reporting.
     */
    private String id;
    /**
     * Relative API paths. Paths ending in a slash get the answer id appended. For example, with id
     * 42 and uid 7, url becomes api/Problem/GetAnswerInfo/42?uid=7.
     */
    private String url = "api/Problem/GetAnswerInfo/";
    private String likeUrl = "api/Problem/AddAnswerLike";
    private String AddAnswerUrl = "api/Problem/AddAnswerFavorite";
    private String AddAdoptionUrl = "api/Problem/AnswerIsAdoption";
    private String DelAnswer = "api/Users/DelAnswerFavorite/";
    private String GetAnswerComment = "api/Problem/GetAnswerComment/";
    private String AddAnswerComment = "api/Problem/AddAnswerComment";
    private LoadingDialog dialog;
    private LinearLayout mLlComment;
    private LinearLayout mLlMessage;
    private EditText mEdMessage;
    private TextView mBtnSend;
    /**
     * Id of the question's author, from the "userid" intent extra. It is compared with uid to
     * decide whether the collect button means adopt (viewer asked the question) or favorite
     * (anyone else).
     */
    private String questionUserId = "";
    private MyListView mLvComment;
    /**
     * One-based comment page index, with 20 comments per page as set in getAnswerComment. Case 6
     * of AnswerHandler clears the list whenever this is 1.
     */
    private int page = 1;
    /**
     * The same list object is handed to RecommendCommentAdapter in staRefresh. Clearing or
     * appending here, followed by notifyDataSetChanged, is how the visible comments change.
     */
    private List<AskforDatailsFragmentInfo.AnswerCommentListBean> answerCommentList = new ArrayList<>();
    private RecommendCommentAdapter recommendCommentAdapter;
    /**
     * Set by case 1 of AnswerHandler from the reply's userId. isUser builds the profile URL from
     * it.
     */
    private String answerUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer__the__details);
        id = getIntent().getStringExtra("id");
        questionUserId = getIntent().getStringExtra("userid");
        // Login is recorded as the string "true" under ISLOGIN. Any other value, including a
        // missing key (default ""), counts as logged out.
        SharedPreferences sharedPre = DemoContext.getInstance().getSharedPreferences();//获取Preferences对象
        boolean isAutologin = sharedPre.getString("ISLOGIN", "").equals("true");//从Preferences中获取变量
        if (isAutologin) {
            uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
        } else {
            uid = "0";
        }
        // Shown only while a comment is being posted. Case 7 of AnswerHandler dismisses it.
        dialog = new LoadingDialog(this);
        initView();
        initListener();
        // Both requests are only started here, and their replies are delivered to AnswerHandler.
        // The handler was created on this thread, so its messages run after onCreate returns, by
        // which time staRefresh below has attached the adapter that case 6 notifies.
        getData();
        getAnswerComment();
        staRefresh();
    }

    private void initView() {
        mAskForDatailsPull = (PullToRefreshScrollView) findViewById(R.id.ask_for_datails_pull);
        rl = (RelativeLayout) findViewById(R.id.rl);
        answer_the_details_return = (ImageView) findViewById(R.id.answer_the_details_return);
        ask_for_datails_title = (TextView) findViewById(R.id.ask_for_datails_title);
        ask_for_datails_head = (RoundImageView) findViewById(R.id.ask_for_datails_head);
        ask_for_datails_nick = (TextView) findViewById(R.id.ask_for_datails_nick);
        ask_for_datails_level = (TextView) findViewById(R.id.ask_for_datails_level);
        ask_for_datails_data = (TextView) findViewById(R.id.ask_for_datails_data);
        ask_for_datails_content = (TextView) findViewById(R.id.ask_for_datails_content);
        ll_answer_the = (LinearLayout) findViewById(R.id.ll_answer_the);
        ask_ll_collection = (LinearLayout) findViewById(R.id.ask_ll_collection);
        ask_ll_thumb = (LinearLayout) findViewById(R.id.ask_ll_thumb);
        ask_iv_collection = (ImageView) findViewById(R.id.ask_iv_collection);
        ask_iv_thumb = (ImageView) findViewById(R.id.ask_iv_thumb);
        ask_tv_collection = (TextView) findViewById(R.id.ask_tv_collection);
        ask_tv_thumb = (TextView) findViewById(R.id.ask_tv_thumb);
        answer_report = (LinearLayout) findViewById(R.id.answer_report);
        // Report opens an action sheet with a single item. That item arrives as which == 1, so the
        // switch handles only case 1. Logged-out users are sent to LoginActivity instead of
        // ReportActivity.
        answer_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIActionSheetDialog sheetDialog = new UIActionSheetDialog(AnswerTheDetailsActivity.this);
                sheetDialog.addSheetItem("举报",
                        getResources().getColor(R.color.wire));
                sheetDialog.setOnActionSheetClickListener(new UIActionSheetDialog.OnActionSheetClickListener() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 1:
                                if (!DemoContext.getInstance().getSharedPreferences()
                                        .getString("ISLOGIN", "").equals("true")) {
                                    startActivity(new Intent(AnswerTheDetailsActivity.this, LoginActivity.class));
                                    return;
                                }
                                // type "1" with replyId set to the answer id tells ReportActivity
                                // that an answer, not a question, is being reported.
                                Intent intent = new Intent(AnswerTheDetailsActivity.this, ReportActivity.class)
                                        .putExtra("type", "1")
                                        .putExtra("replyId", id);
                                startActivity(intent);
                                break;
                        }
                    }
                });
                sheetDialog.show();
            }
        });
        ask_for_datails_adoption = (ImageView) findViewById(R.id.ask_for_datails_adoption);
        mLvComment = (MyListView) findViewById(R.id.lv_comment);
        mLvComment.setFocusable(false);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mLlMessage = (LinearLayout) findViewById(R.id.ll_message);
        mEdMessage = (EditText) findViewById(R.id.ed_message);
        mBtnSend = (TextView) findViewById(R.id.btn_send);

    }

    private void initListener() {
        // These views all route to onClick(View), which switches on the view id. The report view
        // has its own listener in initView.
        answer_the_details_return.setOnClickListener(this);
        ask_ll_collection.setOnClickListener(this);
        ask_ll_thumb.setOnClickListener(this);
        mLlComment.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        ask_for_datails_head.setOnClickListener(this);

        // Keyboard detection: this runs on every layout pass and compares the root view's height
        // with rl's height. For example, root 1920 px and rl 1100 px gives 820, which is above
        // 250, so the action row is hidden and the comment bar shown. When the keyboard closes,
        // the gap shrinks below 250 and the action row returns.
        rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int ll_height = rl.getRootView().getHeight() - rl.getHeight();
                if (ll_height > 250) { //软件盘弹出了
                    ll_answer_the.setVisibility(View.GONE);
                    mLlMessage.setVisibility(View.VISIBLE);
                    // This runs after a tap on ll_comment has set IME_ACTION_SEND. Once the
                    // keyboard is up the action becomes none, so comments are sent only through
                    // btn_send.
                    mEdMessage.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    mEdMessage.setFocusable(true);
                    mEdMessage.setFocusableInTouchMode(true);
                    mEdMessage.requestFocus();
                } else {//软件盘被隐藏
                    ll_answer_the.setVisibility(View.VISIBLE);
                    mLlMessage.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 上拉下拉刷新
     */
    private void staRefresh() {
        // BOTH lets the scroll view be pulled from either end: down reloads page 1, up loads the
        // next page.
        mAskForDatailsPull.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().inits(mAskForDatailsPull);
        // The adapter is created here rather than in initView. Comment replies only touch it from
        // AnswerHandler, after onCreate has finished.
        recommendCommentAdapter = new RecommendCommentAdapter(AnswerTheDetailsActivity.this, answerCommentList);
        mLvComment.setAdapter(recommendCommentAdapter);
        mAskForDatailsPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The list is cleared before the request goes out, and case 6 clears it again for
                // page 1. A reload therefore never keeps old rows.
                answerCommentList.clear();
                page = 1;
                getAnswerComment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is raised before asking. If the network check in getAnswerComment fails, it
                // is lowered again so the same page is requested next time.
                page++;
                getAnswerComment();
            }
        });
    }

    /**
     * Every RequestTokenMore in this activity is given this handler. msg.what is the tag passed as
     * the last request argument, and msg.obj is the reply body as a String. All parsing errors are
     * caught per case and only printed, leaving the views as they were.
     */
    private Handler AnswerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Case 1 is the answer details from getData. success is compared as a string,
                    // so only the literal "false" shows the server's msg.
                    String data = (String) msg.obj;
                    Log.e("========", "=====resultdata-" + data);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String success = jsonObject.getString("success");
                        if (success.equals("false")) {
                            WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                        } else {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                            if (jsonObject.length() != 0) {
                                String isLike = jsonObjectData.getString("isLike");
                                String isFavorite = jsonObjectData.getString("isFavorite");
                                String isAdoption = jsonObjectData.getString("isAdoption");
                                String title = jsonObjectData.getString("title");

                                // Kept in a field rather than a local so that a later tap on the
                                // author's head can look the author up in isUser.
                                answerUserId = jsonObjectData.getString("userId");
                                String face = jsonObjectData.getString("face");
                                String nickName = jsonObjectData.getString("nickName");
                                String gradeName = jsonObjectData.getString("gradeName");
                                String content = jsonObjectData.getString("content");
                                String createdDate = jsonObjectData.getString("createdDate");

                                ask_for_datails_title.setText(title);
                                // An empty or absent face URL falls back to the bundled default
                                // head image.
                                if (face != null && !face.equals("")) {
                                    ImageLoader.getInstance().displayImage(face,
                                            ask_for_datails_head);
                                } else {
                                    ask_for_datails_head
                                            .setImageResource(R.mipmap.default_head);
                                }
                                ask_for_datails_nick.setText(nickName);
                                ask_for_datails_level.setText(gradeName);
                                // Drops the last three characters of the server time. For example,
                                // "12:30:45" shows as "12:30", assuming the value ends in seconds.
                                ask_for_datails_data.setText(createdDate.substring(0, createdDate.length() - 3));
                                ask_for_datails_content.setText(content);
                                if (isAdoption.equals("true")) {
                                    ask_for_datails_adoption.setVisibility(View.VISIBLE);
                                } else {
                                    ask_for_datails_adoption.setVisibility(View.GONE);
                                }
                                // Only the exact strings "false" and "true" change the thumb. Any
                                // other value leaves the layout's default appearance.
                                if (isLike.equals("false")) {
                                    ask_tv_thumb.setText("点赞");
                                    ask_tv_thumb.setTextColor(getResources().getColor(R.color.colorFont1));
                                    ask_iv_thumb.setImageResource(R.mipmap.icon_praise);
                                } else if (isLike.equals("true")) {
                                    ask_tv_thumb.setText("已点赞");
                                    ask_tv_thumb.setTextColor(getResources().getColor(R.color.wire));
                                    ask_iv_thumb.setImageResource(R.mipmap.icon_praise_organge);
                                }
                                // The labels set in this block are the state onClick reads. The
                                // question's author sees adopt or adopted; everyone else sees
                                // favorite or favorited.
                                if (questionUserId.equals(uid)) {
                                    if (isAdoption.equals("false")) {
                                        ask_tv_collection.setText("采纳");
                                        ask_tv_collection.setTextColor(getResources().getColor(R.color.colorFont1));
                                        ask_iv_collection.setImageResource(R.mipmap.icon_love);
                                    } else {
                                        ask_tv_collection.setText("已采纳");
                                        ask_tv_collection.setTextColor(getResources().getColor(R.color.wire));
                                        ask_iv_collection.setImageResource(R.mipmap.icon_love_active);
                                    }
                                } else {
                                    if (isFavorite.equals("false")) {
                                        ask_tv_collection.setText("收藏");
                                        ask_tv_collection.setTextColor(getResources().getColor(R.color.colorFont1));
                                        ask_iv_collection.setImageResource(R.mipmap.icon_love);
                                    } else if (isFavorite.equals("true")) {
                                        ask_tv_collection.setText("已收藏");
                                        ask_tv_collection.setTextColor(getResources().getColor(R.color.wire));
                                        ask_iv_collection.setImageResource(R.mipmap.icon_love_active);
                                    }
                                }


                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Case 2 is the like reply. On success the thumb switches to the liked look;
                    // nothing here switches it back.
                    String like = (String) msg.obj;
                    Log.e("========", "=====resultlike-" + like);
                    try {
                        JSONObject jsonObject = new JSONObject(like);
                        String success = jsonObject.getString("success");
                        if (success.equals("false")) {
                            WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                        } else {
                            ask_tv_thumb.setText("已点赞");
                            ask_tv_thumb.setTextColor(getResources().getColor(R.color.wire));
                            ask_iv_thumb.setImageResource(R.mipmap.icon_praise_organge);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Case 3 is the favorite reply. Setting the favorited label makes the next
                    // collect tap call getDelAnswer.
                    String add = (String) msg.obj;
                    Log.e("========", "=====resultadd-" + add);
                    try {
                        JSONObject jsonObject = new JSONObject(add);
                        String success = jsonObject.getString("success");
                        if (success.equals("false")) {
                            WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                        } else {
                            ask_tv_collection.setText("已收藏");
                            ask_tv_collection.setTextColor(getResources().getColor(R.color.wire));
                            ask_iv_collection.setImageResource(R.mipmap.icon_love_active);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Case 4 is the unfavorite reply. Restoring the plain favorite label makes the
                    // next collect tap favorite again.
                    String delete = (String) msg.obj;
                    Log.e("========", "=====resultdelete-" + delete);
                    try {
                        JSONObject jsonObject = new JSONObject(delete);
                        String success = jsonObject.getString("success");
                        if (success.equals("false")) {
                            WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                        } else {
                            ask_tv_collection.setText("收藏");
                            ask_tv_collection.setTextColor(getResources().getColor(R.color.colorFont1));
                            ask_iv_collection.setImageResource(R.mipmap.icon_love);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Case 5 is the adopt reply. Once the label reads adopted, onClick ignores
                    // further taps from the question's author, because it only acts on the
                    // unadopted label.
                    String addAdoption = (String) msg.obj;
                    Log.e("========", "=====resultadd-" + addAdoption);
                    try {
                        JSONObject jsonObject = new JSONObject(addAdoption);
                        String success = jsonObject.getString("success");
                        if (success.equals("false")) {
                            WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                        } else {
                            ask_tv_collection.setText("已采纳");
                            ask_tv_collection.setTextColor(getResources().getColor(R.color.wire));
                            ask_iv_collection.setImageResource(R.mipmap.icon_love_active);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // Case 6 is one page of comments. This case also serves the reload after a
                    // posted comment, because case 7 resets page to 1 first.
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            if (page == 1) {
                                answerCommentList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            // An empty page adds nothing and skips the adapter notice. For
                            // example, a pull-up past the last page leaves the list as it was.
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    AskforDatailsFragmentInfo.AnswerCommentListBean commentBean =
                                            new AskforDatailsFragmentInfo.AnswerCommentListBean();
                                    commentBean.setId(object.getInt("id"));
                                    commentBean.setAnswerId(object.getInt("answerId"));
                                    commentBean.setContent(object.getString("content"));
                                    commentBean.setUserId(object.getInt("userId"));
                                    commentBean.setNickName(object.getString("nickName"));
                                    commentBean.setFace(object.getString("face"));
                                    commentBean.setCreatedDate(object.getString("createdDate"));
                                    answerCommentList.add(commentBean);
                                }
                                recommendCommentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, a server error or a parse error alike, so the pull
                    // indicator always stops.
                    mAskForDatailsPull.onRefreshComplete();
                    break;
                case 7:
                    // Case 7 is the posted comment. On success page goes back to 1, and the reload
                    // through case 6 clears and refills the list so the new comment appears.
                    String json5 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json5);
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(AnswerTheDetailsActivity.this, "评论成功!");
                            page = 1;
                            getAnswerComment();
                        } else {
                            WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed whatever the outcome, undoing the dialog.show in the btn_send
                    // branch.
                    dialog.dismiss();
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.answer_the_details_return:
                finish();
                break;
            case R.id.ask_for_datails_head:
                isUser();
                break;
            case R.id.ask_ll_collection:
                if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // The label text decides the action. Which labels can appear depends on whether
                // the viewer asked the question, as set by cases 1, 3, 4 and 5 of AnswerHandler.
                String collection = ask_tv_collection.getText().toString().trim();
                // Re-read here because uid is "0" if the user was logged out at onCreate and has
                // since logged in through LoginActivity.
                uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                if (questionUserId.equals(uid)) {
                    if (collection.equals("采纳")) {
                        getAddAdoption();
                    }
                } else {
                    if (collection.equals("收藏")) {
                        getAddAnswer();
                    } else if (collection.equals("已收藏")) {
                        getDelAnswer();
                    }
                }
                break;
            case R.id.ask_ll_thumb:
                if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Like also needs the current user id, since getLike sends uid in its form.
                uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                getLike();
                break;
            // This check defaults to "false" when the key is missing, so a missing key also leads
            // to LoginActivity.
            case R.id.ll_comment:
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    ll_answer_the.setVisibility(View.GONE);
                    mLlMessage.setVisibility(View.VISIBLE);
                    // Makes the comment field multi-line with a send action and clears earlier
                    // text. The keyboard toggled below then triggers the layout listener, which
                    // keeps the comment bar shown.
                    mEdMessage.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
                    mEdMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    mEdMessage.setSingleLine(false);
                    mEdMessage.setHorizontallyScrolling(false);
                    mEdMessage.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    startActivity(new Intent(AnswerTheDetailsActivity.this, LoginActivity.class));
                }
                break;
            // The network is checked before the text. Only when both pass is the dialog shown and
            // the comment posted with tag 7.
            case R.id.btn_send:
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    if (TextUtils.isEmpty(mEdMessage.getText().toString())) {
                        WinToast.toast(this, "请输入评论内容!");
                        return;
                    }
                    dialog.show();
                    RequestTokenMore mRequestTokenAsync = new RequestTokenMore(AnswerHandler);
                    HashMap<String, String> map = new HashMap<>();
                    // The form carries the answer id and the raw comment text. The author is not
                    // sent in this form.
                    map.put("answerId", id);
                    map.put("content", mEdMessage.getText().toString());
                    mRequestTokenAsync.postResult(AddAnswerComment, this, null, map, 7);
                }
                break;
        }
    }

    /**
     * 获取回答详情
     */
    public void getData() {
        // When offline only a toast appears, and the details views keep their layout defaults
        // until the activity is opened again.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            RequestTokenMore mRequestTokenAsync = new RequestTokenMore(AnswerHandler);
            // Tag 1 routes the reply to case 1 of AnswerHandler. uid lets the server report this
            // viewer's isLike and isFavorite.
            mRequestTokenAsync.getResult(url + id + "?uid=" + uid, this, null, 1);
        }
    }

    private void getAnswerComment() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // A pull ends here, and a pull-up's page is given back so that page is asked for again.
            mAskForDatailsPull.onRefreshComplete();
            if (page > 1) page--;
        } else {
            RequestTokenMore mRequestTokenAsync = new RequestTokenMore(AnswerHandler);
            // For example, with id 42 on page 2 the request is
            // api/Problem/GetAnswerComment/42?pageindex=2&pagesize=20, and its reply goes to case
            // 6.
            mRequestTokenAsync.getResult(GetAnswerComment + id + "?pageindex=" + page + "&pagesize=20", this, null, 6);
        }
    }

    /**
     * 点赞
     */
    public void getLike() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // The like is posted as a form with uid and answerId. Its reply is handled by case 2.
            Map<String, String> map = new Hashtable<String, String>();
            map.put("uid", uid);
            map.put("answerId", id);
            RequestTokenMore mRequestTokenAsync = new RequestTokenMore(AnswerHandler);
            mRequestTokenAsync.postResult(likeUrl, this, null, map, 2);
        }
    }

    /**
     * 收藏回答
     */
    public void getAddAnswer() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // Same form fields as a like, but posted to the favorite path with tag 3.
            Map<String, String> map = new Hashtable<String, String>();
            map.put("uid", uid);
            map.put("answerId", id);
            RequestTokenMore mRequestTokenAsync = new RequestTokenMore(AnswerHandler);
            mRequestTokenAsync.postResult(AddAnswerUrl, this, null, map, 3);
        }
    }

    /**
     * 加入采纳
     */
    public void getAddAdoption() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // Adoption sends only the answer id in the query string, with no form body and no uid.
            // Its reply goes to case 5.
            RequestTokenMore mRequestTokenAsync = new RequestTokenMore(AnswerHandler);
            mRequestTokenAsync.postResult(AddAdoptionUrl + "?answerid=" + id, this, null, null, 5);
        }
    }

    /**
     * 取消收藏
     */
    public void getDelAnswer() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // Unfavorite puts the answer id in the path and uid in the query, with no form body.
            // Its reply goes to case 4.
            RequestTokenMore mRequestTokenAsync = new RequestTokenMore(AnswerHandler);
            mRequestTokenAsync.postResult(DelAnswer + id + "?uid=" + uid, this, null, null, 4);
        }
    }

    /**
     * Opens the answer author's profile. Unlike the other calls, this one uses Volley directly
     * with the full base URL from XlzxUtil and handles the reply in its own listener instead of
     * AnswerHandler.
     */
    public void isUser() {
        RequestQueue mQueue = Volley.newRequestQueue(this);
        // answerUserId comes from the details reply, so this URL depends on case 1 having run.
        StringRequest stringRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/Users/GetUserInfo/" + answerUserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String success = jsonObject.getString("success");
                            if (success.equals("false")) {
                                WinToast.toast(AnswerTheDetailsActivity.this, jsonObject.getString("msg"));
                            } else {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                                if (jsonObjectData.length() != 0) {
                                    String userType = jsonObjectData.getString("userType");
                                    // This local id is the profile's id from the reply; it shadows
                                    // the answer id field within this listener.
                                    String id = jsonObjectData.getString("id");
                                    String isFree = jsonObjectData.getString("isFree");
                                    // userType "0" opens the plain user profile, and "1" opens the
                                    // consultant profile with its isFree flag. Any other value
                                    // opens nothing.
                                    if (userType.equals("0")) {
                                        startActivity(new Intent(AnswerTheDetailsActivity.this,
                                                UserInformationActivity.class).putExtra("id", id));
                                    } else if (userType.equals("1")) {
                                        startActivity(new Intent(AnswerTheDetailsActivity.this,
                                                ConsultingInformationActivity.class).putExtra("id", id)
                                                .putExtra("isFree", isFree));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Each tap builds its own queue and adds the one request to it.
        mQueue.add(stringRequest);
    }
}
