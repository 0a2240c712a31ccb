/*
 * Shows the bank card linked to the signed-in user, or a note that none is linked. onCreate checks
 * the stored login flag and redirects a signed-out user to the login screen. Otherwise it reuses
 * the shared list layout as a single text header and requests the card for the stored USERID while
 * a loading dialog shows. moreHandler fills the header from the reply or toasts the server's
 * message when success is false.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡：提现到账的银行卡；没有绑定时说明。
 */
public class BankpayActivity extends Activity {
    private TextView header;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default "false" treats a missing flag as signed out, and the return stops the layout
        // from being built for an activity that is finishing.
        if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_list);
        ((TextView) findViewById(R.id.my_title)).setText("我的银行卡");
        findViewById(R.id.my_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list is hidden and the header shown so the shared layout acts as one text panel.
        findViewById(R.id.my_list).setVisibility(View.GONE);
        header = (TextView) findViewById(R.id.my_header);
        header.setVisibility(View.VISIBLE);
        dialog = new LoadingDialog(this);

        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestTokenMore(moreHandler);
            // The request carries the stored USERID, or an empty uid if none is saved, along with
            // the loading dialog shown above.
            RequestTokenMore.getResult("api/Users/GetUserBank?uid=" + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), this, dialog, 1);
        }
    }

    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    // isNull is true both when result is absent and when it is JSON null, and
                    // either case means no card is linked.
                    if (jsonObject.isNull("result")) {
                        header.setText("暂未绑定银行卡");
                    } else {
                        JSONObject card = jsonObject.getJSONObject("result");
                        // Bank name, card number and holder name go on three separate lines; if
                        // any of these fields is missing, getString throws and the catch below
                        // leaves the header unchanged.
                        header.setText(card.getString("bankName") + "\n" + card.getString("cardNumber") + "\n持卡人：" + card.getString("trueName"));
                    }
                } else {
                    WinToast.toast(BankpayActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
