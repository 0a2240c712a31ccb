/*
 * Holds account data returned by a third-party login: an openid, an avatar address and a display
 * name, each with a getter and a setter.
 */
package com.example.administrator.community.Bean;

/**
 * 第三方登录返回的账号数据。
 */
public class ThreeDataVO {
    /**
     * All three fields are text and stay null until they are set.
     */
    private String openid;
    private String profileImageUrl;
    private String screenName;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
