/*
 * Registers a new member by phone number and then signs them in. When the phone number reaches 11
 * characters it is checked locally and by the server, and the server's answer can disable the code
 * button. The code button requests an SMS code, and the register button posts the registration
 * once isExistence passes. Every network reply comes back to mHandler by message code. A
 * successful registration chains on: it posts a password-grant token request (code 3), stores the
 * tokens, asks for the user's profile (code 4), stores the profile fields and opens
 * MemberAddActivity. The password field must still hold the registered password when the
 * registration reply arrives, because the login request reads it from the field again.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.community.MemUserActivity;
import com.example.administrator.community.MemberAddActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.CheckPhone;
import com.example.administrator.community.Utils.EncryptUtils;
import com.google.gson.Gson;
import com.sea_monster.network.AbstractHttpRequest;

import io.rong.app.DemoContext;
import io.rong.app.model.User;
import io.rong.app.model.UserDetail;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *初次使用引出的新用户注册
 */
public class MemberFragment extends Fragment implements View.OnClickListener {

    /**
     * Message codes passed to the request helpers and matched in mHandler. The switch uses the
     * literal values 1 to 4, plus 5 for the phone-number check, so these numbers must stay in step
     * with it.
     */
    private int SMS_VERIFICATION = 1;
    private int MEMBER_REGISTRATION = 2;
    private int HANDLER_LOGIN_SUCCESS = 3;
    private int HANDLER_USER_INFO = 4;
    /*手机号*/
    private EditText phoneNumEditText;
    /*手机验证码*/
    private EditText verifyCodeEditText;
    /*设置密码*/
    private EditText setPwdEditText;
    /*确认登录密码*/
    private EditText okLoginpwdEditText;
    /*获取验证码按钮*/
    private Button btnGetcode;
    /*注册按钮*/
    private Button btnRegist;
    private TextView mTvUserAgreement;
    private CheckBox checkbox;
    private LoadingDialog dialog;
    /**
     * Set from the registration reply. It is then reused for the login request, the stored
     * username and the extras sent to MemberAddActivity.
     */
    private String userName;
    private String userID;
    private AbstractHttpRequest<User> loginHttpRequest;
    /**
     * Never set to true here, so DEMO_ISFIRST is saved as false after registration.
     */
    private boolean isFirst = false;
    private RequestTokenMore requestTokenMore;
    private Gson gson = new Gson();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, container, false);
        phoneNumEditText = (EditText) view.findViewById(R.id.et_phone_number);
        verifyCodeEditText = (EditText) view.findViewById(R.id.et_message_verifycode);
        setPwdEditText = (EditText) view.findViewById(R.id.et_set_pwd);
        okLoginpwdEditText = (EditText) view.findViewById(R.id.et_ok_loginpwd);
        btnGetcode = (Button) view.findViewById(R.id.btn_getcode);
        btnGetcode.setOnClickListener(this);
        btnRegist = (Button) view.findViewById(R.id.btn_regist);
        btnRegist.setOnClickListener(this);
        mTvUserAgreement = (TextView) view.findViewById(R.id.tv_user_agreement);
        mTvUserAgreement.setOnClickListener(this);
        checkbox = (CheckBox) view.findViewById(R.id.mem_checkbox);

        phoneNumEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-enables the code button, undoing a disable left by an earlier
                // number that case 5 rejected.
                btnGetcode.setEnabled(true);
                // The local and server checks run only at exactly 11 characters. For example,
                // typing the eleventh digit fires one check, and deleting a digit then retyping it
                // fires another.
                if (phoneNumEditText.length() == 11) {
                    // 手机号码校验
                    CheckPhone cp = new CheckPhone();
                    boolean istrue = cp.checkPhone(phoneNumEditText.getText().toString());
                    if (istrue) {
                        RequestNormalMore rn = new RequestNormalMore(mHandler);
                        // Asks the server about this number. The reply comes back as message 5,
                        // and no dialog is passed for this request.
                        rn.postResult("/api/Users/TestPhone?phone=" + phoneNumEditText.getText().toString(), getActivity(), null, null, 5);
                    } else {
                        WinToast.toast(getActivity(), "该号码不是手机号，请重新输入!");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case parses msg.obj as the raw response text of the request that was given that
            // code.
            switch (msg.what) {
                // 获取验证码
                case 1:
                    String json1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json1);
                        String success = jsonObject.getString("success");
                        // success is read with getString and compared with the text true. Any
                        // other value, including false, takes the error branch.
                        if (success.equals("true")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            WinToast.toast(getActivity(), result.getString("msg"));
                        } else {
                            WinToast.toast(getActivity(), "错误信息:" + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 注册
                case 2:
                    String json2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json2);
                        String success = jsonObject.getString("success");
                        if (success.equals("true")) {
                            // A successful registration logs straight in. The returned userName,
                            // not the typed phone number, is the login name, and it is paired with
                            // the password still in the password field.
                            JSONObject result = jsonObject.getJSONObject("result");
                            userName = result.getString("userName");
                            userID = result.getString("id");
                            dialog = new LoadingDialog(getActivity());
                            dialog.show();
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("username", userName);
                            map.put("password", setPwdEditText.getText().toString());
                            // Password-grant form fields for the token endpoint. Its reply arrives
                            // as HANDLER_LOGIN_SUCCESS (3).
                            map.put("grant_type", "password");
                            RequestNormalMore requestNormalMore = new RequestNormalMore(mHandler);
                            requestNormalMore.postResult("token", getActivity(), dialog, map, HANDLER_LOGIN_SUCCESS);
                        } else {
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 登录成功
                case 3:
                    String json3 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json3);
                        User user = new User();
                        String access_token = jsonObject.getString("access_token");
                        if (access_token != null) {
                            user.setAccess_token(access_token);
                            user.setToken_type(jsonObject.getString("token_type"));
                            user.setExpires_in(jsonObject.getInt("expires_in"));
                            user.setRefresh_token(jsonObject.getString("refresh_token"));
                            user.setUserId(userID);
                            // Stores the session: tokens, user id, a user type of 0, the username
                            // for later sign-in and the login flag, and removes any stored
                            // intent_password. apply writes in the background, and the profile
                            // request below does not wait for it.
                            SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                            edit.putString("access_token", user.getAccess_token());
                            edit.putString("token_type", user.getToken_type());
                            edit.putString("refresh_token", user.getRefresh_token());
                            edit.putString("USERID", user.getUserId());
                            edit.putString("USER_TYPE", "0");
                            edit.remove("intent_password");
                            edit.putString("intent_username", userName);
                            edit.putBoolean("DEMO_ISFIRST", isFirst);
                            edit.putString("ISLOGIN", "true");
                            edit.apply();
                            requestTokenMore = new RequestTokenMore(mHandler);
                            // Fetches the new user's profile through the token-based helper. Its
                            // reply arrives as HANDLER_USER_INFO (4).
                            requestTokenMore.getResult("api/Users/GetUserInfo/" + user.getUserId(), getActivity(), null, HANDLER_USER_INFO);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 获取登录用户信息
                case 4:
                    String userJson = (String) msg.obj;
                    // The whole reply is parsed by Gson into UserDetail. A null result means the
                    // server sent a message instead of a profile, and only that message is shown.
                    UserDetail userBean = gson.fromJson(userJson, UserDetail.class);
                    if (userBean.result == null) {
                        WinToast.toast(getActivity(), userBean.msg);
                        break;
                    }
                    SharedPreferences.Editor edit2 = DemoContext.getInstance().getSharedPreferences().edit();
                    // The raw profile JSON is kept alongside the separate fields. USER_TYPE from
                    // the profile replaces the 0 saved at login.
                    edit2.putString("USER", userJson);
                    edit2.putString("USER_PORTRAIT", userBean.result.face);
                    edit2.putString("USER_NICKNAME", userBean.result.nickName);
                    edit2.putString("USER_TRUENAME", userBean.result.trueName);
                    edit2.putString("USER_COMPANYID", userBean.result.companyId);
                    edit2.putString("USER_TYPE", userBean.result.userType);
                    // A null company id is saved as the string 0, so USER_COMPANYID holds a value
                    // in both cases.
                    if (userBean.result.companyId == null) {
                        edit2.putString("USER_COMPANYID", "0");
                    } else {
                        edit2.putString("USER_COMPANYID", userBean.result.companyId);
                    }
                    edit2.apply();
                    // Registration ends by opening MemberAddActivity with the new user's name, id
                    // and type 0.
                    Intent intent = new Intent(getActivity(), MemberAddActivity.class);
                    intent.putExtra("userName", userName);
                    intent.putExtra("userId", userID);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;
                case 5:
                    String json5 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json5);
                        String success = jsonObject.getString("success");
                        // Only a failing check acts here. The button stays disabled until the next
                        // edit of the phone field re-enables it.
                        if (success.equals("false")) {
                            btnGetcode.setEnabled(false);
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 用户协议
            case R.id.tv_user_agreement:
                Intent intent = new Intent(getActivity(), MemUserActivity.class);
                intent.putExtra("key", "agreement");
                startActivity(intent);
                break;
            // 获取验证码
            case R.id.btn_getcode:
                // The code request needs a non-empty number that passes CheckPhone; otherwise only
                // a toast is shown.
                if (TextUtils.isEmpty(phoneNumEditText.getText().toString())) {
                    WinToast.toast(getActivity(), R.string.phone_num_no_empty);
                    return;
                }
                // 手机号码校验
                CheckPhone cp = new CheckPhone();
                boolean istrue = cp.checkPhone(phoneNumEditText.getText().toString());
                if (istrue) {
                    dialog = new LoadingDialog(getActivity());
                    dialog.show();
                    RequestNormalMore requestNormalMore = new RequestNormalMore(mHandler);
                    // The request carries the number plus EncryptUtils.md5 of the number with a
                    // fixed suffix appended. The reply arrives as SMS_VERIFICATION (1), and the
                    // loading dialog is handed to the helper with it.
                    requestNormalMore.getResult("api/Users/GetCodeByCode?mobile=" + phoneNumEditText.getText().toString() + "&mdcode=" + EncryptUtils.md5(phoneNumEditText.getText().toString() + "YOUR_MDCODE_SALT"), getActivity(), dialog, SMS_VERIFICATION);
                } else {
                    WinToast.toast(getActivity(), "该号码不是手机号，请重新输入!");
                }
                break;
            // 注册
            case R.id.btn_regist:
                // isExistence shows its own toast for the first failing check, so nothing more is
                // needed when it returns false.
                if (isExistence()) {
                    dialog = new LoadingDialog(getActivity());
                    dialog.show();
                    // 会员注册
                    Map<String, String> map = new HashMap<String, String>();
                    // Registration sends the typed phone, password and SMS code. The reply arrives
                    // as MEMBER_REGISTRATION (2).
                    map.put("mobile", phoneNumEditText.getText().toString());
                    map.put("password", setPwdEditText.getText().toString());
                    map.put("code", verifyCodeEditText.getText().toString());
                    RequestNormalMore requestNormalMore1 = new RequestNormalMore(mHandler);
                    requestNormalMore1.postResult("api/Users/Register", getActivity(), dialog, map, MEMBER_REGISTRATION);
                }
                break;
        }
    }

    /**
     * 验证用户录入信息
     */
    private boolean isExistence() {
        // Checks run in order and stop at the first failure: agreement box, phone, code, password,
        // matching confirmation, then phone format. For example, a checked box and a filled phone
        // with an empty code toasts the code message and returns false.
        if (!checkbox.isChecked()) {
            WinToast.toast(getActivity(), "请阅读并同意用户协议！");
        } else if (TextUtils.isEmpty(phoneNumEditText.getText().toString())) {
            WinToast.toast(getActivity(), R.string.phone_num_no_empty);
        } else if (TextUtils.isEmpty(verifyCodeEditText.getText().toString())) {
            WinToast.toast(getActivity(), R.string.verify_code_no_empty);
        } else if (TextUtils.isEmpty(setPwdEditText.getText().toString())) {
            WinToast.toast(getActivity(), R.string.set_pwd_no_empty);
        } else if (!setPwdEditText.getText().toString().equals(okLoginpwdEditText.getText().toString())) {
            WinToast.toast(getActivity(), R.string.different_pwd);
        } else {
            // 手机号码校验
            CheckPhone cp = new CheckPhone();
            boolean istrue = cp.checkPhone(phoneNumEditText.getText().toString());
            if (!istrue) {
                WinToast.toast(getActivity(), "该号码不是手机号，请重新输入!");
            } else {
                // Only reached when every check passes; every other branch falls through to false.
                return true;
            }
        }
        return false;
    }
}
