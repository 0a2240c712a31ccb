/*
 * First step of setting a payment password. It shows the phone number stored under USER_PHONE, or
 * a not-bound notice. The next button refuses to continue without a phone; otherwise it passes uid
 * and phone to PaypwdagainActivity and closes this screen.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.WinToast;

/**
 * 设置支付密码：验证码发到绑定的手机，下一步在 PaypwdagainActivity 填写密码和验证码。
 */
public class PaypwdActivity extends Activity implements View.OnClickListener {
    private String uid, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypwd);
        uid = getIntent().getStringExtra("uid");
        // Defaults to an empty string, so a missing key counts as not bound in both the label and
        // the check in onClick.
        phone = DemoContext.getInstance().getSharedPreferences().getString("USER_PHONE", "");
        ((TextView) findViewById(R.id.tv_phone)).setText(TextUtils.isEmpty(phone) ? "未绑定手机" : phone);
        findViewById(R.id.ll_return).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                break;
            case R.id.btn_next:
                if (TextUtils.isEmpty(phone)) {
                    WinToast.toast(this, "请先在修改资料中绑定手机号");
                    return;
                }
                startActivity(new Intent(this, PaypwdagainActivity.class).putExtra("uid", uid).putExtra("phone", phone));
                // Finishing here means going back from the next step skips this screen.
                finish();
                break;
        }
    }
}
