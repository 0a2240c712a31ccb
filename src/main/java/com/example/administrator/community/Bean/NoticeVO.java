/*
 * Holds one scrolling home-page notice, made of text, date, an int type and a url, which Gson
 * fills and callers read through getters.
 */
package com.example.administrator.community.Bean;

/**
 * 首页滚动公告（Gson 解析）。
 */
public class NoticeVO {
    private String content;
    private String createdDate;
    private int type;
    private String url;

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
