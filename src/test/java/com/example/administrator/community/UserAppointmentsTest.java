/*
 * Drives the consultant's appointment list under Robolectric against a stub server. Each test
 * starts from logged-in consultant 40 with four loaded orders, and order 10's slot has been moved
 * so that it spans the current time. Rows are found by order id through the activity's static list
 * and adapter, not by screen position. A tap on a row's chat icon either starts a conversation
 * intent or raises a dialog, which is read back from the latest AlertDialog. A tap on the order
 * itself starts the details screen, which the tests then build from that intent.
 */
package com.example.administrator.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.example.administrator.community.Adapter.UserAppointmentAdapter;
import com.example.administrator.community.Bean.UserAppointmentVO;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.OrdersTestHelp.*;
import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consultant's side: the users' appointments, the order details and the chat entry by status and time slot. */
@RunWith(RobolectricTestRunner.class)
public class UserAppointmentsTest {
    private UserAppointmentListActivity list;

    @Before
    public void setUp() throws Exception {
        server();
        // Order 10's slot begins ten minutes ago and ends fifty minutes from now, so at setup the
        // current time falls inside it.
        order("10").addProperty("beginTime", minutes(-10));
        order("10").addProperty("endTime", minutes(50));
        login("40");
        list = Robolectric.buildActivity(UserAppointmentListActivity.class).setup().get();
        // The list fills asynchronously, so no test may touch rows until the static list holds
        // exactly the four orders of this consultant.
        assertTrue(waitFor(() -> UserAppointmentListActivity.list.size() == 4));
    }

    /**
     * Finds the position whose item has the given id and builds that row with a null convertView,
     * so each call inflates a fresh view that reflects the item's current fields. An id that is
     * not in the list fails the test instead of returning null.
     */
    private View row(int orderId) {
        UserAppointmentAdapter adapter = UserAppointmentListActivity.myAdapter;
        for (int i = 0; i < UserAppointmentListActivity.list.size(); i++) {
            UserAppointmentVO v = UserAppointmentListActivity.list.get(i);
            if (v.getId() == orderId) return rowView(adapter, i, null);
        }
        throw new AssertionError("no order " + orderId);
    }

    /**
     * Reads whichever AlertDialog was shown last, so each check has to come right after the click
     * that raised its dialog.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rowsAndTheChatEntry() {
        View eap = row(10);
        assertEquals("已支付", rowText(eap, R.id.tv_item_my_appointment_state));
        assertEquals("EAP订单", rowText(eap, R.id.tv_item_my_appointment_price));
        assertEquals("小华", rowText(eap, R.id.tv_item_my_appointment_name));
        // A paid order inside its slot skips the dialog and starts a conversation whose targetId
        // is 3.
        eap.findViewById(R.id.iv_item_user_appointment_more).performClick();
        assertEquals("3", started(list).getData().getQueryParameter("targetId"));

        View unpaid = row(1);
        // Order 1 is unpaid, so the same icon asks first and offers customer service instead of
        // opening the chat.
        unpaid.findViewById(R.id.iv_item_user_appointment_more).performClick();
        assertEquals("预约订单尚未支付,是否联系客服?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle gives the positive button's handler time to run before the started intent is
        // read.
        settle(50);
        assertEquals("a1", started(list).getData().getQueryParameter("targetId"));

        order("10").addProperty("beginTime", minutes(60));
        order("10").addProperty("endTime", minutes(120));
        // The row's click logic reads the loaded item, so the in-memory begin time is changed as
        // well as the store. Index 0 assumes order 10 is loaded first.
        UserAppointmentListActivity.list.get(0).setBeginTime(minutes(60));
        row(10).findViewById(R.id.iv_item_user_appointment_more).performClick();
        assertEquals("当前不在预约范围内,是否联系客服?", dialogMessage());
    }

    @Test
    public void aTimeThatDoesNotParseOffersCustomerService() {
        // Only the loaded item is changed here. A begin time the row cannot use ends in the same
        // out-of-range prompt instead of an error.
        for (UserAppointmentVO v : UserAppointmentListActivity.list) if (v.getId() == 10) v.setBeginTime("2030-05-01T10:00:00");
        row(10).findViewById(R.id.iv_item_user_appointment_more).performClick();
        assertEquals("当前不在预约范围内,是否联系客服?", dialogMessage());
    }

    @Test
    public void orderDetails() {
        row(1).findViewById(R.id.item_order).performClick();
        Intent intent = started(list);
        // The row click passes mark "0" in the intent that opens the details screen.
        assertEquals("0", intent.getStringExtra("mark"));
        OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The details screen loads asynchronously; the name-and-gender line appearing marks the
        // load as finished before the other fields are read.
        assertTrue(waitFor(() -> text(d, R.id.namesex).equals("小明  男")));
        assertEquals("用户类型：非EAP用户", text(d, R.id.company));
        assertEquals("类型：图文语音", text(d, R.id.type));
        assertEquals("状态：未支付", text(d, R.id.status));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_view_appointment_chat).getVisibility());
        tap(d, R.id.iv_view_appointment_chat);
        // The details screen repeats the list's unpaid check before it would open a chat.
        assertEquals("预约订单尚未支付,是否联系客服?", dialogMessage());

        row(10).findViewById(R.id.item_order).performClick();
        OrderDetailsActivity eap = Robolectric.buildActivity(OrderDetailsActivity.class, started(list)).setup().get();
        // For the EAP order the user-type line names the company instead of the non-EAP label.
        // Chat from details then goes straight to the same target 3 as the list does.
        assertTrue(waitFor(() -> text(eap, R.id.company).equals("用户类型：蓝天科技有限公司")));
        assertEquals("来源：EAP咨询", text(eap, R.id.order_from));
        tap(eap, R.id.iv_view_appointment_chat);
        assertEquals("3", started(eap).getData().getQueryParameter("targetId"));
    }

    @Test
    public void aReloadWithNoOrdersLeftEmptiesTheList() {
        // Removing every order whose consultId is 40 makes the next load return nothing.
        StubServer.store.remove("orders", o -> Store.str(o, "consultId").equals("40"));
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.lv_my_topic);
        // setRefreshing starts the pull-to-refresh reload, and settle(1500) leaves time for the
        // empty reply to reach the list.
        view.setRefreshing();
        settle(1500);
        assertEquals(0, UserAppointmentListActivity.list.size());
        // no dropped row stays on the screen (the list view holds its header and footer only)
        assertEquals(view.getRefreshableView().getAdapter().getCount(), view.getRefreshableView().getChildCount());
    }
}
