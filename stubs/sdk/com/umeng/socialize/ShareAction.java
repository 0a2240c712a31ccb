// Stand-in for the Umeng share SDK: a share; with no share panel here and the platform apps sharing nothing, it reports onStart and then onResult for the chosen (or first offered) platform.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener[] listenerList = new UMShareListener[0];
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    /** One listener per platform of the display list, in the same order. */
    public ShareAction setListenerList(UMShareListener... listeners) {
        listenerList = listeners;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    // The media and text are for the platform apps, which the stand-in does not reach.
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    /** The share panel: the first platform offered is taken. */
    public void open() {
        // Takes the first platform without showing a panel, while Umeng lets the user choose.
        if (displayList.length > 0) {
            report(displayList[0], listenerList.length > 0 ? listenerList[0] : null);
        }
    }

    public void share() {
        // Reports onStart and onResult without sharing anything, while Umeng opens the platform
        // app.
        report(platform, callback);
    }

    private void report(final SHARE_MEDIA media, final UMShareListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(media);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(media);
            }
        });
    }
}
