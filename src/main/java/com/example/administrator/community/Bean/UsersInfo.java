/*
 * Holds a counsellor's profile. Every field has a getter and a setter except cityId, which has
 * only a setter, so the city can be read back only by cityName. Every field is text, including
 * status, the three prices and isFree, so callers parse or compare strings.
 */
package com.example.administrator.community.Bean;

/**
 * 咨询师资料（GetConsultInfo 等）。
 */
public class UsersInfo {
    private String id;
    private String face;
    private String trueName;
    private String nickName;
    private String sex;
    private String summary;
    private String gradeName;
    /**
     * Status is text, so a caller compares it as a string, not as a number.
     */
    private String status;
    /**
     * cityId can be written but not read; readers get cityName instead.
     */
    private String cityId;
    private String cityName;
    private String education;
    /**
     * The three prices are separate strings; parsing one that is null throws, for example
     * Double.parseDouble(null) raises NullPointerException.
     */
    private String graphicPrice;
    private String phonePrice;
    private String linePrice;
    /**
     * Kept as text; nothing here parses a date.
     */
    private String dataTime;
    private String category;
    private String tag;
    /**
     * A flag stored as text, so a check compares the string rather than a boolean.
     */
    private String isFree;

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

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getGraphicPrice() {
        return graphicPrice;
    }

    public void setGraphicPrice(String graphicPrice) {
        this.graphicPrice = graphicPrice;
    }

    public String getPhonePrice() {
        return phonePrice;
    }

    public void setPhonePrice(String phonePrice) {
        this.phonePrice = phonePrice;
    }

    public String getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(String linePrice) {
        this.linePrice = linePrice;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }
}
