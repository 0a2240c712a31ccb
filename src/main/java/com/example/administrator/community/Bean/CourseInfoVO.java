/*
 * Holds one course or activity detail, including three nested lists for images, comments and
 * learning items. The outer class has a getter for every field but a setter only for isFavorite,
 * so on an existing instance that flag is the one value outside code can change through this
 * class. The outer class and all three nested classes implement Serializable; this matters because
 * serializing the outer object also writes the list elements, and a non-serializable element would
 * make it fail with NotSerializableException. Unset ints and doubles read as 0, and unset booleans
 * as false.
 */
package com.example.administrator.community.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程/活动详情 (GetCourseInfo)
 */
public class CourseInfoVO implements Serializable {
    private int id;
    private String userId;
    private String name;
    private String nickName;
    private String face;
    private String imageUrl;
    private String summary;
    private String price;
    /**
     * Keep the spelling lensson in mind; CourseManageVO and CouserVO use lesson instead.
     */
    private int lensson;
    private String activityDate;
    private int buyNumber;
    private String endTime;
    private String address;
    /**
     * lat and lon are doubles that default to 0.0, so an unset location reads as the point 0,0
     * rather than as missing.
     */
    private double lat;
    private double lon;
    private int browseNumber;
    private int commentNumber;
    private int collectNumber;
    /**
     * isFavorite and isBuy have getters named isIsFavorite and isIsBuy.
     */
    private boolean isFavorite;
    private boolean isBuy;
    /**
     * The three lists are null until filled, so code iterating them must expect that.
     */
    private List<CourseImgListBean> courseImgList;
    private List<CourseCommentListBean> courseCommentList;
    private List<CourseLearnListBean> courseLearnList;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFace() {
        return face;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getPrice() {
        return price;
    }

    public int getLensson() {
        return lensson;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getBrowseNumber() {
        return browseNumber;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public int getCollectNumber() {
        return collectNumber;
    }

    public boolean isIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isIsBuy() {
        return isBuy;
    }

    public List<CourseImgListBean> getCourseImgList() {
        return courseImgList;
    }

    public List<CourseCommentListBean> getCourseCommentList() {
        return courseCommentList;
    }

    public List<CourseLearnListBean> getCourseLearnList() {
        return courseLearnList;
    }

    public static class CourseImgListBean implements Serializable {
        private String imagesUrl;

        public String getImagesUrl() {
            return imagesUrl;
        }
    }

    public static class CourseCommentListBean implements Serializable {
        private int commentId;
        /**
         * uId has the getter getUId and the setter setuId, with differing capitalisation.
         */
        private int uId;
        private String face;
        private String nickName;
        /**
         * score is an int and reads 0 when unset.
         */
        private int score;
        private String content;
        private String createdDate;

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public int getUId() {
            return uId;
        }

        public void setuId(int uId) {
            this.uId = uId;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }
    }

    /**
     * Unlike CourseCommentListBean, this class and CourseImgListBean have getters only, so their
     * values cannot be changed through them once created.
     */
    public static class CourseLearnListBean implements Serializable {
        private String imagesUrl;
        private String title;
        private String summary;
        private String createdDate;

        public String getImagesUrl() {
            return imagesUrl;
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
    }
}
