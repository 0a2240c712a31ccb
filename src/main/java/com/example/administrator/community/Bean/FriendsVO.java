/*
 * Holds one contact as private fields, each with a getter and setter; unReadCount is the only int
 * and reads 0 when never set.
 */
package com.example.administrator.community.Bean;

/**
 * 客服联系人：id、名字、头像、未读消息数和名字拼音的首字母（A-Z 或 #）
 */
public class FriendsVO {
    private String friendId;
    private String friendName;
    private String friendFace;
    private int unReadCount;
    /**
     * Stored as given; nothing here derives it from friendName.
     */
    private String namePinyin;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendFace() {
        return friendFace;
    }

    public void setFriendFace(String friendFace) {
        this.friendFace = friendFace;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    /**
     * The setter for namePinyin is named setgetNamePinyin, so code looking for setNamePinyin must
     * use this name.
     */
    public void setgetNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }
}
