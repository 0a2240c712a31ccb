/*
 * Holds one question row as ten private string fields, each with a plain getter and setter that
 * store and return the value unchanged. Every field is a String, including counts and flags, so an
 * unset field reads as null rather than 0 or false.
 */
package com.example.administrator.community.Bean;

/**
 * 问题（问答）
 */
public class AskQuestionsInfo {
    private String id;
    private String userId;
    private String face;
    private String nickName;
    private String gradeName;
    /**
     * createdDate is returned exactly as stored, with no parsing or formatting.
     */
    private String createdDate;
    private String title;
    private String typeName;
    /**
     * answerNumber is text, so a caller that needs a count must parse it and handle null or
     * non-numeric values itself.
     */
    private String answerNumber;
    /**
     * isSolve is also text, so the solved state is whatever string was stored, not a boolean.
     */
    private String isSolve;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getAnswerNumber() {
        return answerNumber;
    }

    public void setAnswerNumber(String answerNumber) {
        this.answerNumber = answerNumber;
    }

    public String getIsSolve() {
        return isSolve;
    }

    public void setIsSolve(String isSolve) {
        this.isSolve = isSolve;
    }
}
