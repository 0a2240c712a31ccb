/*
 * Holds a topic detail response, parsed by Gson, in which every field of the nested result is
 * public text.
 */
package com.example.administrator.community.Bean;

/**
 * 话题详情（api/Topic/GetTopicsModel/{id} 的回复，Gson 解析）。标志位为 "true"/"false"，数目为整数文本。
 */
public class TopicDetailVO {
    public String success;
    public String msg;
    public TopicDetail result;

    public static class TopicDetail {
        public String id;
        //发起人
        public String userId;
        public String nickName;
        public String face;
        public String gradeName;
        //是否有群聊
        public String isGroup;
        public String createdDate;
        public String tagName;
        //精品
        public String isGood;
        public String content;
        /**
         * commentNumber, collectNumber and likeNumber are text and must be parsed before
         * arithmetic.
         */
        public String commentNumber;
        /**
         * isFavorite and isLike are strings, so a check compares them with "true" instead of
         * testing a boolean.
         */
        public String isFavorite;
        public String collectNumber;
        public String likeNumber;
        public String isLike;
        //话题图标（群头像）
        public String topicFace;
    }
}
