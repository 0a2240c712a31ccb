// Stand-in for the RongCloud IM SDK: a voice message (the input of this stand-in sends text only).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    /**
     * Never set, so always null here, unlike the SDK's.
     */
    private Uri uri;

    public Uri getUri() {
        return uri;
    }
}
