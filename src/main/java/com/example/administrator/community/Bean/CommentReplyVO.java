/*
 * Holds one topic comment or reply as private string fields plus one boolean, with setters for all
 * and getters for some. It implements Serializable, and every field is a String or boolean, so
 * Java serialization can carry the whole object without any other class being serializable. Ids
 * and commentCount are strings, so they stay null when absent and must be parsed before any
 * arithmetic.
 */
package com.example.administrator.community.Bean;

import java.io.Serializable;

/**
 * 话题评论 / 回复（整条作为 Intent extra 传给评论详情页）
 */
public class CommentReplyVO implements Serializable {
    private String id;
    /**
     * parentId is a String, so null, not 0, marks an unset value.
     */
    private String parentId;
    private String topicId;
    private String userId;
    private String userName;
    private String face;
    private String gradeName;
    private String content;
    /**
     * The four to-prefixed fields mirror userId, userName, face and gradeName and are stored as
     * given.
     */
    private String toUserId;
    private String toUserName;
    private String toFace;
    private String toGradeName;
    /**
     * commentCount is text, so a caller wanting a number must parse it and handle null.
     */
    private String commentCount;
    /**
     * isTop defaults to false when never set.
     */
    private boolean isTop;
    private String createdBy;
    private String createdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setToFace(String toFace) {
        this.toFace = toFace;
    }

    public void setToGradeName(String toGradeName) {
        this.toGradeName = toGradeName;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
