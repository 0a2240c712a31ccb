/*
 * Holds one advertisement as eleven private string fields, with setters for all of them and
 * getters only for imageUrl, url and type.
 */
package com.example.administrator.community.Bean;

/**
 * 启动页广告（GetGuideAdvertise）。
 */
public class GuideAdvertiseVO {
    private String advType;
    private String id;
    private String title;
    private String imageUrl;
    private String url;
    /**
     * type is a string, so callers branching on it compare text, and an unset value reads null
     * rather than 0.
     */
    private String type;
    /**
     * sequence is also text, so ordering by it numerically needs parsing first; compared as
     * strings, "10" sorts before "9".
     */
    private String sequence;
    private String createdBy;
    /**
     * The created and modified fields keep dates and authors as plain strings.
     */
    private String createdDate;
    private String modifiedBy;
    private String modifiedDate;

    public void setAdvType(String advType) {
        this.advType = advType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
