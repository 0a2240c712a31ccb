/*
 * Holds one managed course as private fields, each with a getter and setter that store and return
 * the value unchanged.
 */
package com.example.administrator.community.Bean;

/**
 * 课程管理列表项
 */
public class CourseManageVO {
    private int id;
    private String name;
    private String nickName;
    /**
     * price is text while lesson and buyNumber are ints, so price must be parsed before any
     * arithmetic, and the two ints read 0 when unset.
     */
    private String price;
    /**
     * Spelled lesson here, unlike lensson in CourseInfoVO.
     */
    private int lesson;
    private String imageUrl;
    private int buyNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getLesson() {
        return lesson;
    }

    public void setLesson(int lesson) {
        this.lesson = lesson;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }
}
