/*
 * Shows one course's details, loaded by id from the server, and lets the user switch among three
 * fragment tabs, mark or unmark the course as a favorite, share it, and sign up or open its
 * videos. initData sends the detail request, and courseDatailHandler receives every reply, told
 * apart by what: 0 for the detail load, 1 for removing a favorite, 2 for adding one. A successful
 * load stores the parsed CourseInfoVO in bean, which the click handlers and the fragments read.
 * Until a course arrives, those taps do nothing. initData runs again in onRestart, so coming back
 * to this screen refetches the course and rebuilds the tabs.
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
import com.example.administrator.community.Fragment.LearningRecordFragment;
import com.example.administrator.community.Fragment.OrganizingFragment;
import com.example.administrator.community.R;
import com.example.administrator.community.VideoListActivity;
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

public class CourseDetailActivity extends FragmentActivity implements View.OnClickListener {


    private ImageView mIvFinish, mIvCollect, mIvShare;
    private TextView mTvName, mTvBrowseNumber, mTvCommentNumber, mTvCollectNumber;
    private TextView mTvCourse, mTvTeacher, mTvLearningRecord;
    private LinearLayout mLlCourse, mLlTeacher, mLlLearningRecord;
    private RoundImageView mIvFace;
    private Button mBtnSignUp;

    private CourseFragment courseFragment;
    private OrganizingFragment organizingFragment;
    private LearningRecordFragment learningRecordFragment;
    private FragmentTransaction transaction;

    /**
     * Course parsed from the last successful detail reply. It is null until then and is replaced
     * on each later successful load.
     */
    private CourseInfoVO bean;

    /**
     * Course id from the launching intent, or 0 if the extra is absent. It is used in the detail
     * request and in the share link.
     */
    private int id;
    /**
     * Sent as the uid query value. It stays "0" when nobody is logged in.
     */
    private String userId = "0";

    private LoadingDialog mDialog;

    /**
     * Relative paths that end in a slash, so the course id is appended straight after it.
     */
    private String GetCourseInfo = "api/Course/GetCourseInfo/";
    private String AddCourseFavorite = "api/Course/AddCourseFavorite/";
    private String DelCourseFavorite = "api/Course/DelCourseFavorite/";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        id = getIntent().getIntExtra("id", 0);
        mDialog = new LoadingDialog(CourseDetailActivity.this);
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

        mTvCourse = (TextView) findViewById(R.id.tv_course);
        mLlCourse = (LinearLayout) findViewById(R.id.ll_course);

        mTvTeacher = (TextView) findViewById(R.id.tv_teacher);
        mLlTeacher = (LinearLayout) findViewById(R.id.ll_teacher);

        mTvLearningRecord = (TextView) findViewById(R.id.tv_learning_record);
        mLlLearningRecord = (LinearLayout) findViewById(R.id.ll_learning_record);

        mBtnSignUp = (Button) findViewById(R.id.btn_sign_up);
    }

    private void initData() {
        if (!ActivityUtil.isNetWorkAvailable(CourseDetailActivity.this)) {
            WinToast.toast(CourseDetailActivity.this, R.string.network_error_info);
        } else {
            mDialog.show();
            // Only the exact stored string "true" counts as logged in. A missing key reads as
            // "false" and leaves uid at "0".
            if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "0");
            } else {
                userId = "0";
            }
            // The handler is passed only through this constructor. The trailing 0, 1 and 2 given
            // to the request calls in this class line up with the what cases that
            // courseDatailHandler switches on.
            new RequestTokenMore(courseDatailHandler);
            // With id 12 and a logged-out user, the path is api/Course/GetCourseInfo/12?uid=0.
            RequestTokenMore.getResult(GetCourseInfo + id + "?uid=" + userId, CourseDetailActivity.this, null, 0);
        }
    }

    /**
     * Builds new instances of all three tabs on each call and shows the course tab first, so every
     * reload resets the screen to that tab.
     */
    private void initFragment() {
        courseFragment = new CourseFragment();
        organizingFragment = new OrganizingFragment();
        learningRecordFragment = new LearningRecordFragment();


        // Only the course tab gets type 0. The other two tabs share one bundle that holds just the
        // bean.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putSerializable("bean", bean);
        courseFragment.setArguments(bundle);
        transaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, courseFragment);
        // commitAllowingStateLoss lets this run from a handler callback even after the activity
        // state has been saved, where commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
        // These three layouts mark the selected tab. INVISIBLE rather than GONE keeps the space
        // they take in the layout.
        mLlCourse.setVisibility(View.VISIBLE);
        mLlTeacher.setVisibility(View.INVISIBLE);
        mLlLearningRecord.setVisibility(View.INVISIBLE);


        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("bean", bean);
        organizingFragment.setArguments(bundle1);
        learningRecordFragment.setArguments(bundle1);
    }


    private void initListener() {
        mIvFinish.setOnClickListener(this);
        mIvShare.setOnClickListener(this);

        mTvCourse.setOnClickListener(this);
        mTvTeacher.setOnClickListener(this);
        mTvLearningRecord.setOnClickListener(this);

        mBtnSignUp.setOnClickListener(this);
        mIvCollect.setOnClickListener(this);
    }

    private Handler courseDatailHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    String json=(String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        if (jsonObject.getBoolean("success")){
                            String result=jsonObject.getString("result");
                            Gson g=new Gson();
                            bean=g.fromJson(result,CourseInfoVO.class);

                            // The heart icon follows the server's favorite flag. Cases 1 and 2
                            // update both the flag and the icon, so the next collect tap sends the
                            // opposite request.
                            if (bean.isIsFavorite()){
                                mIvCollect.setBackgroundResource(R.mipmap.red_love);
                            }else{
                                mIvCollect.setBackgroundResource(R.mipmap.course_love);
                            }

                            // A bought course gets the study label. If it also has a non-empty
                            // address, the button is disabled and restyled. A course not yet
                            // bought gets the sign-up label.
                            if (bean.isIsBuy()){
                                mBtnSignUp.setText("学习");
                                if (!TextUtils.isEmpty(bean.getAddress())){
                                    mBtnSignUp.setEnabled(false);
                                    mBtnSignUp.setBackgroundResource(R.drawable.shape_corner_white3);
                                }
                            }else{
                                mBtnSignUp.setText("报名");
                            }
                            mBtnSignUp.setVisibility(View.VISIBLE);

                            // The button is hidden when the stored USERID equals the course's user
                            // id. With no stored id, the course id is compared against the default
                            // empty string.
                            if (bean.getUserId().equals(DemoContext.getInstance().getSharedPreferences().getString("USERID",""))){
                                mBtnSignUp.setVisibility(View.GONE);
                            }

                            ImageLoader.getInstance().displayImage(bean.getFace(),mIvFace);
                            mTvName.setText(bean.getNickName());
                            // Concatenating with "" makes each count a String, so the CharSequence
                            // overload of setText is used.
                            mTvBrowseNumber.setText(""+bean.getBrowseNumber());
                            mTvCommentNumber.setText(""+bean.getCommentNumber());
                            mTvCollectNumber.setText(""+bean.getCollectNumber());
                        }else{
                            WinToast.toast(CourseDetailActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed even when the reply failed or was not valid JSON. The
                    // fragments are built once a course has loaded; bean may then be stale.
                    mDialog.dismiss();
                    if (bean != null) {
                        initFragment();
                    }
                    break;

                case 1:
                    String json1=(String) msg.obj;
                    try {
                        JSONObject jsonObject1=new JSONObject(json1);
                        if (jsonObject1.getBoolean("success")){
                            // bean is non-null here because onClick sends the favorite requests
                            // only after a course has loaded.
                            bean.setIsFavorite(false);
                            WinToast.toast(CourseDetailActivity.this,"取消成功!");
                            mIvCollect.setBackgroundResource(R.mipmap.course_love);
                        }else{
                            WinToast.toast(CourseDetailActivity.this,jsonObject1.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed after success, after a server-side failure, and after an
                    // unparsable reply.
                    mDialog.dismiss();
                    break;

                case 2:
                    String json2=(String) msg.obj;
                    try {
                        JSONObject jsonObject2=new JSONObject(json2);
                        if (jsonObject2.getBoolean("success")){
                            bean.setIsFavorite(true);
                            WinToast.toast(CourseDetailActivity.this,"收藏成功!");
                            mIvCollect.setBackgroundResource(R.mipmap.red_love);
                        }else{
                            WinToast.toast(CourseDetailActivity.this,jsonObject2.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_course:
                if (bean == null) {
                    break;
                }
                // These tab handlers use the fragments that initFragment created after the first
                // course loaded; until then bean is null and the taps do nothing.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, courseFragment).commit();
                mLlCourse.setVisibility(View.VISIBLE);
                mLlTeacher.setVisibility(View.INVISIBLE);
                mLlLearningRecord.setVisibility(View.INVISIBLE);
                // Re-derives the button text and visibility from bean because the other two tabs
                // hide the button. The disabled state set during the load is left as it is.
                if (bean.isIsBuy()){
                    mBtnSignUp.setText("学习");
                }else{
                    mBtnSignUp.setText("报名");
                }
                mBtnSignUp.setVisibility(View.VISIBLE);
                if (bean.getUserId().equals(DemoContext.getInstance().getSharedPreferences().getString("USERID",""))){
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
                // The current favorite flag chooses the request. If set, a GET removes the
                // favorite with tag 1. If unset, a POST with an empty body adds it with tag 2.
                // Both paths check the network first and send a logged-out user to the login
                // screen.
                if (bean.isIsFavorite()) {
                    if (!ActivityUtil.isNetWorkAvailable(CourseDetailActivity.this)){
                        WinToast.toast(CourseDetailActivity.this,R.string.network_error_info);
                    }else{
                        // Login is tested here by equality with "false", so a missing ISLOGIN key
                        // also leads to LoginActivity.
                        if ("false".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                            startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
                        } else {
                            mDialog.show();
                            System.out.println(DelCourseFavorite + bean.getId());
                            new RequestTokenMore(courseDatailHandler);
                            RequestTokenMore.getResult(DelCourseFavorite + bean.getId(), CourseDetailActivity.this, null, 1);
                        }
                    }
                } else {
                    if (!ActivityUtil.isNetWorkAvailable(CourseDetailActivity.this)){
                        WinToast.toast(CourseDetailActivity.this,R.string.network_error_info);
                    }else{
                        if ("false".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                            startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
                        } else {
                            mDialog.show();
                            System.out.println(AddCourseFavorite + bean.getId());
                            new RequestTokenMore(courseDatailHandler);
                            HashMap<String, String> map = new HashMap<String , String>();
                            // The map stays empty. The course id travels only in the path.
                            RequestTokenMore.postResult(AddCourseFavorite + bean.getId(), CourseDetailActivity.this, null, map, 2);
                        }
                    }
                }
                break;
            case R.id.iv_share:
                if (bean == null) {
                    break;
                }

                // A new progress dialog is made for each share. umShareListener shows it when
                // sharing starts and closes it on result, error or cancel.
                dialog = new ProgressDialog(CourseDetailActivity.this);
                dialog.setMessage("分享中...");

                UMImage thumb;
                // With no stored image path, the launcher icon is used as the thumbnail.
                if (TextUtils.isEmpty(bean.getImageUrl())){
                    thumb =  new UMImage(this, R.mipmap.ic_launcher);
                }else{
                    // skip the first three characters of the stored path before joining it to the image host
                    String imageurl = XlzxUtil.HTTP_IMAGE_URL+bean.getImageUrl().substring(3);
                    thumb =  new UMImage(CourseDetailActivity.this, imageurl);
                }


                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

                // Built from the intent id rather than bean's id. With id 12, the link ends in
                // share.html?id=12&type=3.
                String url=XlzxUtil.HTTP_MAIN_URL+"share.html"+"?id="+id+"&type=3";
                UMWeb web = new UMWeb(url);
                web.setTitle(bean.getName());//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(TextUtils.isEmpty(bean.getSummary())?"示例课堂":bean.getSummary());//描述
                // open shows a picker limited to the five platforms in displaylist. The same
                // listener is given for both entries of the listener list.
                new ShareAction(CourseDetailActivity.this).setDisplayList(displaylist).withMedia(web)
                        .setListenerList(umShareListener, umShareListener).open();
                break;
            case R.id.tv_teacher:
                if (bean == null) {
                    break;
                }
                // The teacher tab hides the sign-up button. Only the course tab shows it again.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, organizingFragment).commit();
                mLlCourse.setVisibility(View.INVISIBLE);
                mLlTeacher.setVisibility(View.VISIBLE);
                mLlLearningRecord.setVisibility(View.INVISIBLE);
                mBtnSignUp.setVisibility(View.GONE);
                break;
            case R.id.tv_learning_record:
                if (bean == null) {
                    break;
                }
                // The learning record tab also hides the sign-up button. Only the course tab shows
                // it again.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, learningRecordFragment).commit();
                mLlCourse.setVisibility(View.INVISIBLE);
                mLlTeacher.setVisibility(View.INVISIBLE);
                mLlLearningRecord.setVisibility(View.VISIBLE);
                mBtnSignUp.setVisibility(View.GONE);
                break;
            case R.id.btn_sign_up:
                if (bean == null) {
                    break;
                }

                // A logged-out user goes to login. A logged-in user who bought the course opens
                // the video list, with the id as a string under eapid and type 1. Otherwise
                // SignUpActivity receives the id, name and price.
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    if (bean.isIsBuy()) {
                        //点击进入视频列表
                        startActivity(new Intent(CourseDetailActivity.this,VideoListActivity.class).putExtra("eapid",""+bean.getId()).putExtra("type",1));
                    } else {
                        Intent intent = new Intent(CourseDetailActivity.this, SignUpActivity.class);
                        intent.putExtra("id", bean.getId());
                        intent.putExtra("name", bean.getName());
                        intent.putExtra("price", bean.getPrice());
                        // onActivityResult only forwards to the share SDK and does not act on
                        // request code 1. Coming back here after sign-up goes through onRestart,
                        // which reloads the course and its bought state.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Created anew for each share in onClick and used by the listener below, whose callbacks come
     * only after a share has been opened.
     */
    private ProgressDialog dialog;
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(CourseDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            Toast.makeText(CourseDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(CourseDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result to the share SDK so it can complete share callbacks that come back
        // through activity results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when this activity returns after being stopped, for example after login or sign-up.
        // The reload shows the current favorite and bought state and rebuilds the tabs on the
        // course tab.
        initData();
    }
}
