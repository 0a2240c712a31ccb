/*
 * Checks the cash and points top-up detail screens. Each test signs in through
 * OrdersTestHelp.login, opens a detail screen with an order id extra, picks a payment method and
 * pays. Outcomes are read from the rechargeOrders, wallets and users rows in StubServer.store. The
 * last test swaps the pay-password check for a recorder and restores it in finally.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.AccountApi;
import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.OrdersTestHelp.*;
import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cash and points top-up detail screens. */
@RunWith(RobolectricTestRunner.class)
public class RechargeDetailTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @Test
    public void cashTopUp() {
        login("1");
        RechargeCashDetailActivity a = Robolectric.buildActivity(RechargeCashDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
        // Order 1 shows 100.00元 once loaded, and each payment tap below needs a method chosen
        // first.
        assertTrue(waitFor(() -> text(a, R.id.recharge_cash).equals("100.00元")));
        // The Alipay path ends in a toast. The WeChat path starts a screen with id and mark both
        // 1, and the order's status stays 0.
        tap(a, R.id.zhifubao_pay);
        tap(a, R.id.btn_pay);
        assertTrue(waitForToast("支付宝支付未完成，订单未支付"));
        tap(a, R.id.weichat_pay);
        tap(a, R.id.btn_pay);
        Intent weChat = started(a);
        assertEquals("1", weChat.getStringExtra("id"));
        assertEquals("1", weChat.getStringExtra("mark"));
        assertEquals("0", Store.str(StubServer.store.find("rechargeOrders", "id", "1"), "status"));
    }

    @Test
    public void pointsPaidWithTheBalance() {
        login("48");
        RechargeGradeDetailActivity a = Robolectric.buildActivity(RechargeGradeDetailActivity.class, new Intent().putExtra("id", "3")).setup().get();
        assertTrue(waitFor(() -> text(a, R.id.recharge_cash).equals("500积分")));
        assertEquals("50.00元", text(a, R.id.buy));
        // User 48 pays 50.00元 for 500 points from the balance. The order goes to status 1, the
        // wallet drops by 50.00 to 950.00, and the user's point field reads 500.
        payByBalance(a, "666666");
        assertTrue(waitForToast("支付成功..."));
        JsonObject order = StubServer.store.find("rechargeOrders", "id", "3");
        assertEquals("1", Store.str(order, "status"));
        assertEquals("950.00", balance("48"));
        assertEquals("500", Store.str(StubServer.store.find("users", "id", "48"), "point"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void payTapsOnAnOrderThatFailedToLoadDoNothing() {
        login("1");
        for (Class<? extends Activity> screen : Arrays.asList(RechargeCashDetailActivity.class, RechargeGradeDetailActivity.class)) {
            // Clears toasts on each pass so the wait below matches this screen's toast and not the
            // one left by the previous screen.
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("id", "99")).setup().get();
            assertTrue(waitForToast("订单不存在"));
            // Order 99 does not exist, so pay taps with or without a method chosen must start
            // nothing and leave the screen open.
            tap(a, R.id.btn_pay);
            tap(a, R.id.zhifubao_pay);
            tap(a, R.id.btn_pay);
            assertEquals(null, started(a));
            assertTrue(!a.isFinishing());
        }
    }

    @Test
    public void thePointsPayPasswordGoesInTheBody() throws Exception {
        // The recorder answers every check with failure and keeps the request body. The body must
        // start with paypassword=666666, which the dialog received.
        String[] sent = recordPayPassword(StubServer.fail("支付密码错误"));
        try {
            login("48");
            RechargeGradeDetailActivity a = Robolectric.buildActivity(RechargeGradeDetailActivity.class, new Intent().putExtra("id", "3")).setup().get();
            assertTrue(waitFor(() -> text(a, R.id.recharge_cash).equals("500积分")));
            payByBalance(a, "666666");
            assertTrue(waitForToast("支付密码错误"));
            assertTrue(sent[0].startsWith("paypassword=666666"));
        } finally {
            // Puts the real pay-password handler back even when an assertion above fails.
            AccountApi.register();
        }
    }
}
