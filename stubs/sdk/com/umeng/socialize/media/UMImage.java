// Stand-in for the Umeng share SDK: an image to share (a resource or a web address).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;
    private final int resId;
    private UMImage thumb;

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
