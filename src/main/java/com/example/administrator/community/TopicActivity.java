/*
 * Shows one topic by its topicId intent extra: author, text, counts, images and a paged comment
 * list, with like, favorite, comment, share, author-profile and group-chat actions. Each request
 * is sent with mTopicHandler and a numeric code, and the handler's switch on msg.what routes each
 * reply back to the matching UI update. The codes are 1 like, 2 topic detail, 3 add favorite, 4
 * remove favorite, 5 comment page, 6 new comment, 7 images, 8 join topic, 9 author info and 10 the
 * user's joined topics. topicDetailVO, filled by the detail reply, is the shared state that later
 * clicks read and that replies update.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.example.administrator.community.Adapter.CommentReplyAdapter;
import com.example.administrator.community.Bean.CommentReplyVO;
import com.example.administrator.community.Bean.TopicDetailVO;
import com.example.administrator.community.Bean.TopicImageVO;
import com.example.administrator.community.Utils.ImageCycleView2;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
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
import io.rong.app.model.QueryToics;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenDelete;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题
 *
 */
public class TopicActivity extends Activity implements View.OnClickListener {

	private ImageCycleView2 mIvTopicFace;
	private EditText mEdMessage;
	/**
	 * Static, so this reference is shared by every instance of the class and points at the view
	 * from the most recent initView; the same holds for mTvCollect and mTvLike.
	 */
	static TextView mTvMessge;
	private MyListView mLvComment;
	private ImageView mIvHead;
	private TextView mTvNick;
	private ImageView mIconQun;
	private TextView mTvData;
	private TextView mTvLabel;
	private TextView mTvMotto;
	private Animation animation;
	private TextView mLikeAnimation,mCollectAnimation;
	private LinearLayout mLlGerde,mLlLt;
	private ImageView mIvTopicface;
	private RelativeLayout imageLayout;
	private ProgressDialog progressdialog;
	private QueryToics queryToics;
	private LoadingDialog dialog;
	private LinearLayout mLlCollect, mLlLike,ll,mLlPtion;
	LinearLayout mLlShare;
	private ImageView topic_access;
	private ImageView mIvCollect,mIvLike;
	static TextView mTvCollect, mTvLike;

	/**
	 * 大的图片url集合
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Filled from the "topicId" intent extra and used in every topic request, the share link and
	 * the group chat id.
	 */
	private String topicId = "";
	/**
	 * The logged-in user's stored id, or "0" when not logged in; only the topic detail request
	 * reads it, and the like, favorite, comment and join requests read USERID from preferences
	 * afresh.
	 */
	private String userId = "";
	/**
	 * Base path for the detail request; getData appends topicId and the uid query, giving for
	 * example "/api/Topic/GetTopicsModel/42?uid=0" for a guest.
	 */
	private String url = "/api/Topic/GetTopicsModel/";

	private TopicDetailVO topicDetailVO;
	/**
	 * The adapter is built over this exact list instance, so replies must add to or clear it in
	 * place rather than assign a new list.
	 */
	private List<CommentReplyVO> commentReplyList = new ArrayList<CommentReplyVO>();
	private CommentReplyAdapter commentReplyAdapter;
	private CommentReplyVO commentReplyVO = null;
	private List<TopicImageVO> topicImageList;// 话题图片

	private PullToRefreshScrollView mTopicDetailsScrollview;
	private LinearLayout mLlMessage,ll_message;
	private Button btn_send;
	private LinearLayout mLlImage;

	/**
	 * One-based comment page index sent as pageindex; page 1 replaces the list and any higher page
	 * is appended.
	 */
	private int page = 1;
	/**
	 * Thumbnail for the share card, rebuilt on every share tap from the first topic image or the
	 * launcher icon.
	 */
	UMImage thumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initListener because the listeners are attached to views it
		// looks up, and implementList must create commentReplyAdapter before any what 5 reply is
		// handled, since case 5 calls it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);

		if ("true".equals(DemoContext.getInstance().getSharedPreferences()
				.getString("ISLOGIN", "false"))) {
			userId = DemoContext.getInstance().getSharedPreferences()
					.getString("USERID", "");
		} else {
			userId = "0";
		}

		topicId = getIntent().getStringExtra("topicId");
		// Assigned here before implementList hands this instance to the adapter; the field
		// initializer's list is discarded.
		commentReplyList = new ArrayList<CommentReplyVO>();
		initView();
		initListener();
		// The three loads run independently, each with its own LoadingDialog, and their replies
		// may arrive in any order, which is why clicks that read topicDetailVO check it for null
		// first.
		getData();
		getCommentData();
		getTopicImage();
		implementList();
		// 分享的进度条 set message
		progressdialog = new ProgressDialog(this);
		progressdialog.setMessage("分享中...");
	}

	/**
	 * Looks up every view used later and sizes the image strip.
	 */
	private void initView() {
		topic_return = (ImageView) findViewById(R.id.topic_return);
		topic_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLvComment = (MyListView) findViewById(R.id.lv_comment);
		mTopicDetailsScrollview = (PullToRefreshScrollView) findViewById(R.id.topic_details_scrollview);
		mLlMessage = (LinearLayout) findViewById(R.id.ll_messge);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		btn_send = (Button) findViewById(R.id.btn_send);
		mEdMessage = (EditText) findViewById(R.id.ed_message);
		mTvMessge = (TextView) findViewById(R.id.tv_messge);
		mLlCollect = (LinearLayout) findViewById(R.id.ll_collect);
		mTvCollect = (TextView) findViewById(R.id.tv_collect);
		mIvCollect = (ImageView) findViewById(R.id.iv_collect);
		mLlLike = (LinearLayout) findViewById(R.id.ll_like);
		mTvLike = (TextView) findViewById(R.id.tv_like);
		mIvLike = (ImageView) findViewById(R.id.iv_like);
		mIvHead = (ImageView) findViewById(R.id.iv_head_fg);
		mTvNick = (TextView) findViewById(R.id.tv_nick_fg);
		mLlGerde = (LinearLayout) findViewById(R.id.ll_gerde);
		mTvGrade = (TextView) findViewById(R.id.tv_grade_fg);
		mIconQun = (ImageView) findViewById(R.id.icon_qun_fg);
		mTvData = (TextView) findViewById(R.id.tv_data_fg);
		mTvLabel = (TextView) findViewById(R.id.tv_label_fg);
		mTvMotto = (TextView) findViewById(R.id.tv_motto_fg);
		imageLayout = (RelativeLayout)findViewById(R.id.banner_image);
		mIvTopicFace = (ImageCycleView2) findViewById(R.id.iv_topicface);
		mIvTopicface = (ImageView) findViewById(R.id.iv_topicface_fg);
		topic_access = (ImageView) findViewById(R.id.topic_access);
		mLlShare= (LinearLayout) findViewById(R.id.ll_share);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.applaud_animation);
		
		mLikeAnimation = (TextView) findViewById(R.id.animation);
		mCollectAnimation = (TextView) findViewById(R.id.collect_animation);
		ll=(LinearLayout)findViewById(R.id.rl);
		mLlPtion=(LinearLayout)findViewById(R.id.ll_ption);
		mLlLt=(LinearLayout)findViewById(R.id.ll_lt);
		mLlImage=(LinearLayout)findViewById(R.id.ll_image);
		// The image strip is given the full screen width and half of it as height, so a 1080 px
		// wide display gives a 1080 × 540 strip.
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();

		//设置布局参数
		int height = width/2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height); 
		mLlImage.setLayoutParams(params);
	}

	/**
	 * Wires share, group chat, comment, favorite, like, avatar, single-image and send taps, and
	 * swaps the bottom bars when the keyboard appears.
	 */
	private void initListener() {

		//分享
		mLlShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share thumbnail comes from the first image only when its path has at least
				// three characters; the first three are dropped before joining HTTP_IMAGE_URL, so
				// a ten-character path contributes its last seven. Otherwise the launcher icon is
				// used.
				if(topicImageList != null && topicImageList.size()>0){
					if(topicImageList.get(0).getImageUrl() != null && topicImageList.get(0).getImageUrl().length() >= 3){
						String imageurl = XlzxUtil.HTTP_IMAGE_URL  + topicImageList.get(0).getImageUrl().substring(3);
						TopicActivity.this.thumb = new UMImage(TopicActivity.this, imageurl);
					}else {
						TopicActivity.this.thumb = new UMImage(TopicActivity.this, R.mipmap.ic_launcher);  //资源文件
					}
				}else {
					TopicActivity.this.thumb = new UMImage(TopicActivity.this, R.mipmap.ic_launcher);  //资源文件
				}
				SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
						
						SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.SINA,
						SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE,
						};
				// The shared link carries the topic id and type=0, and the description falls back
				// to a fixed text when the topic text view is empty.
				String url = XlzxUtil.HTTP_MAIN_URL +"share.html?id=" + topicId + "&type=0"; //分享的地址
				 UMWeb web = new UMWeb(url);
			        web.setTitle("嗨忧社区");//标题
			        web.setThumb(thumb);  //缩略图
						String description;
					if(TextUtils.isEmpty(mTvMotto.getText().toString())) {
						 description = "嗨忧心理";
					} else {
						 description = mTvMotto.getText().toString();
					}
			        web.setDescription(description);//描述
			        // The same listener is passed for both list positions, so the progress dialog
			        // opens on start and closes on result, error or cancel.
			        new ShareAction(TopicActivity.this).setDisplayList(displaylist)
			        .withMedia(web)
			        .setListenerList(umShareListener, umShareListener)
			        .open();
			}
		});
		topic_access.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in tap first asks for the user's joined topics with code 10; case 10
				// then either opens the chat or joins the topic first. A guest is sent to
				// LoginActivity.
				if ("true".equals(DemoContext.getInstance()
						.getSharedPreferences()
						.getString("ISLOGIN", "false"))) {

					new RequestTokenMore(mTopicHandler);
					RequestTokenMore.postResult("/api/Topic/QueryToics?uid=" + DemoContext.getInstance()
							.getSharedPreferences()
							.getString("USERID", ""), TopicActivity.this, null, null, 10);
				}else {
					startActivity(new Intent(TopicActivity.this, LoginActivity.class));
				}
				
			}
		});
		mLlMessage.setOnClickListener(this);
		mLlCollect.setOnClickListener(this);
		mLlLike.setOnClickListener(this);
		
		 // Runs after every layout pass; a gap above 250 px between the root view and ll is taken
		 // as the soft keyboard being open. For example, root 1920 and ll 1100 give 820, so the
		 // action bar is hidden and the message bar with its focused EditText is shown, and they
		 // swap back when the keyboard closes.
		 ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			    	//比较Activity根布局与当前布局的大小
			        int heightDiff = ll.getRootView().getHeight() - ll.getHeight();
			        if (heightDiff > 250) { 
			        	mLlPtion.setVisibility(View.GONE);
			        	ll_message.setVisibility(View.VISIBLE);
						// No IME action is set here, so the send button is the way to submit a
						// comment.
						mEdMessage.setImeOptions(EditorInfo.IME_ACTION_NONE);
						mEdMessage.setFocusable(true);
						mEdMessage.setFocusableInTouchMode(true);
						mEdMessage.requestFocus();
			               //大小超过250时，一般为显示虚拟键盘事件
			        }else{
			        	mLlPtion.setVisibility(View.VISIBLE);
			        	ll_message.setVisibility(View.GONE);
			        }
			    }
			});
		mIvTopicface.setOnClickListener(this);
		mIvHead.setOnClickListener(this);
		btn_send.setOnClickListener(this);

	}

	/**
	 * Loads the topic detail; without a network only a toast is shown and topicDetailVO stays
	 * null, which keeps like, favorite and avatar taps inert.
	 */
	private void getData() {
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			WinToast.toast(TopicActivity.this, R.string.network_error_info);
		} else {
			// Each loader stores a fresh LoadingDialog in the same field, so after onCreate the
			// field refers only to the last one created, while each dialog is passed to its own
			// request.
			dialog = new LoadingDialog(this);
			dialog.show();
			new RequestNormalMore(mTopicHandler);
			RequestNormalMore.getResult(url + topicId + "?uid=" + userId, this, dialog,
					2);
		}
	}

	/**
	 * Requests twenty comments for the current page, for example pageindex=2&pagesize=20 after one
	 * pull-up; the reply is handled as code 5.
	 */
	private void getCommentData() {
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			WinToast.toast(TopicActivity.this, R.string.network_error_info);
		} else {
			dialog = new LoadingDialog(this);
			dialog.show();
			new RequestNormalMore(mTopicHandler);
			RequestNormalMore.getResult("/api/Topic/GetTopicCommentModelList?topicId" + "=" + topicId
					+ "&pageindex" + "=" + page + "&pagesize=20", this, dialog,
					5);
		}
	}

	/**
	 * Requests the topic's images; the reply is handled as code 7, which fills topicImageList and
	 * urls.
	 */
	private void getTopicImage() {
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			WinToast.toast(TopicActivity.this, R.string.network_error_info);
		} else {
			dialog = new LoadingDialog(this);
			dialog.show();
			new RequestNormalMore(mTopicHandler);
			RequestNormalMore.getResult("/api/Topic/GetTopicImage?topicId" + "=" + topicId, this, dialog,
					7);
		}
	}

	/**
	 * 添加话题评论
	 */
	private void addTopicComment() {
		// Guests are sent to LoginActivity; a logged-in user with an empty message gets a toast
		// and nothing is posted.
		if ("true".equals(DemoContext.getInstance().getSharedPreferences()
				.getString("ISLOGIN", "false"))) {
			if (mEdMessage.getText().toString().equals("")) {
				WinToast.toast(TopicActivity.this, "评论内容不能为空!");
			} else {
				new RequestTokenMore(mTopicHandler);
				Map<String, String> map = new HashMap<String, String>();
				map.put("topicId", topicId);
				map.put("uid", DemoContext.getInstance().getSharedPreferences()
						.getString("USERID", ""));
				map.put("content",  mEdMessage.getText().toString() );
				// Posts topicId, uid and the raw text with code 6; on success case 6 reloads page
				// 1 so the new comment appears.
				RequestTokenMore.postResult("/api/Topic/AddTopicComment", this,
						null, map, 6);
			}
		} else {
			startActivity(new Intent(TopicActivity.this, LoginActivity.class));
		}
	}

	/**
	 * Bound to the main looper so every branch can touch views; each case parses msg.obj as the
	 * JSON reply string for the code its request was sent with.
	 */
	protected Handler mTopicHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Like reply: on success the like text is parsed as an integer and raised by one, for
			// example "12" becomes "13", isLike is set so later taps only toast, and the "+1" view
			// is shown for one second. The like row is re-enabled on either outcome.
			case 1:
				String result = (String) msg.obj;
				try {
					JSONObject jb = new JSONObject(result);
					String success = jb.getString("success");
					if (success.equals("true")) {
						mLlLike.setEnabled(true);
						mIvLike.setImageResource(R.mipmap.icon_praise_organge);
						// Reaching this point needs topicDetailVO, which holds because the like
						// tap is ignored until the detail reply has arrived.
						topicDetailVO.result.isLike = "true";
						mTvLike.setText(""
								+ (Integer.parseInt(mTvLike.getText()
										.toString()) + 1));

						mLikeAnimation.setVisibility(View.VISIBLE);
						mLikeAnimation.startAnimation(animation);
						Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							public void run() {
								// 从界面移除该控件
								mLikeAnimation.setVisibility(View.GONE);
							}
						}, 1000);

					} else {
						mLlLike.setEnabled(true);
						WinToast.toast(TopicActivity.this, jb.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Detail reply; success is compared as the string "true" or "false", and most
				// fields are shown as text directly.
				String str = (String) msg.obj;
				Gson gson = new Gson();
				// topicDetailVO is read later by the like, favorite, author and chat handlers.
				// The like, favorite and author taps do nothing until this reply has arrived.
				topicDetailVO = gson.fromJson(str, TopicDetailVO.class);
				if (topicDetailVO.success.equals("false")) {
					WinToast.toast(TopicActivity.this, topicDetailVO.msg);
				} else {
					mTvNick.setText(topicDetailVO.result.nickName);
					if(topicDetailVO.result.face != null && !topicDetailVO.result.face.equals(""))
					{
						ImageLoader.getInstance().displayImage(topicDetailVO.result.face, mIvHead);
					}
					else{
						mIvHead.setImageResource(R.mipmap.icon_normal);
					}
					// A missing or empty grade name hides the whole grade row.
					if (topicDetailVO.result.gradeName != null && !topicDetailVO.result.gradeName.equals("")) {
						mTvGrade.setText(topicDetailVO.result.gradeName);
					}else {
						mLlGerde.setVisibility(View.GONE);
					}
					mTvGrade.setText(topicDetailVO.result.gradeName);
					// isGroup "true" shows the group chat row; any other value hides both the row
					// and the group icon.
					if (topicDetailVO.result.isGroup.equals("true")) {
						mLlLt.setVisibility(View.VISIBLE);
						mIconQun.setImageResource(R.mipmap.icon_qun);
					} else {
						mLlLt.setVisibility(View.GONE);
						mIconQun.setVisibility(View.GONE);
					}
					mTvData.setText(topicDetailVO.result.createdDate);
					mTvLabel.setText(topicDetailVO.result.tagName);
					// For a highlighted topic the four-character text "icon" is covered by an
					// ImageSpan from index 0 to 4, so the text view draws the badge bitmap in its
					// place, then a space and the content.
					if (topicDetailVO.result.isGood.equals("true")) {
						/** 在内容前插入精品标识 */
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 0;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_gold, options);
						ImageSpan imgSpan = new ImageSpan(TopicActivity.this,bitmap);
						SpannableString spanString = new SpannableString("icon");
						spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mTvMotto.setText(spanString);
						mTvMotto.append(" ");
						mTvMotto.append(topicDetailVO.result.content);
					} else {
						mTvMotto.setText(topicDetailVO.result.content);
					}
					mTvMessge.setText(topicDetailVO.result.commentNumber);
					// Only the active favorite icon is set here; the layout's icon stays when
					// isFavorite is not "true".
					if (topicDetailVO.result.isFavorite.equals("true")) {
						mIvCollect.setImageResource(R.mipmap.icon_love_active);
					} 
					mTvCollect.setText(topicDetailVO.result.collectNumber);
					mTvLike.setText(topicDetailVO.result.likeNumber);
				}
				break;
			// Add-favorite reply: on success the count rises by one, "+1" is shown for one second,
			// and isFavorite becomes "true" so the next tap removes the favorite instead.
			case 3:
				String collect = (String) msg.obj;
				try {
					JSONObject jb = new JSONObject(collect);
					String success = jb.getString("success");
					if (success.equals("true")) {
						mIvCollect.setImageResource(R.mipmap.icon_love_active);
						mTvCollect.setText(""
								+ (Integer.parseInt(mTvCollect.getText()
										.toString()) + 1));

						mCollectAnimation.setVisibility(View.VISIBLE);
						mCollectAnimation.setText("+1");
						mCollectAnimation.startAnimation(animation);
						Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							public void run() {
								// 从界面移除该控件
								mCollectAnimation.setVisibility(View.GONE);
							}
						}, 1000);
						

						topicDetailVO.result.isFavorite = "true";
					} else {
						WinToast.toast(TopicActivity.this, jb.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Remove-favorite reply mirrors code 3: the plain icon returns, the count drops by
			// one, for example "5" to "4", "-1" is shown, and isFavorite becomes "false".
			case 4:
				String collects = (String) msg.obj;
				try {
					JSONObject jb = new JSONObject(collects);
					String success = jb.getString("success");
					if (success.equals("true")) {
						mIvCollect.setImageResource(R.mipmap.icon_love);
						mTvCollect.setText(""
								+ (Integer.parseInt(mTvCollect.getText()
										.toString()) - 1));
						
						mCollectAnimation.setVisibility(View.VISIBLE);
						mCollectAnimation.setText("-1");
						mCollectAnimation.startAnimation(animation);
						Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							public void run() {
								// 从界面移除该控件
								mCollectAnimation.setVisibility(View.GONE);
							}
						}, 1000);

						topicDetailVO.result.isFavorite = "false";
					} else {
						WinToast.toast(TopicActivity.this, jb.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Comment page reply; page 1 clears the list first so a refresh replaces old rows,
			// while later pages append. An empty result array leaves the list and adapter as they
			// are.
			case 5:
				String strs = (String) msg.obj;
				if (page == 1) {
					commentReplyList.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(strs);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					if (jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							CommentReplyVO commentReplyMessage = new CommentReplyVO();
							JSONObject jsonObjectData = jsonArray
									.getJSONObject(i);
							commentReplyMessage.setId(jsonObjectData
									.getString("id"));
							commentReplyMessage.setParentId(jsonObjectData
									.getString("parentId"));
							commentReplyMessage.setTopicId(jsonObjectData
									.getString("topicId"));
							commentReplyMessage.setUserId(jsonObjectData
									.getString("userId"));
							commentReplyMessage.setUserName(jsonObjectData
									.getString("userName"));
							commentReplyMessage.setFace(jsonObjectData
									.getString("face"));
							commentReplyMessage.setGradeName(jsonObjectData
									.getString("gradeName"));
							commentReplyMessage.setContent(jsonObjectData
									.getString("content"));
							commentReplyMessage.setToUserId(jsonObjectData
									.getString("toUserId"));
							commentReplyMessage.setToUserName(jsonObjectData
									.getString("toUserName"));
							commentReplyMessage.setToFace(jsonObjectData
									.getString("toFace"));
							commentReplyMessage.setToGradeName(jsonObjectData
									.getString("toGradeName"));
							commentReplyMessage.setCommentCount(jsonObjectData
									.getString("commentCount"));
							// isTop is read as a JSON boolean while every other field is read as a
							// string.
							commentReplyMessage.setIsTop(jsonObjectData.getBoolean("isTop"));
							commentReplyMessage.setCreatedBy(jsonObjectData
									.getString("createdBy"));
							commentReplyMessage.setCreatedDate(jsonObjectData
									.getString("createdDate"));

							commentReplyList.add(commentReplyMessage);
						}

						// The adapter is only notified when the list holds rows; a page-1 reply
						// with an empty array has already cleared the list without a notify.
						if (commentReplyList.size() != 0) {
							commentReplyAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// New-comment reply: success resets paging to page 1 and reloads, so the list is
			// rebuilt rather than appended.
			case 6:
				String comment = (String) msg.obj;
				try {
					JSONObject jb = new JSONObject(comment);
					String success = jb.getString("success");
					if (success.equals("true")) {
						page = 1;
						getCommentData();
					} else {
						WinToast.toast(TopicActivity.this, jb.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Image reply; topicImageList is replaced on each reply, while urls only grows, and an
			// empty result array hides the image strip.
			case 7:
				String images = (String) msg.obj;
				try {
					topicImageList = new ArrayList<TopicImageVO>();
					JSONObject jsonObject = new JSONObject(images);
					String success = jsonObject.getString("success");
					if (success.equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if (jsonArray.length() == 0) {
							mLlImage.setVisibility(View.GONE);
						} else {
							mLlImage.setVisibility(View.VISIBLE);
							for (int i = 0; i < jsonArray.length(); i++) {
								TopicImageVO topicImage = new TopicImageVO();
								JSONObject object = (JSONObject) jsonArray
										.get(i);
								topicImage.setId(object.getString("id"));
								topicImage.setTopicId(object
										.getString("topicId"));
								topicImage.setImageUrl(object
										.getString("imageUrl"));
								topicImage.setCreatedBy(object
										.getString("createdBy"));
								topicImage.setCreatedDate(object
										.getString("createdDate"));
								
								topicImageList.add(topicImage);
								
								
							}
							// A single image is shown in the plain ImageView. Two or more images go
							// to the cycling banner, whose clicks open the pager at the tapped
							// position.
							if(topicImageList.size() == 1)
							{
								imageLayout.setVisibility(View.GONE);
								mIvTopicface.setVisibility(View.VISIBLE);
								if(topicImageList.get(0).getImageUrl() != null && topicImageList.get(0).getImageUrl().length() >= 3){
									// Three leading characters are stripped from the stored path
									// before joining HTTP_IMAGE_URL, the same rule the share
									// thumbnail uses.
									ImageLoader.getInstance().displayImage(XlzxUtil.HTTP_IMAGE_URL  + topicImageList.get(0).getImageUrl().substring(3),mIvTopicface);
									urls.add(XlzxUtil.HTTP_IMAGE_URL + topicImageList.get(0).getImageUrl().substring(3));
								}
								else{
									mIvTopicface.setVisibility(View.GONE);
								}
							}else {
								for (int i=0; i < topicImageList.size(); i++)
								{
									// A path shorter than the three-character prefix names no image
									// and is left out of the banner.
									if (topicImageList.get(i).getImageUrl().length() >= 3) {
										urls.add(XlzxUtil.HTTP_IMAGE_URL + topicImageList.get(i).getImageUrl().substring(3));
									}
								}
								// The banner receives the whole urls list, and a click opens the
								// pager at the tapped index in that same list.
								mIvTopicFace.setImageResources(urls,
										new ImageCycleView2.ImageCycleViewListener() {
											@Override
											public void onImageClick(int position, View imageView) {
												imageBrower(position, urls);
											}
										},0);
							}
							
							
						}
					} else {
						WinToast.toast(TopicActivity.this,
								jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Join-topic reply: on success the group chat opens with topicId as the group id and
			// the topic content as its title.
			case 8:
				String chat = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(chat);
					String success = jsonObject.getString("success");
					if (success.equals("true")) {

						// topicDetailVO must already be loaded, since its id and content are read
						// here.
						if (RongIM.getInstance() != null
								&& DemoContext.getInstance() != null
								&& topicDetailVO.result.id != null
								&& topicDetailVO.result.content != null) {
							RongIM.getInstance().startGroupChat(
									TopicActivity.this, topicId, topicDetailVO.result.content);
						}
					}else{
						WinToast.toast(TopicActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Author lookup reply: userType "0" opens UserInformationActivity, "1" opens
			// ConsultingInformationActivity with the isFree flag, and any other value opens
			// nothing.
			case 9:
				String user = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(user);
					String success = jsonObject.getString("success");
					if (success.equals("true")){
						JSONObject res = jsonObject.getJSONObject("result");
						String userType = res.getString("userType");
						if (userType.equals("0")) {
							startActivity(new Intent(TopicActivity.this,UserInformationActivity.class).putExtra("id", topicDetailVO.result.userId));
						}else if(userType.equals("1")){
							startActivity(new Intent(TopicActivity.this,ConsultingInformationActivity.class).putExtra("isFree", res.getString("isFree")).putExtra("id", topicDetailVO.result.userId));
						}
					} else {
						WinToast.toast(TopicActivity.this, jsonObject.getString("msg"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				// Joined-topics reply: the loop opens the chat on the first entry whose topicId
				// equals this topic's id and stops. If no entry matches, the join request goes out
				// when the index reaches the last element; for three entries with no match that is
				// at i = 2, and code 8 then opens the chat.
				case 10:
					String topic = (String) msg.obj;
					Gson gsons = new Gson();
					queryToics = gsons.fromJson(topic, QueryToics.class);
					if (queryToics.success.equals("true")) {
						if (queryToics.result.size() > 0) {
							for (int i = 0; i < queryToics.result.size(); i++) {
								// Comparison uses topicDetailVO.result.id, so the detail reply
								// must have been handled before this one.
								if (topicDetailVO.result.id.equals(queryToics.result.get(i).topicId)) {
									if (RongIM.getInstance() != null
											&& DemoContext.getInstance() != null
											&& queryToics.result.get(i).topicId != null
											&& queryToics.result.get(i).topicContent != null) {
										RongIM.getInstance().startGroupChat(TopicActivity.this, topicId, queryToics.result.get(i).topicContent);
									}
									break;
								} else {
									if (i == queryToics.result.size() -1) {
										new RequestTokenMore(mTopicHandler);
										Map<String, String> map = new HashMap<String, String>();
										map.put("uid", DemoContext.getInstance().getSharedPreferences()
												.getString("USERID", ""));
										map.put("topicId", topicId);
										RequestTokenMore.postResult("/api/Topic/JoinTopic", TopicActivity.this,
												null, map, 8);
									}
								}
							}
						} else {
							// An empty joined list means the user is in no topic, so the join
							// request is sent straight away.
							new RequestTokenMore(mTopicHandler);
							Map<String, String> map = new HashMap<String, String>();
							map.put("uid", DemoContext.getInstance().getSharedPreferences()
									.getString("USERID", ""));
							map.put("topicId", topicId);
							RequestTokenMore.postResult("/api/Topic/JoinTopic", TopicActivity.this,
									null, map, 8);
						}
					} else {
						WinToast.toast(TopicActivity.this, queryToics.msg);
					}
			default:
				break;
			}
		};
	};

	private TextView mTvGrade;

	ImageView topic_return;

	/**
	 * Turns on pulling in both directions: pull-down reloads page 1, pull-up requests the next
	 * page.
	 */
	private void implementList() {

		mTopicDetailsScrollview.setMode(PullToRefreshBase.Mode.BOTH);

		new Tools().inits(mTopicDetailsScrollview);

		// The adapter keeps the commentReplyList instance, which case 5 clears and fills in place
		// before notifying.
		commentReplyAdapter = new CommentReplyAdapter(this, commentReplyList,
				0);

		mLvComment.setAdapter(commentReplyAdapter);

		mTopicDetailsScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 下拉刷新
						page = 1;
						getCommentData();
						// GetDataTask ends the pull indicator after a fixed one-second wait,
						// separate from when the comment reply arrives.
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 上拉加载更多
						page++;
						getCommentData();
						new GetDataTask().execute();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches the taps registered with this activity as listener.
		switch (v.getId()) {
		case R.id.btn_send:
			addTopicComment();
			break;
		case R.id.ll_like:
			// Taps before the topic detail has arrived do nothing.
			if (topicDetailVO == null || topicDetailVO.result == null) break;
			// The like row stays disabled until a branch below or the code 1 reply re-enables it,
			// which stops a second request while one is in flight.
			mLlLike.setEnabled(false);
			// 点赞
			if ("true".equals(DemoContext.getInstance()
					.getSharedPreferences()
					.getString("ISLOGIN", "false"))) {

				new RequestTokenMore(mTopicHandler);
				// Only a topic not yet liked posts a like with code 1; a liked one just shows a
				// toast.
				if (topicDetailVO.result.isLike.equals("false")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("topicId", topicId);
					map.put("uid", DemoContext.getInstance()
							.getSharedPreferences()
							.getString("USERID", ""));
					RequestTokenMore.postResult("/api/Topic/AddTopicLike", this,
							null, map, 1);
				} else {
					mLlLike.setEnabled(true);
					WinToast.toast(TopicActivity.this, "你已点赞过...");
				}
			} else {
				mLlLike.setEnabled(true);
				startActivity(new Intent(TopicActivity.this, LoginActivity.class));
			}

			break;
		case R.id.ll_messge:
			if ("true".equals(DemoContext.getInstance()
					.getSharedPreferences()
					.getString("ISLOGIN", "false"))) {
				// Prepares the multi-line input and toggles the soft keyboard; the keyboard's
				// resize then triggers the layout listener, which swaps in the message bar.
				mEdMessage.setVisibility(View.VISIBLE);
				mEdMessage.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				mEdMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
				mEdMessage.setSingleLine(false);
				mEdMessage.setHorizontallyScrolling(false);
				mEdMessage.setText("");
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(TopicActivity.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				startActivity(new Intent(TopicActivity.this, LoginActivity.class));
			}
			break;
		case R.id.ll_collect:
			if (topicDetailVO == null || topicDetailVO.result == null) break;
			if ("true".equals(DemoContext.getInstance().getSharedPreferences()
					.getString("ISLOGIN", "false"))) {
				// The current isFavorite value picks the request: "true" sends a DELETE with code
				// 4, anything else a POST with code 3.
				if (topicDetailVO.result.isFavorite.equals("true")) {
					new RequestTokenDelete(mTopicHandler);
					RequestTokenDelete.deleteResult("/api/Users/DeleteTopicFavorite/" + topicId + "?uid=" + DemoContext
							.getInstance().getSharedPreferences()
							.getString("USERID", ""), this, null, null,
							4);
				} else {
					new RequestTokenMore(mTopicHandler);
					Map<String, String> map = new HashMap<String, String>();
					map.put("topicId", topicId);
					map.put("uid", DemoContext.getInstance()
							.getSharedPreferences()
							.getString("USERID", ""));
					RequestTokenMore.postResult(
							"/api/Topic/AddTopicFavorite", this, null, map,
							3);
				}
			} else {
				startActivity(new Intent(TopicActivity.this, LoginActivity.class));
			}
			break;
			case R.id.iv_head_fg:
				if (topicDetailVO == null || topicDetailVO.result == null) break;
				new RequestNormalMore(mTopicHandler);
				// Looks up the author's account type with code 9 so case 9 can pick the profile
				// screen.
				RequestNormalMore.getResult("/api/Users/GetUserInfo/" + topicDetailVO.result.userId, this, null, 9);
				break;
			case R.id.iv_topicface_fg:
				// Opens the pager at index 0 of urls, which holds the single image shown in this
				// view.
				imageBrower(0, urls);
				break;
		default:
			break;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results back to the share SDK so it can finish a share that went through another
		// app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shows the progress dialog when a share starts and closes it on success, failure or cancel,
	 * each with a toast naming the platform.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			SocializeUtils.safeShowDialog(progressdialog);
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(TopicActivity.this, platform +  " 分享成功啦", Toast.LENGTH_SHORT).show();

			SocializeUtils.safeCloseDialog(progressdialog);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(TopicActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			SocializeUtils.safeCloseDialog(progressdialog);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(TopicActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
			SocializeUtils.safeCloseDialog(progressdialog);
		}
	};

	/**
	 * Opens the full-screen image pager with the URL list under "image_urls" and the start index
	 * under "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> imageUrls) {
		Intent intent = new Intent(TopicActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		startActivity(intent);

	}

	/**
	 * Only paces the pull-to-refresh indicator: doInBackground sleeps one second and returns null,
	 * then onPostExecute on the main thread calls onRefreshComplete.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// 模仿耗时
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Call onRefreshComplete when the list has been refreshed.
			mTopicDetailsScrollview.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
