/*
 * Holds one article in the recommended reading list, built through setters rather than parsed.
 * userId, typeId, content, createdDate and the three boolean flags have setters but no getters, so
 * only id, title, summary, likeNumber, hits and imageUrl can be read back.
 */
package com.example.administrator.community.Bean;

/**
 * 推荐阅读列表中的一篇文章，由列表页逐字段填入。
 */
public class RecommenReadVO {
    private int id;
    private int userId;
    private int typeId;
    private String title;
    private String summary;
    private String content;
    /**
     * These flags are booleans here, unlike the text flags in RecommenDetailVO.
     */
    private boolean isShortSententce;
    private boolean isRecommend;
    private boolean isVideo;
    /**
     * likeNumber and hits read 0 when they are never set.
     */
    private int likeNumber;
    private int hits;
    private String imageUrl;
    private String createdDate;

    /**
     * Fields start at null, 0 or false until they are set.
     */
    public RecommenReadVO() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsShortSententce(boolean isShortSententce) {
        this.isShortSententce = isShortSententce;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
