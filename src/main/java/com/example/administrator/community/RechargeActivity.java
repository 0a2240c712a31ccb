/*
 * Collects an amount, places a top-up order with the server, then opens a payment screen for that
 * order. The login check in onCreate gates everything. A tap on either recharge button validates
 * the amount, records in type which button was used, and posts uid, type and amount. moreHandler
 * receives the response and uses the stored type to choose between the cash and the points detail
 * screens, passing along the order id returned in result.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值：填金额，下一张充值订单——余额充值（type 0）去 RechargeCashDetailActivity 支付，购买积分（type 1）去
 * RechargeGradeDetailActivity 支付。
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
    private EditText et_recharge_amount;
    private LoadingDialog dialog;
    /**
     * Set on each recharge tap to "0" for the cash button or "1" for the points button.
     * moreHandler reads it when the response arrives, so it must be set before the request goes
     * out.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact string "true" counts as logged in. Otherwise the login screen opens and
        // onCreate returns before setContentView, so none of the view fields are set.
        if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_recharge);
        dialog = new LoadingDialog(this);
        et_recharge_amount = (EditText) findViewById(R.id.et_recharge_amount);
        findViewById(R.id.my_return).setOnClickListener(this);
        findViewById(R.id.btn_recharge_cash).setOnClickListener(this);
        findViewById(R.id.btn_recharge_point).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_return:
                finish();
                break;
            case R.id.btn_recharge_cash:
            case R.id.btn_recharge_point:
                String amount = et_recharge_amount.getText().toString().trim();
                // trim() runs first, so an amount made only of spaces is rejected here. Any other
                // text is sent as typed.
                if (TextUtils.isEmpty(amount)) {
                    WinToast.toast(this, "请输入充值金额");
                    return;
                }
                type = v.getId() == R.id.btn_recharge_cash ? "0" : "1";
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                map.put("type", type);
                map.put("amount", amount);
                dialog.show();
                // moreHandler is handed to a new RequestTokenMore before the static postResult
                // call, so the response is delivered to this screen's handler.
                new RequestTokenMore(moreHandler);
                RequestTokenMore.postResult("api/Orders/AddCouponOrder", this, dialog, map, 1);
                break;
        }
    }

    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                // On success the result field holds the order id, which is sent to the detail
                // screen as the "id" extra. On failure the server's msg is shown instead.
                if (jsonObject.getBoolean("success")) {
                    Class<?> next = type.equals("0") ? RechargeCashDetailActivity.class : RechargeGradeDetailActivity.class;
                    startActivity(new Intent(RechargeActivity.this, next).putExtra("id", jsonObject.getString("result")));
                } else {
                    WinToast.toast(RechargeActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
