// Stand-in for the Umeng share SDK: share / sign-in settings (they matter only to the platform apps' own screens, which the stand-in skips).
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
