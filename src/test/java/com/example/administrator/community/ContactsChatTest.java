package com.example.administrator.community;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Bean.FriendsVO;
import com.example.administrator.community.Utils.FriendsPinyinComparator;
import com.example.administrator.community.Utils.RongIMHelper;
import com.example.administrator.community.View.SideBar;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.ConversationActivity;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service contacts tab and the chat screen (private, booked with an order, group). */
@RunWith(RobolectricTestRunner.class)
public class ContactsChatTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Signs the user in and connects the IM as the app does after login (RongIMHelper). */
    static void signInAndConnect(String userId) {
        TestSupport.signIn(userId);
        // Connecting needs the signed-in user, so signIn runs first; the stored TOKEN "im-" plus
        // the user id shows the stub issued this user's token.
        RongIMHelper.getInstance().connect();
        assertTrue(TestSupport.waitFor(() -> RongIM.getInstance().getRongIMClient() != null));
        assertEquals("im-" + userId, DemoContext.getInstance().getSharedPreferences().getString("TOKEN", ""));
    }

    static ListView contacts(NavbarActivity a) {
        // setFriends switches to the contacts tab, whose list view exists only after that switch
        // and fills only later, hence the two waits.
        a.setFriends();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.lv_my_friends) != null));
        ListView lv = (ListView) a.findViewById(R.id.lv_my_friends);
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0));
        return lv;
    }

    static String name(ListView lv, int i) {
        return ((FriendsVO) lv.getAdapter().getItem(i)).getFriendName();
    }

    static View row(ListView lv, int i) {
        // Passing no convertView builds a fresh row for any position, whether or not it is on
        // screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    static ConversationActivity chat(String type, String targetId, String title) {
        // appendQueryParameter percent-encodes the values, so a Chinese title appears in UTF-8
        // escapes, as the contact test's expected URI shows.
        Uri uri = Uri.parse("rong://com.example.administrator.community/conversation/" + type).buildUpon()
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    static void addOrder(String userId, String consultId, int secondsLeft) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("consultId", consultId);
        o.addProperty("status", "2");
        o.addProperty("orderType", "0");
        // The order began ten minutes (600000 ms) ago and ends secondsLeft seconds from now; with
        // 64 the one-minute mark comes about 4 seconds after the call.
        o.addProperty("beginTime", f.format(new Date(System.currentTimeMillis() - 600000)));
        o.addProperty("endTime", f.format(new Date(System.currentTimeMillis() + secondsLeft * 1000L)));
        StubServer.store.insert("orders", o);
    }

    @Test
    public void contactsSortedByLetterWithUnreadBadgesAndTheSideBar() {
        // User 80 sends user 1 one message before the test signs in, which is what gives 安心客服 an
        // unread badge of 1.
        RongIMClient.connect("80"); // 安心客服 has written to 小明
        RongIMClient.getInstance().sendMessage(new Message(Conversation.ConversationType.PRIVATE, "1", "80",
                TextMessage.obtain("您好，有什么可以帮您？"), System.currentTimeMillis()));
        RongIMClient.disconnect();
        // The twenty extra contacts Zoe0 to Zoe19 all sort under Z, so indices 0 to 4 hold the
        // five seeded contacts, 5 to 24 the Zoe rows, and 25 the "#" entry.
        for (int i = 0; i < 20; i++) { // a list long enough to scroll
            JsonObject u = new JsonObject();
            u.addProperty("nickName", "Zoe" + i);
            u.addProperty("face", "");
            u.addProperty("customerService", "true");
            StubServer.store.insert("users", u);
        }
        signInAndConnect("1");
        NavbarActivity a = Robolectric.buildActivity(NavbarActivity.class).setup().get();
        ListView lv = contacts(a);
        String[] order = {"安心客服", "阿琳", "陈晨", "Lily", "小雨", "Zoe0"};
        for (int i = 0; i < order.length; i++) assertEquals(order[i], name(lv, i));
        assertEquals("A", ((TextView) row(lv, 0).findViewById(R.id.catalog)).getText().toString());
        // The letter header shows only on the first row of each letter, so 阿琳 right after 安心客服
        // hides it.
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.catalog).getVisibility());
        assertEquals("24小时热线", name(lv, 25));
        assertEquals("#", ((TextView) row(lv, 25).findViewById(R.id.catalog)).getText().toString());
        TextView badge = (TextView) row(lv, 0).findViewById(R.id.de_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // 陈晨 has no unread messages, so the badge stays gone.
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.de_num).getVisibility());

        // the side bar jumps to the letter: touching "X" (24th of A-Z#) selects 小雨
        SideBar bar = (SideBar) a.findViewById(R.id.sidrbar);
        assertTrue(bar.getHeight() > 0);
        // The bar's 27 letters A to Z then # share its height equally, so the middle of the 24th,
        // X, lies at 23.5/27 of it; a height of 270 gives y = 235.
        float y = bar.getHeight() * (23.5f / 27);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("X", ((TextView) a.findViewById(R.id.dialog)).getText().toString());
        // X is the first letter of 小雨, at index 4, so the list must jump there.
        assertTrue(TestSupport.waitFor(() -> lv.getFirstVisiblePosition() == 4 || lv.getSelectedItemPosition() == 4));
    }

    @Test
    public void aContactOpensThePrivateChatOnceLoggedIn() {
        NavbarActivity a = Robolectric.buildActivity(NavbarActivity.class).setup().get();
        ListView lv = contacts(a);
        // Position 2 is 陈晨; signed out, the click first leads to login.
        shadowOf(lv).performItemClick(2);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());

        TestSupport.signIn("1");
        shadowOf(lv).performItemClick(2);
        Intent started = TestSupport.started(a);
        // Signed in, the same click opens the private chat with 陈晨 (id 81), and the title is
        // percent-encoded in the URI.
        assertEquals("rong://com.example.administrator.community/conversation/private?targetId=81&title=%E9%99%88%E6%99%A8",
                started.getData().toString());
    }

    @Test
    public void sendATextMessageThatShows() {
        signInAndConnect("1");
        ConversationActivity a = chat("private", "80", "安心客服");
        assertEquals("安心客服", TestSupport.text(a, R.id.chat_title));
        // The order lookup finds no order for user 1 with 80, and the content must then hold a
        // single child.
        TestSupport.settle(1500); // the order check (no order) has answered
        ViewGroup content = (ViewGroup) a.findViewById(R.id.rong_content);
        assertEquals(1, content.getChildCount());

        // find takes the first EditText and the first Button in the content tree, in depth-first
        // order.
        EditText input = find(content, EditText.class);
        input.setText("你好，我想咨询一下");
        find(content, Button.class).performClick();
        ListView messages = find(content, ListView.class);
        assertTrue(TestSupport.waitFor(() -> messages.getAdapter().getCount() == 1));
        assertEquals("你好，我想咨询一下", ((TextMessage) ((Message) messages.getAdapter().getItem(0)).getContent()).getContent());
        // After one sent message the stored COUNT must read "1".
        assertEquals("1", DemoContext.getInstance().getSharedPreferences().getString("COUNT", ""));
    }

    @Test
    public void aBookedChatWarnsAtOneMinuteLeft() {
        // With 64 seconds left, the one-minute warning is due about 4 seconds in;
        // DialogCalloneActivity must start and the chat must stay open.
        addOrder("1", "2", 64);
        signInAndConnect("1");
        ConversationActivity a = chat("private", "2", "李老师");
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("距离聊天结束还剩一分钟！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent five = TestSupport.started(a);
        assertEquals(DialogCalloneActivity.class.getName(), five.getComponent().getClassName());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aBookedChatEndsAtItsEndTime() {
        addOrder("1", "2", 3);
        signInAndConnect("1");
        ConversationActivity a = chat("private", "2", "李老师");
        String[] last = new String[1];
        assertTrue(TestSupport.waitFor(() -> {
            // Each started intent is taken in turn and only the last is kept, so the wait ends
            // once DialogCalltimeActivity has been started.
            for (Intent i; (i = TestSupport.started(a)) != null; ) last[0] = i.getComponent().getClassName();
            return DialogCalltimeActivity.class.getName().equals(last[0]);
        }));
        assertTrue(a.isFinishing());
        assertTrue(TestSupport.waitForToast("你预约聊天已到时！"));
    }

    @Test
    public void aPrivateChatOpensOnATurkishPhone() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            signInAndConnect("1");
            ConversationActivity a = chat("private", "80", "安心客服");
            assertEquals("安心客服", TestSupport.text(a, R.id.chat_title));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The main thread is held up across the one-minute mark and across the end: the late ticks still warn and end, once. */
    @Test
    public void aBookedChatWarnsAndEndsThoughTheTicksSkipThoseSeconds() throws Exception {
        signInAndConnect("1");
        addOrder("1", "2", 70);
        ConversationActivity a = chat("private", "2", "李老师");
        // The first started intent shows the timers are ticking before the test thread holds
        // things up.
        assertTrue(TestSupport.waitFor(() -> TestSupport.started(a) != null)); // the timers tick
        // This sleeps until 200 ms past the one-minute mark; an order ending 70 s after its insert
        // time T is slept up to T + 11.2 s. Meanwhile the test thread, which runs the main looper
        // here, lets no tick run, so the later tick has to notice the mark it skipped.
        Thread.sleep(Math.max(0, endOfNewestOrder() - 59000 + 200 - System.currentTimeMillis()));
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("距离聊天结束还剩一分钟！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        addOrder("1", "2", 12);
        ConversationActivity b = chat("private", "2", "李老师");
        assertTrue(TestSupport.waitFor(() -> TestSupport.started(b) != null));
        // The toast count is taken here so that only toasts shown by chat b are counted below.
        int toasts = ShadowToast.shownToastCount();
        // Sleeping 1.2 s past the 12-second order's end means no tick runs at the end second
        // itself.
        Thread.sleep(Math.max(0, endOfNewestOrder() + 1200 - System.currentTimeMillis()));
        TestSupport.settle(2500);
        assertTrue(b.isFinishing());
        assertEquals("你预约聊天已到时！", ShadowToast.getTextOfLatestToast());
        // The end must happen exactly once: one toast and one DialogCalltimeActivity, even though
        // several late ticks are past the end time.
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        int ends = 0;
        for (Intent i; (i = TestSupport.started(b)) != null; ) {
            if (DialogCalltimeActivity.class.getName().equals(i.getComponent().getClassName())) ends++;
        }
        assertEquals(1, ends);
    }

    private static long endOfNewestOrder() throws Exception {
        // The newest order is the last row of the orders table, and its endTime is parsed with the
        // same pattern addOrder used.
        JsonObject o = StubServer.store.table("orders").get(StubServer.store.table("orders").size() - 1).getAsJsonObject();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Store.str(o, "endTime")).getTime();
    }

    @Test
    public void backRecordsTheChatLogOfTheOrder() {
        // An hour left keeps the timers from ending the chat during the test.
        addOrder("1", "2", 3600);
        signInAndConnect("1");
        ConversationActivity a = chat("private", "2", "李老师");
        TestSupport.settle(1500);
        TestSupport.tap(a, R.id.back_conversation);
        assertTrue(a.isFinishing());
        assertTrue(TestSupport.waitFor(() -> StubServer.store.table("orderChatLogs").size() == 1));
        JsonObject log = StubServer.store.table("orderChatLogs").get(0).getAsJsonObject();
        // The log must name the order just inserted, taken as one less than the store's next order
        // id.
        assertEquals(String.valueOf(StubServer.store.nextId("orders") - 1), Store.str(log, "orderId"));
    }

    @Test
    public void groupInfoDialogAndQuittingTheGroup() {
        signInAndConnect("3");
        // User 3 opens group 1, so the quit button must be visible.
        ConversationActivity a = chat("group", "1", "如何走出失恋的阴影？");
        assertEquals(View.VISIBLE, a.findViewById(R.id.quit_delete).getVisibility());
        TestSupport.tap(a, R.id.quit_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView nick = (TextView) dialog.findViewById(R.id.dialog_title);
        // The dialog's name field fills asynchronously, so it is awaited; the tag line 情感 is then
        // read directly.
        assertTrue(TestSupport.waitFor(() -> "李老师".equals(nick.getText().toString())));
        assertEquals("情感", ((TextView) dialog.findViewById(R.id.dialog_tagname)).getText().toString());

        dialog.findViewById(R.id.dialog_positive).performClick();
        assertTrue(TestSupport.waitForToast("已退出该群..."));
        assertTrue(a.isFinishing());
        // Confirming the dialog leaves the group, finishes the screen and removes every
        // topicMembers row of user 3.
        assertEquals(0, StubServer.store.where("topicMembers", "userId", "3").size());
    }

    /** The comparator's contract: equal keys compare 0, and the sign flips when the sides swap. */
    @Test
    public void contactOrderRules() {
        FriendsPinyinComparator c = new FriendsPinyinComparator();
        // The keys are listed in their expected order: "@" before the letters and "#" after Z.
        String[] keys = {"@", "A", "B", "Z", "#"};
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys.length; j++) {
                int expected = Integer.compare(i, j);
                // Over every pair the comparator's sign must equal Integer.compare of the
                // positions; i == j checks equal keys give 0, and i, j against j, i checks the
                // sign flips.
                assertEquals(keys[i] + " vs " + keys[j], expected, Integer.signum(c.compare(friend(keys[i]), friend(keys[j]))));
            }
        }
    }

    static FriendsVO friend(String key) {
        FriendsVO f = new FriendsVO();
        // Only the pinyin sort key is set, which is all the comparator is expected to read.
        f.setgetNamePinyin(key);
        return f;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        // This is a depth-first search: the view itself is checked first, then each child subtree
        // in order. The first match is returned, or null when none exists.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
