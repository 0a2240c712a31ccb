/*
 * Signs a user in with a typed username and password, or through a QQ, WeChat or Sina
 * authorization, then loads that user's profile, friends and topic groups into shared preferences
 * and the local store. Both paths end in the same token request, whose reply is handled as code
 * 17. The third-party path first looks up the platform openid (code 6), creates an account when
 * none is found (code 7), and then sends the returned id as the username with an empty password.
 * Every server reply arrives on moreHandler and is routed by its request code, and each step
 * starts the next one from inside that switch. Fields such as threeType, threeName, threeDataVO,
 * userDetail, auroraName and isAurora carry state between these callbacks, so a step works only
 * after the step that fills its fields has run.
 */
package io.rong.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.administrator.community.Bean.ThreeDataVO;
import com.example.administrator.community.Bean.ThreeUserInformationVO;
import com.example.administrator.community.ForgotPassActivity;
import com.example.administrator.community.NavbarActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.RongIMHelper;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import io.rong.app.DemoContext;
import io.rong.app.database.UserInfos;
import io.rong.app.model.QueryToics;
import io.rong.app.model.UserDetail;
import io.rong.app.model.UserFriends;
import io.rong.app.ui.widget.EditTextHolder;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three roles: click listener for every login control, callback of mHandler for UI-state
 * messages, and focus listener for the two EditTextHolder wrappers.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback, EditTextHolder.OnEditTextFocusChangeListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code for the register screen. onActivityResult matches it before filling in the
     * returned username and password.
     */
    private int REQUEST_CODE_REGISTER = 200;
    private Button mSignInBt;
    private Button mRegister;
    private TextView mFogotPassWord;
    private EditText mUserNameEt;
    private EditText mPassWordEt;
    private Handler mHandler;
    /**
     * Message codes posted to mHandler. In handleMessage only HANDLER_LOGIN_FAILURE changes
     * anything: it closes the loading dialog.
     */
    private int HANDLER_LOGIN_FAILURE = 3;
    private int HANDLER_LOGIN_HAS_FOCUS = 4;
    private int HANDLER_LOGIN_HAS_NO_FOCUS = 5;
    private FrameLayout mFrUserNameDelete;
    private FrameLayout mFrPasswordDelete;
    private ImageView mLoginImg;
    private InputMethodManager mSoftManager;
    /**
     * Loading dialog shown during network steps. onStop dismisses it and sets it to null, and the
     * third-party steps replace it with a new instance.
     */
    private LoadingDialog mDialog;
    EditTextHolder mEditUserNameEt, mEditPassWordEt;
    String userName;
    private RequestTokenMore requestTokenMore;
    public static final String ISAURORA = "isAurora";
    public static final String INTENT_USERNAME = "intent_username";
    public static final String INTENT_PASSWORD = "intent_password";
    private UserDetail userDetail;
    private ImageView mWeiBoThree, mWeiXinThree, mQqThree;
    /**
     * Progress dialog for the jump to a platform. onClick creates a new one per click, and
     * umAuthListener shows and closes it.
     */
    private ProgressDialog dialog;
    private ThreeUserInformationVO threeUserInformationVO;
    /**
     * Platform chosen on click: 0 for QQ, 1 for WEIXIN, 2 for SINA. getThreeJson uses it to decide
     * which id field of the server reply becomes the login id.
     */
    private int threeType;
    private ThreeDataVO threeDataVO;
    /**
     * Endpoint that looks up an account by platform openid. Its reply is handled as code 6.
     */
    private String url = "/api/Users/GetUserByOpenId";
    /**
     * Set from SHARE_MEDIA.toString() in onComplete. It is compared against "QQ", "SINA" and
     * "WEIXIN" to choose the request keys.
     */
    private String threeName = "";
    private UMShareAPI mShareAPI;
    /**
     * isAurora is true for a third-party login and false for a password login. Case 3 saves it
     * together with auroraName, and initData reads it to decide whether to refill the form.
     */
    private boolean isAurora;
    private String auroraName;
    /**
     * Kept as a field rather than a local, so entries added by one friends reply remain in the
     * list when a later reply appends more.
     */
    List<UserInfos> friendsList = new ArrayList<>();
    /**
     * Set once a token request has gone out from this screen. While it is set, connect() fetches
     * friends and clears the local user table on every IM connection.
     */
    private boolean isFirst = false;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_login);
        mHandler = new Handler(this);
        mSoftManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a network only a toast appears. No views are bound and the share API is not set
        // up, so none of the click handlers below are registered.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // This view opens NavbarActivity with a "home" extra and closes the screen. onKeyDown
            // swallows KEYCODE_BACK, so this view is the way out.
            findViewById(R.id.back_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginActivity.this,NavbarActivity.class).putExtra("home","home"));
                    finish();
                }
            });
            mLoginImg = (ImageView) findViewById(R.id.de_login_logo);
            mUserNameEt = (EditText) findViewById(R.id.app_username_et);
            mPassWordEt = (EditText) findViewById(R.id.app_password_et);
            mSignInBt = (Button) findViewById(R.id.app_sign_in_bt);
            mRegister = (Button) findViewById(R.id.de_login_register);
            mFogotPassWord = (TextView) findViewById(R.id.de_login_forgot);
            mFrUserNameDelete = (FrameLayout) findViewById(R.id.fr_username_delete);
            mFrPasswordDelete = (FrameLayout) findViewById(R.id.fr_pass_delete);
            /**
             * 第三方登录引入控件
             */
            mWeiBoThree = (ImageView) findViewById(R.id.weibo);
            mWeiXinThree = (ImageView) findViewById(R.id.weixin);
            mQqThree = (ImageView) findViewById(R.id.qq_three);

            mSignInBt.setOnClickListener(this);
            mRegister.setOnClickListener(this);
            mUserNameEt.setOnClickListener(this);
            mPassWordEt.setOnClickListener(this);
            mWeiBoThree.setOnClickListener(this);
            mWeiXinThree.setOnClickListener(this);
            mQqThree.setOnClickListener(this);
            mFogotPassWord.setOnClickListener(this);
            mEditUserNameEt = new EditTextHolder(mUserNameEt, mFrUserNameDelete, null);
            mEditPassWordEt = new EditTextHolder(mPassWordEt, mFrPasswordDelete, null);

            // The focus listeners are attached after a 200 ms delay on mHandler, so focus changes
            // during the first layout produce no onEditTextFocusChange calls.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditPassWordEt.setmOnEditTextFocusChangeListener(LoginActivity.this);
                    mEditUserNameEt.setmOnEditTextFocusChangeListener(LoginActivity.this);
                }
            }, 200);
            // initData writes into the EditText fields, so it has to run after their lookups
            // above.
            initData();
            // isNeedAuthOnGetUserInfo(true) makes getPlatformInfo go through authorization before
            // returning user data. The config is applied to the same API instance that onClick
            // uses.
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            mShareAPI = UMShareAPI.get(this);
            mShareAPI.setShareConfig(config);
        }
    }
    //初始化数据，非第三方登录时回填保存的账号
    protected void initData() {
        // The dialog is created only here and in the third-party steps. Login() shows it only if
        // it still exists.
        mDialog = new LoadingDialog(this);
        if (DemoContext.getInstance() != null) {
            boolean is = DemoContext.getInstance().getSharedPreferences().getBoolean(ISAURORA, false);
            String username = DemoContext.getInstance().getSharedPreferences().getString(INTENT_USERNAME, "");
            String password = DemoContext.getInstance().getSharedPreferences().getString(INTENT_PASSWORD, "");
            // Saved credentials are written back only when the last stored login was not
            // third-party. Case 3 removes INTENT_PASSWORD after a successful login, so from then
            // on the password field gets the "" default and only the username is refilled.
            if (!is) {
                mUserNameEt.setText(username);
                mPassWordEt.setText(password);
            }
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Only the failure code acts here. The focus codes, and the zero code posted by
        // onEditTextFocusChange, arrive with no effect. Returning false lets the Handler's own
        // handleMessage run as well.
        if (msg.what == HANDLER_LOGIN_FAILURE) {
            if (mDialog != null)
                mDialog.dismiss();
        }
        return false;
    }
    //控件点击事件
    @Override
    public void onClick(View view) {
        Boolean isLogin = true;
        switch (view.getId()) {
            // Password login checks the network first. Login() itself checks that both fields are
            // filled.
            case R.id.app_sign_in_bt://登录
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    Login();
                }
                break;
            case R.id.de_login_register://注册
                /**
                 * 跳转注册页面
                 */
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                break;
            // Tapping either input posts HANDLER_LOGIN_HAS_FOCUS to mHandler.
            case R.id.app_username_et:
            case R.id.app_password_et:
                Message mess1 = Message.obtain();
                mess1.what = HANDLER_LOGIN_HAS_FOCUS;
                mHandler.sendMessage(mess1);
                break;
            case R.id.weibo://微博登录
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    // threeType is set before the platform request so that getThreeJson later
                    // reads the matching id field; 2 means sinaId.
                    threeType = 2;
                    Boolean sinaInstall = mShareAPI.isInstall(this, SHARE_MEDIA.SINA);
                    if (sinaInstall) {
                        dialog = new ProgressDialog(this);
                        dialog.setMessage("正在跳转新浪中,请稍等...");
                        // getPlatformInfo answers through umAuthListener. The Weibo button stays
                        // unclickable until onComplete, onError or onCancel makes it clickable
                        // again.
                        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, umAuthListener);
                        mWeiBoThree.setClickable(false);
                    } else {
                        Toast.makeText(this, "您的手机没有该软件，请安装后重试！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.weixin://微信登录
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    threeType = 1;
                    Boolean weXinInstall = mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
                    if (weXinInstall) {
                        dialog = new ProgressDialog(this);
                        dialog.setMessage("正在跳转微信中,请稍等...");
                        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                        mWeiXinThree.setClickable(false);
                    } else {
                        Toast.makeText(this, "您的手机没有该软件，请安装后重试！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.qq_three://QQ登录
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                } else {
                    threeType = 0;
                    Boolean qqInstall = mShareAPI.isInstall(this, SHARE_MEDIA.QQ);
                    if (qqInstall) {
                        dialog = new ProgressDialog(this);
                        dialog.setMessage("正在跳转QQ中,请稍等...");
                        // This branch leaves the QQ button clickable. The listener callbacks set
                        // all three buttons clickable again in any case.
                        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
                    } else {
                        Toast.makeText(this, "您的手机没有该软件，请安装后重试！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.de_login_forgot://忘记密码
                Intent intent1 = new Intent(this, ForgotPassActivity.class);
                startActivity(intent1);
                break;
        }
    }
    //登录判断
    private void Login() {
        // Reads the typed values. An empty username or password stops here with a toast, and no
        // request is sent.
        userName = mUserNameEt.getEditableText().toString();
        String passWord = mPassWordEt.getEditableText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
            WinToast.toast(this, R.string.login_erro_is_null);
        } else {
            // The dialog is shown only if it exists. After onStop has set it to null, the request
            // still goes out, just without a dialog.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
            // Case 3 stores these as INTENT_USERNAME and ISAURORA, but only once the profile fetch
            // succeeds.
            auroraName = userName;
            isAurora = false;
            if (DemoContext.getInstance() != null) {
                Map<String, String> mp = new HashMap<String, String>();
                mp.put("username", userName);
                mp.put("password", passWord);
                mp.put("grant_type", "password");
                new RequestNormalMore(moreHandler);
                // The push registration id is appended to the token URL. The form body carries
                // grant_type "password", and moreHandler handles the reply as code 17.
                RequestNormalMore.postResult("token?registrationId=" + JPushInterface.getRegistrationID(this), LoginActivity.this, null, mp, 17);
                // Setting isFirst after the request makes connect() treat the session as a fresh
                // login.
                isFirst = true;
            }
        }
    }
    //三方获取用户信息进行登录
    private void ThreeLogin() {
        // The platform id that getThreeJson stored is used as the username. The password check
        // tests the same id, and the request body carries an empty password.
        String userName = threeUserInformationVO.getId().toString();
        String passWord = threeUserInformationVO.getId().toString();
        if (TextUtils.isEmpty(userName) || (TextUtils.isEmpty(passWord))) {
            WinToast.toast(this, R.string.login_erro_is_null);
        } else {
            // A new LoadingDialog replaces the field, so this path shows a dialog even after
            // onStop has cleared the old one.
            mDialog = new LoadingDialog(this);
            mDialog.show();
            // auroraName takes the server userName, not the id. Case 3 saves that name, and it
            // then becomes the push alias.
            auroraName = threeUserInformationVO.getUserName().toString();
            isAurora = true;
            if (DemoContext.getInstance() != null) {
                Map<String, String> mp = new HashMap<String, String>();
                mp.put("username", userName);
                mp.put("password", "");
                mp.put("grant_type", "password");
                new RequestNormalMore(moreHandler);
                RequestNormalMore.postResult("token?registrationId=" + JPushInterface.getRegistrationID(this), LoginActivity.this, null, mp, 17);
                isFirst = true;
            }
        }
    }
    //连接融云
    private void connect(String token) {
        // Connects the IM client with the server token. On success it sends up to three requests,
        // whose replies come back to moreHandler as codes 3, 4 and 5.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                System.out.println("数据1");
            }
            @Override
            public void onSuccess(String userId) {
                System.out.println("数据2");
                Log.d(TAG, "----connect onSuccess userId----:" + userId);
                requestTokenMore = new RequestTokenMore(moreHandler);
                RequestTokenMore.getResult("api/Users/GetUserInfo/" + userId, LoginActivity.this, null, 3);
                // On a fresh login the friends request is sent and the local user table is
                // cleared; case 4 writes the new rows. Otherwise friends are fetched only when the
                // local table is null or empty.
                if (isFirst) {
                    requestTokenMore = new RequestTokenMore(moreHandler);
                    RequestTokenMore.getResult("api/Users/GetUsersFriends?uid=" + userId, LoginActivity.this, null, 4);
                    DemoContext.getInstance().deleteUserInfos();
                } else {
                    List<UserInfos> list = DemoContext.getInstance().loadAllUserInfos();
                    if ((list == null) || (list.size() == 0)) {
                        requestTokenMore = new RequestTokenMore(moreHandler);
                        RequestTokenMore.getResult("api/Users/GetUsersFriends?uid=" + userId, LoginActivity.this, null, 4);
                    }
                }
                requestTokenMore = new RequestTokenMore(moreHandler);
                // Topics are always requested here. Case 5 also reads userDetail, which only case
                // 3 sets.
                RequestTokenMore.postResult("api/Topic/QueryToics?uid=" + userId, LoginActivity.this, null, null, 5);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                System.out.println("数据3");
                System.out.println("错误" + errorCode.getMessage());
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on to the share API so it can finish a platform authorization that returned
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The form is filled only from a successful register result that carries data.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK && data != null) {
            mUserNameEt.setText(data.getStringExtra(INTENT_USERNAME));
            mPassWordEt.setText(data.getStringExtra(INTENT_PASSWORD));
        }
    }
    @Override
    public void onEditTextFocusChange(View v, boolean hasFocus) {
        // When focus is lost, mess.what stays 0, so a message with code zero is still sent to
        // mHandler.
        Message mess = Message.obtain();
        switch (v.getId()) {
            case R.id.app_username_et:
            case R.id.app_password_et:
                if (hasFocus) {
                    mess.what = HANDLER_LOGIN_HAS_FOCUS;
                }
                mHandler.sendMessage(mess);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for touches that no child view consumed. It hides the keyboard of the focused view
        // and posts HANDLER_LOGIN_HAS_NO_FOCUS.
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 点击屏幕
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mSoftManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                Message mess = Message.obtain();
                mess.what = HANDLER_LOGIN_HAS_NO_FOCUS;
                mHandler.sendMessage(mess);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        switch (event.getKeyCode()) {
            // Back and Escape post HANDLER_LOGIN_HAS_NO_FOCUS for both the key-down and the key-up
            // event. The event is then dispatched as usual.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE: // 点击ESC
                Message mess = Message.obtain();
                mess.what = HANDLER_LOGIN_HAS_NO_FOCUS;
                mHandler.sendMessage(mess);
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the visible window. Because the field is
        // then null, Login() shows no dialog afterwards, since initData runs only from onCreate.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSoftManager == null) {
            mSoftManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // Hides the keyboard of the focused view so it does not stay up while the screen is
        // paused.
        if (getCurrentFocus() != null) {
            mSoftManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 网络请求结果处理
     */
    private Handler moreHandler = new Handler() {
        // Routes every server reply by its request code, with msg.obj holding the raw response
        // text. The codes are: 17 token, 3 profile, 4 friends, 5 topics, 16 group sync, 18
        // location, 6 openid lookup, 7 account creation, 1 IM token.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reads result.token, saves it as TOKEN and connects the IM client. If the key is
                // missing, control lands in the catch and no connection is made.
                case 1:
                    String json = (String) msg.obj;
                    JSONObject jb = null;
                    try {
                        jb = new JSONObject(json);
                        JSONObject result = jb.getJSONObject("result");
                        String token = result.getString("token");
                        SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                        edit.putString("TOKEN", token);
                        edit.apply();
                        connect(token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://获取用户信息
                    String result2 = (String) msg.obj;
                    // The parsed profile is kept in userDetail because case 5 later reads its
                    // success flag and id.
                    userDetail = gson.fromJson(result2, UserDetail.class);
                    if (userDetail.success.equals("true")) {
                        // All session data below goes into a single editor and is applied in one
                        // step.
                        RongIMHelper.getInstance().connect();
                        SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                        edit.putString("USER", result2);
                        edit.putString("USER_PORTRAIT", userDetail.result.face);
                        edit.putString("USER_NICKNAME", userDetail.result.nickName);
                        edit.putString("USER_TRUENAME", userDetail.result.trueName);
                        // A missing company id is stored as "0", so the key holds "0" rather than
                        // null.
                        if (userDetail.result.companyId == null) {
                            edit.putString("USER_COMPANYID", "0");
                        } else {
                            edit.putString("USER_COMPANYID", userDetail.result.companyId);
                        }
                        edit.putString("USER_TYPE", userDetail.result.userType);
                        edit.putString("USER_PHONE", userDetail.result.phone);
                        edit.putString("EMAIL", userDetail.result.email);
                        // The password is removed from preferences, while the username and the
                        // login kind remain for initData to use next time.
                        edit.remove(INTENT_PASSWORD);
                        edit.putString(INTENT_USERNAME, auroraName);
                        edit.putBoolean(ISAURORA, isAurora);
                        edit.putBoolean("DEMO_ISFIRST", false);
                        edit.putString("ISLOGIN", "true");
                        edit.apply();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        WinToast.toast(LoginActivity.this, R.string.login_success);
                        // The push tags are just the stored USER_TYPE. The alias is the saved
                        // username with every "-" replaced by "_", so "ab-12" becomes "ab_12".
                        Set<String> set = new HashSet<String>();
                        set.add(DemoContext.getInstance().getSharedPreferences().getString("USER_TYPE", ""));
                        String alias = DemoContext.getInstance().getSharedPreferences().getString("intent_username", "");
                        alias = alias.replaceAll("-", "_");
                        JPushInterface.setAliasAndTags(LoginActivity.this, alias, set, new TagAliasCallback() {
                            @Override
                            public void gotResult(int responseCode, String alias, Set<String> tags) {
                                System.out.println("状态：" + responseCode);
                                System.out.println("别名：" + alias);
                                System.out.println("标签" + tags.toString());
                            }
                        });
                        // The login screen closes only after the session data above has been
                        // applied.
                        finish();
                    } else {
                        // On failure the server msg is shown, and HANDLER_LOGIN_FAILURE closes the
                        // dialog through mHandler.
                        WinToast.toast(LoginActivity.this, "" + userDetail.msg);
                        mHandler.obtainMessage(HANDLER_LOGIN_FAILURE).sendToTarget();
                    }
                    break;
                case 4://好友列表
                    String result = (String) msg.obj;
                    // Each friend becomes a UserInfos with status "1". A null friendFace leaves
                    // the portrait unset.
                    UserFriends userFriends = gson.fromJson(result, UserFriends.class);
                    Log.i("", "" + userFriends.result);
                    if (userFriends.result.size() != 0) {
                        for (int i = 0; i < userFriends.result.size(); i++) {
                            UserInfos userInfos = new UserInfos();
                            userInfos.setUserid(userFriends.result.get(i).friendId);
                            userInfos.setUsername(userFriends.result.get(i).friendName);
                            userInfos.setStatus("1");
                            if (userFriends.result.get(i).friendFace != null) {
                                userInfos.setPortrait(userFriends.result.get(i).friendFace);
                            }
                            friendsList.add(userInfos);
                        }
                        // The signed-in user is added with status "0", using the saved USERID,
                        // USER_NICKNAME and USER_PORTRAIT, each defaulting to "default". With two
                        // friends in the reply, three rows are written.
                        UserInfos addUserInfo = new UserInfos();
                        if (DemoContext.getInstance() != null) {
                            String id = DemoContext.getInstance().getSharedPreferences().getString("USERID", "default");
                            String name = DemoContext.getInstance().getSharedPreferences().getString("USER_NICKNAME", "default");
                            String portrait = DemoContext.getInstance().getSharedPreferences().getString("USER_PORTRAIT", "default");
                            addUserInfo.setUsername(name);
                            addUserInfo.setUserid(id);
                            addUserInfo.setPortrait(portrait);
                            addUserInfo.setStatus("0");
                            friendsList.add(addUserInfo);
                        }
                        // Each entry is copied into a new UserInfos before
                        // insertOrReplaceUserInfos. An empty friends result writes nothing, not
                        // even the self entry.
                        if (friendsList != null) {
                            for (UserInfos friend : friendsList) {
                                UserInfos f = new UserInfos();
                                f.setUserid(friend.getUserid());
                                f.setUsername(friend.getUsername());
                                f.setPortrait(friend.getPortrait());
                                f.setStatus(friend.getStatus());
                                DemoContext.getInstance().insertOrReplaceUserInfos(f);
                            }
                        }
                    }
                    break;
                case 5://专题圈 group
                    // Depends on userDetail from case 3. The topic list is processed only when
                    // that fetch reported success.
                    if (userDetail.success.equals("true")) {
                        String result3 = (String) msg.obj;
                        QueryToics queryToics = gson.fromJson(result3, QueryToics.class);
                        List<Group> grouplist = new ArrayList<Group>();
                        // 添加到 DemoContext 缓存
                        if (queryToics.result.size() > 0) {
                            // Ids and titles are joined with a trailing comma, so topic ids a and
                            // b give "a,b,", and the substring calls below cut this to "a,b". A
                            // null content is appended as the text "null".
                            String topicIds = "", topicContents = "";
                            for (int i = 0; i < queryToics.result.size(); i++) {
                                String topicId = queryToics.result.get(i).topicId;
                                String topicContent = queryToics.result.get(i).topicContent;
                                topicIds += topicId + ",";
                                topicContents += topicContent + ",";
                                // A topic with no face or no content becomes a Group with an empty
                                // name and no portrait.
                                if (queryToics.result.get(i).topicFace == null || topicContent == null) {
                                    grouplist.add(new Group(topicId, "", null));
                                } else {
                                    Uri uri = Uri.parse(queryToics.result.get(i).topicFace);
                                    grouplist.add(new Group(topicId, topicContent, uri));
                                }
                            }
                            String uid = userDetail.result.id;
                            String joinedTopicIds = topicIds.substring(0, topicIds.length() - 1);
                            Log.i("", "" + topicIds);
                            Log.i("", "" + joinedTopicIds);
                            Log.i("", "" + uid);

                            // The map is keyed by each topic's id field, not by topicId. It relies
                            // on grouplist having one entry per result, at the same index.
                            HashMap<String, Group> groupM = new HashMap<>();
                            for (int i = 0; i < grouplist.size(); i++) {
                                groupM.put(queryToics.result.get(i).id, grouplist.get(i));
                                Log.i(TAG, "----get MyGroup id----" + queryToics.result.get(i).id);
                            }
                            Log.i("", "" + groupM);

                            if (DemoContext.getInstance() != null) {
                                DemoContext.getInstance().setGroupMap(groupM);
                            }
                            // The sync request is sent only when groups exist and the IM client is
                            // available. Its reply comes back as code 16.
                            if (grouplist.size() > 0 && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("uid", userDetail.result.id);
                                m.put("topicId", topicIds.substring(0, topicIds.length() - 1));
                                m.put("topicTitle", topicContents.substring(0, topicContents.length() - 1));
                                requestTokenMore = new RequestTokenMore(moreHandler);
                                RequestTokenMore.postResult("api/Users/SyncGroup", LoginActivity.this, null, m, 16);
                            }
                        }
                    }
                    break;
                // The group sync result is only written to the log.
                case 16:
                    String result16 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result16);
                        String success = jsonObject.getString("success");
                        if (success.equals("true")) {
                            Log.i(TAG, "---syncGroup-onSuccess---");
                        } else {
                            Log.e(TAG, "---syncGroup-onError---" + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                /**
                 * * 三方登录获取是否创建用户
                 */
                case 6:
                    // Reply to the openid lookup. If the result text is empty, getThreeCreateUser
                    // creates an account; otherwise getThreeJson reads the account that was
                    // returned.
                    String result4 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result4);
                        String success = jsonObject.getString("success");
                        if (success.equals("true")) {
                            String resul = jsonObject.getString("result");
                            if (resul == "null" || resul.equals("")) {
                                getThreeCreateUser();
                            } else {
                                getThreeJson(result4, 1);
                            }
                        } else {
                            WinToast.toast(LoginActivity.this, "错误信息:" + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to account creation. getThreeJson reads it the same way as an account
                // found by the lookup.
                case 7:
                    String result7 = (String) msg.obj;
                    getThreeJson(result7, 2);
                    break;
                // Token reply for both login paths. The keys are read in order, so a missing later
                // key leaves the earlier values set. For example, a reply with access_token but no
                // userId still takes the success branch, with a null uid.
                case 17:
                    String result17 = (String) msg.obj;
                    String access_token = null;
                    String token_type = null;
                    String refresh_token = null;
                    String userId = null;
                    String error_description = null;
                    try {
                        JSONObject object = new JSONObject(result17);
                        access_token = object.getString("access_token");
                        token_type = object.getString("token_type");
                        refresh_token = object.getString("refresh_token");
                        userId = object.getString("userId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A non-null access_token counts as success. The tokens and USERID are saved,
                    // then the location update (code 18) and the profile fetch (code 3) are sent.
                    if (access_token != null) {
                        if (DemoContext.getInstance() != null) {
                            Map<String, String> lm = new HashMap<String, String>();
                            lm.put("uid", userId);
                            // The location comes from LONGITUDE and LATITUDE in preferences and is
                            // sent as empty strings when they are unset.
                            lm.put("longitude", DemoContext.getInstance().getSharedPreferences().getString("LONGITUDE", ""));
                            lm.put("latitude", DemoContext.getInstance().getSharedPreferences().getString("LATITUDE", ""));
                            SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                            edit.putString("access_token", access_token);
                            edit.putString("token_type", token_type);
                            edit.putString("refresh_token", refresh_token);
                            edit.putString("USERID", userId);
                            edit.apply();
                            Log.i(TAG, "----login success---");
                            requestTokenMore = new RequestTokenMore(moreHandler);
                            requestTokenMore.postResult("api/Users/UpdateUserLocation", LoginActivity.this, null, lm, 18);
                            RequestTokenMore.getResult("api/Users/GetUserInfo" + "/" + userId, LoginActivity.this, null, 3);
                        }
                    } else {
                        // On failure the session is marked as logged out, and error_description
                        // from the same reply is shown. If that key is missing, error_description
                        // stays null.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                        edit.putString("ISLOGIN", "false");
                        edit.apply();
                        try {
                            JSONObject object = new JSONObject(result17);
                            error_description = object.getString("error_description");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mHandler.obtainMessage(HANDLER_LOGIN_FAILURE).sendToTarget();
                        WinToast.toast(LoginActivity.this, error_description);
                    }
                    break;
                // Result of the location update: success is only logged, otherwise the server msg
                // is shown.
                case 18:
                    String result18 = (String) msg.obj;
                    Log.i("zzezzy", result18 + "");
                    try {
                        JSONObject jsonObject = new JSONObject(result18);
                        String suc = jsonObject.getString("success");
                        if (suc.equals("true")) {
                            Log.i("zzezzy", "更新地理位置成功");
                        } else {
                            WinToast.toast(LoginActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key-down for these keys, so the Activity's default handling
        // of them does not run.
        switch (keyCode) {
            //返回键
            case KeyEvent.KEYCODE_BACK:
                //Home
            case KeyEvent.KEYCODE_HOME:
                //音量调节键
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                //拨号键
            case KeyEvent.KEYCODE_CALL:
                //星号键
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_SYM:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*友盟第三方登录*/
    private UMAuthListener umAuthListener = new UMAuthListener() {
        // The dialog created in onClick is dismissed and then shown again through SocializeUtils
        // when authorization starts.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            dialog.dismiss();
            System.out.println("授权开始");
            SocializeUtils.safeShowDialog(dialog);
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // On success all three platform buttons become clickable again, and the platform name
            // is kept in threeName for the requests that follow.
            System.out.println("授权成功");
            SocializeUtils.safeCloseDialog(dialog);
            mQqThree.setClickable(true);
            mWeiXinThree.setClickable(true);
            mWeiBoThree.setClickable(true);
            WinToast.toast(LoginActivity.this, R.string.authorized_success);
            threeName = platform.toString();
            // The data map is turned into JSON and read by key: QQ and SINA take the openid from
            // "uid", WEIXIN from "openid", and all three take "name" and "iconurl". A missing key
            // lands in the catch, and no lookup is sent.
            if (data != null) {
                if (threeName.equals("QQ")) {
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    try {
                        threeDataVO = new ThreeDataVO();
                        JSONObject jsonObject = new JSONObject(json);
                        threeDataVO.setOpenid(jsonObject.getString("uid"));
                        threeDataVO.setProfileImageUrl(jsonObject.getString("iconurl"));
                        threeDataVO.setScreenName(jsonObject.getString("name"));
                        getDataList(threeDataVO.getOpenid().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (threeName.equals("SINA")) {
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    try {
                        threeDataVO = new ThreeDataVO();
                        JSONObject jsonObject = new JSONObject(json);
                        threeDataVO.setOpenid(jsonObject.getString("uid"));
                        threeDataVO.setProfileImageUrl(jsonObject.getString("iconurl"));
                        threeDataVO.setScreenName(jsonObject.getString("name"));
                        getDataList(threeDataVO.getOpenid().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (threeName.equals("WEIXIN")) {
                    Gson gson = new Gson();
                    String json = gson.toJson(data);
                    try {
                        threeDataVO = new ThreeDataVO();
                        JSONObject jsonObject = new JSONObject(json);
                        threeDataVO.setOpenid(jsonObject.getString("openid"));
                        threeDataVO.setProfileImageUrl(jsonObject.getString("iconurl"));
                        threeDataVO.setScreenName(jsonObject.getString("name"));
                        getDataList(threeDataVO.getOpenid().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Error and cancel close the dialog and re-enable the buttons without changing any
            // login state.
            SocializeUtils.safeCloseDialog(dialog);
            mQqThree.setClickable(true);
            mWeiXinThree.setClickable(true);
            mWeiBoThree.setClickable(true);
            WinToast.toast(LoginActivity.this, R.string.authorized_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            mQqThree.setClickable(true);
            mWeiXinThree.setClickable(true);
            mWeiBoThree.setClickable(true);
            WinToast.toast(LoginActivity.this, R.string.authorized_cancel);
        }
    };

    /**
     * 第三方登录获取三方的uid(openid)
     * 在第三方登录是否有过登录
     */
    private void getDataList(String openid) {
        // The openid goes under qqId, sinaId or weixinId depending on threeName; a name that
        // matches none of them sends an empty map. The new dialog is passed along with the request
        // and is shown again by getThreeCreateUser.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            mDialog = new LoadingDialog(this);
            mDialog.show();
            Map<String, String> map = new HashMap<String, String>();
            if (threeName.equals("QQ")) {
                map.put("qqId", openid);
            } else if (threeName.equals("SINA")) {
                map.put("sinaId", openid);
            } else if (threeName.equals("WEIXIN")) {
                map.put("weixinId", openid);
            }
            new RequestTokenMore(moreHandler);
            RequestTokenMore.postResult(url, LoginActivity.this, mDialog, map, 6);
        }
    }

    /**
     * 第三方没有进行登录的，创建用户
     */
    private void getThreeCreateUser() {
        // Relies on mDialog from getDataList and threeDataVO from onComplete. It sends the openid,
        // screen name and icon URL under the platform's key, and the reply comes back as code 7.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            mDialog.show();
            Map<String, String> map = new HashMap<String, String>();

            if (threeName.equals("QQ")) {
                map.put("qqId", threeDataVO.getOpenid().toString());
                map.put("nikeName", threeDataVO.getScreenName().toString());
                map.put("face", threeDataVO.getProfileImageUrl().toString());
            } else if (threeName.equals("SINA")) {
                map.put("sinaId", threeDataVO.getOpenid().toString());
                map.put("nikeName", threeDataVO.getScreenName().toString());
                map.put("face", threeDataVO.getProfileImageUrl().toString());
            } else if (threeName.equals("WEIXIN")) {
                map.put("weixinId", threeDataVO.getOpenid().toString());
                map.put("nikeName", threeDataVO.getScreenName().toString());
                map.put("face", threeDataVO.getProfileImageUrl().toString());
            }
            new RequestTokenMore(moreHandler);
            RequestTokenMore.postResult("/api/Users/AddUser", LoginActivity.this, mDialog, map, 7);
        }
    }

    /**
     * Reads the account from either a lookup reply or a creation reply. Only a success value of
     * "true" fills threeUserInformationVO and continues to ThreeLogin.
     */
    private void getThreeJson(String json, int w) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String success = jsonObject.getString("success");
            if (success.equals("true")) {
                threeUserInformationVO = new ThreeUserInformationVO();
                JSONObject object = jsonObject.getJSONObject("result");
                threeUserInformationVO.setNickName(object.getString("nickName"));
                threeUserInformationVO.setFace(object.getString("face"));
                // threeType from the click decides which id field becomes the login id; for
                // example, 1 reads weixinId.
                if (threeType == 0) {
                    threeUserInformationVO.setId(object.getString("qqId"));
                    threeUserInformationVO.setUserName(object.getString("userName"));
                } else if (threeType == 1) {
                    threeUserInformationVO.setId(object.getString("weixinId"));
                    threeUserInformationVO.setUserName(object.getString("userName"));
                } else if (threeType == 2) {
                    threeUserInformationVO.setId(object.getString("sinaId"));
                    threeUserInformationVO.setUserName(object.getString("userName"));
                }
                // The profile fields and ISLOGIN are saved here, before ThreeLogin sends the token
                // request.
                SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                edit.putString("USER_PORTRAIT", object.getString("face"));
                edit.putString("USER_NICKNAME", object.getString("nickName"));
                edit.putString("USER_TRUENAME", object.getString("trueName"));
                edit.putString("ISLOGIN", "true");
                edit.apply();
                ThreeLogin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
