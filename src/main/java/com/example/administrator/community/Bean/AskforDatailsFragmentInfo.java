/*
 * Groups an answer, a comment count and a list of comments, with the answer and each comment
 * modelled by their own static nested classes. The outer getters and setters store and return
 * references as given, so a list passed to setAnswerCommentList is the same list later returned,
 * and changes to it show through. answerCommentNumber is kept apart from the list, so it can
 * differ from the list's size. The nested classes use int ids and strings for names, pictures and
 * dates; unset ints read as 0 and unset booleans as false.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 问答详情里的一条回答：回答本身、评论总数和前几条评论。
 */
public class AskforDatailsFragmentInfo {
    private AnswerBean answer;
    /**
     * Stored separately from answerCommentList, and nothing here sets it from the list size, so
     * with three comments in the list the count may still be 12.
     */
    private int answerCommentNumber;
    /**
     * Null until setAnswerCommentList runs, so code iterating it must expect that.
     */
    private List<AnswerCommentListBean> answerCommentList;

    public AnswerBean getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public int getAnswerCommentNumber() {
        return answerCommentNumber;
    }

    public void setAnswerCommentNumber(int answerCommentNumber) {
        this.answerCommentNumber = answerCommentNumber;
    }

    public List<AnswerCommentListBean> getAnswerCommentList() {
        return answerCommentList;
    }

    public void setAnswerCommentList(List<AnswerCommentListBean> answerCommentList) {
        this.answerCommentList = answerCommentList;
    }

    public static class AnswerBean {
        /**
         * Ids here are ints, unlike AskQuestionsInfo, whose id is a String, so moving an id
         * between the two needs a conversion.
         */
        private int id;
        private int problemId;
        private int userId;
        private String face;
        private String nickName;
        private String gradeName;
        /**
         * likeNumber is an int and reads 0 when never set.
         */
        private int likeNumber;
        private String answerContent;
        private boolean isExpert;
        /**
         * isAdoption defaults to false, and its getter keeps the name isIsAdoption.
         */
        private boolean isAdoption;
        private String createdDate;
        // 回答里没有问题类型，由问题详情带过来
        private String typeName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProblemId(int problemId) {
            this.problemId = problemId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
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

        public int getLikeNumber() {
            return likeNumber;
        }

        public void setLikeNumber(int likeNumber) {
            this.likeNumber = likeNumber;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public void setIsExpert(boolean isExpert) {
            this.isExpert = isExpert;
        }

        public boolean isIsAdoption() {
            return isAdoption;
        }

        public void setIsAdoption(boolean isAdoption) {
            this.isAdoption = isAdoption;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }

    /**
     * One comment entry with int ids and strings for text, author name, picture and date, each
     * stored as given.
     */
    public static class AnswerCommentListBean {
        private int id;
        private int answerId;
        private String content;
        private int userId;
        private String nickName;
        private String face;
        private String createdDate;

        public void setId(int id) {
            this.id = id;
        }

        public void setAnswerId(int answerId) {
            this.answerId = answerId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getUserId() {
            return userId;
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
}
