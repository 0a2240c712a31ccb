/*
 * Mutable record of a cached IM user: id, name, portrait and a status string, with a no-arg
 * constructor and accessor pairs. DemoContext keys these by getUserid, so the id should be set
 * before insertion, and entries with the same id replace each other.
 */
package io.rong.app.database;

/**
 * IM 缓存的用户：status "1" 好友，"0" 自己
 */
public class UserInfos {
    private String userid;
    private String username;
    private String portrait;
    private String status;

    public UserInfos() {
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
