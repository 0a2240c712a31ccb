/*
 * Holds three private string fields behind matching getters and setters; the explicit no-argument
 * constructor leaves all three null until a setter runs, and nothing checks or converts the
 * values.
 */
package com.example.administrator.community.Bean;

/**
 * 推荐的咨询师：id、头像、昵称。
 */
public class AgencyForDetailsInfo {
    private String id;
    private String face;
    private String nickName;

    public AgencyForDetailsInfo() {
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
}
