/*
 * Holds one evaluation as eight private string fields with plain getters and setters. It
 * implements Serializable and has only String fields, so Java serialization can carry the whole
 * object without any other class needing to be serializable.
 */
package com.example.administrator.community.Bean;

import java.io.Serializable;

/**
 * 咨询师的一条订单评价；作为 Intent 的 "info" 传给 ConsultantEvaluationActivity。
 */
public class ConsultingEvaluateInfo implements Serializable {
    private String face;
    private String nickName;
    private String commentDate;
    private String commentContent;
    /**
     * commentScore and totalComment are text, so a caller computing with them must parse them and
     * handle null or non-numeric values.
     */
    private String commentScore;
    private String totalComment;
    /**
     * orderId and userId are strings, unlike the int ids in ConsultantEvaluationVO, so matching
     * the two needs a conversion.
     */
    private String orderId;
    private String userId;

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

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
    }

    public String getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(String totalComment) {
        this.totalComment = totalComment;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
