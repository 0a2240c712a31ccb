/*
 * Stand-in for the Alipay payment helper (no Alipay SDK in this build; billing is not rebuilt): pay() charges
 * nothing and always answers unpaid, so the order stays unpaid.
 */
package com.example.administrator.community.alipay;

import android.app.Activity;
import android.widget.Button;

import io.rong.app.ui.widget.WinToast;

/**
 * 支付宝支付。type 0：咨询/充值订单，1：课程订单。
 */
public class Alipay {
    private Activity activity;

    public Alipay(String orderNo, Activity activity, Button payButton, int type) {
        this.activity = activity;
    }

    /**
     * Charges nothing. It only shows that the Alipay payment did not complete, so the order stays
     * unpaid.
     */
    public void pay(String subject, String body, String price) {
        WinToast.toast(activity, "支付宝支付未完成，订单未支付");
    }
}
