/*
 * Resets a forgotten password in two requests. btn_getcode checks the phone number and asks the
 * server to send a verification code. btn_reset then checks the phone, code and password fields
 * and posts them to the reset endpoint. Both requests share the dialog field and mHandler, which
 * tells the replies apart by msg.what: 1 is the code reply and any other value is the reset reply.
 * A failed reply shows the server's msg, and a successful reset closes the screen so the user logs
 * in again.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.administrator.community.Utils.CheckPhone;
import com.example.administrator.community.Utils.EncryptUtils;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：手机号收验证码，设置新密码。
 */
public class ForgotPassActivity extends Activity implements View.OnClickListener {
    private EditText mEtPhone, mEtCode, mEtPwd, mEtPwdAgain;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        mEtPhone = (EditText) findViewById(R.id.et_phone_number);
        mEtCode = (EditText) findViewById(R.id.et_message_verifycode);
        mEtPwd = (EditText) findViewById(R.id.et_set_pwd);
        mEtPwdAgain = (EditText) findViewById(R.id.et_ok_loginpwd);
        findViewById(R.id.ll_return).setOnClickListener(this);
        findViewById(R.id.btn_getcode).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone number is read before the switch so both request branches check and send the
        // same value.
        String phone = mEtPhone.getText().toString();
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                break;
            case R.id.btn_getcode:
                // A number rejected by CheckPhone stops here, with no dialog and no request.
                if (!new CheckPhone().checkPhone(phone)) {
                    WinToast.toast(this, "该号码不是手机号，请重新输入!");
                    return;
                }
                dialog = new LoadingDialog(this);
                dialog.show();
                new RequestNormalMore(mHandler);
                // This is a GET with the phone number and an mdcode value in the query string,
                // where mdcode is the MD5 of the phone followed by a fixed suffix. The trailing 1
                // matches the what == 1 branch in mHandler.
                RequestNormalMore.getResult("api/Users/GetCodeByCode?mobile=" + phone + "&mdcode=" + EncryptUtils.md5(phone + "YOUR_MDCODE_SALT"), this, dialog, 1);
                break;
            case R.id.btn_reset:
                // The checks run in order and stop at the first failure. For example, with a valid
                // phone and an empty code only the code message appears, even if the two passwords
                // also differ.
                if (!new CheckPhone().checkPhone(phone)) {
                    WinToast.toast(this, "该号码不是手机号，请重新输入!");
                } else if (TextUtils.isEmpty(mEtCode.getText().toString())) {
                    WinToast.toast(this, R.string.verify_code_no_empty);
                } else if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                    WinToast.toast(this, R.string.set_pwd_no_empty);
                } else if (!mEtPwd.getText().toString().equals(mEtPwdAgain.getText().toString())) {
                    WinToast.toast(this, R.string.different_pwd);
                } else {
                    dialog = new LoadingDialog(this);
                    dialog.show();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mobile", phone);
                    map.put("code", mEtCode.getText().toString());
                    map.put("password", mEtPwd.getText().toString());
                    new RequestNormalMore(mHandler);
                    // This is a POST of the mobile, code and password map, tagged 2, so its reply
                    // falls to the final else in mHandler.
                    RequestNormalMore.postResult("api/Users/ResetPassword", this, dialog, map, 2);
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                // Failure is checked first for both requests, so a failed code request and a
                // failed reset show the same top-level msg.
                if (!jsonObject.getBoolean("success")) {
                    WinToast.toast(ForgotPassActivity.this, jsonObject.getString("msg"));
                } else if (msg.what == 1) {
                    // For a successful code request the text to show is nested one level down in
                    // result.msg, not in the top-level msg.
                    WinToast.toast(ForgotPassActivity.this, jsonObject.getJSONObject("result").getString("msg"));
                } else {
                    // Only the reset reply reaches this branch. It closes the screen, and with it
                    // the entered fields.
                    WinToast.toast(ForgotPassActivity.this, "密码修改成功，请重新登录");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
