/*
 * Walks the booking flow from ReservationConsultationActivity through ConfirmAnAppointmentActivity
 * to MyAppointmentListActivity. It checks the intent extras passed between the screens and the
 * order row written to StubServer.store. The reserve and textForm helpers open the two screens
 * directly, and field reads members by name so a test can call the time pickers' listeners or read
 * the appointment list. Other tests cover the EAP offer dialog, the order of the form's checks, an
 * end time cleared by a later start, an address loaded after a logged-out open, and a consultant
 * the server does not know.
 */
package com.example.administrator.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

import com.example.administrator.community.Bean.AppointmentInfo;
import com.example.administrator.community.Utils.TimePopupWindow;
import io.rong.app.ui.activity.LoginActivity;
import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.OrdersTestHelp.*;
import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Booking a consultation: the mode, the confirm form, the order in my appointments; the EAP offer and the form checks. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    private static ReservationConsultationActivity reserve(String consultId) {
        ReservationConsultationActivity a = Robolectric.buildActivity(ReservationConsultationActivity.class,
                new Intent().putExtra("id", consultId)).setup().get();
        // The price label fills once the consultant has loaded, so waiting on it keeps later taps
        // from running before the data arrives.
        assertTrue(waitFor(() -> text(a, R.id.reservation_consultation_linePrice).length() > 0));
        return a;
    }

    @Test
    public void bookOfflineAndSeeTheOrder() {
        login("1");
        ReservationConsultationActivity a = reserve("40");
        assertEquals("¥400 元/小时", text(a, R.id.reservation_consultation_linePrice));
        tap(a, R.id.to_make_an_appointment_immediately);
        // Booking without a chosen mode is refused first.
        assertTrue(waitForToast("请选择咨询方式"));
        tap(a, R.id.rb_x);
        // Choosing the offline mode raises a dialog that must be confirmed before booking goes
        // ahead.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(a, R.id.to_make_an_appointment_immediately);
        Intent confirm = started(a);
        assertEquals("1", confirm.getStringExtra("k"));
        assertEquals("2", confirm.getStringExtra("orderType"));
        // The extras carry the mode as k "1", orderType "2" and the hourly price "400".
        assertEquals("400", confirm.getStringExtra("price"));

        ConfirmAnAppointmentActivity c = Robolectric.buildActivity(ConfirmAnAppointmentActivity.class, confirm).setup().get();
        assertTrue(waitFor(() -> text(c, R.id.confirm_an_appointment_dzc).equals("北京市朝阳区建国路99号蓝天EAP服务中心")));
        assertEquals("张明", text(c, R.id.ed_name));
        tap(c, R.id.confirm_an_appointment_qr);
        // The start time is the first field checked.
        assertTrue(waitForToast("请选择开始时间"));
        // the two labels the time pickers fill
        ((TextView) c.findViewById(R.id.tv_start_time)).setText(minutes(60 * 24).substring(0, 16));
        ((TextView) c.findViewById(R.id.tv_end_time)).setText(minutes(60 * 25 + 30).substring(0, 16));
        ((EditText) c.findViewById(R.id.confirm_an_appointment_yy)).setText("焦虑失眠");
        // The start is 1440 minutes ahead and the end 1530, so 90 minutes apart; substring(0, 16)
        // keeps the first 16 characters of each time.
        tap(c, R.id.confirm_an_appointment_qr);
        assertTrue(waitForToast("订单提交成功请耐心等待！"));
        assertEquals(MyAppointmentListActivity.class.getName(), startedClass(c));

        JsonObject order = StubServer.store.find("orders", "helpReason", "焦虑失眠");
        assertEquals("1", Store.str(order, "userId"));
        assertEquals("2", Store.str(order, "orderType"));
        assertEquals("1", Store.str(order, "status"));
        // 600.00 matches 90 minutes, that is 1.5 hours, at 400 per hour.
        assertEquals("600.00", Store.str(order, "amount"));
        assertEquals("北京市朝阳区建国路99号蓝天EAP服务中心", Store.str(order, "address"));
        assertEquals("", Store.str(order, "otherProblems"));

        MyAppointmentListActivity list = Robolectric.buildActivity(MyAppointmentListActivity.class).setup().get();
        // The list is read by name and polled, because it fills asynchronously.
        List<AppointmentInfo> rows = field(list, "list");
        assertTrue(waitFor(() -> rows.size() > 0));
        assertEquals(Store.str(order, "id"), rows.get(0).getId());
        // The first row is the order just placed, and it shows type "1".
        assertEquals("1", rows.get(0).getType());
    }

    @Test
    public void eapUserIsOfferedTheEapCentre() {
        login("3");
        reserve("40");
        // User 3 opening consultant 40 is offered the EAP centre through a dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog eap = dialog();
        assertEquals("前往EAP中心", eap.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The dialog record is reset so the null check below only sees dialogs that consultant 41
        // raises.
        ShadowAlertDialog.reset();
        reserve("41");
        settle(500);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The booking form for a text-and-voice consultation with 林老师 (id 40), at 200. */
    private static ConfirmAnAppointmentActivity textForm() {
        return Robolectric.buildActivity(ConfirmAnAppointmentActivity.class, new Intent()
                .putExtra("text", "图文语音").putExtra("isEap", "false").putExtra("price", "200").putExtra("k", "0")
                .putExtra("orderType", "0").putExtra("id", "40")).setup().get();
    }

    @Test
    public void theFormChecksItsFieldsAndTheServerTheTimes() {
        login("1");
        ConfirmAnAppointmentActivity c = textForm();
        TextView start = (TextView) c.findViewById(R.id.tv_start_time);
        TextView end = (TextView) c.findViewById(R.id.tv_end_time);
        // The start is 120 minutes ahead and the end, set below, only 60, so the end comes before
        // the start.
        start.setText(minutes(120).substring(0, 16));
        tap(c, R.id.confirm_an_appointment_qr);
        assertTrue(waitForToast("请选择结束时间"));
        end.setText(minutes(60).substring(0, 16));
        tap(c, R.id.confirm_an_appointment_qr);
        assertTrue(waitForToast("求助原因未填写"));
        ((EditText) c.findViewById(R.id.confirm_an_appointment_yy)).setText("压力大");
        tap(c, R.id.confirm_an_appointment_qr);
        // The end-before-start check runs only once the end time and the reason are both filled.
        assertTrue(waitForToast("结束时间不能小于开始时间!"));
        assertEquals(null, StubServer.store.find("orders", "helpReason", "压力大"));
    }

    @Test
    public void aStartMovedPastTheEndClearsTheEnd() {
        login("1");
        ConfirmAnAppointmentActivity c = textForm();
        // The pickers' listeners are called directly to set times without driving the popups.
        TimePopupWindow.OnTimeSelectListener start = field(field(c, "pwStratTime"), "timeSelectListener");
        TimePopupWindow.OnTimeSelectListener end = field(field(c, "pwEndTime"), "timeSelectListener");
        long now = System.currentTimeMillis();
        start.onTimeSelect(new Date(now + 3600000L));
        end.onTimeSelect(new Date(now + 7200000L));
        // The end stays at now + 2 h after a start of now + 1.5 h, since the start is still
        // earlier.
        start.onTimeSelect(new Date(now + 5400000L));
        assertTrue(text(c, R.id.tv_end_time).length() > 0);
        start.onTimeSelect(new Date(now + 10800000L));
        // A start of now + 3 h lies past the end of now + 2 h, so the end is cleared.
        assertEquals("", text(c, R.id.tv_end_time));
    }

    @Test
    public void aHomeVisitOpenedLoggedOutGetsItsAddressAfterLogin() {
        ActivityController<ConfirmAnAppointmentActivity> controller = Robolectric.buildActivity(ConfirmAnAppointmentActivity.class,
                new Intent().putExtra("text", "线下预约").putExtra("isEap", "false").putExtra("price", "400").putExtra("k", "1")
                        .putExtra("orderType", "2").putExtra("id", "40")).setup();
        ConfirmAnAppointmentActivity c = controller.get();
        // Opened logged out, the form sends the user to login.
        assertEquals(LoginActivity.class.getName(), startedClass(c));
        login("1");
        // Coming back through restart and resume after login is what loads the address.
        controller.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> text(c, R.id.confirm_an_appointment_dzc).equals("北京市朝阳区建国路99号蓝天EAP服务中心")));
    }

    @Test
    public void openedLoggedOutOrBookedBeforeTheConsultantLoads() {
        reserve("40");
        login("1");
        ReservationConsultationActivity a = Robolectric.buildActivity(ReservationConsultationActivity.class,
                new Intent().putExtra("id", "99")).setup().get();
        // The taps come before consultant 99 has loaded, and the server reports it unknown.
        tap(a, R.id.rb_t);
        tap(a, R.id.to_make_an_appointment_immediately);
        assertTrue(waitForToast("用户不存在"));
        tap(a, R.id.to_make_an_appointment_immediately);
        // A second tap after the failure must start nothing.
        assertEquals(null, started(a));
    }
}
