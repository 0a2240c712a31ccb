package com.example.administrator.community.Bean;

/**
 * 充值订单（现金或积分）。Fields are public and read directly; success is a String, not a boolean.
 */
public class RechargeOrderVO {
    public String msg;
    public RechargeOrderMessage result;
    public String success;

    public class RechargeOrderMessage {
        /**
         * Amount and points are text as sent, so parse them before doing arithmetic.
         */
        public String id;
        //订单编号
        public String orderNo;
        //金额
        public String amount;
        //积分数
        public String pointNumber;
    }
}
