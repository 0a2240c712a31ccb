/*
 * Holds an order-detail response with a message, a success flag as a string and a result of order
 * fields. Every field, including prices, scores and times, is a String, so callers must parse any
 * value they compute with.
 */
package com.example.administrator.community.Bean;

public class OrderVO {
    public String msg;
    public OrderMessage result;
    public String success;

    /**
     * A non-static inner class, so each instance belongs to an OrderVO instance.
     */
    public class OrderMessage {
        public String id;
        //订单编号
        public String orderNo;
        //订单人ID
        public String userId;
        //评价分数
        public String commentScore;
        //评价内容
        public String commentContent;
        //订单类型
        public String orderType;
        //关联的需求 id
        public String consultId;
        /**
         * Kept as a string, like every other flag in this class.
         */
        public String isAuction;
        //是否提交了更改需求
        public String isChange;
        //更改时间提交时间
        public String changeDate;
        //订单来源
        public String orderSource;
        //评价时间
        public String commentDate;
        //取消订单的时间
        public String cancelDate;
        //订单的状态
        public String status;
        //订单名称
        public String orderName;
        //价格
        public String price;
        //合计价格
        public String amount;
        //姓名
        public String userNickName;
        //性别
        public String userSex;
        //昵称头像
        public String userFace;
        //电话
        public String phone;
        //服务订单关联的服务人员的ID
        public String customerServiceId;
        //服务人员姓名
        public String customerServiceName;
        //地址
        public String address;
        //开始时间
        public String beginTime;
        //结束时间
        public String endTime;

        //确认时间
        public String confirmDate;

        //支付 时间
        public String payDate;

        //订单完成时间
        public String completeDate;


        /**
         * Stored as text like the other time fields, so it is not parsed here.
         */
        public String orderDate;
        //供应商名称
        public String eapName;
        //其他问题
        public String otherProblems;
        /**
         * Text field, kept next to otherProblems.
         */
        public String helpReason;
    }
}
