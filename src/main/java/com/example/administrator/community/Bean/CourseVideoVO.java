/*
 * Holds one course video as six private fields with getters only, so an instance cannot be changed
 * through this class. It implements Serializable and its fields are an int and strings, so it
 * serializes without relying on other classes.
 */
package com.example.administrator.community.Bean;

import java.io.Serializable;

/**
 * 课程视频（GetCourseVideos 的一条，Gson）；作为 "bean" 传给视频详情页。
 */
public class CourseVideoVO implements Serializable {
    private int id;
    private String title;
    private String summary;
    private String imagesUrl;
    private String password;
    private String videoUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getPassword() {
        return password;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
