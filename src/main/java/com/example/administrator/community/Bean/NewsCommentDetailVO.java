/*
 * Holds one comment with its author, its text and its nested replies. The top-level comment has
 * numeric ids that tie it to a user and to a news item or an article, while each reply carries
 * only display fields. Gson sets the fields, and callers read them through getters.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 一条评论及其回复（Gson 解析 result 对象）。
 */
public class NewsCommentDetailVO {
    private int id;
    private int userId;
    /**
     * Both link ids are ints, so an absent key reads 0.
     */
    private int newsId;
    private int articleId;
    private String face;
    private String nickName;
    private String createdDate;
    private String content;
    /**
     * Null when the JSON has no commentLists key; an empty array gives an empty list.
     */
    private List<CommentListsBean> commentLists;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getNewsId() {
        return newsId;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getFace() {
        return face;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getContent() {
        return content;
    }

    public List<CommentListsBean> getCommentLists() {
        return commentLists;
    }

    /**
     * 一条回复
     */
    public static class CommentListsBean {
        private String face;
        private String nickName;
        private String createdDate;
        private String content;

        public String getFace() {
            return face;
        }

        public String getNickName() {
            return nickName;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getContent() {
            return content;
        }
    }
}
