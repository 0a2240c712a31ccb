/*
 * Robolectric tests that drive the profile-editing, avatar, phone-binding and pay-password screens
 * against a stub server, then check what the stub's store holds. Each test calls
 * TestSupport.server first and signs in a seeded user. Replies arrive asynchronously through
 * Volley, so the tests poll with TestSupport.waitFor. Pickers live in popup windows, so helpers
 * fetch the latest popup's content to set values and press submit.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import io.rong.app.DemoContext;
import io.rong.app.utils.RequestTokenMore;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my data (ModifyDataActivity, HeadPortraitActivity, BoundPhoneActivity) and setting a pay password. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static ModifyDataActivity openModifyData(String nickName) {
        ModifyDataActivity a = Robolectric.buildActivity(ModifyDataActivity.class).setup().get();
        // The screen loads the profile asynchronously, so this waits until the nickname field
        // shows the seeded name before any field is touched.
        assertTrue(TestSupport.waitFor(() -> nickName.equals(TestSupport.text(a, R.id.et_nickname))));
        return a;
    }

    private static View popup() {
        // Returns the most recently shown popup. Each picker tap opens a new one, so call popup
        // again after every tap rather than keeping a reference.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a code for 13800000010, types the two pay-password entries and the code, and confirms. */
    private static void enterPayPassword(PaypwdagainActivity b, String first, String second) {
        TestSupport.tap(b, R.id.btn_getcode);
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送")));
        type(b, R.id.one_pwd, first);
        type(b, R.id.two_pwd, second);
        // Reads the code back from the stub's codes table rather than guessing it. Waiting for the
        // "sent" toast first ensures that record exists.
        type(b, R.id.code, Store.str(StubServer.store.find("codes", "mobile", "13800000010"), "code"));
        TestSupport.tap(b, R.id.btn_ok);
    }

    private static JsonObject user(String id) {
        return StubServer.store.find("users", "id", id);
    }

    @Test
    public void editData_savesChangesAndKeepsUntouchedFields() {
        TestSupport.signIn("10");
        ModifyDataActivity a = openModifyData("小红");
        assertEquals("女", TestSupport.text(a, R.id.tv_gender));
        assertEquals("广州市", TestSupport.text(a, R.id.tv_address));
        assertEquals("未婚", TestSupport.text(a, R.id.tv_marital_status));
        // User 10 has a phone on record (the pay-password test reads it back), so the bind button
        // stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_determine).getVisibility());

        type(a, R.id.et_nickname, "小红红");
        // Picker index 1 for sex is expected to be saved as "1" below.
        TestSupport.tap(a, R.id.ll_gender);
        ((NumberPicker) popup().findViewById(R.id.options1)).setValue(1);
        popup().findViewById(R.id.btnSubmit).performClick();
        TestSupport.tap(a, R.id.ll_data_of_birth);
        ((NumberPicker) popup().findViewById(R.id.year)).setValue(2000);
        ((NumberPicker) popup().findViewById(R.id.month)).setValue(1);
        ((NumberPicker) popup().findViewById(R.id.day)).setValue(10);
        popup().findViewById(R.id.btnSubmit).performClick();
        // The chosen year, month and day show as a formatted date and set the zodiac label. The
        // age shown is captured so it can be compared with the saved age.
        assertEquals("2000-01-10", TestSupport.text(a, R.id.tv_data_of_birth));
        assertEquals("摩羯座", TestSupport.text(a, R.id.tv_constellation));
        String age = TestSupport.text(a, R.id.tv_age);
        // The city list comes from the server, so the address row is tapped again until its picker
        // has been filled up to a maximum value of 4.
        assertTrue(TestSupport.waitFor(() -> {
            TestSupport.tap(a, R.id.ll_address);
            return ((NumberPicker) popup().findViewById(R.id.options1)).getMaxValue() == 4;
        }));
        ((NumberPicker) popup().findViewById(R.id.options1)).setValue(3);
        // Picker index 3 is the city expected in cityName below.
        popup().findViewById(R.id.btnSubmit).performClick();
        TestSupport.tap(a, R.id.tv_determine);

        assertTrue(TestSupport.waitForToast("修改成功!"));
        JsonObject u = user("10");
        assertEquals("小红红", Store.str(u, "nickName"));
        assertEquals("1", Store.str(u, "sex"));
        // The date is stored with a midnight time part appended.
        assertEquals("2000-01-10 00:00:00", Store.str(u, "birthdate"));
        assertEquals(age, Store.str(u, "age"));
        // The zodiac is stored as the code "10", not as the label shown on screen.
        assertEquals("10", Store.str(u, "constellation"));
        assertEquals("杭州市", Store.str(u, "cityName"));
        // the pickers left alone keep their loaded values
        assertEquals("2", Store.str(u, "marriage"));
        assertEquals("1", Store.str(u, "blood"));
        assertEquals("6", Store.str(u, "education"));
        assertEquals("1", Store.str(u, "profession"));
        assertEquals("2", Store.str(u, "annualIncome"));
        assertEquals("xiaohong@qq.com", Store.str(u, "email"));
        // Saving also updates the nickname cached in shared preferences.
        assertEquals("小红红", DemoContext.getInstance().getSharedPreferences().getString("USER_NICKNAME", ""));
    }

    @Test
    public void editData_refusesABadEmail() {
        TestSupport.signIn("10");
        ModifyDataActivity a = openModifyData("小红");
        // The domain has no dot, so the email check fails and the stored email is left unchanged.
        type(a, R.id.ed_electronic_mail, "xiaohong@qq");
        TestSupport.tap(a, R.id.tv_determine);
        assertTrue(TestSupport.waitForToast("邮箱格式不正确!"));
        assertEquals("xiaohong@qq.com", Store.str(user("10"), "email"));
    }

    @Test
    public void editData_keepsTheLettersOfANameAndTakesADottedEmail() {
        TestSupport.signIn("10");
        ModifyDataActivity a = openModifyData("小红");
        // Latin letters must survive whatever input handling the real-name field applies.
        type(a, R.id.ed_real_name, "Pam");
        assertEquals("Pam", TestSupport.text(a, R.id.ed_real_name));
        // Dots in the local part, subdomains and a hyphen must all pass the email check.
        type(a, R.id.ed_electronic_mail, "xiao.hong@mail.my-company.cn");
        TestSupport.tap(a, R.id.tv_determine);
        assertTrue(TestSupport.waitForToast("修改成功!"));
        assertEquals("Pam", Store.str(user("10"), "trueName"));
        assertEquals("xiao.hong@mail.my-company.cn", Store.str(user("10"), "email"));
    }

    @Test
    public void changeAvatar_uploadsAndIsSaved() throws Exception {
        TestSupport.signIn("10");
        ModifyDataActivity a = openModifyData("小红");
        TestSupport.tap(a, R.id.rl_head_portrait);
        // TestSupport.started yields the intent the screen launched, which is used to build
        // HeadPortraitActivity the way the system would.
        Intent toHead = TestSupport.started(a);
        HeadPortraitActivity head = Robolectric.buildActivity(HeadPortraitActivity.class, toHead).setup().get();
        TestSupport.tap(head, R.id.btn_gallery);
        Intent pick = TestSupport.started(head);
        // The gallery button opens a content picker, which the test answers with a file it writes
        // itself.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        byte[] picked = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(picked);
        }
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The upload runs in the background, so the test waits until the avatar screen finishes
        // itself.
        assertTrue(TestSupport.waitFor(head::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
        String face = shadowOf(head).getResultIntent().getStringExtra("face");
        // The returned face URL points at the uploaded file, whose name includes the user id 10.
        assertTrue(face.endsWith("upload/face_10_1.png"));

        // Hands the avatar result back to the profile screen, which must carry the new face into
        // the save.
        shadowOf(a).receiveResult(toHead, Activity.RESULT_OK, shadowOf(head).getResultIntent());
        TestSupport.tap(a, R.id.tv_determine);
        assertTrue(TestSupport.waitForToast("修改成功!"));
        assertEquals(face, Store.str(user("10"), "face"));
        // Downloading the saved URL must give back exactly the written bytes, which shows the
        // chosen image was uploaded.
        try (InputStream in = new URL(face).openStream()) { // the picture itself, not the placeholder
            assertArrayEquals(picked, in.readAllBytes());
        }
    }

    @Test
    public void bindPhone_returns2AndHidesTheButton() {
        TestSupport.signIn("11");
        ModifyDataActivity a = openModifyData("QQ用户");
        // User 11 has no bound phone, so the bind button is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_determine).getVisibility());
        TestSupport.tap(a, R.id.btn_determine);
        Intent toBind = TestSupport.started(a);
        // The bind screen learns which user to bind from the id extra.
        assertEquals("11", toBind.getStringExtra("id"));
        BoundPhoneActivity bind = Robolectric.buildActivity(BoundPhoneActivity.class, toBind).setup().get();
        type(bind, R.id.et_phone_number, "13900000019");
        TestSupport.tap(bind, R.id.btn_getcode);
        // the user types the code once its message has come
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送")));
        type(bind, R.id.et_message_verifycode, Store.str(StubServer.store.find("codes", "mobile", "13900000019"), "code"));
        TestSupport.tap(bind, R.id.btn_bound);
        assertTrue(TestSupport.waitForToast("绑定成功"));
        // Result code 2 tells the profile screen that binding succeeded.
        assertEquals(2, shadowOf(bind).getResultCode());
        assertEquals("13900000019", Store.str(user("11"), "phone"));

        // Feeding code 2 back with no data intent must hide the bind button.
        shadowOf(a).receiveResult(toBind, 2, null);
        assertEquals(View.GONE, a.findViewById(R.id.btn_determine).getVisibility());
    }

    @Test
    public void payPassword_setAndAcceptedByTestPayPassword() {
        TestSupport.signIn("10");
        PaypwdActivity a = Robolectric.buildActivity(PaypwdActivity.class, new Intent().putExtra("uid", "10")).setup().get();
        TestSupport.tap(a, R.id.btn_next);
        Intent next = TestSupport.started(a);
        // The next screen receives the user's bound phone as an extra.
        assertEquals("13800000010", next.getStringExtra("phone"));
        PaypwdagainActivity b = Robolectric.buildActivity(PaypwdagainActivity.class, next).setup().get();
        enterPayPassword(b, "888888", "888888");
        assertTrue(TestSupport.waitForToast("修改支付密码成功..."));

        String[] reply = new String[2];
        // Replaces RequestTokenMore's static handler. Each reply's what value indexes the array,
        // so slot 0 holds the correct-password reply and slot 1 the wrong one.
        new RequestTokenMore(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[msg.what] = (String) msg.obj;
            }
        });
        // The dialog and params are null, so the password travels only in the query string.
        RequestTokenMore.postResult("api/Orders/TestPayPassword?uid=10&paypassword=888888", b, null, null, 0);
        RequestTokenMore.postResult("api/Orders/TestPayPassword?uid=10&paypassword=111111", b, null, null, 1);
        assertTrue(TestSupport.waitFor(() -> reply[0] != null && reply[1] != null));
        assertTrue(reply[0].contains("\"success\":true"));
        assertTrue(reply[1].contains("\"success\":false"));
    }

    @Test
    public void payPassword_theTwoEntriesMustAgree() {
        TestSupport.signIn("10");
        PaypwdagainActivity b = Robolectric.buildActivity(PaypwdagainActivity.class,
                new Intent().putExtra("uid", "10").putExtra("phone", "13800000010")).setup().get();
        enterPayPassword(b, "888888", "888889");
        assertTrue(TestSupport.waitForToast("两次输入的密码不一致..."));
        // Mismatched entries leave the stored pay password empty and the screen open.
        assertEquals("", Store.str(user("10"), "payPassword"));
        assertTrue(!b.isFinishing());
    }

    @Test
    public void payPassword_needsABoundPhone() {
        TestSupport.signIn("11");
        PaypwdActivity a = Robolectric.buildActivity(PaypwdActivity.class, new Intent().putExtra("uid", "11")).setup().get();
        TestSupport.tap(a, R.id.btn_next);
        // User 11 has no bound phone, so the flow stops on the first screen.
        assertTrue(TestSupport.waitForToast("请先在修改资料中绑定手机号"));
    }
}
