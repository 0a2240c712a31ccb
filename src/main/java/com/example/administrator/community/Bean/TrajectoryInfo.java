/*
 * Holds one trace row, which Gson fills and callers read through getters only.
 */
package com.example.administrator.community.Bean;

/**
 * 轨迹的一行（api/Users/GetUserTrace，Gson）。type：0 文章，1 回答，2 新闻，3 话题，4 评论，5 提问。
 */
public class TrajectoryInfo {
    private String title;
    private String time;
    /**
     * An int, so a missing type key reads 0, which is the same value as an article.
     */
    private int type;
    private String path;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
