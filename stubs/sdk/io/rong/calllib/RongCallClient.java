// Stand-in for the RongCloud call SDK: the call client; this stand-in places no calls, so there is never a session to hang up.
package io.rong.calllib;

public class RongCallClient {

    private static final RongCallClient sInstance = new RongCallClient();

    public static RongCallClient getInstance() {
        return sInstance;
    }

    /** The running call: none, as no call is ever placed. */
    public RongCallSession getCallSession() {
        return null;
    }

    public void hangUpCall(String callId) {
    }
}
