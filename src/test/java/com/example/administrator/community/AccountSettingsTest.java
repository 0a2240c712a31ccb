/*
 * Exercises SetActivity and the screens it opens (MemUserActivity pages, HelpActivity,
 * FeedbackActivity), with user 10 signed in before each test. Robolectric only records started
 * intents, so each row tap is followed by building the started activity by hand from
 * TestSupport.started. Assertions compare toasts and screen text with StubServer.store rows and
 * the shared preference keys ISBRIGHT, ISLOGIN, USERID and access_token. Some tests change the
 * store, the base URL or the network state partway through to reach another branch.
 */
package com.example.administrator.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.activity.HelpActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.utils.XlzxUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // User 10 is the one whose id the feedback row must carry and whose login data logout must
        // clear.
        TestSupport.signIn("10");
    }

    private SetActivity open() {
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    @Test
    public void keepScreenOn_switchesAndIsRemembered() {
        SetActivity a = open();
        // Each tap flips the setting; the toast is set synchronously, so it is read without
        // waiting, and the choice is kept as the string "true" or "false".
        TestSupport.tap(a, R.id.iv_bright);
        assertEquals("已开启屏幕常亮", ShadowToast.getTextOfLatestToast());
        assertEquals("true", DemoContext.getInstance().getSharedPreferences().getString("ISBRIGHT", ""));
        TestSupport.tap(a, R.id.iv_bright);
        assertEquals("已关闭屏幕常亮", ShadowToast.getTextOfLatestToast());
        assertEquals("false", DemoContext.getInstance().getSharedPreferences().getString("ISBRIGHT", ""));
    }

    @Test
    public void infoPages_showTheirTexts() {
        SetActivity a = open();
        // The two arrays are parallel: row i must open a page titled titles[i].
        int[] rows = {R.id.ll_user_agreement, R.id.ll_contact_us, R.id.ll_shenmin, R.id.ll_ofus};
        String[] titles = {"用户协议", "联系我们", "免责声明", "关于我们"};
        for (int i = 0; i < rows.length; i++) {
            TestSupport.tap(a, rows[i]);
            // The page is built from the intent the row tap recorded, so the extras it reads are
            // the ones SetActivity sent.
            MemUserActivity page = Robolectric.buildActivity(MemUserActivity.class, TestSupport.started(a)).setup().get();
            String title = titles[i];
            assertTrue(TestSupport.waitFor(() -> title.equals(TestSupport.text(page, R.id.tv_title))));
            // The shown content must equal the store text whose title matches, which ties each
            // page to its own server row.
            assertEquals(Store.str(StubServer.store.find("texts", "title", title), "content"), TestSupport.text(page, R.id.tv_content));
        }
    }

    @Test
    public void help_listsCategoriesAndTheirQuestions() {
        SetActivity a = open();
        TestSupport.tap(a, R.id.ll_help);
        Intent intent = TestSupport.started(a);
        // The "Help" key is what makes MemUserActivity show the help categories.
        assertEquals("Help", intent.getStringExtra("key"));
        MemUserActivity page = Robolectric.buildActivity(MemUserActivity.class, intent).setup().get();
        MyListView types = (MyListView) page.findViewById(R.id.list_all_help);
        // the fragment starts its pull-to-refresh after 100 ms, and the refresh call follows the header's scroll
        assertTrue(TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 50 ms so the delayed refresh start and the
            // calls that follow it can run; without this the adapter would stay empty.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return types.getAdapter().getCount() == 2;
        }));
        // Clicking the first category must open HelpActivity with that category's id, which is 1
        // here.
        types.getAdapter().getView(0, null, types).performClick();
        Intent help = TestSupport.started(page);
        assertEquals(1, help.getIntExtra("id", 0));
        HelpActivity list = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ListView questions = (ListView) list.findViewById(R.id.list_all_help);
        assertTrue(TestSupport.waitFor(() -> questions.getAdapter().getCount() == 2));
    }

    @Test
    public void help_endsItsRefreshWhenTheServerCannotBeReachedOrOffline() {
        Intent intent = new Intent().putExtra("key", "Help");
        // Port 1 on the local host refuses connections, so the request fails at once;
        // HTTP_MAIN_URL is a static field, so the change stays in effect until something sets it
        // again.
        XlzxUtil.HTTP_MAIN_URL = "http://127.0.0.1:1/";
        MemUserActivity page = Robolectric.buildActivity(MemUserActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitForToast("网络错误..."));
        PullToRefreshScrollView pull = (PullToRefreshScrollView) page.findViewById(R.id.pullToRefreshScrollView);
        // After the failure the pull-to-refresh must stop spinning rather than stay in its
        // refreshing state.
        assertTrue(TestSupport.waitFor(() -> !pull.isRefreshing()));
        TestSupport.offline();
        // Offline, a manual refresh gives a different toast, and the refresh must still end.
        pull.setRefreshing();
        assertTrue(TestSupport.waitForToast("网络不可用，请检查网络设置"));
        assertTrue(TestSupport.waitFor(() -> !pull.isRefreshing()));
    }

    @Test
    public void clearImageCache() {
        SetActivity a = open();
        TestSupport.tap(a, R.id.ll_clear_cach);
        // Confirming the dialog's positive button is what performs the clear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitForToast("清除成功"));
    }

    @Test
    public void feedback_isSent() {
        SetActivity a = open();
        TestSupport.tap(a, R.id.ll_feedback);
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, TestSupport.started(a)).setup().get();
        TestSupport.tap(page, R.id.btn_submit);
        // An empty submission is refused synchronously, so the latest toast is read directly.
        assertEquals("请填写反馈内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
        TestSupport.tap(page, R.id.btn_submit);
        assertTrue(TestSupport.waitForToast("提交成功，感谢您的反馈!"));
        assertTrue(page.isFinishing());
        // The stored feedback row carries the signed-in user's id.
        assertEquals("10", Store.str(StubServer.store.find("feedback", "content", "希望增加夜间模式"), "userId"));
    }

    @Test
    public void recommendToFriends_sharesWhenLoggedIn() {
        SetActivity a = open();
        TestSupport.tap(a, R.id.ll_recommend_friend);
        // Only the ending is matched because the toast starts with the share platform's name.
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("分享成功啦")));
        // Writing the flag directly simulates a logged-out state; the next tap must open
        // LoginActivity instead of sharing.
        DemoContext.getInstance().getSharedPreferences().edit().putString("ISLOGIN", "false").commit();
        TestSupport.tap(a, R.id.ll_recommend_friend);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());
    }

    @Test
    public void checkVersion_latestOrNewer() {
        SetActivity a = open();
        TestSupport.tap(a, R.id.ll_version);
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已是最新版"));
        // Raising the stored versionCode to 99 makes the next check report a newer version.
        StubServer.store.table("appVersion").get(0).getAsJsonObject().addProperty("versionCode", 99);
        // The previous dialog is kept so the wait below can tell when a new one appears.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.tap(a, R.id.ll_version);
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != latest));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现新版本:99"));
    }

    @Test
    public void logout_clearsPrefsAndImAndOpensHome() {
        // Connects the IM client first so logout has a client to drop.
        RongIMClient.connect("10");
        SetActivity a = open();
        TestSupport.tap(a, R.id.btn_out_login);
        assertEquals("false", DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", ""));
        // The default "x" is returned only when a key is absent, so getting "" shows the key was
        // written with an empty value rather than removed.
        assertEquals("", DemoContext.getInstance().getSharedPreferences().getString("USERID", "x"));
        assertEquals("", DemoContext.getInstance().getSharedPreferences().getString("access_token", "x"));
        assertNull(RongIM.getInstance().getRongIMClient());
        Intent home = TestSupport.started(a);
        assertNotNull(home);
        assertEquals(NavbarActivity.class.getName(), home.getComponent().getClassName());
        // The home extra tells NavbarActivity which tab to open.
        assertEquals("home", home.getStringExtra("home"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void keepScreenOn_isReleasedWhenTheScreenCloses() {
        // The controller is kept so the test can later drive the screen through pause, stop and
        // destroy.
        org.robolectric.android.controller.ActivityController<SetActivity> c = Robolectric.buildActivity(SetActivity.class).setup();
        TestSupport.tap(c.get(), R.id.iv_bright);
        android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        c.pause().stop().destroy();
        // Destroying the screen must release the wake lock that turning keep-screen-on on had
        // acquired.
        assertTrue(!lock.isHeld());
    }
}
