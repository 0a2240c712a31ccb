// Stand-in for the RongCloud IM SDK: the base class of every message body.
package io.rong.imlib.model;

public abstract class MessageContent {
}
