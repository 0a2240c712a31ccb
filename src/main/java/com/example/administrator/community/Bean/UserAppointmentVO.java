/*
 * Holds one appointment a counsellor received, built through setters. It mixes numeric and text
 * fields: the ids, order type, sex, status and order source are ints, amount is a double while
 * price is text, and the begin and end times are text. orderNo, price, isEap, eapName and isChange
 * have setters but no getters, so they can be stored but not read back through this class.
 */
package com.example.administrator.community.Bean;

/**
 * 咨询师收到的一条用户预约。
 */
public class UserAppointmentVO {
    private int id;
    private String orderNo;
    private int userId;
    private String face;
    private String nickName;
    private String gradeName;
    private int orderType;
    /**
     * Price is text while amount is a double, and this class does nothing to keep the two in
     * agreement.
     */
    private String price;
    /**
     * A double, so sums can show binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double amount;
    /**
     * Both times stay as text, and nothing here parses them or checks that beginTime comes before
     * endTime.
     */
    private String endTime;
    private String beginTime;
    private int sex;
    /**
     * Unset status, sex, orderType and orderSource all read 0, and this class cannot tell that
     * apart from a real 0 code.
     */
    private int status;
    private boolean isEap;
    private String eapName;
    private boolean isChange;
    /**
     * The customer service id is text, while userId is an int.
     */
    private String customerServiceId;
    private String customerServiceName;
    private int orderSource;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsEap(boolean isEap) {
        this.isEap = isEap;
    }

    public void setEapName(String eapName) {
        this.eapName = eapName;
    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    public String getCustomerServiceId() {
        return customerServiceId;
    }

    public void setCustomerServiceId(String customerServiceId) {
        this.customerServiceId = customerServiceId;
    }

    public String getCustomerServiceName() {
        return customerServiceName;
    }

    public void setCustomerServiceName(String customerServiceName) {
        this.customerServiceName = customerServiceName;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }
}
