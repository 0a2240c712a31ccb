/*
 * Shows one training course's detail screen. The course id from the launching intent is used to
 * fetch the course from the server, and the reply is parsed into a CourseInfoVO kept in bean. That
 * bean then drives the header counts, the favorite icon, the sign-up button and two tab fragments.
 * Requests go through RequestTokenMore, and their replies reach trainingHandler tagged 0 for the
 * detail, 1 for removing a favorite and 2 for adding one. Each click that needs course data does
 * nothing while bean is null, and the detail is fetched again every time the activity restarts.
 */
package com.example.administrator.community.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.Fragment.CourseFragment;
import com.example.administrator.community.Fragment.OrganizingFragment;
import com.example.administrator.community.R;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训活动
 */
public class TrainingActivitiesActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Course id read from the "id" extra, or 0 when the extra is missing. It goes into the detail
     * request and the share link.
     */
    private int id;
    private ImageView mIvFinish;
    private ImageView mIvCollect;
    private ImageView mIvShare;
    private RoundImageView mIvFace;
    private TextView mTvName;
    private TextView mTvBrowseNumber;
    private TextView mTvCommentNumber;
    private TextView mTvCollectNumber;
    private TextView mTvActivity;
    private LinearLayout mLlActivity;
    private TextView mTvOrganizing;
    private LinearLayout mLlOrganizing;

    /**
     * Both fragments are created only in initFragment, so they stay null until a detail reply has
     * set bean. The tab clicks check bean instead, and that works because initFragment runs
     * whenever bean is non-null after a detail reply.
     */
    private CourseFragment courseFragment;
    private OrganizingFragment organizingFragment;
    /**
     * Holds only the transaction that first puts the course fragment in place.
     */
    private FragmentTransaction transaction;
    private Button mBtnSignUp;

    private LoadingDialog mDialog;//dialog
    /**
     * The detail path gets the intent's id and "?uid=" appended. The two favorite paths get
     * bean.getId() appended.
     */
    private String GetCourseInfo = "api/Course/GetCourseInfo/";//详情
    private String AddCourseFavorite = "api/Course/AddCourseFavorite/";//收藏
    private String DelCourseFavorite = "api/Course/DelCourseFavorite/";//取消收藏

    /**
     * Sent as the uid query value. It is "0" whenever ISLOGIN is not "true", and otherwise the
     * stored USERID.
     */
    private String userId = "0";
    /**
     * Null until the first successful detail reply. Each later successful reply replaces it, and
     * the favorite replies change its favorite flag in place.
     */
    private CourseInfoVO bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_activities);
        id = getIntent().getIntExtra("id",0);
        mDialog = new LoadingDialog(this);
        // Views must be bound before listeners are attached and before initData, because the reply
        // to initData writes into these views.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mIvFinish = (ImageView) findViewById(R.id.iv_finish);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvFace = (RoundImageView) findViewById(R.id.iv_face);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvBrowseNumber = (TextView) findViewById(R.id.tv_browseNumber);
        mTvCommentNumber = (TextView) findViewById(R.id.tv_commentNumber);
        mTvCollectNumber = (TextView) findViewById(R.id.tv_collectNumber);
        mTvActivity = (TextView) findViewById(R.id.tv_activity);
        mLlActivity = (LinearLayout) findViewById(R.id.ll_activity);
        mTvOrganizing = (TextView) findViewById(R.id.tv_organizing);
        mLlOrganizing = (LinearLayout) findViewById(R.id.ll_organizing);
        mBtnSignUp = (Button) findViewById(R.id.btn_sign_up);
    }



    /**
     * Gives the course fragment type 1 plus bean and shows it at once. The organizing fragment
     * gets only bean and waits until its tab is tapped. commitAllowingStateLoss lets the commit go
     * through even after the state has been saved, which a late network reply can reach.
     */
    private void initFragment() {
        courseFragment = new CourseFragment();
        organizingFragment = new OrganizingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",1);
        bundle.putSerializable("bean",bean);
        courseFragment.setArguments(bundle);
        transaction = getSupportFragmentManager().beginTransaction().replace(R.id.main_content,courseFragment);
        transaction.commitAllowingStateLoss();
        // INVISIBLE rather than GONE keeps the hidden tab indicator's space in the layout.
        mLlActivity.setVisibility(View.VISIBLE);
        mLlOrganizing.setVisibility(View.INVISIBLE);
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("bean",bean);
        organizingFragment.setArguments(bundle1);
    }

    /**
     * Without a network it only shows a toast. The loading dialog is not shown and no request is
     * sent, so bean keeps its previous value.
     */
    private void initData() {
        if (!ActivityUtil.isNetWorkAvailable(TrainingActivitiesActivity.this)) {
            WinToast.toast(TrainingActivitiesActivity.this, R.string.network_error_info);
            return;
        }
        mDialog.show();
        if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "0");
        } else {
            userId = "0";
        }
        // The final argument 0 of getResult matches case 0 in trainingHandler, which parses the
        // detail reply.
        new RequestTokenMore(trainingHandler);
        RequestTokenMore.getResult(GetCourseInfo + id + "?uid=" + userId, this, null, 0);
    }

    private void initListener() {
        mIvFinish.setOnClickListener(this);
        mIvCollect.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mTvActivity.setOnClickListener(this);
        mTvOrganizing.setOnClickListener(this);
        mBtnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_activity:
                if (bean == null) {
                    break;
                }
                // This uses a plain commit because it runs from a click, while the activity's
                // state is live.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,courseFragment).commit();
                mLlActivity.setVisibility(View.VISIBLE);
                mLlOrganizing.setVisibility(View.INVISIBLE);
                // Sign-up is hidden once the course is bought and shown otherwise. The next check
                // can still hide it: with isBuy false and the course's userId equal to the stored
                // USERID, the button ends up GONE.
                if (bean.isIsBuy()) {
                    mBtnSignUp.setVisibility(View.GONE);
                } else {
                    mBtnSignUp.setVisibility(View.VISIBLE);
                }
                if (bean.getUserId().equals(DemoContext.getInstance().getSharedPreferences().getString("USERID", ""))) {
                    mBtnSignUp.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_collect:
                if (bean == null) {
                    break;
                }
                // The current favorite flag chooses the call. A favorited course sends a GET to
                // the delete path (tag 1), and any other sends a POST with an empty map to the add
                // path (tag 2). Each branch first checks the network and then the login state.
                if (bean.isIsFavorite()) {
                    if (!ActivityUtil.isNetWorkAvailable(this)) {
                        WinToast.toast(this, R.string.network_error_info);
                        return;
                    }
                    if ("false".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                        startActivity(new Intent(this, LoginActivity.class));
                        return;
                    }
                    mDialog.show();
                    new RequestTokenMore(trainingHandler);
                    RequestTokenMore.getResult(DelCourseFavorite + bean.getId(), this, null, 1);
                }else{
                    if (!ActivityUtil.isNetWorkAvailable(this)) {
                        WinToast.toast(this, R.string.network_error_info);
                        return;
                    }
                    if ("false".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                        startActivity(new Intent(this, LoginActivity.class));
                        return;
                    }
                    mDialog.show();
                    new RequestTokenMore(trainingHandler);
                    HashMap<String, String> map = new HashMap<String, String>();
                    RequestTokenMore.postResult(AddCourseFavorite + bean.getId(), this, null, map, 2);
                }
                break;
            case R.id.iv_share:
                if (bean == null) {
                    break;
                }
                // A new progress dialog is made for each share tap. umShareListener shows it and
                // closes it through this field.
                dialog = new ProgressDialog(this);
                dialog.setMessage("分享中...");
                // The stored image path has its first three characters dropped before it is
                // appended to the image host; without an image the app icon is the thumb.
                UMImage thumb;
                if (TextUtils.isEmpty(bean.getImageUrl())) {
                    thumb = new UMImage(this, R.mipmap.ic_launcher);
                } else {
                    String imageurl = XlzxUtil.HTTP_IMAGE_URL + bean.getImageUrl().substring(3);
                    thumb = new UMImage(this, imageurl);
                }
                // The platforms offered in the share panel.
                SHARE_MEDIA[]  displaylist=new SHARE_MEDIA[]{
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                };
                // The share link is built from the intent's id, not from bean.getId(), with
                // type=4.
                String url = XlzxUtil.HTTP_MAIN_URL+ "share.html?id="+id+"&type=4";
                UMWeb  web =new UMWeb(url);
                web.setTitle(bean.getName());//标题
                web.setThumb(thumb);  //缩略图
                String str;
                // When the summary is empty, a fixed description is used so the shared card still
                // has text.
                if(TextUtils.isEmpty(bean.getSummary())){
                    str = "示例应用";
                }else{
                    str = bean.getSummary();
                }
                web.setDescription(str);//描述
                new ShareAction(this).setDisplayList(displaylist)
                        .withMedia(web)
                        .setListenerList(umShareListener,umShareListener)
                        .open();
                break;
            case R.id.btn_sign_up:
                if (bean == null) {
                    break;
                }
                // Logged-in users open SignUpActivity with request code 1. onActivityResult has no
                // branch for that code, so the page is refreshed by onRestart when the user comes
                // back.
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    Intent intent = new Intent(TrainingActivitiesActivity.this,SignUpActivity.class);
                    intent.putExtra("id",bean.getId());
                    intent.putExtra("name",bean.getName());
                    intent.putExtra("price",bean.getPrice());
                    startActivityForResult(intent,1);
                } else {
                    startActivity(new Intent(TrainingActivitiesActivity.this, LoginActivity.class));

                }
                break;
            case R.id.tv_organizing:
                if (bean == null) {
                    break;
                }
                // The organizing tab always hides sign-up, whatever the bought or owner state.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,organizingFragment).commit();
                mLlActivity.setVisibility(View.INVISIBLE);
                mLlOrganizing.setVisibility(View.VISIBLE);
                mBtnSignUp.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. This
     * field is set up when the activity is constructed, so replies are handled on the UI thread
     * and can touch views.
     */
    private Handler trainingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj is expected to be a JSON string with a boolean "success", and with
                    // "result" on success or "msg" on failure.
                    String json = (String) msg.obj;
                    System.out.println("数据结果:" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing "success" or "result" key throws JSONException. That is caught
                        // below, bean keeps its old value and the dialog is still dismissed.
                        if (jsonObject.getBoolean("success")) {
                            String result = jsonObject.getString("result");
                            Gson g = new Gson();
                            bean = g.fromJson(result,CourseInfoVO.class);
                            if(bean.isIsFavorite()){
                                mIvCollect.setBackgroundResource(R.mipmap.red_love);
                            }else{
                                mIvCollect.setBackgroundResource(R.mipmap.course_love);
                            }
                            if (bean.isIsBuy()) {
                                mBtnSignUp.setVisibility(View.GONE);
                            } else {
                                mBtnSignUp.setVisibility(View.VISIBLE);
                            }
                            // This is the same owner rule as in the activity-tab click, applied
                            // after each load.
                            if (bean.getUserId().equals(DemoContext.getInstance().getSharedPreferences().getString("USERID", ""))) {
                                mBtnSignUp.setVisibility(View.GONE);
                            }
                            ImageLoader.getInstance().displayImage(bean.getFace(),mIvFace);
                            mTvName.setText(bean.getNickName());
                            // Appending "" turns each count into text for setText.
                            mTvBrowseNumber.setText(bean.getBrowseNumber() + "");
                            mTvCommentNumber.setText(bean.getCommentNumber() + "");
                            mTvCollectNumber.setText(bean.getCollectNumber() + "");
                        } else {
                            WinToast.toast(TrainingActivitiesActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dismiss sits outside the try, so the loading dialog closes on success,
                    // on a server failure and on a parse error.
                    mDialog.dismiss();
                    // This runs after every detail response once a detail has loaded, including a
                    // failed or unparsable reload. It rebuilds both fragments from the current bean
                    // and puts the course fragment back in main_content, so a reload switches the
                    // view back to the activity tab.
                    if (bean != null) {
                        initFragment();
                    }
                    break;
                case 1:
                    String json1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json1);
                        if (jsonObject.getBoolean("success")) {
                            // Only the local flag and the icon change here. The collect count on
                            // screen stays the same until the next detail reload.
                            bean.setIsFavorite(false);
                            WinToast.toast(TrainingActivitiesActivity.this, "取消成功!");
                            mIvCollect.setBackgroundResource(R.mipmap.course_love);
                        } else {
                            WinToast.toast(TrainingActivitiesActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mDialog.dismiss();
                    break;
                case 2:
                    String json2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json2);
                        if (jsonObject.getBoolean("success")) {
                            // This mirrors case 1. The flag becomes true so that the next tap on
                            // the heart takes the delete branch.
                            bean.setIsFavorite(true);
                            WinToast.toast(TrainingActivitiesActivity.this, "收藏成功!");
                            mIvCollect.setBackgroundResource(R.mipmap.red_love);
                        } else {
                            WinToast.toast(TrainingActivitiesActivity.this, jsonObject.getString("msg"));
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
     * Null until the first share tap creates it.
     */
    private ProgressDialog dialog;



    /**
     * Shows the progress dialog when a share starts. Result, error and cancel each show a toast
     * naming the platform and then close the dialog.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TrainingActivitiesActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TrainingActivitiesActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TrainingActivitiesActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }
    };

    /**
     * Every activity result is passed on to the share SDK, including request code 1 from sign-up,
     * so that share flows which go through another app can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs each time the activity comes back from the stopped state, for example after login,
     * sign-up or sharing. Because of that, the counts, the favorite icon and the sign-up button
     * reflect any changes made there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }
}
