/*
 * Lets the user pay a cash top-up order. Each onResume fetches the order by the id extra, and the
 * handler stores it in rechargeOrderVO and shows its amount. Two icons set mark to choose the
 * payment route. Tapping pay either opens WXPayEntryActivity with the order id and closes this
 * screen, or starts an Alipay payment with the order number and amount.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.community.Bean.RechargeOrderVO;
import com.example.administrator.community.alipay.Alipay;
import com.example.administrator.community.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;

public class RechargeCashDetailActivity extends Activity implements View.OnClickListener {
    private ImageView zhifubao_pay;
    private ImageView weichat_pay;
    private Button btn_pay;
    private RechargeOrderVO rechargeOrderVO;
    private TextView recharge_cash;
    private Gson gson = new Gson();
    private String id;
    /**
     * 1 selects the WeChat route, which is the default, and 2 selects Alipay; the two icons switch
     * between them.
     */
    private int mark = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_cash_layout);
        id = getIntent().getStringExtra("id");

        initView();
    }

    private void getData() {
        // Sent with no dialog, so no loading indicator is shown while the order loads.
        new RequestTokenMore(moreHandler);
        RequestTokenMore.getResult("api/Orders/GetCouponOrder/"+id,this,null,1);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        zhifubao_pay = (ImageView) findViewById(R.id.zhifubao_pay);
        zhifubao_pay.setOnClickListener(this);
        weichat_pay = (ImageView) findViewById(R.id.weichat_pay);
        weichat_pay.setOnClickListener(this);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        // The pay button is enabled and labelled here, whatever the layout sets.
        btn_pay.setEnabled(true);
        btn_pay.setText("充值");
        btn_pay.setBackgroundResource(R.drawable.shape_login);
        btn_pay.setOnClickListener(this);
        recharge_cash= (TextView) findViewById(R.id.recharge_cash);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zhifubao_pay:
                mark = 2;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                break;
            case R.id.weichat_pay:
                mark = 1;
                zhifubao_pay.setImageResource(R.mipmap.icon_selectbtn_normal);
                weichat_pay.setImageResource(R.mipmap.icon_selectbtn);
                break;
            case R.id.btn_pay:
                // Paying reads rechargeOrderVO, which is null until the first reply arrives and has
                // no result after a failed one, so a tap until it has loaded does nothing.
                if (rechargeOrderVO == null || rechargeOrderVO.result == null) {
                    break;
                }
                // The WeChat route closes this screen right after starting payment, while the
                // Alipay route keeps it and is given btn_pay.
                if (mark == 1) {
                    weixin();
                    finish();
                } else {
                    new Alipay(rechargeOrderVO.result.orderNo, this, btn_pay, 0).pay("现金充值","现金充值",rechargeOrderVO.result.amount);
                }

                break;
        }
    }


    private void weixin() {
        // Passes the order's id, not its order number, together with the fixed mark "1".
        startActivity(new Intent(this, WXPayEntryActivity.class).putExtra("id", rechargeOrderVO.result.id).putExtra("mark", "1"));


    }

private Handler moreHandler = new Handler() {
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                String result = (String) msg.obj;
                rechargeOrderVO = gson.fromJson(result, RechargeOrderVO.class);
                // success is compared as the string "true"; a false reply shows msg and leaves the
                // amount text unchanged.
                if (rechargeOrderVO.success.equals("true")) {
                    recharge_cash.setText(rechargeOrderVO.result.amount+"元");
                } else {
                    WinToast.toast(RechargeCashDetailActivity.this, "" + rechargeOrderVO.msg);
                }
                break;
        }
    }
};

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate reloads the order each time the screen comes back,
        // for example after an Alipay payment.
        getData();
    }
}
