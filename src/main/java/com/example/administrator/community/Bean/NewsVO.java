/*
 * Holds a news list response: status text, a message and a list of entries. The envelope fields
 * are public, while each entry's fields are private and have getters.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 新闻列表（Gson 解析）。
 */
public class NewsVO {
    /**
     * A String, so callers compare text rather than test a boolean.
     */
    public String success;
    public String msg;
    /**
     * Null if the response carries no result array.
     */
    public List<ResultBean> result;

    public static class ResultBean {
        private int id;
        private String title;
        private String summary;
        //图片相对路径
        private String imageUrl;
        private String createdDate;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCreatedDate() {
            return createdDate;
        }
    }
}
