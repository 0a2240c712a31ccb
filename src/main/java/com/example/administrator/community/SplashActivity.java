/*
 * Decides where the app goes on launch. onCreate reconnects RongIM for a logged-in user and
 * initialises ImageLoader. It then either opens a detail screen named by a VIEW link, or waits
 * SPLASH_DELAY before getDatas fetches the guide advertisement. If an image comes back, it is
 * shown with a five-second TimeCount and a skip control. A skip, the end of the countdown or any
 * failure leads to setSplash, which uses a launch counter to pick the lead screen or the main
 * screen. onStop cancels the pending timer and countdown, onRestart either restarts them or
 * continues by way of isClick, and onKeyDown swallows several keys while this screen is shown.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.GuideAdvertiseVO;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * Milliseconds to wait before the advertisement is requested.
     */
    private static final int SPLASH_DELAY = 3000;
    /**
     * Backed by the "count" preferences file and assigned in setSplash.
     */
    private SharedPreferences preferences;

    private TextView mTvSecond;
    private TextView mTvSkip;
    private ImageView mIvSplash;
    private LinearLayout mLlSkip;
    /**
     * Set when the advertisement image is tapped; onRestart reads it to decide whether to move on.
     */
    private boolean isClick = false;
    /**
     * Created only when an advertisement image is loaded; at any other time it stays null.
     */
    private TimeCount time;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so every schedule below creates a new
     * Timer.
     */
    private Timer timer;
    /**
     * Filled by getDatas; the image click reads its type and url.
     */
    private GuideAdvertiseVO bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Only the exact string "true" triggers the IM reconnect; a missing key reads as "false".
        if ((DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))
                .equals("true")) {
            isReconnect();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Sets up the shared ImageLoader with default settings. Later calls to
        // ImageLoader.getInstance(), such as the cache clearing in SetActivity, rely on this
        // configured instance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        mIvSplash = (ImageView) findViewById(R.id.iv_splash);
        mLlSkip = (LinearLayout) findViewById(R.id.ll_skip);
        mTvSecond = (TextView) findViewById(R.id.tv_second);
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        mTvSkip.setOnClickListener(this);

        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();

        // Only a VIEW intent is treated as a link. If such an intent carries no data Uri, nothing
        // is scheduled here.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = i_getvalue.getData();
            if (uri != null) {
                String topicId = uri.getQueryParameter("id");
                String type = uri.getQueryParameter("type");
                // id "0" is the value carried by the app's own share link (see SetActivity). It,
                // and a link lacking the id or with a type other than 1 to 4 (a news link carries
                // type 5), gets the normal timed splash instead of opening a detail screen.
                if (topicId == null || type == null || topicId.equals("0") || !type.matches("[1-4]")) {
                    // The task runs on the Timer's own thread. getDatas only queues a Volley
                    // request, and Volley delivers responses on the main thread, where the views
                    // are touched.
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            getDatas();
                        }
                    };
                    timer.schedule(task, SPLASH_DELAY);
                } else {
                    // Types 1 and 2 pass the id as a String, while types 3 and 4 parse it with
                    // Integer.valueOf, so it must be numeric there. For example, id "12" with type
                    // "3" opens CourseDetailActivity with the int 12.
                    if (type.equals("1")) {//合作咨询
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, RecommendDetailActivity.class);
                        intent.putExtra("id", topicId);
                        // The splash is not finished here. When the user returns, onRestart runs
                        // with isClick false and starts the timed fetch.
                        startActivity(intent);
                    } else if (type.equals("2")) {//心理测试
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, PsyTestDetailActivity.class);
                        intent.putExtra("id", topicId);
                        startActivity(intent);
                    } else if (type.equals("3")) {//心理课程
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, CourseDetailActivity.class);
                        intent.putExtra("id", Integer.valueOf(topicId));
                        startActivity(intent);
                    } else if (type.equals("4")) {//培训活动
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, TrainingActivitiesActivity.class);
                        intent.putExtra("id", Integer.valueOf(topicId));
                        startActivity(intent);
                    }
                }
            }
        } else {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    getDatas();
                }
            };
            timer.schedule(task, SPLASH_DELAY);
        }
    }

    /**
     * Finishing stops Back on the main screen from returning to the splash.
     */
    private void init() {
        Intent intent = new Intent(SplashActivity.this, NavbarActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After returning from an advertisement the user clicked, the flow continues to the next
        // screen. Otherwise the whole delay and fetch run again, onStop having cancelled the earlier
        // ones.
        if (isClick) {
            setSplash();
        } else {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    getDatas();
                }
            };
            timer.schedule(task, SPLASH_DELAY);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both fields may still be null: timer stays null when a link opened a detail screen, and
        // time stays null unless an advertisement was shown.
        if (timer != null) timer.cancel();
        if (time != null) time.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void isReconnect() {

        if (DemoContext.getInstance() != null) {
            String token = DemoContext.getInstance().getSharedPreferences().getString("TOKEN", "");
            // An empty TOKEN means no IM token is stored, so no connection is attempted.
            if (!token.equals("")) reconnect(token);
        }
    }

    private void reconnect(String token) {

        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                // Registers the remaining RongCloud listeners only after the connection succeeds.
                RongCloudEvent.getInstance().setOtherListener();
                System.out.println("重连:" + s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so for example Back does not leave the splash while
        // it waits.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_SYM:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getDatas() {
        // A new request queue is created on every call, including each retry from onRestart.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/System/GetGuideAdvertise",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // When "success" is false, the server's "msg" is shown and the flow
                            // moves straight on.
                            if (jsonObject.getBoolean("success")) {
                                bean = new GuideAdvertiseVO();
                                JSONObject result = jsonObject.getJSONObject("result");
                                bean.setAdvType(result.getString("advType"));
                                bean.setId(result.getString("id"));
                                bean.setTitle(result.getString("title"));
                                bean.setImageUrl(result.getString("imageUrl"));
                                bean.setUrl(result.getString("url"));
                                bean.setType(result.getString("type"));
                                bean.setSequence(result.getString("sequence"));
                                bean.setCreatedBy(result.getString("createdBy"));
                                bean.setCreatedDate(result.getString("createdDate"));
                                bean.setModifiedBy(result.getString("modifiedBy"));
                                bean.setModifiedDate(result.getString("modifiedDate"));
                                // JSONObject.getString turns a JSON null into the text "null", so
                                // that text is treated as having no image, the same as "".
                                if (bean.getImageUrl().equals("") || bean.getImageUrl().equals("null") || bean.getImageUrl() == null) {
                                    setSplash();
                                } else {
                                    // A value of three or more characters loses its first three
                                    // characters before it is appended to HTTP_IMAGE_URL; shorter
                                    // values are used whole. For example, "abcdef" loads
                                    // HTTP_IMAGE_URL + "def".
                                    if (bean.getImageUrl().length() < 3) {
                                        Glide.with(getApplicationContext()).load(XlzxUtil.HTTP_IMAGE_URL + bean.getImageUrl().substring(0)).into(mIvSplash);
                                    } else {
                                        Glide.with(getApplicationContext()).load(XlzxUtil.HTTP_IMAGE_URL + bean.getImageUrl().substring(3)).into(mIvSplash);
                                    }
                                    // Five seconds with a tick every second; onFinish then calls
                                    // setSplash.
                                    time = new TimeCount(5 * 1000, 1000);//构造CountDownTimer对象
                                    time.start();//开始计时
                                    mLlSkip.setVisibility(View.VISIBLE);
                                    // The image becomes clickable only after bean has been filled,
                                    // so the iv_splash click always has an advertisement to read.
                                    mIvSplash.setOnClickListener(SplashActivity.this);
                                }
                            } else {
                                WinToast.toast(SplashActivity.this, jsonObject.getString("msg"));
                                setSplash();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setSplash();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                WinToast.toast(SplashActivity.this, "网络错误...");
                setSplash();
            }
        });
        mQueue.add(stringRequest);
    }

    private void setSplash() {
        preferences = getSharedPreferences("count", MODE_WORLD_READABLE);
        int count = preferences.getInt("count", 0);
        // Only the first call ever sees 0. On a first launch the stored 0 opens LeadActivity and 1
        // is saved; on the next launch 1 opens NavbarActivity and 2 is saved.
        if (count == 0) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LeadActivity.class);
            startActivity(intent);
            finish();

        } else {
            init();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("count", ++count);
        // commit() writes synchronously, so the new count is on disk when this method returns.
        editor.commit();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            setSplash();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division gives whole seconds. With 3999 ms left, 3999/1000 is 3, which is
            // not above 37, so the label reads "3秒".
            if (millisUntilFinished / 1000 != 5 && millisUntilFinished / 1000 > 37) {
                mTvSecond.setText(millisUntilFinished / 1000 + 1 + "秒");
            } else {
                mTvSecond.setText(millisUntilFinished / 1000 + "秒");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Cancelling first stops onFinish from calling setSplash a second time.
                time.cancel();
                setSplash();
                break;
            case R.id.iv_splash:
                time.cancel();
                // Lets onRestart move on to setSplash once the user comes back from the advertised
                // screen.
                isClick = true;
                // The advertisement type picks the screen, and url carries that screen's id, or
                // the page address for type "5". Types "2" and "6" parse the id into an Integer.
                if (bean.getType().equals("0")) {       //合作咨询广告
                    Intent intent = new Intent(this, ConsultingInformationActivity.class);
                    intent.putExtra("id", bean.getUrl());
                    startActivity(intent);
                } else if (bean.getType().equals("1")) {    //悬赏帖广告
                    startActivity(new Intent(this, AskForDetailsActivity.class)
                            .putExtra("id", bean.getUrl()));
                } else if (bean.getType().equals("2")) {    //培训活动广告
                    startActivity(new Intent(this, TrainingActivitiesActivity.class)
                            .putExtra("id", Integer.valueOf(bean.getUrl())));
                } else if (bean.getType().equals("4")) {    //心理测试广告
                    startActivity(new Intent(this, PsyTestDetailActivity.class)
                            .putExtra("id", bean.getUrl()));
                } else if (bean.getType().equals("6")) {     //心理课程广告
                    Intent intent = new Intent(this, CourseDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(bean.getUrl()));
                    startActivity(intent);
                } else if (bean.getType().equals("5")) {    //外链广告
                    startActivity(new Intent(this, WebViewActivity.class)
                            .putExtra("loadUrl", bean.getUrl()));
                }
                break;
        }
    }
}
