/*
 * Same topic list and behaviour, but with the base address set to the hot-topic endpoint.
 */
package com.example.administrator.community.Fragment;

/**
 * 社交页--热门：评论和点赞多的话题在前
 */
public class EmotionFragment extends AllTopicFragment {

    public EmotionFragment() {
        url = "api/Topic/GetHotTopicList?";
    }
}
