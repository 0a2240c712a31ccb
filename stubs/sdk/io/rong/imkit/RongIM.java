// Stand-in for the RongCloud IM SDK: the IM kit entry (connect, open a chat, listeners, unread counts) over the device store of RongIMClient.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIM {

    private static final RongIM sInstance = new RongIM();
    private static RongIMClient.OnReceiveMessageListener sReceiveMessageListener;

    private OnSendMessageListener sendMessageListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private Conversation.ConversationType[] unreadCountTypes;

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        RongIMClient.init(context);
    }

    /**
     * Accepts the IM token that the backend issued ("im-&lt;userId&gt;"; any other non-empty token names the user
     * itself); "default" (no token stored) and empty tokens fail. Answers on the main thread, then hands on the
     * private messages that reached this user on the device since the last connect.
     */
    public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.length() == 0 || token.equals("default") || token.equals("im-")) {
                    callback.onError(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
                    return;
                }
                String userId = token.startsWith("im-") ? token.substring(3) : token;
                RongIMClient.connect(userId);
                callback.onSuccess(userId);
                List<Message> received = RongIMClient.getInstance().takeUndeliveredMessages();
                for (int i = 0; i < received.size(); i++) {
                    if (sReceiveMessageListener != null) {
                        sReceiveMessageListener.onReceived(received.get(i), received.size() - 1 - i);
                    }
                }
                if (received.size() > 0) {
                    sInstance.notifyUnreadCount();
                }
            }
        });
        return RongIMClient.getInstance();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes = types;
        if (getRongIMClient() != null) {
            notifyUnreadCount();
        }
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 0 when not connected. */
    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        if (getRongIMClient() == null) {
            return 0;
        }
        return RongIMClient.getInstance().getUnreadCount(type, targetId);
    }

    /** Called by the conversation screen when it shows a conversation. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        if (getRongIMClient() == null) {
            return;
        }
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        notifyUnreadCount();
    }

    /**
     * Sends through the send listener: its onSend may change the message or drop it (null); onSent hears the
     * outcome (null error code = sent). Returns the stored message, or null when nothing was sent.
     */
    public Message sendMessage(Message message) {
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
            if (message == null) {
                return null;
            }
        }
        Message sent = null;
        if (getRongIMClient() != null) {
            sent = RongIMClient.getInstance().sendMessage(message);
        }
        if (sendMessageListener != null) {
            sendMessageListener.onSent(sent != null ? sent : message, sent != null ? null : SentMessageErrorCode.UNKNOWN);
        }
        return sent;
    }

    private void notifyUnreadCount() {
        if (unreadCountListener != null) {
            unreadCountListener.onMessageIncreased(RongIMClient.getInstance().getTotalUnreadCount(unreadCountTypes));
        }
    }

    public void logout() {
        RongIMClient.disconnect();
    }

    /** The client while a user is connected, else null. */
    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance().getCurrentUserId() != null ? RongIMClient.getInstance() : null;
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public enum SentMessageErrorCode {
        UNKNOWN
    }
}
