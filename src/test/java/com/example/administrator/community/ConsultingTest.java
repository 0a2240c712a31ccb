/*
 * Exercises free consultation: the list with its price, recommendation and area filters, the
 * search screen, and a consultant's profile. The profile tests cover its answers and evaluations
 * tabs and its follow, friend request, chat and booking actions, all against the stub server.
 * Private activity state is read by reflection. Rows are built through the unwrapped adapter and
 * clicked directly, and filter panels are driven through their item clicks. The follow tests swap
 * VollyUtil's static request queue for a one-thread queue so replies come back in send order, and
 * restore the shared queue afterwards.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.example.administrator.community.Adapter.ConsultingEvaluateAdapter;
import com.example.administrator.community.Bean.AskQuestionsInfo;
import com.example.administrator.community.Bean.ConsultingEvaluateInfo;
import com.example.administrator.community.Bean.FreeConsultationInfo;
import com.example.administrator.community.View.ExView.ExpandTabView;
import com.example.administrator.community.View.ExView.ViewArea;
import com.example.administrator.community.View.ExView.ViewLeft;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.utils.VollyUtil;
import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.*;

/** Free consultation: the list, its filters, the search; a consultant's profile and what it offers. */
@RunWith(RobolectricTestRunner.class)
public class ConsultingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses; a renamed
        // or inherited field throws NoSuchFieldException and fails the test.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
        // uses the value. The returned object is the activity's own reference, not a snapshot.
        return (T) f.get(o);
    }

    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static List<String> ids(List<FreeConsultationInfo> rows) {
        List<String> out = new ArrayList<>();
        // The ids keep the list's order, so equals checks on the result also check the ordering.
        for (FreeConsultationInfo r : rows) out.add(r.getId());
        return out;
    }

    private static double price(FreeConsultationInfo row) {
        // The price text must parse as a double; anything else throws NumberFormatException and
        // fails the sort check.
        return Double.parseDouble(row.getGraphicPrice());
    }

    private static android.widget.Adapter inner(ListView list) {
        // A list with headers or footers wraps its adapter in HeaderViewListAdapter; unwrapping
        // makes position 0 the first data row.
        android.widget.Adapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static void pick(ViewLeft panel, int position) {
        // There is no row view, and the position doubles as the id; the panel's item click
        // handling sees only these values.
        panel.performItemClick(null, position, position);
    }

    private static void tapRow(ListView list, int position, int id) {
        // A fresh row is built for the position and one of its children is clicked, so the list
        // need not be laid out. This only works if getView attaches the click listener itself.
        inner(list).getView(position, null, list).findViewById(id).performClick();
    }

    @Test
    public void freeConsultantsAreFilteredByPriceAreaAndRecommendation() throws Exception {
        FreeConsultationActivity a = Robolectric.buildActivity(FreeConsultationActivity.class).setup().get();
        List<FreeConsultationInfo> rows = field(a, "loadingList");
        // At least six rows must load, and the six expected consultants must all be there; row 36
        // must not appear in the free list at all.
        assertTrue(waitFor(() -> rows.size() >= 6));
        assertTrue(ids(rows).containsAll(Arrays.asList("30", "31", "32", "33", "34", "35")));
        assertFalse(ids(rows).contains("36"));

        // Price item 0 sorts ascending. The loop checks each adjacent pair, e.g. 50 then 80 passes
        // and 80 then 50 fails, and tab 2 takes the title 从低到高.
        pick(field(a, "viewPrice"), 0);
        assertTrue(waitFor(() -> rows.size() >= 6 && ids(rows).indexOf("32") < ids(rows).indexOf("30")));
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(price(rows.get(i - 1)) <= price(rows.get(i)));
        }
        assertEquals("从低到高", ((ExpandTabView) a.findViewById(R.id.expandtab_free_consultation)).getTitle(2));

        // Item 1 of the left panel must leave exactly these four ids, in this order.
        pick(field(a, "viewLeft"), 1);
        assertTrue(waitFor(() -> ids(rows).equals(Arrays.asList("30", "31", "35", "33"))));

        // 地域: 广东 on the left lists 广州市 and 深圳市; 深圳市 keeps 冯老师 only (and 推荐 still holds).
        ViewArea area = field(a, "viewArea");
        ListView left = (ListView) area.findViewById(R.id.area_list1);
        // Row 3 of the province list is tapped next, so more than three rows must have loaded.
        assertTrue(waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() > 3));
        // Row 3 of the left list is 广东; its right list then holds four rows, and row 2 is 深圳市.
        // With 推荐 still applied, only consultant 33 is left.
        tapRow(left, 3, R.id.ll_area);
        ListView right = (ListView) area.findViewById(R.id.area_list2);
        assertEquals(4, right.getAdapter().getCount());
        tapRow(right, 2, R.id.ll_area_two);
        assertTrue(waitFor(() -> ids(rows).equals(Collections.singletonList("33"))));
        assertEquals("深圳市", ((ExpandTabView) a.findViewById(R.id.expandtab_free_consultation)).getTitle(3));
    }

    @Test
    public void freeListPulledOfflineStopsAndKeepsItsPage() throws Exception {
        FreeConsultationActivity a = Robolectric.buildActivity(FreeConsultationActivity.class).setup().get();
        List<FreeConsultationInfo> rows = field(a, "loadingList");
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.free_consultation_list);
        // The first load must have finished and the refresh indicator must be off, so the offline
        // pull starts from a settled list.
        assertTrue(waitFor(() -> rows.size() >= 6 && !list.isRefreshing()));
        SeniorConsultantTest.pullOffline(a, list);
    }

    @Test
    public void searchFindsAConsultantAndARowOpensHim() throws Exception {
        FreeConsultationActivity a = Robolectric.buildActivity(FreeConsultationActivity.class).setup().get();
        tap(a, R.id.free_consultation_query);
        // The search screen is started with the int extra "points" set to 1; -1 would mean the
        // extra is missing.
        Intent next = started(a);
        assertEquals(1, next.getIntExtra("points", -1));

        QueryConsultingActivity q = Robolectric.buildActivity(QueryConsultingActivity.class, next).setup().get();
        ((EditText) q.findViewById(R.id.query_consulting_edit)).setText("郑");
        // Searching 郑 must find exactly one consultant, 郑老师.
        tap(q, R.id.query_consulting_search);
        ListView found = list(q, R.id.query_consulting_list);
        assertTrue(waitFor(() -> inner(found).getCount() == 1));
        FreeConsultationInfo row = (FreeConsultationInfo) inner(found).getItem(0);
        assertEquals("郑老师", row.getNickName());

        // Tapping the search result opens that consultant's profile with the id as a string extra,
        // "32".
        tapRow(found, 0, R.id.free_consultation_itme);
        Intent profile = started(q);
        assertEquals(ConsultingInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("32", profile.getStringExtra("id"));

        // A consultant signed in does not consult himself.
        signIn("32");
        // Now the signed-in user is consultant 32, so the same tap is refused with a toast instead
        // of opening his own profile.
        tapRow(found, 0, R.id.free_consultation_itme);
        assertTrue(waitForToast("自己不能咨询自己"));
    }

    private static ConsultingInformationActivity profile(String id) {
        ConsultingInformationActivity a = Robolectric.buildActivity(ConsultingInformationActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // The wait needs nickname 周老师, so profile() only returns for a consultant with that name;
        // every caller here passes "30".
        assertTrue(waitFor(() -> "周老师".equals(text(a, R.id.consulting_information_nick))
                && a.findViewById(R.id.consulting_information_trueName) != null));
        return a;
    }

    @Test
    public void profileShowsInfoAndItsAnswersTab() {
        ConsultingInformationActivity a = profile("30");
        assertEquals("北京市", text(a, R.id.consulting_information_site));
        assertEquals("周慧", text(a, R.id.consulting_information_trueName));
        assertEquals("本科", text(a, R.id.tv_education));
        // The price is shown with the 元/小时 suffix added.
        assertEquals("80元/小时", text(a, R.id.consulting_information_graphicPrice));

        // The answers tab fills consulting_list with this consultant's single answered question,
        // id "1".
        tap(a, R.id.consulting_answer);
        assertTrue(waitFor(() -> {
            ListView l = (ListView) a.findViewById(R.id.consulting_list);
            return l != null && l.getAdapter().getCount() == 1;
        }));
        AskQuestionsInfo q = (AskQuestionsInfo)
                ((ListView) a.findViewById(R.id.consulting_list)).getAdapter().getItem(0);
        assertEquals("1", q.getId());

        // 评价: the evaluated orders of this consultant, newest first, with their reply counts.
        tap(a, R.id.consulting_evaluate);
        // consulting_list is reused by both tabs, so the adapter type is checked too; a count of
        // two on the previous tab's adapter would otherwise pass.
        assertTrue(waitFor(() -> {
            ListView l = (ListView) a.findViewById(R.id.consulting_list);
            return l != null && l.getAdapter() instanceof ConsultingEvaluateAdapter
                    && l.getAdapter().getCount() == 2;
        }));
        ConsultingEvaluateInfo e = (ConsultingEvaluateInfo)
                ((ListView) a.findViewById(R.id.consulting_list)).getAdapter().getItem(1);
        // Position 1 is the older of the two evaluations; its order, score and reply count are
        // checked.
        assertEquals("30", e.getOrderId());
        assertEquals("5", e.getCommentScore());
        assertEquals("1", e.getTotalComment());
    }

    @Test
    public void aProfileComingAfterTheScreenIsLeftDoesNotCrash() {
        ActivityController<ConsultingInformationActivity> c = Robolectric.buildActivity(ConsultingInformationActivity.class,
                new Intent().putExtra("id", "30"));
        // The activity is stopped with its state saved before the profile reply arrives. A
        // fragment transaction committed with plain commit after onSaveInstanceState throws
        // IllegalStateException, and this test must not crash that way.
        c.create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        assertTrue(waitFor(() -> "周老师".equals(text(c.get(), R.id.consulting_information_nick))));
        settle(300);
        // settle lets any later callbacks run; the fragment must still end up in main_content.
        assertNotNull(c.get().getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    /**
     * A follow tap asks for the follow state alongside the follow itself; with one network thread the replies come in
     * the order sent, so a state reply that left before the follow cannot land after the one that the follow asks for.
     */
    private static void onOneNetworkThread(Runnable body) {
        // The shared queue is kept so it can be put back however the body ends.
        RequestQueue shared = ReflectionHelpers.getStaticField(VollyUtil.class, "queue");
        // This queue uses no cache, an HurlStack network and one dispatcher thread, so requests
        // run one after another in the order they were added.
        RequestQueue serial = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
        // The queue is started before it is installed, so no request is added to a queue that is
        // not running.
        serial.start();
        ReflectionHelpers.setStaticField(VollyUtil.class, "queue", serial);
        try {
            body.run();
        } finally {
            serial.stop();
            // Restoring in finally means a failed assertion inside the body still leaves later
            // tests with the shared queue.
            ReflectionHelpers.setStaticField(VollyUtil.class, "queue", shared);
        }
    }

    @Test
    public void followAndUnfollow() {
        onOneNetworkThread(() -> {
            signIn("1");
            ConsultingInformationActivity a = profile("30");
            // The follow button acts on the state its first query brought.
            assertTrue(waitFor(() -> isattention(a) != null));
            tap(a, R.id.consulting_information_focus_on);
            assertTrue(waitFor(() -> "已关注".equals(text(a, R.id.consulting_information_focus_on))));
            // A follow adds an attentions row for consultant 30; the unfollow below must remove it
            // again.
            assertNotNull(StubServer.store.find("attentions", "toUserId", "30"));
            tap(a, R.id.consulting_information_focus_on);
            assertTrue(waitFor(() -> "关注".equals(text(a, R.id.consulting_information_focus_on))));
            assertNull(StubServer.store.find("attentions", "toUserId", "30"));
        });
    }

    private static String isattention(ConsultingInformationActivity a) {
        try {
            // Reflection throws checked exceptions, which a waitFor lambda cannot throw, so they
            // are wrapped in AssertionError.
            return field(a, "isattention");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tapsBeforeTheProfileAndTheFollowStateDoNotCrash() {
        // 小华 is no consultant, so the profile stays empty; signing in after opening leaves no follow state.
        onOneNetworkThread(() -> {
            // Id 3 is no consultant, so the profile never fills in; the user signs in only after
            // the screen opened, so no follow state exists yet.
            ConsultingInformationActivity a = Robolectric.buildActivity(ConsultingInformationActivity.class,
                    new Intent().putExtra("id", "3")).setup().get();
            signIn("1");
            tap(a, R.id.consulting_information_focus_on);
            tap(a, R.id.consulting_information_direct_messages);
            tap(a, R.id.consulting_information_consulting);
            tap(a, R.id.consulting_information_head);
            // None of the four taps may start an activity while the profile is empty; started
            // returns null here.
            assertNull(started(a));
            // the first tap asked for the follow state, so the next one follows
            assertTrue(waitFor(() -> isattention(a) != null));
            // Once the follow state has arrived, a second follow tap must succeed.
            tap(a, R.id.consulting_information_focus_on);
            assertTrue(waitFor(() -> "已关注".equals(text(a, R.id.consulting_information_focus_on))));
        });
    }

    @Test
    public void friendRequestAfterTheLoginDetour() {
        ConsultingInformationActivity a = profile("30");
        tap(a, R.id.consulting_information_add);
        // Signed out, the add button sends the user to LoginActivity and stays enabled, so the
        // request can be retried after login.
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.findViewById(R.id.consulting_information_add).isEnabled());

        signIn("1");
        tap(a, R.id.consulting_information_add);
        assertTrue(waitForToast("好友请求发送成功"));
        // The request is stored with the signed-in user as sender and consultant 30 as recipient.
        assertEquals("30", Store.str(StubServer.store.find("friendRequests", "fromUserId", "1"), "toUserId"));
        tap(a, R.id.consulting_information_add);
        // A repeat request fails with a toast, and the table still holds only the first one.
        assertTrue(waitForToast("好友请求发送失败"));
        assertEquals(1, StubServer.store.table("friendRequests").size());
    }

    @Test
    public void privateChatAndBooking() {
        signIn("1");
        ConsultingInformationActivity a = profile("30");
        tap(a, R.id.consulting_information_direct_messages);
        Intent chat = started(a);
        // The chat intent's URI carries the consultant as targetId, with a path naming the private
        // conversation type.
        assertEquals("30", chat.getData().getQueryParameter("targetId"));
        assertTrue(chat.getData().getPath().contains("private"));

        tap(a, R.id.consulting_information_consulting);
        Intent book = started(a);
        assertEquals(ReservationConsultationActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("30", book.getStringExtra("id"));
        // Booking passes the id and isEap as the string "false", not a boolean extra.
        assertEquals("false", book.getStringExtra("isEap"));
    }
}
