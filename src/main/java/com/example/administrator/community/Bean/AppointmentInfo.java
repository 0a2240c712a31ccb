/*
 * Carries one appointment row as private fields, each with a getter and setter that do no checking
 * or conversion. Most fields are strings, so any number or time in them stays text until the
 * caller parses it. amount, ischange and orderSource are primitives and read as 0.0, false and 0
 * when never set.
 */
package com.example.administrator.community.Bean;

/**
 * 我的预约的一行：name 为咨询师昵称，type 为订单状态，userid 为咨询师 id。
 */
public class AppointmentInfo {
    private String id;
    private String orderNo;
    private String name;
    private String classic;
    /**
     * price is text and amount is a double; this class neither derives one from the other nor
     * compares them.
     */
    private String price;
    private double amount;
    /**
     * endTime and beginTime are plain strings, and no order between them is checked here.
     */
    private String endTime;
    private String beginTime;
    private String sex;
    private String path;
    private String type;
    private boolean ischange;
    private String userid;
    private int orderSource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassic() {
        return classic;
    }

    public void setClassic(String classic) {
        this.classic = classic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The boolean getter is named ischange() rather than following the isX or getX pattern.
     */
    public boolean ischange() {
        return ischange;
    }

    public void setIschange(boolean ischange) {
        this.ischange = ischange;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }
}
