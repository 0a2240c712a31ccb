/*
 * Holds one image attached to a topic, set through setters. Only imageUrl has a getter, so id,
 * topicId, createdBy and createdDate can be stored here but not read back.
 */
package com.example.administrator.community.Bean;

/**
 * 话题图片
 */
public class TopicImageVO {
    private String id;
    private String topicId;
    private String imageUrl;
    private String createdBy;
    private String createdDate;

    public void setId(String id) {
        this.id = id;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
