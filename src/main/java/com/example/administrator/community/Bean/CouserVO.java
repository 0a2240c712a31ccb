/*
 * Holds one course or activity list entry, with getters for every field and a setter only for
 * commentContent. Ints and doubles read 0 when unset, so the type field defaults to 0, which the
 * class comment counts as a course.
 */
package com.example.administrator.community.Bean;

/**
 * 课程/活动列表项 (type 0 = 课程, else 活动)
 */
public class CouserVO {
    private int id;
    private int type;
    private String name;
    /**
     * price is text and is returned as stored.
     */
    private String price;
    private String nickName;
    private int lesson;
    private String activityDate;
    private int buyNumber;
    private String summary;
    private String address;
    /**
     * lat and lon default to 0.0 when no location has been set.
     */
    private double lat;
    private double lon;
    private String imageUrl;
    //评价内容 (我的课程/活动)
    private String commentContent;
    //订单id (我的课程/活动)
    private int oid;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLesson() {
        return lesson;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public String getSummary() {
        return summary;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    /**
     * oid is an int, so it reads 0 when unset.
     */
    public int getOid() {
        return oid;
    }
}
