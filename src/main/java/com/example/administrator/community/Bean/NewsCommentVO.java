/*
 * Holds one comment on a news item or an article for list display, filled by Gson.
 */
package com.example.administrator.community.Bean;

/**
 * 新闻或文章的一条评论（Gson 解析）。
 */
public class NewsCommentVO {
    private int id;
    private String face;
    private String nickName;
    //回复数
    private String commentNumber;
    private String createdDate;
    private String content;

    public int getId() {
        return id;
    }

    public String getFace() {
        return face;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCommentNumber() {
        return commentNumber;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getContent() {
        return content;
    }
}
