/*
 * Checks a member's appointment orders against the StubServer store. MyAppointmentListActivity
 * lists the member's orders, and each row's state text and buttons depend on the order's status.
 * Those buttons lead to paying, cancelling, evaluating, chatting or the order details. open()
 * signs in, builds the list and waits until its rows match the member's orders in the store; row()
 * then renders a row through the activity's own adapter. Payment goes through PayDetailActivity by
 * balance with a pay password, by WeChat or by Alipay, and tests read order status and balance
 * back from the store to see what changed.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.example.administrator.community.Adapter.MyAppointmentAdapter;
import com.example.administrator.community.Bean.AppointmentInfo;
import com.example.administrator.community.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stub.AccountApi;
import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.OrdersTestHelp.*;
import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's appointments: the rows by status, paying, cancelling, evaluating, chatting, the details. */
@RunWith(RobolectricTestRunner.class)
public class MyAppointmentsTest {
    /**
     * The screen under test, plus the adapter and row list read from its private fields; all three
     * are set by open().
     */
    private MyAppointmentListActivity list;
    private MyAppointmentAdapter adapter;
    private List<AppointmentInfo> rows;

    @Before
    public void setUp() throws Exception {
        server();
    }

    private void open(String userId) {
        login(userId);
        // The expected count comes from the store, so the wait below holds whatever orders the
        // data has for this member.
        int count = StubServer.store.where("orders", "userId", userId).size();
        list = Robolectric.buildActivity(MyAppointmentListActivity.class).setup().get();
        // rows is the activity's own list, so it fills in as the reply arrives and the wait below
        // observes it.
        rows = field(list, "list");
        adapter = field(list, "myAdapter");
        assertTrue(waitFor(() -> rows.size() == count));
    }

    private View row(String orderId, View recycled) {
        for (int i = 0; i < rows.size(); i++) {
            // Renders the row through the adapter, reusing recycled as the convert view when one
            // is given, as a scrolling list would.
            if (rows.get(i).getId().equals(orderId)) return rowView(adapter, i, recycled);
        }
        // An order that is not among the loaded rows fails the test here.
        throw new AssertionError("no order " + orderId);
    }

    private static PayDetailActivity pay(String orderId) {
        PayDetailActivity p = Robolectric.buildActivity(PayDetailActivity.class, new Intent().putExtra("id", orderId)).setup().get();
        // The order number is only filled once the order has loaded, so this waits for the pay
        // screen's data.
        assertTrue(waitFor(() -> text(p, R.id.dingdan_num_tv).length() > 0));
        return p;
    }

    @Test
    public void rowsByStatus() {
        open("1");
        View unpaid = row("1", null);
        assertEquals("未支付", rowText(unpaid, R.id.tv_item_my_appointment_state));
        assertEquals("支付", rowText(unpaid, R.id.btn_item_my_appointment));
        // An unpaid order offers the pay button and shows its price with ¥ and one decimal place.
        assertEquals("¥200.0", rowText(unpaid, R.id.tv_item_my_appointment_price));
        View refused = row("5", null);
        assertEquals("已拒绝", rowText(refused, R.id.tv_item_my_appointment_state));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.btn_item_my_appointment).getVisibility());
        // A refused order still shows its main button, which starts a screen with the id "43".
        refused.findViewById(R.id.btn_item_my_appointment).performClick();
        assertEquals("43", started(list).getStringExtra("id"));
        // A finished order offers evaluate on the main button and consult on the second one.
        View finished = row("3", null);
        assertEquals("评价", rowText(finished, R.id.btn_item_my_appointment));
        assertEquals("咨询", rowText(finished, R.id.btn_item_my_appointment_cancle));
        // a recycled row of a finished order that now shows an unpaid one says what its button does
        assertEquals("取消", rowText(row("1", finished), R.id.btn_item_my_appointment_cancle));
    }

    @Test
    public void consultOnATimeThatDoesNotParseSaysItIsOutOfTheSlot() {
        // The end time is 50 minutes ahead, but the begin time is replaced only on the loaded row,
        // not in the store, using a T-separated value. With that value, the consult button shows
        // the out-of-slot toast.
        order("2").addProperty("endTime", minutes(50));
        open("1");
        for (AppointmentInfo r : rows) if (r.getId().equals("2")) r.setBeginTime("2030-05-01T10:00:00");
        row("2", null).findViewById(R.id.btn_item_my_appointment).performClick();
        assertTrue(waitForToast("当前时间不在该预约时间段内!"));
    }

    @Test
    public void payWithTheBalanceAndThePayPassword() {
        login("48");
        PayDetailActivity p = pay("8");
        assertEquals("390.00", text(p, R.id.all_price_tv));
        // A wrong pay password shows the error toast and leaves the order at status "1".
        payByBalance(p, "111111");
        assertTrue(waitForToast("支付密码错误"));
        assertEquals("1", Store.str(order("8"), "status"));

        // Clears the last dialog, so the wait below only sees the password dialog this tap opens.
        ShadowAlertDialog.reset();
        tap(p, R.id.btn_pay);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        payPassword("666666");
        assertTrue(waitForToast("支付成功..."));
        // A paid order moves from status "1" to "2", the balance is left at 610.00 after the
        // 390.00 total, and the pay screen finishes.
        assertEquals("2", Store.str(order("8"), "status"));
        assertEquals("610.00", balance("48"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void weChatAndAlipayAnswerUnpaid() {
        login("1");
        PayDetailActivity p = pay("1");
        // Without tapping a method first, the pay button takes the WeChat path, and the started
        // intent carries mark "2".
        tap(p, R.id.btn_pay);
        assertTrue(waitFor(() -> shadowOf(p).peekNextStartedActivity() != null));
        Intent weChat = started(p);
        assertEquals("2", weChat.getStringExtra("mark"));
        // WXPayEntryActivity opened with that intent reports the WeChat payment as unfinished.
        WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, weChat).setup().get();
        assertEquals("微信支付未完成，订单未支付", text(w, R.id.tv_wxpay_result));

        PayDetailActivity p2 = pay("1");
        // Choosing Alipay first sends the same button down the Alipay path, which ends in a toast.
        // Neither path changes the order's status or the 500.00 balance.
        tap(p2, R.id.zhifubao_pay);
        tap(p2, R.id.btn_pay);
        assertTrue(waitForToast("支付宝支付未完成，订单未支付"));
        assertEquals("1", Store.str(order("1"), "status"));
        assertEquals("500.00", balance("1"));
    }

    @Test
    public void chatEvaluateDetailsAndCancel() {
        // A begin time 10 minutes ago and an end 50 minutes ahead put now inside the slot, so the
        // main button opens the chat; the target id 41 is in the data URI's query.
        order("2").addProperty("beginTime", minutes(-10));
        order("2").addProperty("endTime", minutes(50));
        open("1");
        row("2", null).findViewById(R.id.btn_item_my_appointment).performClick();
        assertEquals("41", started(list).getData().getQueryParameter("targetId"));

        row("3", null).findViewById(R.id.btn_item_my_appointment).performClick();
        Intent evaluate = started(list);
        assertEquals("3", evaluate.getStringExtra("orderid"));
        // The evaluation screen, opened with the row's intent, shows the consultant's name. On
        // submit it sets the order to status "4" and stores the 4.5 score.
        MyCommentActivity m = Robolectric.buildActivity(MyCommentActivity.class, evaluate).setup().get();
        assertEquals("杨老师", text(m, R.id.tv_my_comment_name));
        ((RatingBar) m.findViewById(R.id.rb_my_comment_score)).setRating(4.5f);
        ((EditText) m.findViewById(R.id.et_my_comment_content)).setText("很有帮助");
        tap(m, R.id.btn_my_comment_queding);
        assertTrue(waitForToast("评论成功！"));
        assertEquals("4", Store.str(order("3"), "status"));
        assertEquals("4.5", Store.str(order("3"), "commentScore"));

        // Tapping the row body opens the order details; its number, status and title come from a
        // load, so the wait is on the number.
        row("4", null).findViewById(R.id.item_auction).performClick();
        OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, started(list)).setup().get();
        assertTrue(waitFor(() -> text(d, R.id.order_num).equals("订单号：ZX202503010004")));
        assertEquals("状态：已评论", text(d, R.id.status));
        assertEquals("头衔：高级咨询师", text(d, R.id.company));

        // Cancelling the unpaid order sets its status to "6".
        row("1", null).findViewById(R.id.btn_item_my_appointment_cancle).performClick();
        assertTrue(waitForToast("取消成功！"));
        assertEquals("6", Store.str(order("1"), "status"));
    }

    @Test
    public void thePayPasswordGoesInTheBodyNotTheAddress() throws Exception {
        // recordPayPassword sets up a pay handler that answers with the given failure and keeps
        // what it received: sent[0] is checked against the body and sent[1] against the member id
        // "48".
        String[] sent = recordPayPassword(StubServer.fail("支付密码错误"));
        try {
            login("48");
            PayDetailActivity p = pay("8");
            payByBalance(p, "666666");
            assertTrue(waitForToast("支付密码错误"));
            // The received text starts with paypassword=666666, so the password travels in the
            // form body rather than in the address.
            assertTrue(sent[0].startsWith("paypassword=666666"));
            assertEquals("48", sent[1]);
        } finally {
            // In finally, so AccountApi is registered again even when an assertion above fails.
            AccountApi.register();
        }
    }

    @Test
    public void aReloadWithNoOrdersLeftEmptiesTheList() {
        open("1");
        // Removes every order of member 1, so the reload below returns none.
        StubServer.store.remove("orders", o -> Store.str(o, "userId").equals("1"));
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.lv_my_topic);
        // Starts the reload without a gesture, and settle(1500) gives the empty reply time to
        // arrive.
        view.setRefreshing();
        settle(1500);
        assertEquals(0, rows.size());
        // no dropped row stays on the screen (the list view holds its header and footer only)
        assertEquals(view.getRefreshableView().getAdapter().getCount(), view.getRefreshableView().getChildCount());
    }

    @Test
    public void theAvatarWhenItsUserInfoFailedDoesNothing() {
        open("1");
        // Points the order at consultant "99", for whom loading the user info fails with the
        // user-missing toast.
        order("4").addProperty("consultId", "99");
        row("4", null).findViewById(R.id.item_auction).performClick();
        OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, started(list)).setup().get();
        assertTrue(waitForToast("用户不存在"));
        tap(d, R.id.order_image);
        // With the user info failed, tapping the avatar starts nothing.
        assertEquals(null, started(d));
    }
}
