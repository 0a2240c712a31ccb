/*
 * Holds one consultant row as eighteen private string fields, with setters for all of them and
 * getters for most. Every value, including prices, rates, counts and age, is a String, so unset
 * fields read as null and any arithmetic needs parsing first. The class does no checking or
 * formatting: each setter stores its argument as given, and each getter returns it unchanged.
 */
package com.example.administrator.community.Bean;

/**
 * 免费咨询列表的一行（咨询师）。
 */
public class FreeConsultationInfo {
    private String isFree;
    private String id;
    private String face;
    private String nickName;
    private String sex;
    private String categoryName;
    /**
     * praiseRate is text and comes back exactly as stored; nothing here normalises its format.
     */
    private String praiseRate;
    private String orderNum;
    private String age;
    private String blood;
    private String constellation;
    private String usertype;
    private String gradeName;
    /**
     * status is a string, so any state it encodes must be compared as text, not as a number.
     */
    private String status;
    /**
     * cityId is a String here, while CityInfo uses an int id, so matching the two needs a
     * conversion.
     */
    private String cityId;
    private String cityName;
    /**
     * graphicPrice and commentNum are strings too, so parse them and handle null before comparing
     * or summing them.
     */
    private String graphicPrice;
    private String commentNum;

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setPraiseRate(String praiseRate) {
        this.praiseRate = praiseRate;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getGraphicPrice() {
        return graphicPrice;
    }

    public void setGraphicPrice(String graphicPrice) {
        this.graphicPrice = graphicPrice;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }
}
