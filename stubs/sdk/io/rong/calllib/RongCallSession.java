// Stand-in for the RongCloud call SDK: a running audio/video call (none is ever started here).
package io.rong.calllib;

public class RongCallSession {
}
