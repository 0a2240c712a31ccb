/*
 * Covers the login screen against the stub server: phone login, third-party sign-in, empty and
 * wrong input, and the back button. logIn builds a fresh activity, fills both fields and taps
 * sign-in without waiting, so each test waits on finishing or a toast. A successful login is
 * judged by the activity finishing and by the values in DemoContext's shared preferences. Those
 * values are cross-checked against the stub's tokens and users tables.
 */
package io.rong.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.example.administrator.community.NavbarActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.rong.app.DemoContext;
import io.rong.app.utils.RequestTokenMore;
import io.rong.imlib.RongIMClient;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static SharedPreferences prefs() {
        return DemoContext.getInstance().getSharedPreferences();
    }

    private static LoginActivity logIn(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.app_username_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.app_password_et)).setText(password);
        TestSupport.tap(activity, R.id.app_sign_in_bt);
        return activity;
    }

    @Test
    public void memberAndConsultantLogIn() {
        // The loop id is appended to 1380000000 to form the phone number. User 2 logs in as a
        // consultant, so USER_TYPE is 1 and its nickname differs.
        for (String id : new String[]{"1", "2"}) {
            LoginActivity activity = logIn("1380000000" + id, "123456");
            assertTrue(TestSupport.waitFor(activity::isFinishing));
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals("true", prefs().getString("ISLOGIN", ""));
            assertEquals(id, prefs().getString("USERID", ""));
            // The stored access token has to exist in the stub's tokens table and belong to the
            // same user.
            assertEquals(id, Store.str(StubServer.store.find("tokens", "access_token",
                    prefs().getString("access_token", "")), "userId"));
            assertEquals(id.equals("2") ? "1" : "0", prefs().getString("USER_TYPE", ""));
            assertEquals(id.equals("2") ? "李老师" : "小明", prefs().getString("USER_NICKNAME", ""));
            assertTrue(prefs().getString("USER", "").contains("\"id\":\"" + id + "\""));
            // The IM client connects after the screen closes, so its current user id is waited
            // for. TOKEN then holds im- followed by the id.
            assertTrue(TestSupport.waitFor(() -> id.equals(RongIMClient.getInstance().getCurrentUserId())));
            assertEquals("im-" + id, prefs().getString("TOKEN", ""));
        }
    }

    @Test
    public void theFormRefillsTheUserNameButNoStoredPassword() {
        LoginActivity activity = logIn("13800000001", "123456");
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        // Only the user name is kept. No password key is written, so a new screen refills the name
        // and leaves the password empty.
        assertFalse(prefs().contains(LoginActivity.INTENT_PASSWORD));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", TestSupport.text(again, R.id.app_username_et));
        assertEquals("", TestSupport.text(again, R.id.app_password_et));
    }

    @Test
    public void locationGoesWithTheNewTokenToTheLoginScreen() {
        TestSupport.place(39.90, 116.40);
        List<Message> stray = new ArrayList<>();
        // A separate RequestTokenMore with its own handler must get no message from this login.
        // Message.obtain copies each message because the original is recycled after dispatch.
        new RequestTokenMore(new Handler(msg -> stray.add(Message.obtain(msg))));
        LoginActivity activity = logIn("13800000003", "123456");
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        // The longitude from the set location reaches user 3's record in the store, possibly after
        // the screen has closed, so the store is polled.
        assertTrue(TestSupport.waitFor(() ->
                "116.4".equals(Store.str(StubServer.store.find("users", "id", "3"), "longitude"))));
        assertEquals("1", prefs().getString("USER_COMPANYID", ""));
        // settle(300) gives any late message time to arrive before stray is checked.
        TestSupport.settle(300);
        assertTrue(stray.isEmpty());
    }

    @Test
    public void emptyFieldToasts() {
        LoginActivity activity = logIn("13800000001", "");
        // The empty-password toast is read straight after the tap, so it comes before any request
        // is made. No token is created and the screen stays open.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(300);
        assertFalse(activity.isFinishing());
        assertTrue(StubServer.store.table("tokens").size() == 0);
    }

    @Test
    public void wrongPasswordToastsTheServersReason() {
        LoginActivity activity = logIn("13800000001", "654321");
        assertTrue(TestSupport.waitForToast("用户名或密码错误"));
        // After a rejected login, ISLOGIN is stored as "false" instead of being left unset, and no
        // access token is kept.
        assertEquals("false", prefs().getString("ISLOGIN", ""));
        assertEquals("", prefs().getString("access_token", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thirdPartySignInCreatesTheUserThenFindsIt() {
        int[] buttons = {R.id.qq_three, R.id.weixin, R.id.weibo};
        String[] fields = {"qqId", "weixinId", "sinaId"};
        for (int i = 0; i < 3; i++) {
            // The stub's openid for each provider is the field name without "Id" plus a fixed
            // suffix. For example, qqId gives qq followed by that suffix.
            String openId = fields[i].replace("Id", "") + "_openid_umeng";
            // Round 0 must add one user and round 1 none, so users + 1 - time checks that the
            // second sign-in finds the user the first one created.
            for (int time = 0; time < 2; time++) {
                int users = StubServer.store.table("users").size();
                // Clearing the preferences logs the previous round out. commit writes them
                // synchronously, before the next activity reads them.
                prefs().edit().clear().commit();
                LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
                TestSupport.tap(activity, buttons[i]);
                assertTrue(TestSupport.waitFor(activity::isFinishing));
                assertEquals(users + 1 - time, StubServer.store.table("users").size());
                String id = Store.str(StubServer.store.find("users", fields[i], openId), "id");
                assertEquals(id, prefs().getString("USERID", ""));
                assertEquals(id, Store.str(StubServer.store.find("tokens", "access_token",
                        prefs().getString("access_token", "")), "userId"));
                assertEquals(new String[]{"QQ好友", "微信好友", "微博好友"}[i], prefs().getString("USER_NICKNAME", ""));
                assertTrue(prefs().getBoolean(LoginActivity.ISAURORA, false));
            }
        }
    }

    @Test
    public void backMainOpensTheHomeTab() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The back button replaces login with the home tab of the navbar activity, so both the
        // started intent and the finishing are checked.
        TestSupport.tap(activity, R.id.back_main);
        Intent intent = TestSupport.started(activity);
        assertNotNull(intent);
        assertEquals(NavbarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra("home"));
        assertTrue(activity.isFinishing());
    }
}
