/*
 * Stand-in for the WeChat pay result screen (no WeChat SDK in this build; billing is not rebuilt): it shows the
 * order it was started for and always answers unpaid, so the order stays unpaid.
 */
package com.example.administrator.community.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.community.R;

/**
 * 微信支付结果。extra "id"：订单 id；"mark"：1 充值订单，2 咨询订单，3 课程订单。
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        // mark is read as a string extra, so an int extra reads as null.
        String mark = getIntent().getStringExtra("mark");
        // "1" is a recharge order and "2" a consultation order. Anything else, including a missing
        // mark, is shown as a course order.
        String type = "1".equals(mark) ? "充值订单" : "2".equals(mark) ? "咨询订单" : "课程订单";
        ((TextView) findViewById(R.id.tv_wxpay_order)).setText(type + "：" + getIntent().getStringExtra("id"));
        ((TextView) findViewById(R.id.tv_wxpay_result)).setText("微信支付未完成，订单未支付");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
