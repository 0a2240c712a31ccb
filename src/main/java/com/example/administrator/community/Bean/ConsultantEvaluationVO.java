/*
 * Holds one reply as int ids plus string content, author name, picture and date, each stored and
 * returned as given.
 */
package com.example.administrator.community.Bean;

/**
 * 评价下的一条回复。
 */
public class ConsultantEvaluationVO {
    private int id;
    /**
     * orderId and the other int fields read 0 until set, so a stored 0 cannot be told apart from
     * an unset value.
     */
    private int orderId;
    private String content;
    private int userId;
    private String nickName;
    private String face;
    /**
     * createdDate is kept as a string and not parsed.
     */
    private String createdDate;

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
