/*
 * Holds one registered person: user id, avatar, nickname and registration date, each with a getter
 * and a setter.
 */
package com.example.administrator.community.Bean;

/**
 * 报名人员 (id 为用户id)
 */
public class RegistrationOfficerVO {
    /**
     * An int, so an unset id reads 0, and a caller cannot tell it apart from a real user id of 0.
     */
    private int id;
    private String face;
    private String nickName;
    private String createdDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
