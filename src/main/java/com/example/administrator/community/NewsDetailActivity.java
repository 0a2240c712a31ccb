/*
 * Shows one news item with its comment thread, and lets a signed-in user like it, comment on it,
 * share it or follow its link. onCreate reads the news id and issues two RequestTokenMore
 * requests: the item under message code 0 and the first comment page under code 1. Every reply
 * lands in newsHandler, which switches on the code. Code 0 fills the page, 1 merges comments into
 * the adapter's list, 2 and 3 apply an unlike or a like, and 4 finishes a posted comment.
 * newsDetailVO stays null until code 0 succeeds, so clicks that need it do nothing before then.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.community.Adapter.NewsCommentAdapter;
import com.example.administrator.community.Bean.NewsCommentVO;
import com.example.administrator.community.Bean.NewsDetailVO;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.Utils.ImageCycleView;
import com.example.administrator.community.View.KeyboardListenRelativeLayout;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.example.administrator.community.photo.ImagePagerActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every wired button and dispatches on view id in onClick.
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Parsed news item, null until the code-0 reply succeeds; the like and comment replies update
     * it in place, so later clicks read the current counts and like state.
     */
    private NewsDetailVO newsDetailVO;
    /**
     * Holds only the most recently parsed comment; each one is also added to newsCommentList,
     * which is the list the adapter actually shows.
     */
    private NewsCommentVO newsCommentVO;
    private ImageCycleView ad_view;
    private TextView mTvTitle;
    private TextView mTvSmmary;
    private TextView mTvDate;
    private TextView mTvDescription;
    private TextView mTvAllComment;
    private LinearLayout mLlLike;
    private LinearLayout mLlPoint;
    private LinearLayout mLlMessage;
    private LinearLayout mLlComment;
    private MyListView mLvComment;
    private EditText mEdMessage;
    private TextView mBtnSend;
    private RelativeLayout imageLayout;
    private LoadingDialog mDialog;
    /**
     * News id from the launching intent's id extra, 0 when absent; it goes into the detail URL,
     * the comment URL and the share link.
     */
    private int id;
    private KeyboardListenRelativeLayout keyboardListenRelativeLayout;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private ImageView mIvNewsShare;
    /**
     * Full image URLs for the banner or the single image, also handed to the image browser; it is
     * only appended to, and it is filled once because the detail request runs only from onCreate.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * Relative endpoint paths. The detail and comment paths get the intent id appended, the like
     * and unlike paths get the loaded item's id, and AddNewComment carries its data in the posted
     * map instead.
     */
    private String GetNewInfo = "api/News/GetNewInfo/";
    private String GetNewComment = "api/News/GetNewComment/";
    private String AddNewLike = "api/News/AddNewLike/";
    private String CancelNewLike = "api/News/CancelNewLike/";
    private String AddNewComment = "api/News/AddNewComment";
    /**
     * Shared with newsCommentAdapter: the code-1 case mutates this list and then notifies the
     * adapter, so it must stay the same instance.
     */
    private List<NewsCommentVO> newsCommentList = new ArrayList<NewsCommentVO>();
    private Button mBtnDetail;
    private TextView mTvCommentNumber;
    private TextView mTvLikeNumber;
    private ImageView mIvLikeNumber;
    private ImageView mIvAdview;
    /**
     * One-based comment page index; reset to 1 by pull-down and after a new comment, and raised by
     * one on pull-up.
     */
    private int page = 1;
    private NewsCommentAdapter newsCommentAdapter;

    /**
     * Order matters here. initView must bind views before the requests and listeners use them. The
     * adapter made in implementList must also exist before the comment reply is handled, which
     * relies on newsHandler running after onCreate returns.
     */
    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        id = getIntent().getIntExtra("id", 0);
        initView();
        getDataList();
        getData();
        initListener();
        implementList();
        // Built here because umShareListener shows and closes this dialog around every share.
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("分享中...");
    }

    /**
     * Binds all views; only the back button gets its listener here, the rest are wired in
     * initListener.
     */
    private void initView() {
        mDialog = new LoadingDialog(this);
        keyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardListenRelativeLayout);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        findViewById(R.id.back_image).setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSmmary = (TextView) findViewById(R.id.tv_summary);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mIvNewsShare = (ImageView) findViewById(R.id.iv_news_share);
        mBtnDetail = (Button) findViewById(R.id.btn_detail);
        imageLayout = (RelativeLayout) findViewById(R.id.banner_image);
        mIvAdview = (ImageView) findViewById(R.id.iv_adview);
        ad_view = (ImageCycleView) findViewById(R.id.ad_view);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mTvAllComment = (TextView) findViewById(R.id.tv_all_comment);
        mTvCommentNumber = (TextView) findViewById(R.id.tv_commentNumber);
        mLlLike = (LinearLayout) findViewById(R.id.ll_like);
        mTvLikeNumber = (TextView) findViewById(R.id.tv_likeNumber);
        mIvLikeNumber = (ImageView) findViewById(R.id.iv_likeNumber);
        mLlPoint = (LinearLayout) findViewById(R.id.ll_point);
        mLlMessage = (LinearLayout) findViewById(R.id.ll_message);
        mEdMessage = (EditText) findViewById(R.id.ed_message);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
        mLvComment = (MyListView) findViewById(R.id.lv_comment);
        mLvComment.setFocusable(false);
    }

    private void initListener() {
        mLlComment.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mIvNewsShare.setOnClickListener(this);
        mLlLike.setOnClickListener(this);
        mBtnDetail.setOnClickListener(this);
        // Only state -2 is acted on; any other keyboard state leaves the bottom bar and the
        // message row as they are.
        keyboardListenRelativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // keyboard hidden: show the bottom bar again
                    case -2:
                        mLlPoint.setVisibility(View.VISIBLE);
                        mLlMessage.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Requests the news item. The loading dialog shown here is dismissed by the code-0 case
     * whether or not the reply parses. Without a network only a toast appears and the page keeps
     * its empty fields.
     */
    private void getDataList() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            mDialog.show();
            // A RequestTokenMore is built with newsHandler before each static call, and the
            // trailing argument is the message code under which newsHandler handles the reply.
            new RequestTokenMore(newsHandler);
            RequestTokenMore.getResult(GetNewInfo + id, this, null, 0);
        }
    }

    /**
     * Fetches one page of 20 comments for the current page value; with page 3, for example, the
     * query is ?pageindex=3&pagesize=20. No dialog is shown, and the code-1 case ends the
     * pull-to-refresh animation instead.
     */
    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestTokenMore(newsHandler);
            RequestTokenMore.getResult(GetNewComment + id + "?pageindex=" + page + "&pagesize=20", this, null, 1);
        }
    }

    /**
     * Enables both pull directions on the scroll view: pulling down reloads page 1 and pulling up
     * asks for the next page. The list inside the scroll view is bound here to newsCommentList.
     */
    private void implementList() {
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tools = new Tools();
        tools.inits(pullToRefreshScrollView);
        newsCommentAdapter = new NewsCommentAdapter(this, 1, newsCommentList);
        mLvComment.setAdapter(newsCommentAdapter);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Raised before the request goes out, so the code-1 reply sees page above 1 and
                // appends to the list instead of clearing it.
                page = page + 1;
                getData();
            }
        });
    }

    /**
     * The banner cycles only between onResume and onStop, so it does not advance while the screen
     * is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ad_view.startImageCycle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ad_view.stopImageCycle();
    }

    /**
     * Handles every request reply. msg.obj is the response body, and each case expects a JSON
     * object with a boolean success plus either result or msg.
     */
    private Handler newsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            String result = jsonObject.getString("result");
                            Gson gson = new Gson();
                            newsDetailVO = gson.fromJson(result, NewsDetailVO.class);
                            // Exactly one image uses the plain ImageView and hides the cycling
                            // banner. Zero or several images go to the banner with only the URLs
                            // that pass the length check, so an empty image list gives the banner
                            // no images.
                            if (newsDetailVO.getImgeList().size() == 1) {
                                ad_view.setVisibility(View.GONE);
                                mIvAdview.setVisibility(View.VISIBLE);
                                if (newsDetailVO.getImgeList().get(0).getImageUrl() != null && newsDetailVO.getImgeList().get(0).getImageUrl().length() >= 3) {
                                    // The image shown here and the copy added to urls for the image
                                    // browser both drop the first three characters of the stored
                                    // path. The same trimming is done in the loop below.
                                    ImageLoader.getInstance().displayImage(XlzxUtil.HTTP_IMAGE_URL + newsDetailVO.getImgeList().get(0).getImageUrl().substring(3), mIvAdview);
                                    urls.add(XlzxUtil.HTTP_IMAGE_URL + newsDetailVO.getImgeList().get(0).getImageUrl().substring(3));
                                } else {
                                    mIvAdview.setVisibility(View.GONE);
                                }
                            } else {
                                // For example, with three stored paths where the middle one is
                                // null, urls ends with two entries, and banner positions 0 and 1
                                // map to the first and third images.
                                for (int j = 0; j < newsDetailVO.getImgeList().size(); j++) {
                                    // A path missing or shorter than the three-character prefix
                                    // names no image and is left out of the banner.
                                    if (newsDetailVO.getImgeList().get(j).getImageUrl() != null && newsDetailVO.getImgeList().get(j).getImageUrl().length() >= 3) {
                                        urls.add(XlzxUtil.HTTP_IMAGE_URL + newsDetailVO.getImgeList().get(j).getImageUrl().substring(3));
                                    }
                                }
                                // The clicked position is passed straight to imageBrower as an
                                // index into the same urls list the banner shows.
                                ad_view.setImageResources(urls, new ImageCycleView.ImageCycleViewListener() {
                                    @Override
                                    public void onImageClick(int position, View imageView) {
                                        imageBrower(position, urls);
                                    }
                                }, 0);
                            }
                            mTvTitle.setText(newsDetailVO.getTitle());
                            mTvSmmary.setText(newsDetailVO.getSummary());
                            mTvDate.setText(ConversionTime.getConversionTime(newsDetailVO.getCreatedDate()));
                            mTvDescription.setText(newsDetailVO.getDescription());
                            // The icon shows whether the current user has already liked the item;
                            // the like click reads the same flag to choose between like and
                            // unlike.
                            if (newsDetailVO.isIsLike()) {
                                mIvLikeNumber.setImageResource(R.mipmap.red_good);
                            } else {
                                mIvLikeNumber.setImageResource(R.mipmap.icon_praise);
                            }
                            // Both comment labels and the like label put a fixed word before the
                            // count; later replies rewrite them the same way with the updated
                            // counts.
                            mTvAllComment.setText("全部评论" + newsDetailVO.getCommentNumber());
                            mTvCommentNumber.setText("评论" + newsDetailVO.getCommentNumber());
                            mTvLikeNumber.setText("点赞" + newsDetailVO.getLikeNumber());
                            // linkType picks the action button's label: 2 and 5 share one label, 3
                            // and 6 share another, and 7 hides the button. Any other value leaves
                            // the button as the layout set it. onClick maps the same values to
                            // destinations.
                            if (newsDetailVO.getLinkType() == 0) {
                                mBtnDetail.setVisibility(View.VISIBLE);
                                mBtnDetail.setText("去咨询");
                            } else if (newsDetailVO.getLinkType() == 1) {
                                mBtnDetail.setVisibility(View.VISIBLE);
                                mBtnDetail.setText("去提问");
                            } else if (newsDetailVO.getLinkType() == 2) {
                                mBtnDetail.setVisibility(View.VISIBLE);
                                mBtnDetail.setText("去报名/学习");
                            } else if (newsDetailVO.getLinkType() == 3) {
                                mBtnDetail.setVisibility(View.VISIBLE);
                                mBtnDetail.setText("去看看");
                            } else if (newsDetailVO.getLinkType() == 4) {
                                mBtnDetail.setVisibility(View.VISIBLE);
                                mBtnDetail.setText("去测试");
                            } else if (newsDetailVO.getLinkType() == 5) {
                                mBtnDetail.setVisibility(View.VISIBLE);
                                mBtnDetail.setText("去报名/学习");
                            } else if (newsDetailVO.getLinkType() == 6) {
                                mBtnDetail.setVisibility(View.VISIBLE);
                                mBtnDetail.setText("去看看");
                            } else if (newsDetailVO.getLinkType() == 7) {
                                mBtnDetail.setVisibility(View.GONE);
                            }
                        } else {
                            // On a failed reply the server's msg is shown and the header fields
                            // stay empty.
                            WinToast.toast(NewsDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so the loading dialog closes even when the reply cannot
                    // be parsed.
                    mDialog.dismiss();
                    break;
                case 1:
                    String json1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json1);
                        if (jsonObject.getBoolean("success")) {
                            // Page 1 replaces the list and later pages append to it; a failed
                            // reply leaves the list untouched.
                            if (page == 1) {
                                newsCommentList.clear();
                            }
                            // Each array element is read back as a JSON string and parsed by Gson.
                            // An empty array adds nothing, so pulling up past the last page leaves
                            // the list as it was.
                            if (jsonObject.getJSONArray("result").length() > 0) {
                                for (int i = 0; i < jsonObject.getJSONArray("result").length(); i++) {
                                    String result = jsonObject.getJSONArray("result").getString(i);
                                    Gson gson = new Gson();
                                    newsCommentVO = gson.fromJson(result, NewsCommentVO.class);
                                    newsCommentList.add(newsCommentVO);
                                }
                            }
                            newsCommentAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(NewsDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Ends the refresh animation on every outcome, including a reply that fails to
                    // parse.
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case 2:
                    String json2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json2);
                        if (jsonObject.getBoolean("success")) {
                            // The unlike succeeded, and the count is changed locally rather than
                            // fetched again: with 12 likes the label now shows 11. Because isLike
                            // is now false, the next like click sends a like request.
                            newsDetailVO.setIsLike(false);
                            WinToast.toast(NewsDetailActivity.this, "取消成功!");
                            mIvLikeNumber.setImageResource(R.mipmap.icon_praise);
                            int number = newsDetailVO.getLikeNumber() - 1;
                            newsDetailVO.setLikeNumber(number);
                            mTvLikeNumber.setText("点赞" + number);
                        } else {
                            WinToast.toast(NewsDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mDialog.dismiss();
                    break;
                case 3:
                    String json3 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json3);
                        if (jsonObject.getBoolean("success")) {
                            // Mirror of case 2: isLike becomes true and the local count rises by
                            // one, so 11 becomes 12.
                            newsDetailVO.setIsLike(true);
                            WinToast.toast(NewsDetailActivity.this, "点赞成功!");
                            mIvLikeNumber.setImageResource(R.mipmap.red_good);
                            int number = newsDetailVO.getLikeNumber() + 1;
                            newsDetailVO.setLikeNumber(number);
                            mTvLikeNumber.setText("点赞" + number);
                        } else {
                            WinToast.toast(NewsDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mDialog.dismiss();
                    break;
                case 4:
                    String json4 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json4);
                        if (jsonObject.getBoolean("success")) {
                            // After the comment is accepted the keyboard is hidden and the box
                            // cleared. The local comment count rises by one for both labels, and
                            // page is reset to 1 so the reload replaces the list from the first
                            // page.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mEdMessage.getWindowToken(), 0);
                            WinToast.toast(NewsDetailActivity.this, "评论成功!");
                            mEdMessage.setText("");
                            mEdMessage.setHint("我来说两句...");
                            int number = newsDetailVO.getCommentNumber() + 1;
                            newsDetailVO.setCommentNumber(number);
                            mTvCommentNumber.setText("评论" + number);
                            mTvAllComment.setText("全部评论" + number);
                            page = 1;
                            getData();
                        } else {
                            WinToast.toast(NewsDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The loading dialog shown before posting closes here, on success, failure or
                    // a parse error.
                    mDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Send, like, detail and share return early while newsDetailVO is still null, since each one
     * reads the loaded item.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.btn_send:
                if (newsDetailVO == null) break;
                // Login state comes from the ISLOGIN preference, which defaults to false. Here any
                // stored value other than false counts as signed in, while the comment and like
                // branches require the value true.
                if ("false".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Empty input gets a toast and no request is sent.
                    if (TextUtils.isEmpty(mEdMessage.getText().toString())) {
                        WinToast.toast(NewsDetailActivity.this, "请输入评论内容!");
                    } else {
                        if (!ActivityUtil.isNetWorkAvailable(this)) {
                            WinToast.toast(this, R.string.network_error_info);
                        } else {
                            mDialog.show();
                            new RequestTokenMore(newsHandler);
                            // Posted as a top-level comment: parentId and toUserId are sent as 0,
                            // and newsId comes from the loaded item rather than from the intent
                            // id.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("parentId", "0");
                            map.put("newsId", newsDetailVO.getId() + "");
                            map.put("content", mEdMessage.getText().toString());
                            map.put("toUserId", "0");
                            RequestTokenMore.postResult(AddNewComment, this, null, map, 4);
                        }
                    }
                }
                break;
            // Opens comment input. The bottom action bar is swapped for the message row, and the
            // box is set up as multi-line with a send action, cleared and focused. The keyboard is
            // then toggled on, and the keyboard listener swaps the rows back once it hides.
            case R.id.ll_comment:
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    mLlPoint.setVisibility(View.GONE);
                    mLlMessage.setVisibility(View.VISIBLE);
                    mEdMessage.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
                    mEdMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    mEdMessage.setSingleLine(false);
                    mEdMessage.setHorizontallyScrolling(false);
                    mEdMessage.setText("");
                    mEdMessage.setFocusableInTouchMode(true);
                    mEdMessage.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_like:
                if (newsDetailVO == null) break;
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    // The current isLike flag picks the request: a liked item sends CancelNewLike
                    // under code 2, any other sends AddNewLike under code 3, each with an empty
                    // body and the item id in the path.
                    if (newsDetailVO.isIsLike()) {
                        if (!ActivityUtil.isNetWorkAvailable(this)) {
                            WinToast.toast(this, R.string.network_error_info);
                        } else {
                            mDialog.show();
                            new RequestTokenMore(newsHandler);
                            HashMap<String, String> map = new HashMap<String, String>();
                            RequestTokenMore.postResult(CancelNewLike + newsDetailVO.getId(), this, null, map, 2);
                        }
                    } else {
                        if (!ActivityUtil.isNetWorkAvailable(this)) {
                            WinToast.toast(this, R.string.network_error_info);
                        } else {
                            mDialog.show();
                            new RequestTokenMore(newsHandler);
                            HashMap<String, String> map = new HashMap<String, String>();
                            RequestTokenMore.postResult(AddNewLike + newsDetailVO.getId(), this, null, map, 3);
                        }
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.btn_detail:
                if (newsDetailVO == null) break;
                // Destinations by linkType: 0 consulting, 1 question detail, 2 training activity,
                // 3 topic, 4 test detail, 5 a web view loading linkUrl, 6 course detail, and 7
                // does nothing. Types 2 and 6 pass linkUrl parsed as an Integer; the others pass
                // the string itself.
                if (newsDetailVO.getLinkType() == 0) {
                    Intent intent = new Intent(this, ConsultingInformationActivity.class);
                    intent.putExtra("id", newsDetailVO.getLinkUrl());
                    intent.putExtra("isFree", "true");
                    startActivity(intent);
                } else if (newsDetailVO.getLinkType() == 1) {
                    startActivity(new Intent(this, AskForDetailsActivity.class).putExtra("id", newsDetailVO.getLinkUrl()).putExtra("typeName", ""));
                } else if (newsDetailVO.getLinkType() == 2) {
                    startActivity(new Intent(this, TrainingActivitiesActivity.class).putExtra("id", Integer.valueOf(newsDetailVO.getLinkUrl())));
                } else if (newsDetailVO.getLinkType() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(NewsDetailActivity.this, TopicActivity.class);
                    intent.putExtra("topicId", newsDetailVO.getLinkUrl());
                    startActivity(intent);
                } else if (newsDetailVO.getLinkType() == 4) {
                    startActivity(new Intent(this, PsyTestDetailActivity.class).putExtra("id", newsDetailVO.getLinkUrl()));
                } else if (newsDetailVO.getLinkType() == 6) {
                    Intent intent = new Intent(NewsDetailActivity.this, CourseDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(newsDetailVO.getLinkUrl()));
                    startActivity(intent);
                } else if (newsDetailVO.getLinkType() == 5) {
                    startActivity(new Intent(this, WebViewActivity.class).putExtra("loadUrl", newsDetailVO.getLinkUrl()));
                }
                break;
            case R.id.iv_news_share:
                if (newsDetailVO == null) break;
                // Five share targets are offered. The shared link uses the intent id with type 5:
                // id 42 gives share.html?id=42&type=5 after HTTP_MAIN_URL.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[5];
                displaylist[0] = SHARE_MEDIA.WEIXIN;
                displaylist[1] = SHARE_MEDIA.WEIXIN_CIRCLE;
                displaylist[2] = SHARE_MEDIA.SINA;
                displaylist[3] = SHARE_MEDIA.QQ;
                displaylist[4] = SHARE_MEDIA.QZONE;
                UMImage thumb = new UMImage(this, R.mipmap.ic_launcher);
                String url = XlzxUtil.HTTP_MAIN_URL + "share.html?id=" + id +
                        "&type=" + 5;
                UMWeb web = new UMWeb(url);
                web.setTitle(newsDetailVO.getTitle());//标题
                web.setThumb(thumb);  //缩略图
                // A null or empty summary falls back to a fixed description, so the share card
                // always has text.
                web.setDescription(TextUtils.isEmpty(newsDetailVO.getSummary()) ? "晴川社区" : newsDetailVO.getSummary());//描述

                new ShareAction(this).setDisplayList(displaylist)
                        .withMedia(web)
                        .setListenerList(umShareListener, umShareListener)
                        .open();
                break;
        }
    }
    /**
     * Created in onCreate. It is shown when a share starts and closed when the share succeeds,
     * fails or is cancelled.
     */
    private ProgressDialog progressdialog;
    /**
     * Each finishing callback shows a toast naming the platform and closes the progress dialog
     * that onStart opened.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(progressdialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(NewsDetailActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(NewsDetailActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(NewsDetailActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }
    };
    /**
     * Forwards every activity result to UMShareAPI so the share library receives results from the
     * share screens it opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * Opens the image pager at the clicked image, passing the whole URL list as image_urls and the
     * start position as image_index.
     */
    protected void imageBrower(int position, ArrayList<String> imageUrls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
