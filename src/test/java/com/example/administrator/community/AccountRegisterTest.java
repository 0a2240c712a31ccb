/*
 * Drives RegisterActivity, MemberAddActivity and ForgotPassActivity under Robolectric. Each test
 * checks what the screen shows (toasts, field texts, the next started activity) and what
 * StubServer.store and the shared preferences hold afterwards. Before submitting, the registration
 * tests fetch a verification code through getCode, so the code they type is the one recorded for
 * that phone. Failures come from data already in the store, such as a registered phone, or from a
 * server route the test overrides and then re-registers in finally.
 */
package com.example.administrator.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.activity.RegisterActivity;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration (RegisterActivity hosting MemberFragment), completing the profile, and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test; every case below reads or changes StubServer.store and depends
        // on the state this call leaves.
        TestSupport.server();
    }

    /**
     * Sets the text directly, which fires the field's text watchers just as typing would;
     * register_refusals relies on this, because entering a taken phone alone produces the server's
     * refusal.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps 获取验证码 and returns the code the stand-in issued for the phone. */
    private static String getCode(android.app.Activity a, String phone) {
        TestSupport.tap(a, R.id.btn_getcode);
        // The code arrives asynchronously, so the lookup is polled until a codes row exists for
        // this mobile; a single lookup made straight after the tap could find no row.
        assertTrue(TestSupport.waitFor(() -> StubServer.store.find("codes", "mobile", phone) != null));
        // Reads the code from the stored row rather than from the screen, so the value typed later
        // is exactly what the server will compare against.
        return Store.str(StubServer.store.find("codes", "mobile", phone), "code");
    }

    @Test
    public void register_logsInAndOpensProfileCompletion() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_phone_number, "13900000012");
        String code = getCode(a, "13900000012");
        // The sent toast embeds the issued code, so this also checks that the screen reports the
        // same value that getCode read from the store.
        assertTrue(TestSupport.waitForToast("验证码已发送:" + code));
        type(a, R.id.et_message_verifycode, code);
        type(a, R.id.et_set_pwd, "abc123");
        type(a, R.id.et_ok_loginpwd, "abc123");
        ((CheckBox) a.findViewById(R.id.mem_checkbox)).setChecked(true);
        // The agreement box was ticked just before; without it this tap only yields the agreement
        // toast, as register_refusals shows.
        TestSupport.tap(a, R.id.btn_regist);

        // A one-element array lets the lambda below keep the started intent, since a lambda may
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = TestSupport.started(a)) != null));
        assertEquals(MemberAddActivity.class.getName(), next[0].getComponent().getClassName());
        // The new user row is keyed by the phone as userName; its id must be the userId extra
        // handed to MemberAddActivity and the USERID preference.
        JsonObject user = StubServer.store.find("users", "userName", "13900000012");
        assertEquals("abc123", Store.str(user, "password"));
        assertEquals(Store.str(user, "id"), next[0].getStringExtra("userId"));
        assertEquals("true", DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", ""));
        assertEquals(Store.str(user, "id"), DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
        // the password is not kept: the login form refills the user name only
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13900000012", TestSupport.text(login, R.id.app_username_et));
        // Only the user name is refilled, so the password field must come back empty.
        assertEquals("", TestSupport.text(login, R.id.app_password_et));
    }

    @Test
    public void register_userInfoFailingShowsTheMessageAndStays() {
        // Overrides the GetUserInfo route so it answers with a failure carrying this message; the
        // test expects that message as a toast and no screen change.
        StubServer.get("api/Users/GetUserInfo", req -> StubServer.fail("用户不存在"));
        try {
            RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(a, R.id.et_phone_number, "13900000014");
            type(a, R.id.et_message_verifycode, getCode(a, "13900000014"));
            type(a, R.id.et_set_pwd, "abc123");
            type(a, R.id.et_ok_loginpwd, "abc123");
            ((CheckBox) a.findViewById(R.id.mem_checkbox)).setChecked(true);
            TestSupport.tap(a, R.id.btn_regist);
            assertTrue(TestSupport.waitForToast("用户不存在"));
            // A null started intent means registration stayed on its own screen instead of opening
            // profile completion.
            assertEquals(null, TestSupport.started(a));
        } finally {
            // Runs in finally, so the default routes are registered again even when an assertion
            // above throws, and the failing route does not carry into later tests.
            stub.CoreApi.register();
        }
    }

    @Test
    public void register_refusals() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // a taken phone: TestPhone disables the code button, Register answers the server's message
        type(a, R.id.et_phone_number, "13800000010");
        // Typing the taken phone is enough for the server check to answer, and it disables the
        // code button.
        assertTrue(TestSupport.waitForToast("该手机号已注册"));
        assertFalse(a.findViewById(R.id.btn_getcode).isEnabled());
        type(a, R.id.et_message_verifycode, "123456");
        type(a, R.id.et_set_pwd, "abc123");
        type(a, R.id.et_ok_loginpwd, "abc123");
        TestSupport.tap(a, R.id.btn_regist);
        // The agreement check comes before any server call: with the box unticked, the taken phone
        // is not reported yet.
        assertTrue(TestSupport.waitForToast("请阅读并同意用户协议！"));
        ((CheckBox) a.findViewById(R.id.mem_checkbox)).setChecked(true);
        TestSupport.tap(a, R.id.btn_regist);
        // With the box ticked, Register reaches the server and shows the same refusal that the
        // phone check gave.
        assertTrue(TestSupport.waitForToast("该手机号已注册"));
        // a wrong code
        type(a, R.id.et_phone_number, "13900000013");
        getCode(a, "13900000013");
        // A value that differs from the code just issued, so the server refuses it.
        type(a, R.id.et_message_verifycode, "000000x");
        TestSupport.tap(a, R.id.btn_regist);
        assertTrue(TestSupport.waitForToast("验证码错误"));
        // A refused code must leave no user row behind for this phone.
        assertEquals(null, StubServer.store.find("users", "userName", "13900000013"));
    }

    @Test
    public void completeProfile_savesAndOpensMainScreen() {
        TestSupport.signIn("11");
        Intent intent = new Intent().putExtra("userName", "qq_openid_11").putExtra("userId", "11").putExtra("type", 0);
        MemberAddActivity a = Robolectric.buildActivity(MemberAddActivity.class, intent).setup().get();
        // The nickname is filled from the server's data for user 11; waiting on it ensures the
        // screen has loaded before the pickers are used.
        assertTrue(TestSupport.waitFor(() -> "QQ用户".equals(TestSupport.text(a, R.id.et_nickname))));
        // city: 浙江 → 杭州市
        NumberPicker[] province = new NumberPicker[1];
        // The tap is repeated inside the wait because the province picker only fills once the city
        // data has arrived; the loop stops when it offers indexes 0 to 4.
        assertTrue(TestSupport.waitFor(() -> {
            TestSupport.tap(a, R.id.tv_address);
            province[0] = (NumberPicker) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.options1);
            return province[0].getMaxValue() == 4;
        }));
        // Index 3 is the entry that, per the assertions below, yields 杭州市 on screen and cityid 401
        // in the store.
        province[0].setValue(3);
        province[0].getRootView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("杭州市", TestSupport.text(a, R.id.tv_address));
        // gender sheet: 男
        TestSupport.tap(a, R.id.tv_gender);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();
        // The first action-sheet entry sets 男 on screen, and it is saved below as sex "1".
        assertEquals("男", TestSupport.text(a, R.id.tv_gender));
        // birth date dialog
        TestSupport.tap(a, R.id.tv_data_of_birth);
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.DatePicker)).updateDate(1995, 5, 1);
        // DatePicker months are zero-based, so updateDate(1995, 5, 1) is June 1st and shows as
        // "1995-06-01"; the store later holds "1995-06-01 00:00:00".
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "1995-06-01".equals(TestSupport.text(a, R.id.tv_data_of_birth))));
        type(a, R.id.et_personal_introduction, "爱好音乐");
        TestSupport.tap(a, R.id.btn_determine);

        assertTrue(TestSupport.waitForToast("信息提交成功！"));
        assertEquals(NavbarActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());
        JsonObject user = StubServer.store.find("users", "id", "11");
        assertEquals("401", Store.str(user, "cityid"));
        assertEquals("杭州市", Store.str(user, "cityName"));
        assertEquals("1", Store.str(user, "sex"));
        assertEquals("1995-06-01 00:00:00", Store.str(user, "birthdate"));
        assertEquals("爱好音乐", Store.str(user, "summary"));
    }

    @Test
    public void forgotPassword_resetsAndTheNewPasswordLogsIn() {
        ForgotPassActivity a = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        type(a, R.id.et_phone_number, "13800000010");
        String code = getCode(a, "13800000010");
        type(a, R.id.et_set_pwd, "654321");
        type(a, R.id.et_ok_loginpwd, "654321");
        // The wrong code is tried first on the same screen, so the test also shows that a refusal
        // leaves the reset form usable for a second attempt.
        type(a, R.id.et_message_verifycode, "000000x");
        TestSupport.tap(a, R.id.btn_reset);
        assertTrue(TestSupport.waitForToast("验证码错误"));
        type(a, R.id.et_message_verifycode, code);
        TestSupport.tap(a, R.id.btn_reset);
        assertTrue(TestSupport.waitForToast("密码修改成功，请重新登录"));
        // A successful reset closes the screen.
        assertTrue(a.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.app_username_et, "13800000010");
        type(login, R.id.app_password_et, "654321");
        TestSupport.tap(login, R.id.app_sign_in_bt);
        // Logging in with the new password must store user 10 and the login flag, which shows that
        // the phone's row now holds 654321.
        assertTrue(TestSupport.waitFor(() -> "10".equals(DemoContext.getInstance().getSharedPreferences().getString("USERID", ""))
                && "true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", ""))));
    }
}
