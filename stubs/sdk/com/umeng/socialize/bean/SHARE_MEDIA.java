// Stand-in for the Umeng share SDK: the share / sign-in platforms (toString is the constant name).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
