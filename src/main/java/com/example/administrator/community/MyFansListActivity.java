/*
 * Reuses the follow list; the initializer sets title and path before onCreate reads them.
 */
package com.example.administrator.community;

/**
 * 我的粉丝：关注我的人，行与我的关注相同。
 */
public class MyFansListActivity extends MyFollowListActivity {
    {
        title = "我的粉丝";
        path = "api/Users/GetMyFans?uid=";
    }
}
