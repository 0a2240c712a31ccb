/*
 * Public fields mirror the keys of the topic-circle reply, and result holds one Item per circle.
 */
package io.rong.app.model;

import java.util.List;

/**
 * api/Topic/QueryToics 的回复：用户加入的专题圈
 */
public class QueryToics {
    public String success;
    public String msg;
    public List<Item> result;

    public static class Item {
        public String id;
        public String topicId;
        public String topicContent;
        public String topicFace;
    }
}
