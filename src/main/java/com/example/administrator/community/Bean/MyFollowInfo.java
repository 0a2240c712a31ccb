/*
 * Holds one row of the followed-users or followers list, which Gson fills from matching JSON keys.
 * There are only getters, so a row is read-only after parsing, and a key absent from the JSON
 * leaves its field null.
 */
package com.example.administrator.community.Bean;

/**
 * 我的关注 / 我的粉丝的一行（api/Users/GetMyAttention、api/Users/GetMyFans，Gson）。
 */
public class MyFollowInfo {
    private String userid;
    private String face;
    private String sex;
    private String name;
    private String state;
    /**
     * Kept as text like every other field here, including score and grade, so callers compare or
     * parse strings.
     */
    private String attention;
    private String location;
    private String grade;
    private String score;
    private String userType;

    public String getUserid() {
        return userid;
    }

    public String getFace() {
        return face;
    }

    public String getSex() {
        return sex;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getAttention() {
        return attention;
    }

    public String getLocation() {
        return location;
    }

    public String getGrade() {
        return grade;
    }

    public String getScore() {
        return score;
    }

    public String getUserType() {
        return userType;
    }
}
