// Stand-in for the RongCloud IM SDK: the IM client, here the connection state and a message store kept on the device (SQLite).
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Keeps everything in one SQLite database on the device: a messages table, per-user read marks and
 * per-user receive positions. The current user is set by connect and cleared by init and
 * disconnect. The SDK's client exchanges messages with the RongCloud server instead.
 */
public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();

    private SQLiteOpenHelper db;
    private String currentUserId;

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance.db = new SQLiteOpenHelper(context.getApplicationContext(), "rong_im.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, target TEXT,"
                        + " sender TEXT, content TEXT, time INTEGER)");
                // read_id: the newest message of a conversation the user has seen there.
                d.execSQL("CREATE TABLE marks (user TEXT, type TEXT, target TEXT, read_id INTEGER,"
                        + " PRIMARY KEY (user, type, target))");
                // last_id: the newest message addressed to the user that was handed to the receive listener.
                d.execSQL("CREATE TABLE delivered (user TEXT PRIMARY KEY, last_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        sInstance.currentUserId = null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Called by RongIM: connects the user named by the token. */
    public static void connect(String userId) {
        // Only records the id, with no token, network or callback. The SDK's connect takes a token
        // and reports through a ConnectCallback.
        sInstance.currentUserId = userId;
    }

    public static void disconnect() {
        sInstance.currentUserId = null;
    }

    /** Stores a message sent by the current user and returns it as stored. */
    public Message sendMessage(Message message) {
        long time = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("type", message.getConversationType().getName());
        v.put("target", message.getTargetId());
        v.put("sender", currentUserId);
        v.put("content", ((TextMessage) message.getContent()).getContent());
        v.put("time", time);
        // Only inserts into the local table and nothing goes over the network. The SDK sends the
        // message to the server and reports the outcome through a callback.
        db.getWritableDatabase().insert("messages", null, v);
        return new Message(message.getConversationType(), message.getTargetId(), currentUserId, message.getContent(), time);
    }

    /** The messages of one conversation of the current user, oldest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId) {
        Cursor c;
        if (type == Conversation.ConversationType.PRIVATE) {
            c = db.getReadableDatabase().rawQuery("SELECT sender, target, content, time FROM messages WHERE type = ?"
                            + " AND ((sender = ? AND target = ?) OR (sender = ? AND target = ?)) ORDER BY _id",
                    new String[]{type.getName(), currentUserId, targetId, targetId, currentUserId});
        } else {
            c = db.getReadableDatabase().rawQuery("SELECT sender, target, content, time FROM messages"
                    + " WHERE type = ? AND target = ? ORDER BY _id", new String[]{type.getName(), targetId});
        }
        List<Message> list = new ArrayList<Message>();
        while (c.moveToNext()) {
            list.add(new Message(type, targetId, c.getString(0), TextMessage.obtain(c.getString(2)), c.getLong(3)));
        }
        c.close();
        return list;
    }

    /** Private messages addressed to the current user that were not handed on yet; marks them handed on. */
    public List<Message> takeUndeliveredMessages() {
        // Pulls new private messages from the table on request and covers no group messages. The
        // SDK pushes each received message to an OnReceiveMessageListener instead.
        SQLiteDatabase d = db.getWritableDatabase();
        long last = 0;
        Cursor c = d.rawQuery("SELECT last_id FROM delivered WHERE user = ?", new String[]{currentUserId});
        if (c.moveToFirst()) {
            last = c.getLong(0);
        }
        c.close();
        c = d.rawQuery("SELECT _id, sender, content, time FROM messages WHERE type = ? AND target = ? AND _id > ?"
                + " ORDER BY _id", new String[]{Conversation.ConversationType.PRIVATE.getName(), currentUserId, "" + last});
        List<Message> list = new ArrayList<Message>();
        while (c.moveToNext()) {
            last = c.getLong(0);
            list.add(new Message(Conversation.ConversationType.PRIVATE, c.getString(1), c.getString(1),
                    TextMessage.obtain(c.getString(2)), c.getLong(3)));
        }
        c.close();
        ContentValues v = new ContentValues();
        v.put("user", currentUserId);
        v.put("last_id", last);
        d.insertWithOnConflict("delivered", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        return list;
    }

    /** Messages from others in this conversation that the current user has not seen there. */
    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        String sql = type == Conversation.ConversationType.PRIVATE
                ? "SELECT COUNT(*) FROM messages WHERE type = ? AND sender = ? AND target = ? AND _id > ?"
                : "SELECT COUNT(*) FROM messages WHERE type = ? AND target = ? AND sender <> ? AND _id > ?";
        return count(sql, new String[]{type.getName(), targetId, currentUserId, "" + readId(type, targetId)});
    }

    /** Unread messages over all conversations of these types (group chats count once the user has opened them). */
    public int getTotalUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        for (Conversation.ConversationType type : types) {
            if (type == Conversation.ConversationType.PRIVATE) {
                total += count("SELECT COUNT(*) FROM messages m LEFT JOIN marks k ON k.user = ? AND k.type = m.type"
                        + " AND k.target = m.sender WHERE m.type = ? AND m.target = ? AND m._id > IFNULL(k.read_id, 0)",
                        new String[]{currentUserId, type.getName(), currentUserId});
            } else {
                total += count("SELECT COUNT(*) FROM messages m JOIN marks k ON k.user = ? AND k.type = m.type"
                        + " AND k.target = m.target WHERE m.type = ? AND m.sender <> ? AND m._id > k.read_id",
                        new String[]{currentUserId, type.getName(), currentUserId});
            }
        }
        return total;
    }

    /** Marks everything in this conversation as seen by the current user. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        markRead(type, targetId, count("SELECT IFNULL(MAX(_id), 0) FROM messages", new String[0]));
    }

    private void markRead(Conversation.ConversationType type, String targetId, long id) {
        ContentValues v = new ContentValues();
        v.put("user", currentUserId);
        v.put("type", type.getName());
        v.put("target", targetId);
        v.put("read_id", id);
        db.getWritableDatabase().insertWithOnConflict("marks", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private long readId(Conversation.ConversationType type, String targetId) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT read_id FROM marks WHERE user = ? AND type = ? AND target = ?",
                new String[]{currentUserId, type.getName(), targetId});
        long id = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return id;
    }

    private int count(String sql, String[] args) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * Has one constant and no numeric code, unlike the SDK's ErrorCode, which lists many errors,
     * each with a number.
     */
    public enum ErrorCode {
        RC_CONN_USER_OR_PASSWD_ERROR("token 无效");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
