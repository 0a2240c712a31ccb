/*
 * Shows the counselor agreement fetched from the server inside the shared list layout. On
 * agreement it opens MyCounselorAddActivity with the stored user id and closes itself. Users not
 * marked as logged in are sent to LoginActivity before any layout is set.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请咨询师：先看咨询师协议，同意后填写申请（MyCounselorAddActivity）。
 */
public class MyAgreementActivity extends Activity {
    private TextView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ISLOGIN is stored as text and a missing value counts as "false"; the return stops
        // onCreate so nothing below runs without a layout.
        if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText("咨询师协议");
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reuses the list layout by hiding its list and letting the header text view carry the
        // agreement text.
        findViewById(R.id.my_list).setVisibility(View.GONE);
        header = (TextView) findViewById(R.id.my_header);
        header.setVisibility(View.VISIBLE);
        Button agree = (Button) findViewById(R.id.my_button);
        agree.setText("同意并申请");
        agree.setVisibility(View.VISIBLE);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAgreementActivity.this, MyCounselorAddActivity.class)
                        .putExtra("userId", DemoContext.getInstance().getSharedPreferences().getString("USERID", "")));
                // Closes the agreement so Back from the application screen does not show it again.
                finish();
            }
        });
        new RequestNormalMore(mHandler);
        // The button is already active before this text arrives; mHandler fills the header when
        // the reply comes in.
        RequestNormalMore.getResult("api/System/GetSystemText?key=consultagreement", this, null, 1);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    header.setText(jsonObject.getJSONObject("result").getString("content"));
                } else {
                    WinToast.toast(MyAgreementActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
