// Stand-in for the Umeng share SDK: share / sign-in settings (they matter only to platform apps, none of which is installed).
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
