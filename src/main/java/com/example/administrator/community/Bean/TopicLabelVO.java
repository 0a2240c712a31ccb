/*
 * Holds the topic tag list, in which each tag pairs a text id with a name.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 话题标签（api/Topic/GetTopicTagList 的回复，Gson 解析）
 */
public class TopicLabelVO {
    public List<TopicLabel> result;

    public static class TopicLabel {
        public String id;
        public String name;
    }
}
