/*
 * Holds the local user bound to a third-party account. nickName and face have only setters, so
 * only id and userName can be read back. Each field stays null until it is set.
 */
package com.example.administrator.community.Bean;

/**
 * 第三方账号绑定的本站用户。
 */
public class ThreeUserInformationVO {
    private String nickName;
    private String face;
    private String id;
    private String userName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
