// Stand-in for the RongCloud IM SDK: a rich (picture and text) message (the input of this stand-in sends text only).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    /**
     * Never set, so always null here, unlike the SDK's.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
