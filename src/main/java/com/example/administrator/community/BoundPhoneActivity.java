/*
 * Binds a phone number to the user whose id arrives in the "id" extra, using two server round
 * trips that share one handler. Tapping get-code checks the number and requests a verification
 * code with request code 1. Tapping bind checks both the number and the code, then posts uid,
 * mobile and code with request code 2. Both replies arrive in mHandler, which branches on the
 * reply's success flag and then on msg.what. After a successful bind it saves the phone number to
 * shared preferences and finishes.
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

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机：成功后以结果码 2 返回（修改资料页据此隐藏绑定按钮）。
 */
public class BoundPhoneActivity extends Activity implements View.OnClickListener {
    private EditText mEtPhone, mEtCode;
    private LoadingDialog dialog;
    /**
     * User id taken from the launching intent and sent as "uid" in the bind request;
     * getStringExtra yields null when the extra is absent.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_phone);
        id = getIntent().getStringExtra("id");
        mEtPhone = (EditText) findViewById(R.id.et_phone_number);
        mEtCode = (EditText) findViewById(R.id.et_message_verifycode);
        findViewById(R.id.ll_return).setOnClickListener(this);
        findViewById(R.id.btn_getcode).setOnClickListener(this);
        findViewById(R.id.btn_bound).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for every click, before the branch, so validation and the outgoing request use
        // the same text.
        String phone = mEtPhone.getText().toString();
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                break;
            case R.id.btn_getcode:
                // Validation runs before the loading dialog is created, so an invalid number only
                // shows a toast: no request is sent and no dialog appears.
                if (!new CheckPhone().checkPhone(phone)) {
                    WinToast.toast(this, "该号码不是手机号，请重新输入!");
                    return;
                }
                dialog = new LoadingDialog(this);
                dialog.show();
                // Registers mHandler with the helper before the static call; the handler expects
                // msg.what to carry the final argument (1 here) and msg.obj the response text.
                new RequestNormalMore(mHandler);
                // mdcode is the MD5 of the phone number followed by a fixed suffix, so the server
                // receives both the number and a digest derived from it.
                RequestNormalMore.getResult("api/Users/GetCodeByCode?mobile=" + phone + "&mdcode=" + EncryptUtils.md5(phone + "YOUR_MDCODE_SALT"), this, dialog, 1);
                break;
            case R.id.btn_bound:
                if (!new CheckPhone().checkPhone(phone)) {
                    WinToast.toast(this, "该号码不是手机号，请重新输入!");
                } else if (TextUtils.isEmpty(mEtCode.getText().toString())) {
                    WinToast.toast(this, R.string.verify_code_no_empty);
                } else {
                    dialog = new LoadingDialog(this);
                    dialog.show();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", id);
                    map.put("mobile", phone);
                    map.put("code", mEtCode.getText().toString());
                    // Same handler as the code request; request code 2 sends the reply to the
                    // bind-success branch.
                    new RequestTokenMore(mHandler);
                    RequestTokenMore.postResult("api/Users/BoundPhone", this, dialog, map, 2);
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A body that is not JSON, or one without a boolean "success", throws
                // JSONException; it is only logged, so the user sees no toast.
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                // A failure from either request shows the server's top-level "msg" text.
                if (!jsonObject.getBoolean("success")) {
                    WinToast.toast(BoundPhoneActivity.this, jsonObject.getString("msg"));
                } else if (msg.what == 1) {
                    // For a code request (what 1), the success toast text is nested one level
                    // deeper, under result.msg.
                    WinToast.toast(BoundPhoneActivity.this, jsonObject.getJSONObject("result").getString("msg"));
                } else {
                    // Any successful reply whose what is not 1 counts as a completed bind; the
                    // stored number is re-read from the input field when the reply arrives.
                    DemoContext.getInstance().getSharedPreferences().edit().putString("USER_PHONE", mEtPhone.getText().toString()).apply();
                    WinToast.toast(BoundPhoneActivity.this, "绑定成功");
                    setResult(2);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
