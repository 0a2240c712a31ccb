/*
 * Checks the 我的 tab of NavbarActivity across its lifecycle: logging in from the tab, the profile
 * head and unread dot, the consultant's status popup and menu switch, the logged-out redirects,
 * the stored company id and MyFollowAdapter's row recycling. tab builds a new navbar through the
 * shared controller and waits for the profile. covered pauses and stops that controller while
 * another screen runs, then restarts and resumes it, so the tab refreshes as when the user comes
 * back to it. set and direct Store edits change a seeded user before a tab is built, so the next
 * profile reply carries the change.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.example.administrator.community.Adapter.MyFollowAdapter;
import com.example.administrator.community.Bean.MyFollowInfo;
import com.example.administrator.community.Fragment.MyFragment;
import com.example.administrator.community.Fragment.UserFragment;
import com.example.administrator.community.Fragment.ZixunshiFragment;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab: the profile head, the unread dot, the consultant's status, the member/consultant menus, logged out. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Holds the latest tab()'s controller; covered drives its lifecycle, so tab must have run
     * first.
     */
    private ActivityController<NavbarActivity> controller;
    private NavbarActivity nav;

    @Before
    public void setUp() throws Exception {
        server();
    }

    /** Opens the 我的 tab and waits for the profile reply (or, logged out, for the failed one to pass). */
    private NavbarActivity tab(String greeting) {
        controller = Robolectric.buildActivity(NavbarActivity.class).setup();
        nav = controller.get();
        ((RadioButton) nav.findViewById(R.id.navbar_my)).performClick();
        // Logged out there is no greeting to wait for, so a fixed settle lets the failed profile
        // request pass.
        if (greeting == null) settle(500);
        else assertTrue(waitFor(() -> greeting.equals(text(nav, R.id.person_tv_name))));
        // The extra settle lets work queued after the reply run before the caller asserts.
        settle(200);
        return nav;
    }

    /** Another screen covers the tab while it runs; the tab comes back when it closes. */
    private void covered(Runnable screen) {
        // Pausing and stopping, then restarting, starting and resuming, mirror the tab being
        // hidden by another activity and shown again.
        controller.pause().stop();
        screen.run();
        controller.restart().start().resume();
    }

    /** Logs in as the user does: 我的 → a row → the login screen, closed back onto 我的. */
    private void logInFromTheTab(String phone, String greeting) {
        tab(null);
        // Logged out, the news row leads to a screen that sends the user to login.
        tap(nav, R.id.rl_news);
        covered(() -> logIn(phone));
        // The greeting shows only after the tab has come back and reloaded the profile of the new
        // user.
        assertTrue(waitFor(() -> greeting.equals(text(nav, R.id.person_tv_name))));
        settle(200);
    }

    private void logIn(String phone) {
        // The row's own screen is built first; logged out, it starts LoginActivity, whose Intent
        // builds the login screen.
        Activity screen = MyScreensTest.open(started(nav));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(screen)).setup().get();
        ((EditText) login.findViewById(R.id.app_username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.app_password_et)).setText("123456");
        tap(login, R.id.app_sign_in_bt);
        // The login screen finishing marks a successful sign-in; every seeded phone here uses the
        // password 123456.
        assertTrue(waitFor(login::isFinishing));
    }

    private static int res(View v) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private Object menu() {
        // MyFragment is found by the navbar_my id turned into a string tag; its menu is the child
        // fragment in fl, whose type tells the member menu from the consultant menu.
        MyFragment my = (MyFragment) nav.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.navbar_my));
        return my.getChildFragmentManager().findFragmentById(R.id.fl);
    }

    @Test
    public void memberHeadCountsAndUnreadDotThatReadingClears() {
        logInFromTheTab("13800000001", "你好,小明");
        assertEquals("普通会员", text(nav, R.id.person_tv_job));
        for (String[] count : new String[][]{{"point", "tv_jifen"}, {"fansNumber", "tv_fans"}, {"attentionNumber", "tv_attention"},
                {"userTraceNumber", "tv_guiji"}}) {
            // Each count view id is looked up by name, and its text must equal the user's field in
            // the store, so the head shows the server's numbers unchanged.
            assertEquals(Store.str(StubServer.store.find("users", "id", "1"), count[0]),
                    text(nav, nav.getResources().getIdentifier(count[1], "id", nav.getPackageName())));
        }
        // The dot shows that the seeded user has unread system messages.
        assertEquals(View.VISIBLE, nav.findViewById(R.id.red_dot).getVisibility());
        // A member gets neither the menu switch nor the status row.
        assertEquals(View.GONE, nav.findViewById(R.id.ll_userorzixunshi).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.rl_state).getVisibility());
        assertTrue(menu() instanceof UserFragment);

        // 修改资料 → 保存: the new nickname as soon as the tab is back
        tap(nav, R.id.ll_login);
        covered(() -> {
            ModifyDataActivity data = Robolectric.buildActivity(ModifyDataActivity.class, started(nav)).setup().get();
            assertTrue(waitFor(() -> "小明".equals(text(data, R.id.et_nickname))));
            ((EditText) data.findViewById(R.id.et_nickname)).setText("小明明");
            tap(data, R.id.tv_determine);
            assertTrue(waitFor(data::isFinishing));
        });
        assertTrue(waitFor(() -> "你好,小明明".equals(text(nav, R.id.person_tv_name))));

        tap(nav, R.id.rl_news);
        Intent i = started(nav);
        assertEquals(SystemMessageActivity.class.getName(), i.getComponent().getClassName());
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class, i).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.my_list);
        // Opening the message list with its two messages is what marks them read for the next tab.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        // read: a fresh tab shows no dot; no name and no avatar show the defaults
        set("1", "nickName", null);
        set("1", "face", "");
        tab("你好,请编辑姓名");
        assertEquals(View.GONE, nav.findViewById(R.id.red_dot).getVisibility());
        assertEquals(R.mipmap.icon_normal, res(nav.findViewById(R.id.iv_login)));

        // 设置 → 退出登录: the tab shown again is logged out
        tap(nav, R.id.ll_my_shezhi);
        // Logging out in the settings screen must leave the returning tab logged out.
        covered(() -> tap(MyScreensTest.open(started(nav)), R.id.btn_out_login));
        assertTrue(waitFor(() -> "你好,请先登录".equals(text(nav, R.id.person_tv_name))));
    }

    @Test
    public void consultantSetsStatusAndSwitchesMenus() {
        logInFromTheTab("13800000002", "你好,李老师");
        assertEquals(View.VISIBLE, nav.findViewById(R.id.ll_userorzixunshi).getVisibility());
        assertTrue(menu() instanceof ZixunshiFragment);
        View state = nav.findViewById(R.id.rl_state);
        // A consultant's status row is clickable and starts with the free icon.
        assertTrue(state.isClickable());
        assertEquals(R.mipmap.icon_free_green, res(nav.findViewById(R.id.iv_state)));

        tap(nav, R.id.rl_state);
        PopupWindow pop = shadowOf(nav.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) pop.getContentView().findViewById(R.id.menulist);
        // The popup offers two statuses; choosing index 1 switches the icon at once, before the
        // server reply.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 1, 1);
        assertEquals(R.mipmap.icon_leave_organge, res(nav.findViewById(R.id.iv_state)));
        // The server is told status "1" by a request, so the store is waited on.
        assertTrue(waitFor(() -> "1".equals(Store.str(StubServer.store.find("users", "id", "2"), "status"))));
        assertFalse(pop.isShowing());

        tap(nav, R.id.user_layout_btn);
        settle(100);
        // The member menu shown to a consultant hides the row for applying as a consultant.
        assertTrue(menu() instanceof UserFragment);
        assertEquals(View.GONE, nav.findViewById(R.id.ll_my_shenqing_zixunshi).getVisibility());
        tap(nav, R.id.zixunshi_layout_btn);
        settle(100);
        assertTrue(menu() instanceof ZixunshiFragment);

        // 忙碌 (in a consultation) cannot be changed here
        set("2", "status", "4");
        tab("你好,李老师");
        assertEquals(R.mipmap.icon_consulting_greed, res(nav.findViewById(R.id.iv_state)));
        assertFalse(nav.findViewById(R.id.rl_state).isClickable());
    }

    @Test
    public void loggedOutShowsTheDefaultsAndRowsGoToLogin() {
        tab(null);
        assertEquals("你好,请先登录", text(nav, R.id.person_tv_name));
        assertEquals(View.GONE, nav.findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.ll_userorzixunshi).getVisibility());
        for (int row : new int[]{R.id.rl_news, R.id.ll_my_guanzhu, R.id.ll_my_fensi, R.id.ll_my_jifen, R.id.ll_my_guiji,
                R.id.my_yinhangka, R.id.my_tixian}) {
            // For each row, the screen it opens starts LoginActivity and finishes itself.
            tap(nav, row);
            Activity screen = MyScreensTest.open(started(nav));
            assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void nullCompanyIsStoredAsNotEap() {
        signIn("1");
        StubServer.store.find("users", "id", "1").add("companyId", JsonNull.INSTANCE);
        tab("你好,小明");
        // A JSON null companyId is stored as "0"; the default "missing" tells an absent key apart
        // from a stored value.
        assertEquals("0", DemoContext.getInstance().getSharedPreferences().getString("USER_COMPANYID", "missing"));
    }

    @Test
    public void recycledFollowRowsShowTheirOwnStateAndButtons() {
        // The first row is userType 0 with state 1, the second userType 1 with state 4 and a
        // price, so the two rows need different views shown.
        List<MyFollowInfo> rows = new Gson().fromJson("[{userid:'3',face:'',sex:'1',name:'a',state:'1',attention:'',"
                + "location:'',grade:'',score:'0',userType:'0'},{userid:'2',face:'',sex:'2',name:'b',state:'4',"
                + "attention:'¥50/次',location:'',grade:'',score:'4.5',userType:'1'}]", new TypeToken<List<MyFollowInfo>>() {
        }.getType());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyFollowAdapter adapter = new MyFollowAdapter(a, rows);
        View row = adapter.getView(0, null, null);
        // Row 0 hides its attention button.
        assertEquals(View.GONE, row.findViewById(R.id.free_consultation_attention).getVisibility());
        // Row 1 is bound into the view row 0 used, so its views must be set again rather than left
        // as row 0 set them.
        row = adapter.getView(1, row, null);
        ImageView state = (ImageView) row.findViewById(R.id.free_consultation_state);
        assertEquals(R.mipmap.icon_consulting_greed, res(state));
        // The state shows the consulting icon with no background left on it.
        assertNull(state.getBackground());
        for (int id : new int[]{R.id.free_consultation_state, R.id.free_consultation_attention, R.id.tv_item_my_follow_price}) {
            // All three views are visible again for row 1 though the first bind hid at least the
            // attention button.
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        row.findViewById(R.id.free_consultation_attention).performClick();
        Intent book = started(a);
        assertEquals(ReservationConsultationActivity.class.getName(), book.getComponent().getClassName());
        // The attention button books with the consultant's userid, 2, as the String extra "id".
        assertEquals("2", book.getStringExtra("id"));
    }

    /** Changes a field of a seeded user in the store (null: JSON null). */
    private static void set(String id, String field, String value) {
        // add with JsonNull keeps the key present with a JSON null value, whereas addProperty
        // stores the given string.
        if (value == null) StubServer.store.find("users", "id", id).add(field, JsonNull.INSTANCE);
        else StubServer.store.find("users", "id", id).addProperty(field, value);
    }
}
