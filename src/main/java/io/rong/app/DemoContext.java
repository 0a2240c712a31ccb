/*
 * Process-wide holder that init creates once. It holds a private preferences file named
 * "DemoContext" and in-memory caches of users and groups. getInstance returns null until init has
 * run, so callers such as VollyUtil.send check for null before they read a stored token.
 */
package io.rong.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.app.database.UserInfos;
import io.rong.imlib.model.Group;

/**
 * 应用的共享设置与 IM 缓存（好友、群组）
 */
public class DemoContext {
    private static DemoContext self;
    private SharedPreferences mPreferences;
    /**
     * Keyed by user id. The LinkedHashMap makes loadAllUserInfos list users in first-insertion
     * order, and a replaced entry keeps its place.
     */
    private Map<String, UserInfos> userInfos = new LinkedHashMap<String, UserInfos>();
    private HashMap<String, Group> groupMap;

    private DemoContext(Context context) {
        mPreferences = context.getSharedPreferences("DemoContext", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an Activity.
        self = new DemoContext(context.getApplicationContext());
    }

    public static DemoContext getInstance() {
        return self;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public void deleteUserInfos() {
        userInfos.clear();
    }

    public List<UserInfos> loadAllUserInfos() {
        return new ArrayList<UserInfos>(userInfos.values());
    }

    public void insertOrReplaceUserInfos(UserInfos info) {
        userInfos.put(info.getUserid(), info);
    }

    public void setGroupMap(HashMap<String, Group> groupMap) {
        this.groupMap = groupMap;
    }
}
