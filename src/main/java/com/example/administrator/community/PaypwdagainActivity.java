/*
 * Sets a new pay password for the user whose uid and phone come from the intent, after an SMS code
 * check. The get-code button sends the phone number with an MD5 digest of the phone joined to a
 * fixed suffix, and the reply comes back as code 2. The confirm button checks that all three
 * fields are filled and that both passwords match before posting uid, code and password, with the
 * result handled as code 1.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.administrator.community.Utils.EncryptUtils;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypwdagainActivity extends Activity implements View.OnClickListener {
    private EditText one_pwd, two_pwd, code;
    private Button btn_getcode;
    /**
     * Both are read from the intent in onCreate; phone is used only for the code request and uid
     * only for the password update.
     */
    private String phone, uid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_payagain_layout);
        uid = getIntent().getStringExtra("uid");
        phone = getIntent().getStringExtra("phone");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        one_pwd = (EditText) findViewById(R.id.one_pwd);
        two_pwd = (EditText) findViewById(R.id.two_pwd);
        code = (EditText) findViewById(R.id.code);
        btn_getcode = (Button) findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_getcode:
                // The send-code reply is routed to moreHandler as code 2.
                new RequestTokenMore(moreHandler);
                //发送手机验证码
                RequestTokenMore.getResult("api/Users/GetCodeByCode?mobile=" +
                                phone +
                                "&mdcode="+
                                EncryptUtils.md5(phone+"MD5_SALT_PLACEHOLDER"),
                        PaypwdagainActivity.this, null, 2);
                break;
            case R.id.btn_ok:
                // All three inputs must be non-empty before comparing; e.g. "1234" and "1243"
                // gives the mismatch toast and no request, while any empty field gives the
                // empty-password toast.
                if (!one_pwd.getText().toString().isEmpty() && !two_pwd.getText().toString().isEmpty() && !code.getText().toString().isEmpty()) {
                    if (!one_pwd.getText().toString().equals(two_pwd.getText().toString())) {
                        WinToast.toast(PaypwdagainActivity.this, "两次输入的密码不一致...");
                        // Leaving the switch here skips the request entirely.
                        break;
                    }
                    //修改支付密码
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", uid);
                    map.put("code", "" + code.getText().toString());
                    // The second entry is sent; it equals the first after the check above.
                    map.put("payPassword", "" + two_pwd.getText().toString());
                    new RequestTokenMore(moreHandler);
                    // The reply arrives in moreHandler as code 1.
                    RequestTokenMore.postResult("api/Users/SetPayPassWord", PaypwdagainActivity.this, null, map, 1);

                } else {
                    WinToast.toast(PaypwdagainActivity.this, "密码不能为空...");
                }
                break;
        }
    }


    //修改支付密码
    private Handler moreHandler = new Handler() {
        // Code 2 is the verification-code reply and code 1 the password update.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://发送验证码
                    String getcode = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(getcode);
                        // The outer success reflects the request itself; the inner result object
                        // carries its own success and msg, and the message is shown whichever way
                        // the inner flag goes.
                        if (jsonObject.getString("success").equals("true")) {
                            JSONObject object = jsonObject.getJSONObject("result");
                            String success = object.getString("success");
                            String message = object.getString("msg");
                            if (success.equals("true")) {
                                WinToast.toast(PaypwdagainActivity.this, "" + message);
                            } else {
                                WinToast.toast(PaypwdagainActivity.this, "" + message);
                            }
                        } else {
                            WinToast.toast(PaypwdagainActivity.this, "网络错误...");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1://修改密码
                    String result = (String) msg.obj;
                    try {
                        JSONObject js = new JSONObject(result);
                        // Only an exact "true" closes the screen; any other value keeps the user
                        // here to retry.
                        if (js.getString("success").equals("true")) {
                            WinToast.toast(PaypwdagainActivity.this, "修改支付密码成功...");
                            finish();
                        } else {
                            WinToast.toast(PaypwdagainActivity.this, "修改支付密码失败...");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }

        }
    };
}
