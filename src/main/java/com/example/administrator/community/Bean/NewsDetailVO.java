/*
 * Holds a news item's detail, filled by Gson, including its image list and a link target. Most
 * fields are read-only, but setters for isLike, commentNumber and likeNumber let those three
 * change after parsing. All other fields stay as parsed.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 新闻详情（Gson 解析 result 对象）。
 */
public class NewsDetailVO {
    private int id;
    private String title;
    private String summary;
    private String createdDate;
    private String description;
    /**
     * Gson reads the JSON key isLike into this field by name; the accessor pair is isIsLike and
     * setIsLike.
     */
    private boolean isLike;
    private int commentNumber;
    private int likeNumber;
    //0 咨询 1 提问 2 活动 3 话题 4 测试 5 网页 6 课程 7 无
    private int linkType;
    /**
     * The link target; linkType decides what kind of target it is.
     */
    private String linkUrl;
    /**
     * Null when the JSON lacks imgeList; the key must keep this exact spelling to match.
     */
    private List<ImgeListBean> imgeList;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public boolean isIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<ImgeListBean> getImgeList() {
        return imgeList;
    }

    public static class ImgeListBean {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
