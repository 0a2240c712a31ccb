// Stand-in for the Umeng share SDK: the share / third-party sign-in entry. On this device the WeChat, QQ and Weibo
// apps are installed (isInstall is true) and each signs in one stand-in account, whose open id, name and avatar
// getPlatformInfo hands to the listener (onStart, then onComplete) under the keys the real SDK uses.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI sInstance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    /** The settings matter only to the platform apps' own screens, which the stand-in skips. */
    public void setShareConfig(UMShareConfig config) {
    }

    /** The WeChat, QQ and Weibo apps are installed here. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    /**
     * Signs in the platform's stand-in account: onStart, then (posted, as the platform app answers later)
     * onComplete with its open id ("openid" for WeChat, "uid" otherwise), "name" and "iconurl". The avatar is a
     * path on the backend stand-in, which answers every upload/ image.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String name = platform.name().toLowerCase();
        final Map<String, String> data = new HashMap<String, String>();
        data.put(platform == SHARE_MEDIA.WEIXIN ? "openid" : "uid", name + "_openid_umeng");
        data.put("name", platform == SHARE_MEDIA.WEIXIN ? "微信好友" : platform == SHARE_MEDIA.SINA ? "微博好友" : "QQ好友");
        data.put("iconurl", "upload/" + name + "_face.png");
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 2, data); // 2: the SDK's ACTION_GET_PROFILE
            }
        });
    }

    /** The stand-in answers without leaving the app, so no platform result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
