/*
 * Reply shape of the friend-list query, where result holds one Item per friend with an id, a name
 * and a face.
 */
package io.rong.app.model;

import java.util.List;

/**
 * api/Users/GetUsersFriends 的回复
 */
public class UserFriends {
    public List<Item> result;

    public static class Item {
        public String friendId;
        public String friendName;
        public String friendFace;
    }
}
