/*
 * Shows one article, chosen by the "id" intent extra, with its paged comment list, and lets the
 * user comment, like, favorite, share and open the author's profile. Each request goes through
 * RequestToken or RequestTokenMore, and its reply string comes back as a Message to one of two
 * Handlers: readHandler parses the article, comment pages and comment posts, and btnHandler
 * handles like, favorite, profile lookup and share-credit replies. The article reply fills
 * recommenDetailVO, which onClick reads for every click. The comment list is driven by page and
 * list, and the like and favorite state is held in isGood and in the favorite label's text.
 * onCreate must build the views before listeners and the list adapter are attached.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.community.Adapter.NewsCommentAdapter;
import com.example.administrator.community.Bean.NewsCommentVO;
import com.example.administrator.community.Bean.RecommenDetailVO;
import com.example.administrator.community.Utils.ImageCycleView;
import com.example.administrator.community.Utils.IsAppExit;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.example.administrator.community.View.ShowView;
import com.example.administrator.community.View.WebViewMod;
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
import io.rong.app.utils.RequestToken;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view and share-popup row, and as the seek bar
 * listener that sets the body font size.
 */
public class RecommendDetailActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 标题
     */
    private TextView titleTextView;
    /**
     * 文章详情接口地址
     */
    private String url;

    /**
     * 新闻内容
     */
    private RecommenDetailVO recommenDetailVO;
    /**
     * Built in implementList over list; readHandler notifies it after each comment page is merged
     * into list.
     */
    private NewsCommentAdapter recommendCommentAdapter;
    /**
     * dialog 对象
     */
    private LoadingDialog dialog;
    /**
     * Shown while a comment is posted and dismissed by readHandler case 4 on success, on failure
     * and on a JSON error alike.
     */
    private LoadingDialog mDialog;
    private TextView contentTextView;
    /**
     * Holds the WebViewMod added in initView; made visible only for content that contains a
     * closing style tag.
     */
    private FrameLayout layoutWebView;
    private WebViewMod webView;
    private TextView authorTextView;
    private TextView dateTextView;
    private RoundImageView authorImageView;
    /**
     * Image banner; cycling is started in onResume and stopped in onStop, and also stopped when
     * the article has exactly one image.
     */
    private ImageCycleView ad_view;
    private RelativeLayout root_layout;
    /**
     * Shown in place of the banner for video articles and for any image path shorter than three
     * characters.
     */
    private RelativeLayout video_layout;
    private ImageView video_image;
    private ImageView likeImageView;
    private RelativeLayout collectionLayout;
    private RelativeLayout shareLayout;

    /**
     * Inflated once in initView with no parent and reused as the content of every share popup.
     */
    private LinearLayout popShareLayout;
    private LinearLayout rootLayout;
    private LinearLayout parentLayout;
    private LinearLayout popQzoneLL, popWeixinLL, popWxcircleLL, popSinaLL, popQqLL;

    /**
     * 用于存放图片的数组
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Article id from the intent; it goes into every article, comment, like and favorite URL or
     * request body.
     */
    private String id;
    /**
     * Null until the first share click; the popup's touch listener and each share row dismiss it.
     */
    private PopupWindow sharePop;
    /**
     * 添加评论
     */
    private String AddArticleComment = "api/Article/AddArticleComment";
    /**
     * The article id and paging query are appended in getData.
     */
    private String GetNewComment = "api/Article/GetNewComment/";
    /**
     * Shown by umShareListener.onStart and closed in its result, error and cancel callbacks.
     */
    private ProgressDialog progressdialog;
    private TextView collectionTextView;
    private RelativeLayout rl;
    private LinearLayout mLlPoint;
    private RelativeLayout mRlComment;
    private ImageView mIvMe;
    private LinearLayout mLlMessage;
    private TextView mBtnSend;
    private EditText mEdMessage;

    private TextView mTvAllComment;

    /**
     * List of comments placed inside the pull-to-refresh scroll view; it is made non-focusable in
     * initView.
     */
    private MyListView mLvComment;
    /**
     * Comments shown by recommendCommentAdapter; replaced by a page-1 reply and appended to by
     * later pages.
     */
    private List<NewsCommentVO> list = new ArrayList<>();
    private SeekBar font_seek_bar;
    /**
     * One-based comment page: reset to 1 on pull-down and after a posted comment, raised on
     * pull-up, and lowered again by getData when offline.
     */
    private int page = 1;
    /**
     * Whether the current user has liked the article; set from the article reply and the like
     * reply, and a true value stops a second like request.
     */
    private boolean isGood = false;

    /**
     * Reads replies for the requests this activity sends through it: the article detail, comment
     * pages (case 3) and comment posts (case 4).
     */
    private Handler readHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Case 1 holds the article detail as a JSON string; with a null result nothing
                    // on screen changes.
                    String data = (String) msg.obj;
                    Gson gson = new Gson();
                    recommenDetailVO = gson.fromJson(data, RecommenDetailVO.class);
                    if (recommenDetailVO.result != null) {
                        ImageLoader.getInstance().displayImage(recommenDetailVO.result.face, authorImageView);
                        titleTextView.setText("" + recommenDetailVO.result.title);
                        if (recommenDetailVO.result.nickName != null) {
                            authorTextView.setText("" + recommenDetailVO.result.nickName);
                        } else {
                            authorTextView.setText("示例社区");
                        }
                        dateTextView.setText("" + recommenDetailVO.result.createdDate);
                        // The flags are compared as strings: "true" picks the video layout,
                        // otherwise a non-short article fills text or web content and the banner.
                        if (recommenDetailVO.result.isVideo.equals("true")) {
                            video_layout.setVisibility(View.VISIBLE);
                            root_layout.setVisibility(View.GONE);
                            // The video cover comes from the "imageUrl" intent extra, not from the
                            // reply.
                            String imageUrl = getIntent().getStringExtra("imageUrl");
                            if (imageUrl != null && !imageUrl.equals("")) {
                                // A value containing "http" is used whole; otherwise the first
                                // three characters are dropped, so "../up/1.jpg" becomes
                                // HTTP_IMAGE_URL followed by "up/1.jpg".
                                String videoImageurl = imageUrl.contains("http") ? imageUrl : XlzxUtil.HTTP_IMAGE_URL + imageUrl.substring(3);
                                ImageLoader.getInstance().displayImage(videoImageurl, video_image);
                            }
                            contentTextView.setText(recommenDetailVO.result.summary);
                            layoutWebView.setVisibility(View.GONE);
                        } else if (!recommenDetailVO.result.isShortSententce.equals("true")) {
                            findViewById(R.id.eap_video_play).setVisibility(View.GONE);
                            video_layout.setVisibility(View.GONE);
                            System.out.println("内容：" + recommenDetailVO.result.content);
                            System.out.println("内容2：" + recommenDetailVO.result.content.contains("<style>"));
                            // Content with a closing style tag is rendered as HTML in the web view
                            // with no base URL; anything else is shown as plain text in
                            // contentTextView.
                            if (recommenDetailVO.result.content.toString().indexOf("</style>") != -1) {
                                layoutWebView.setVisibility(View.VISIBLE);
                                contentTextView.setVisibility(View.GONE);
                                webView.loadDataWithBaseURL(null, recommenDetailVO.result.content, "text/html", "utf-8", null);
                            } else {
                                layoutWebView.setVisibility(View.GONE);
                                contentTextView.setVisibility(View.VISIBLE);
                                contentTextView.setText(recommenDetailVO.result.content);
                            }
                            if (recommenDetailVO.result.articleImages != null && recommenDetailVO.result.articleImages.size() != 0) {
                                // 加载轮播图
                                root_layout.setVisibility(View.VISIBLE);
                                // Adds one banner URL per article image; urls is also handed to
                                // the image pager on a banner tap.
                                for (int i = 0; i < recommenDetailVO.result.articleImages.size(); i++) {
                                    if (recommenDetailVO.result.articleImages.size() == 1) {
                                        ad_view.stopImageCycle();
                                    }
                                    // A path shorter than three characters is used whole and swaps
                                    // the banner for the video layout with a placeholder picture;
                                    // longer paths lose their first three characters, e.g.
                                    // "../a.jpg" becomes "a.jpg" after HTTP_IMAGE_URL.
                                    if (recommenDetailVO.result.articleImages.get(i).imagesUrl.length() < 3) {
                                        urls.add(XlzxUtil.HTTP_IMAGE_URL + recommenDetailVO.result.articleImages.get(i).imagesUrl.substring(0));
                                        video_layout.setVisibility(View.VISIBLE);
                                        root_layout.setVisibility(View.GONE);
                                        video_image.setImageResource(R.mipmap.icon_normal_image);
                                    } else {
                                        urls.add(XlzxUtil.HTTP_IMAGE_URL + recommenDetailVO.result.articleImages.get(i).imagesUrl.substring(3));
                                    }
                                }
                                // A tap on a banner image opens ImagePagerActivity with the full
                                // URL list and the tapped index.
                                ad_view.setImageResources(urls, new ImageCycleView.ImageCycleViewListener() {
                                    @Override
                                    public void onImageClick(int position, View imageView) {
                                        Intent intent = new Intent(RecommendDetailActivity.this, ImagePagerActivity.class);
                                        intent.putExtra("image_urls", urls);
                                        intent.putExtra("image_index", position);
                                        RecommendDetailActivity.this.startActivity(intent);
                                    }
                                }, 1);
                            } else {
                                root_layout.setVisibility(View.GONE);
                            }
                        }
                        // The label text set here ("取消收藏" when favorited, "收藏" otherwise) is also
                        // the state the collection click reads to choose between removing and
                        // adding.
                        if (recommenDetailVO.result.isFavorite.equals("1")) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_love_active);
                            // setCompoundDrawables draws nothing unless bounds are set first, so
                            // bounds are sized from the drawable before it is attached.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                            collectionTextView.setCompoundDrawables(drawable, null, null, null);
                            collectionTextView.setText("取消收藏");
                            collectionTextView.setTextColor(getResources().getColor(R.color.wire));
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_love);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                            collectionTextView.setCompoundDrawables(drawable, null, null, null);
                            collectionTextView.setText("收藏");
                            collectionTextView.setTextColor(getResources().getColor(R.color.NavbarFont));
                        }
                        // An isLike of "1" marks the article liked, so a later like tap only shows
                        // a toast.
                        if (recommenDetailVO.result.isLike.equals("1")) {
                            isGood = true;
                            likeImageView.setImageResource(R.mipmap.icon_praise_big_orange);
                        } else {
                            isGood = false;
                            likeImageView.setImageResource(R.mipmap.icon_praise_big);
                        }

                    }
                    break;
                case 3:
                    String dataString = (String) msg.obj;
                    try {
                        // Case 3 is a comment page; "success" must be a JSON boolean here, and a
                        // missing or different field lands in the catch.
                        JSONObject jsonObject = new JSONObject(dataString);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // A page-1 reply replaces the list, so pull-down and a fresh post do
                            // not duplicate comments; later pages append.
                            if (page == 1) {
                                list.clear();
                            }
                            // An empty result array leaves the list as it is, apart from the
                            // page-1 clear above.
                            if (jsonObject.getJSONArray("result").length() > 0) {
                                for (int i = 0; i < jsonObject.getJSONArray("result").length(); i++) {
                                    String result = jsonObject.getJSONArray("result").getString(i);
                                    Gson gson1 = new Gson();
                                    NewsCommentVO newsCommentVO = gson1.fromJson(result, NewsCommentVO.class);
                                    list.add(newsCommentVO);
                                }
                            }
                            recommendCommentAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(RecommendDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Ends the pull indicator after success, failure and JSON errors alike.
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case 4:
                    String commentRlt = (String) msg.obj;
                    try {
                        // Case 4 is the reply to posting a comment.
                        JSONObject jsonObject = new JSONObject(commentRlt);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // On success the keyboard is hidden, the box reset, and comments
                            // reloaded from page 1.
                            imm.hideSoftInputFromWindow(mEdMessage.getWindowToken(), 0); //强制隐藏键盘
                            WinToast.toast(RecommendDetailActivity.this, "评论成功!");
                            mEdMessage.setText("");
                            mEdMessage.setHint("我来说两句...");
                            page = 1;
                            getData();
                        } else {
                            WinToast.toast(RecommendDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed after every outcome so the loading dialog never stays up after a
                    // reply.
                    mDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_detail);
        // Read before any request is built, since getDataList and getData put it into their URLs.
        this.id = getIntent().getStringExtra("id");
        // This dialog is shown by getDataList and passed on to RequestToken.getResult.
        dialog = new LoadingDialog(this);
        // Views must exist before initListener attaches listeners and implementList sets the
        // adapter that readHandler case 3 notifies.
        initView();
        initListener();
        getDataList();
        getData();
        implementList();

        // Created here for umShareListener, which shows and closes it during a share.
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("分享中...");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Separate loading dialog used only while posting a comment.
        mDialog = new LoadingDialog(this);
        rl = (RelativeLayout) findViewById(R.id.rl);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        titleTextView = (TextView) this.findViewById(R.id.title);
        contentTextView = (TextView) this.findViewById(R.id.content);
        layoutWebView = (FrameLayout) this.findViewById(R.id.layoutWebView);
        authorTextView = (TextView) this.findViewById(R.id.author_text);
        dateTextView = (TextView) this.findViewById(R.id.date_text);
        collectionTextView = (TextView) this.findViewById(R.id.tv_collection);
        authorImageView = (RoundImageView) this.findViewById(R.id.author_avatar_image);
        video_image = (ImageView) this.findViewById(R.id.video_image);
        ad_view = (ImageCycleView) this.findViewById(R.id.ad_view);
        root_layout = (RelativeLayout) this.findViewById(R.id.root_layout);
        video_layout = (RelativeLayout) this.findViewById(R.id.video_layout);
        mIvMe = (ImageView) findViewById(R.id.iv_me);
        likeImageView = (ImageView) this.findViewById(R.id.iv_like);
        collectionLayout = (RelativeLayout) this.findViewById(R.id.collection);
        shareLayout = (RelativeLayout) this.findViewById(R.id.share);
        font_seek_bar = (SeekBar) findViewById(R.id.font_seek_bar);
        // Set before the seek bar listener is attached in initListener, so no text size is applied
        // until the user moves the bar; 25 is the point where onProgressChanged gives size 18.
        font_seek_bar.setProgress(25);
        // Created in code with the application context and added to layoutWebView; onDestroy
        // removes its children and destroys it.
        webView = new WebViewMod(this.getApplicationContext());
        WebSettings settings = webView.getSettings();
        // SINGLE_COLUMN fits HTML content to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        layoutWebView.addView(webView);

        this.findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.praise_layout);
        // Inflated with no parent because it becomes the popup's content view.
        popShareLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        rootLayout = (LinearLayout) popShareLayout.findViewById(R.id.rootLayout);
        parentLayout = (LinearLayout) popShareLayout.findViewById(R.id.parentLayout);
        popWeixinLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_weixin_LL);
        popWxcircleLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_wxcircle_LL);
        popSinaLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_sina_LL);
        popQqLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_qq_LL);
        popQzoneLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_qzone_LL);
        // Touches anywhere on the popup's root are consumed; a release above parentLayout's top
        // closes the popup, e.g. with the panel top at 1400 a release at y 600 dismisses it and
        // one at y 1500 does not.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            // 当触摸到rootLayout的时候，计算当前点击位置是否在parentLayout之上
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = parentLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        sharePop.dismiss();
                    }
                }
                return true;
            }
        });
        mTvAllComment = (TextView) findViewById(R.id.tv_all_comment);
        mLvComment = (MyListView) findViewById(R.id.lv_comment);
        // Keeps the comment list from taking focus inside the scroll view.
        mLvComment.setFocusable(false);

        mLlPoint = (LinearLayout) findViewById(R.id.ll_point);
        mRlComment = (RelativeLayout) findViewById(R.id.rl_comment);
        mLlMessage = (LinearLayout) findViewById(R.id.ll_message);
        mEdMessage = (EditText) findViewById(R.id.ed_message);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
    }

    private void initListener() {
        // All clicks, including the share popup rows, go to this activity's onClick.
        authorImageView.setOnClickListener(this);
        video_layout.setOnClickListener(this);
        mIvMe.setOnClickListener(this);
        likeImageView.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        font_seek_bar.setOnSeekBarChangeListener(this);
        popWeixinLL.setOnClickListener(this);
        popWxcircleLL.setOnClickListener(this);
        popSinaLL.setOnClickListener(this);
        popQqLL.setOnClickListener(this);
        popQzoneLL.setOnClickListener(this);
        mRlComment.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        // Runs on every layout pass, so the row switch follows the keyboard each time it opens or
        // closes.
        rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 高度差较大时视为软键盘已弹出
                if (rl.getRootView().getHeight() - rl.getHeight() > 250) {
                    mLlPoint.setVisibility(View.GONE);
                    mLlMessage.setVisibility(View.VISIBLE);
                    mEdMessage.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    mEdMessage.setFocusable(true);
                    mEdMessage.setFocusableInTouchMode(true);
                    mEdMessage.requestFocus();
                } else {
                    mLlPoint.setVisibility(View.VISIBLE);
                    mLlMessage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取文章详情
     */
    private void getDataList() {
        // Offline, only a toast is shown and no request or dialog is started.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // A logged-in user's id goes into the uid query so the reply can carry that user's
            // like and favorite state; guests send uid=0.
            if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                url = "api/Article/GetArticleInfo/" + id + "?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
            } else {
                url = "api/Article/GetArticleInfo/" + id + "?uid=0";
            }
            if (dialog != null)
                dialog.show();
            // The handler goes in through the constructor and the static getResult is called right
            // after; the instance itself is not kept.
            new RequestToken(readHandler);
            RequestToken.getResult(url, this, dialog);
        }
    }

    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // A pull ends here, and a pull-up's page is given back so that page is asked for again.
            pullToRefreshScrollView.onRefreshComplete();
            if (page > 1) page--;
        } else {
            new RequestTokenMore(readHandler);
            // Pages are 20 comments; page 2 asks for "api/Article/GetNewComment/" plus id plus
            // "?pageindex=2&pagesize=20", and the trailing 3 matches readHandler's comment-page
            // case.
            RequestTokenMore.getResult(GetNewComment + id + "?pageindex=" + page + "&pagesize=20", this, null, 3);
        }
    }

    private void implementList() {
        // BOTH allows pull-down to reload and pull-up to fetch the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tools = new Tools();
        tools.inits(pullToRefreshScrollView);
        recommendCommentAdapter = new NewsCommentAdapter(this, 2, list);
        // The adapter reads list directly, so readHandler only mutates list and notifies.
        mLvComment.setAdapter(recommendCommentAdapter);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts from the first page, which readHandler clears list for.
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for the next page; getData gives the increment back when offline.
                page++;
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner cycling runs only while the activity is in the foreground.
        ad_view.startImageCycle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ad_view.stopImageCycle();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before super.onDestroy, then the loading dialog is dismissed.
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click builds the share image and text first, including clicks that do not share.
        // It reads recommenDetailVO.result, so taps before the article reply has arrived do nothing.
        if (recommenDetailVO == null || recommenDetailVO.result == null) return;
        UMImage urlImage = null;
        UMImage thumb = null;
        String url;
        // Short-sentence articles always share the launcher icon.
        if (recommenDetailVO.result.isShortSententce.equals("true")) {
            urlImage = new UMImage(RecommendDetailActivity.this, R.mipmap.ic_launcher);
            thumb = new UMImage(RecommendDetailActivity.this, R.mipmap.ic_launcher);
        } else if (recommenDetailVO.result.isVideo.equals("true")) {
            // Share images also drop the first three characters of the first image path, the same
            // way the banner does, and use a shorter path whole. With no images, the launcher icon
            // is used.
            if (recommenDetailVO.result.articleImages.size() > 0) {
                String path = recommenDetailVO.result.articleImages.get(0).imagesUrl;
                urlImage = new UMImage(RecommendDetailActivity.this, XlzxUtil.HTTP_IMAGE_URL + path.substring(path.length() < 3 ? 0 : 3));
                thumb = new UMImage(RecommendDetailActivity.this, XlzxUtil.HTTP_IMAGE_URL + path.substring(path.length() < 3 ? 0 : 3));
            } else {
                urlImage = new UMImage(RecommendDetailActivity.this, R.mipmap.ic_launcher);
                thumb = new UMImage(RecommendDetailActivity.this, R.mipmap.ic_launcher);
            }
        } else {
            if (recommenDetailVO.result.articleImages.size() > 0) {
                String path = recommenDetailVO.result.articleImages.get(0).imagesUrl;
                urlImage = new UMImage(RecommendDetailActivity.this, XlzxUtil.HTTP_IMAGE_URL + path.substring(path.length() < 3 ? 0 : 3));
                thumb = new UMImage(RecommendDetailActivity.this, XlzxUtil.HTTP_IMAGE_URL + path.substring(path.length() < 3 ? 0 : 3));
            } else {
                urlImage = new UMImage(RecommendDetailActivity.this, R.mipmap.ic_launcher);
                thumb = new UMImage(RecommendDetailActivity.this, R.mipmap.ic_launcher);
            }
        }

        String shareText;
        // Short-sentence articles share their title as text; video and other articles share their
        // summary.
        if (recommenDetailVO.result.isShortSententce.equals("true")) {
            shareText = recommenDetailVO.result.title;
            Log.i("RecommendDetail", "isShortSententce=====>" + shareText);
        } else if (recommenDetailVO.result.isVideo.equals("true")) {
            shareText = recommenDetailVO.result.summary;
            Log.i("RecommendDetail", "isVideo=====>" + shareText);
        } else {
            shareText = recommenDetailVO.result.summary;
            Log.i("RecommendDetail", "=====>" + shareText);
        }
        // Every share row links to the same page built from HTTP_MAIN_URL with the article id and
        // type=1.
        url = XlzxUtil.HTTP_MAIN_URL + "share.html?id=" + id + "&type=1";
        switch (v.getId()) {
            case R.id.btn_send:
                // Guests are sent to login, an empty box gets a toast, and offline gets a toast;
                // only then is the comment posted.
                if ("false".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (TextUtils.isEmpty(mEdMessage.getText().toString())) {
                    WinToast.toast(this, "请输入评论内容!");
                    return;
                }
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    mDialog.show();
                    new RequestTokenMore(readHandler);
                    Map<String, String> map = new HashMap<>();
                    // parentId and toUserId are both fixed at "0"; the reply is read by
                    // readHandler case 4.
                    map.put("parentId", "0");
                    map.put("articleId", id);
                    map.put("content", mEdMessage.getText().toString());
                    map.put("toUserId", "0");
                    RequestTokenMore.postResult(AddArticleComment, this, null, map, 4);
                }
                break;
            case R.id.rl_comment:
                // For a logged-in user this swaps the action row for a multi-line input and opens
                // the keyboard, which then also triggers the global layout listener.
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    mLlPoint.setVisibility(View.GONE);
                    mLlMessage.setVisibility(View.VISIBLE);
                    mEdMessage.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    mEdMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    mEdMessage.setSingleLine(false);
                    mEdMessage.setHorizontallyScrolling(false);
                    mEdMessage.setText("");

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.collection:
                // Disabled until btnHandler case 2 or 3 re-enables it, which stops double taps;
                // the guest branch re-enables it at once.
                collectionLayout.setEnabled(false);
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    // The label text, not a flag, decides the request: the removal label sends
                    // getDelete and the plain label sends getAdd.
                    if (collectionTextView.getText().toString().equals("取消收藏")) {
                        getDelete();
                    } else if (collectionTextView.getText().toString().equals("收藏")) {
                        getAdd();
                    }
                } else {
                    collectionLayout.setEnabled(true);
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.share:
                // The popup is shown at the bottom.
                sharePop = ShowView.showPopAsLocation(popShareLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, v, this, Gravity.BOTTOM, true);
                break;
            case R.id.author_avatar_image:
                // 进入用户资料
                new RequestTokenMore(btnHandler);
                String userInfoUrl = "api/Users/GetUserInfo/" + recommenDetailVO.result.userId;
                RequestTokenMore.getResult(userInfoUrl, this, null, 5);
                break;
            case R.id.video_layout:
                // 视频跳转
                Intent intent = new Intent(this, WebViewActivity.class);
                // Passes the article's content string to WebViewActivity as the "loadUrl" extra.
                intent.putExtra("loadUrl", recommenDetailVO.result.content);
                startActivity(intent);
                break;
            case R.id.iv_me:
                // 进入用户资料
                new RequestTokenMore(btnHandler);
                String userUrl = "api/Users/GetUserInfo/" + recommenDetailVO.result.userId;
                RequestTokenMore.getResult(userUrl, this, null, 5);
                break;
            case R.id.iv_like:
                //点赞
                likeImageView.setEnabled(false);
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    if (isGood) {
                        WinToast.toast(this, "你已点赞过...");
                        likeImageView.setEnabled(true);
                    } else {
                        // 可点赞
                        new RequestTokenMore(btnHandler);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("articleId", id);
                        map.put("userId", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                        // The trailing 1 matches btnHandler's like case.
                        RequestTokenMore.postResult("api/Article/AddArticleLike", this, null, map, 1);
                    }
                } else {
                    likeImageView.setEnabled(true);
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.pop_weixin_LL:


                String url1 = "http://wx.community.example/Article/ArticleInfo.aspx?id=" + id;

                // The shared web card uses the share link, article title, chosen thumbnail and
                // share text.
                UMWeb web = new UMWeb(url);//分享链接地址
                web.setTitle(recommenDetailVO.result.title);
                web.setThumb(thumb);
                web.setDescription(shareText);

                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withMedia(web)
                        .share();
                // The popup is closed once the share has been started.
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
            case R.id.pop_wxcircle_LL:

                String url2 = "http://wx.community.example/Article/ArticleInfo.aspx?id=" + id;

                UMWeb web2 = new UMWeb(url);//分享链接地址
                web2.setTitle(recommenDetailVO.result.title);
                web2.setThumb(thumb);
                web2.setDescription(shareText);


                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withMedia(web2)
                        .share();
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
            case R.id.pop_sina_LL:

                // Shares only when the client package checked here is installed; otherwise a toast
                // asks the user to install it.
                if (IsAppExit.isAvilible(this, "com.sina.weibo")) {

                    // This row uses the full image, carrying the thumbnail inside it, as the card
                    // picture, and falls back to "示例社区" when the share text is empty.
                    urlImage.setThumb(thumb);

                    UMWeb web3 = new UMWeb(url);//分享链接地址
                    web3.setTitle(recommenDetailVO.result.title);
                    web3.setThumb(urlImage);
                    web3.setDescription(TextUtils.isEmpty(shareText) ? "示例社区" : shareText);

                    new ShareAction(this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(umShareListener)
                            .withMedia(web3)
                            .share();
                    if (sharePop != null && sharePop.isShowing()) {
                        sharePop.dismiss();
                    }
                } else {
                    WinToast.toast(this, "请先下载新浪微博客户端!");
                }
                break;
            case R.id.pop_qq_LL:
                UMWeb web4 = new UMWeb(url);//分享链接地址
                web4.setTitle(recommenDetailVO.result.title);
                web4.setThumb(thumb);
                web4.setDescription(shareText);

                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withMedia(web4)
                        .share();
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
            case R.id.pop_qzone_LL:
                UMWeb web5 = new UMWeb(url);//分享链接地址
                web5.setTitle(recommenDetailVO.result.title);
                web5.setThumb(thumb);
                web5.setDescription(shareText);

                // This row also passes the share text separately alongside the web card.
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withText(shareText)  //内容文字
                        .withMedia(web5)  //分享链接地址
                        .share();
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
        }
    }

    /**
     * 重写分享回执方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to UMShareAPI so the share callbacks in umShareListener can fire
        // after the other client returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享结果回调
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Shows the progress dialog while the share is in flight; the other three callbacks
            // close it.
            SocializeUtils.safeShowDialog(progressdialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(progressdialog);
            Toast.makeText(RecommendDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

            // After a successful share the server is told about the forward; btnHandler case 6
            // only logs the reply.
            new RequestTokenMore(btnHandler);
            RequestTokenMore.postResult("api/Article/ForwardingArticle?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), RecommendDetailActivity.this, null, null, 6);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(progressdialog);
            Toast.makeText(RecommendDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(progressdialog);
            Toast.makeText(RecommendDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reads replies to like (1), add favorite (2), remove favorite (3), author lookup (5) and
     * share credit (6).
     */
    private Handler btnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jb;
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    try {
                        jb = new JSONObject(result);
                        // getString also turns a JSON boolean into "true" or "false", so either
                        // form of the flag matches.
                        String success = jb.getString("success");
                        if (success.equals("true")) {
                            isGood = true;
                            // The like button is re-enabled in every path, including a JSON error.
                            likeImageView.setEnabled(true);
                            likeImageView.setImageResource(R.mipmap.icon_praise_big_orange);
                        } else {
                            isGood = false;
                            likeImageView.setEnabled(true);
                            likeImageView.setImageResource(R.mipmap.icon_praise_big);
                        }
                    } catch (JSONException e) {
                        likeImageView.setEnabled(true);
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String result2 = (String) msg.obj;
                    // Re-enabled before parsing, so the button works again even when the reply
                    // cannot be read.
                    collectionLayout.setEnabled(true);
                    try {
                        jb = new JSONObject(result2);
                        String success = jb.getString("success");
                        // Success switches the label to the removal text, so the next tap removes
                        // the favorite.
                        if (success.equals("true")) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_love_active);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                            collectionTextView.setCompoundDrawables(drawable, null, null, null);
                            collectionTextView.setText("取消收藏");
                            collectionTextView.setTextColor(getResources().getColor(R.color.wire));
                        } else {
                            WinToast.toast(RecommendDetailActivity.this, jb.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    String result3 = (String) msg.obj;
                    collectionLayout.setEnabled(true);
                    try {
                        jb = new JSONObject(result3);
                        String success = jb.getString("success");
                        // Success switches the label back to the add text, so the next tap adds
                        // again.
                        if (success.equals("true")) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_love);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                            collectionTextView.setCompoundDrawables(drawable, null, null, null);
                            collectionTextView.setText("收藏");
                            collectionTextView.setTextColor(getResources().getColor(R.color.NavbarFont));
                        } else {
                            WinToast.toast(RecommendDetailActivity.this, jb.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    String userResult = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(userResult);
                        // Throws into the catch when the reply has no "result" object, leaving the
                        // user on this screen.
                        JSONObject jb2 = jsonObject.getJSONObject("result");
                        String userType = jb2.getString("userType");
                        // This local id is the profile's user id and shadows the article id field
                        // inside this case.
                        String id = jb2.getString("id");
                        if (!userType.isEmpty()) {
                            // userType "0" opens the member profile, "1" opens the consultant
                            // profile with its "isFree" value, any other non-empty value shows a
                            // toast, and an empty value leads to login.
                            if (userType.equals("0")) {
                                //会员
                                startActivity(new Intent(RecommendDetailActivity.this, UserInformationActivity.class).putExtra("id", id));
                            } else if (userType.equals("1")) {
                                //咨询师
                                String isFree = jb2.getString("isFree");
                                startActivity(new Intent(RecommendDetailActivity.this, ConsultingInformationActivity.class).putExtra
                                        ("id", id).putExtra("isFree", isFree));
                            } else {
                                //机构管理员
                                WinToast.toast(RecommendDetailActivity.this, "你是机构管理员...");
                            }
                        } else {
                            //还没登录
                            startActivity(new Intent(RecommendDetailActivity.this, LoginActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    String shareRlt = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(shareRlt);
                        // The share-credit outcome is only logged and changes nothing on screen.
                        String success = jsonObject.getString("success");
                        if (success.equals("true")) {
                            Log.i("RecommendDetail", "转发文章成功获得经验");
                        } else {
                            Log.i("RecommendDetail", "转发文章失败没有经验");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 根据进度调整正文字号
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.i("", "" + progress);
        // Integer steps of 5: progress 0 gives 12, 10 gives 14, 24 gives 16, 25 gives 18 and 50
        // gives 23, so sizes jump from 16 to 18 at 25; only contentTextView is resized, not the
        // web view.
        if (progress < 25) {
            contentTextView.setTextSize(12 + progress / 5);
        } else {
            contentTextView.setTextSize(18 + (progress - 25) / 5);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 添加收藏
     */
    private void getAdd() {
        // Posts the article and user ids; btnHandler case 2 reads the reply and re-enables the
        // collection button.
        new RequestTokenMore(btnHandler);
        Map<String, String> map = new HashMap<String, String>();
        map.put("articleId", id);
        map.put("userId", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
        RequestTokenMore.postResult("api/Article/AddArticleFavorite", this, null, map, 2);
    }

    /**
     * 删除收藏
     */
    private void getDelete() {
        // Sends both ids in the URL with no body; btnHandler case 3 reads the reply and re-enables
        // the collection button.
        new RequestTokenMore(btnHandler);
        RequestTokenMore.postResult("api/Users/DelArticleFavorite/" + id + "?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""),
                this, null, null, 3);
    }
}
