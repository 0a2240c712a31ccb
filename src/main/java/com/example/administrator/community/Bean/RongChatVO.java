package com.example.administrator.community.Bean;

/**
 * 私聊所属的订单（api/Users/TestPrivateletter 的回复，Gson 解析）。orderId "0" 表示没有订单。
 */
public class RongChatVO {
    public String success;
    public RongChat result;

    public static class RongChat {
        /**
         * Compare with the string "0" to find "no order"; the value is never parsed to a number.
         */
        public String orderId;
        //聊天结束时间 yyyy-MM-dd HH:mm:ss
        public String endTime;
        //0 图文语音, 1 网络电话, 2 线下
        public String orderType;
    }
}
