/*
 * A settings screen that routes each row's tap through one onClick switch, reading and writing
 * flags in the shared preferences that DemoContext provides. The screen-on switch stores ISBRIGHT
 * and holds a wake lock for as long as this activity lives; onDestroy releases it. Sharing goes
 * through the Umeng ShareAction. umShareListener shows and closes a progress dialog, and
 * onActivityResult hands platform results back to UMShareAPI. The version row asks the server for
 * the latest build and passes it to AppVersionDown. Logging out blanks the stored session before
 * it returns to NavbarActivity, and CleanPicTask empties the ImageLoader caches off the main
 * thread.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Utils.AppVersionDown;
import com.example.administrator.community.Utils.ProgressDialogUtil;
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
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;
import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener {

    /**
     * Switch icon that mirrors the stored ISBRIGHT flag, both when the screen is created and each
     * time it is tapped.
     */
    private ImageView iv_bright;
    /**
     * Set only by the user-agreement row, just before it is passed to MemUserActivity.
     */
    private String key;
    private LinearLayout ll_user_agreement, ll_contact_us, ll_clear_cach, ll_recommend_friend, ll_shenmin, ll_help, ll_ofus,ll_version;
    /**
     * Stays null until the switch is turned on in this instance; the off branch and onDestroy are
     * the only places that release it.
     */
    private PowerManager.WakeLock wakeLock;
    private LinearLayout mLlFeedback;
    /**
     * A single instance shared by every callback of umShareListener, so the dialog that onStart
     * shows is the one the other callbacks close.
     */
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_set);
        findViewById(R.id.btn_out_login).setOnClickListener(this);
        findViewById(R.id.back_set).setOnClickListener(this);
        iv_bright = (ImageView) findViewById(R.id.iv_bright);
        iv_bright.setOnClickListener(this);

        ll_user_agreement = (LinearLayout) findViewById(R.id.ll_user_agreement);
        ll_user_agreement.setOnClickListener(this);
        ll_contact_us = (LinearLayout) findViewById(R.id.ll_contact_us);
        ll_contact_us.setOnClickListener(this);
        ll_clear_cach = (LinearLayout) findViewById(R.id.ll_clear_cach);
        ll_clear_cach.setOnClickListener(this);
        ll_recommend_friend = (LinearLayout) findViewById(R.id.ll_recommend_friend);
        ll_recommend_friend.setOnClickListener(this);
        ll_shenmin = (LinearLayout) findViewById(R.id.ll_shenmin);
        ll_shenmin.setOnClickListener(this);
        ll_help = (LinearLayout) findViewById(R.id.ll_help);
        ll_help.setOnClickListener(this);
        ll_ofus = (LinearLayout) findViewById(R.id.ll_ofus);
        ll_ofus.setOnClickListener(this);
        ll_version = (LinearLayout) findViewById(R.id.ll_version);
        ll_version.setOnClickListener(this);

        mLlFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        mLlFeedback.setOnClickListener(this);

        // Only the icon is restored here and no wake lock is taken. A missing key reads as "" and
        // matches neither branch, which leaves the image set in the layout.
        if ((DemoContext.getInstance().getSharedPreferences().getString("ISBRIGHT", "")).equals("true")) {
            iv_bright.setImageResource(R.mipmap.icon_switch_color);
        } else if ((DemoContext.getInstance().getSharedPreferences().getString("ISBRIGHT", "")).equals("false")) {
            iv_bright.setImageResource(R.mipmap.icon_switch);
        }

        //分享的加载窗口
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("分享中...");

    }

    @Override
    public void onClick(View v) {
        // An editor is opened on every click, but only the brightness switch and logout branches
        // write through it and apply it.
        SharedPreferences.Editor sharedata = DemoContext.getInstance().getSharedPreferences().edit();
        switch (v.getId()) {
            case R.id.back_set:
                finish();
                break;
            case R.id.iv_bright:
                // Any value other than "true", including "" when the key was never written, counts
                // as off, so the first tap on a fresh install turns the feature on.
                if (!(DemoContext.getInstance().getSharedPreferences().getString("ISBRIGHT", "")).equals("true")) {
                    WinToast.toast(this, "已开启屏幕常亮");
                    iv_bright.setImageResource(R.mipmap.icon_switch_color);
                    sharedata.putString("ISBRIGHT", "true");
                    sharedata.apply();
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    // The wake lock belongs to this activity instance and is released when it is
                    // destroyed. The stored "true" outlives the activity, so after the screen is
                    // recreated the off branch finds wakeLock null and releases nothing.
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                            "SetActivity");
                    // acquire() has no timeout, so the lock is held until the off branch or
                    // onDestroy releases it. SCREEN_BRIGHT_WAKE_LOCK keeps the screen at full
                    // brightness, and ON_AFTER_RELEASE keeps it on a little longer once the lock
                    // is let go.
                    wakeLock.acquire();
                } else {
                    WinToast.toast(this, "已关闭屏幕常亮");
                    iv_bright.setImageResource(R.mipmap.icon_switch);
                    sharedata.putString("ISBRIGHT", "false");
                    sharedata.apply();
                    // A lock exists only if the switch was turned on during this activity
                    // instance.
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
                break;
            case R.id.ll_user_agreement:
                // USER_TYPE "0" opens the "agreement" page; any other value, including a missing
                // key read as "", opens "consultagreement". The other MemUserActivity rows pass
                // fixed keys.
                if ((DemoContext.getInstance().getSharedPreferences().getString("USER_TYPE", "")).equals("0")) {
                    key = "agreement";
                } else {
                    key = "consultagreement";
                }
                startActivity(new Intent(this, MemUserActivity.class).putExtra("key", key));
                break;
            case R.id.ll_contact_us:
                startActivity(new Intent(this, MemUserActivity.class).putExtra("key", "contact"));
                break;
            case R.id.ll_clear_cach:
                // Because the dialog cannot be cancelled, only its two buttons can close it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("清除所有缓存");
                builder.setCancelable(false);
                builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AsyncTask can run only once, so each confirmation creates a new task.
                        CleanPicTask cleanTask = new CleanPicTask();
                        cleanTask.execute();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.ll_recommend_friend:
                // A missing ISLOGIN reads as "false". Only the exact string "true" opens the share
                // panel; anything else goes to the login screen.
                if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                    //友盟分享的内容
                    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                            {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                    UMImage image = new UMImage(this, R.mipmap.ic_launcher);
                    UMImage thumb = new UMImage(this, R.mipmap.ic_launcher);
                    image.setThumb(thumb);
                    // The link carries id=0 and type=0. When SplashActivity is opened through a
                    // link with id "0", it treats it as a plain launch rather than a detail link.
                    String TitleUrl = XlzxUtil.HTTP_MAIN_URL + "share.html?id=0&type=0";
                    UMWeb web = new UMWeb(TitleUrl);
                    web.setTitle(getResources().getString(R.string.app_name));//标题
                    web.setThumb(thumb);  //缩略图
                    web.setDescription("我发现了一个可以吐槽，又有很多牛X大神的心理社交应用，赶紧下一个一起玩！");//描述
                    // open() shows a panel with the five platforms listed above. Results come back
                    // to umShareListener, and platforms that reply through an activity result
                    // depend on the forwarding in onActivityResult.
                    new ShareAction(this).setDisplayList(displaylist)
                            .withMedia(web)
                            .setListenerList(umShareListener, umShareListener)
                            .open();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;
            case R.id.ll_shenmin:
                startActivity(new Intent(this, MemUserActivity.class).putExtra("key", "Statement"));
                break;
            case R.id.ll_help:
                startActivity(new Intent(this, MemUserActivity.class).putExtra("key", "Help"));
                break;
            case R.id.ll_ofus:
                startActivity(new Intent(this, MemUserActivity.class).putExtra("key", "AboutUs"));
                break;
            case R.id.ll_version:
                // The server tells the latest version; AppVersionDown offers the update or says it is the latest.
                Volley.newRequestQueue(this).add(new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/System/GetAppVersion", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Expects a body shaped like
                            // {"result":{"versionCode":int,"url":path}}. The url is appended to
                            // HTTP_MAIN_URL. If a field is missing, a JSONException is thrown and
                            // only printed, so the user sees nothing.
                            JSONObject result = new JSONObject(s).getJSONObject("result");
                            AppVersionDown appVersionDown = new AppVersionDown(SetActivity.this);
                            // Sets the directory name that AppVersionDown uses when it saves the
                            // downloaded APK.
                            appVersionDown.setApkSaveDirectory("community");
                            appVersionDown.setUpdateInfo(result.getInt("versionCode"));
                            appVersionDown.setApkDownURL(XlzxUtil.HTTP_MAIN_URL + result.getString("url"));
                            appVersionDown.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        WinToast.toast(SetActivity.this, "网络错误...");
                    }
                }));
                break;
            case R.id.btn_out_login:
                // Blanks the tokens and user fields, sets the eight counters to 0 and ISLOGIN to
                // "false". Checks such as the one guarding the share row then treat the user as
                // logged out.
                sharedata.putString("access_token", "");
                sharedata.putString("token_type", "");
                sharedata.putString("refresh_token", "");
                sharedata.putString("USERID", "");
                sharedata.putString("USER_NICKNAME", "");
                sharedata.putString("USER_TRUENAME", "");
                sharedata.putString("USER_PORTRAIT", "");
                sharedata.putString("TOKEN", "");
                sharedata.putInt("number", 0);
                sharedata.putInt("consultnumber", 0);
                sharedata.putInt("toBeConfirmedNumber", 0);
                sharedata.putInt("unpaidNumber", 0);
                sharedata.putInt("paidNumber", 0);
                sharedata.putInt("consultToBeConfirmedNumber", 0);
                sharedata.putInt("consultunpaidNumber", 0);
                sharedata.putInt("consultpaidNumber", 0);
                sharedata.putString("ISLOGIN", "false");
                // apply() writes to disk in the background, but the in-memory preferences change
                // at once, so later reads in this process see the cleared values.
                sharedata.apply();

                // Ends the RongIM session as well as the stored app login.
                RongIM.getInstance().logout();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Finishing removes the settings screen from the back stack, so Back cannot return
                // to it once the user has logged out.
                startActivity(new Intent(this, NavbarActivity.class).putExtra("home", "home"));
                finish();
                break;
        }
    }

    /**
     * onStart shows the progress dialog. Each of the three outcome callbacks shows a toast naming
     * the platform and then closes that dialog.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(progressdialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            // The platform enum's toString() supplies the name, for example WEIXIN.
            Toast.makeText(SetActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SetActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SetActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }
    };

    /**
     * 清除图片的磁盘缓存和内存缓存。
     */
    class CleanPicTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created and shown in onPreExecute on the main thread, then closed in onPostExecute.
         */
        ProgressDialogUtil progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialogUtil(SetActivity.this, R.string.empty,
                    R.string.deleting, false);
            progress.showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both caches are cleared on the AsyncTask worker thread, because clearing the disk
            // cache deletes files.
            ImageLoader.getInstance().clearDiskCache();

            ImageLoader.getInstance().clearMemoryCache();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.closeProgress();

            if (result) {
                Toast.makeText(SetActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SetActivity.this, "清除失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs this call to finish authorisation or sharing flows that return through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isHeld check stops a second release after the off branch has already released the
        // lock; releasing a lock that is not held throws a RuntimeException.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

}
