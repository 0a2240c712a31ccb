/*
 * Tests the home tab's shortcut grid and DIYMenuActivity. The entries each cell opens, the EAP
 * entry's sign-in checks, drag reordering in edit mode and moving entries between lists are all
 * covered. The grid's user and other entry lists are stored in the database behind AppManage.
 * Tests edit them there and check both the stored order and what the GridView adapter shows.
 * NavFragment keeps its edit-mode flags in static fields, which the drag test reads directly.
 */
package com.example.administrator.community;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.example.administrator.community.Fragment.NavFragment;
import com.example.administrator.community.View.draggridview.activity.DIYMenuActivity;
import com.example.administrator.community.View.draggridview.bean.App;
import com.example.administrator.community.View.draggridview.bean.AppManage;
import com.example.administrator.community.activity.CommunityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shortcut grid on the home tab: entries, drag to reorder, and DIYMenuActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static AppManage manage() {
        // The manager is built over the application's SQL helper, so the lists it returns reflect
        // what was last saved in this test.
        return AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), io.rong.app.App.getApp());
    }

    static String ids(List<App> apps) {
        StringBuilder s = new StringBuilder();
        // Joins the entry ids with commas, so entries 2, 3 and 1 give "2,3,1"; an empty list gives
        // "".
        for (App app : apps) s.append(s.length() == 0 ? "" : ",").append(app.id);
        return s.toString();
    }

    static List<App> shown(GridView g) {
        List<App> apps = new ArrayList<App>();
        // Reads the entries in the order the grid's adapter holds them, which is the order on
        // screen.
        for (int i = 0; i < g.getAdapter().getCount(); i++) apps.add((App) g.getAdapter().getItem(i));
        return apps;
    }

    static GridView grid(NavbarActivity a) {
        return (GridView) a.findViewById(R.id.nav_gv);
    }

    static void tapCell(NavbarActivity a, int position) {
        GridView g = grid(a);
        // Passing the cell's own view and its position as both position and id matches what a real
        // tap on that cell delivers.
        g.performItemClick(g.getChildAt(position), position, position);
    }

    /** Puts every entry, 1 to 13 in order, into the user's grid. */
    static void allEntries() {
        // The other entries are inserted before the last user entry, and the sort by id then
        // decides the final order 1 to 13. The subtraction comparator is fine for ids this small.
        ArrayList<App> user = new ArrayList<App>(manage().getUserChannel());
        user.addAll(user.size() - 1, manage().getOtherChannel());
        java.util.Collections.sort(user, (x, y) -> x.id - y.id);
        manage().deleteAllChannel();
        manage().saveUserChannel(user);
        manage().saveOtherChannel(new ArrayList<App>());
    }

    @Test
    public void eachEntryOpensItsScreenAndSixSwitchesToCommunity() {
        // By default the user grid holds 1 to 8 and 13, and entries 9 to 12 sit in the other list.
        assertEquals("1,2,3,4,5,6,7,8,13", ids(manage().getUserChannel()));
        assertEquals("9,10,11,12", ids(manage().getOtherChannel()));
        allEntries();
        NavbarActivity a = HomeScreenTest.home();
        // After allEntries, cell i holds entry i + 1. Cell 10 is the EAP entry, which opens login
        // while nobody is signed in, and cell 12 opens DIYMenuActivity.
        Class<?>[] screens = {RecommendReadActivity.class, FreeConsultationActivity.class, NewsCenterActivity.class,
                AskQuestionsActivity.class, PsychologicalTestActivity.class, CommunityActivity.class, ArroundActivity.class,
                SeniorConsultantActivity.class, ExpertsColumnActivity.class, ConsultancyActivity.class,
                LoginActivity.class, ConsultingTheAuctionActivity.class, DIYMenuActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapCell(a, i);
            HomeScreenTest.next(a, screens[i]);
        }
        assertTrue(((android.widget.RadioButton) a.findViewById(R.id.navbar_home)).isChecked());
    }

    @Test
    public void eapEntryNeedsAnEapUser() {
        allEntries();
        NavbarActivity a = HomeScreenTest.home();
        TestSupport.signIn("1");
        // Cell 10 is the EAP entry; user 1 has no company, so it toasts and starts nothing.
        tapCell(a, 10);
        assertTrue(TestSupport.waitForToast("你不是EAP用户"));
        assertNull(TestSupport.started(a));
        for (String companyId : new String[]{"", null}) {
            // Putting null removes the key, so both an empty and a missing company id must be
            // rejected in the same way.
            DemoContext.getInstance().getSharedPreferences().edit().putString("USER_COMPANYID", companyId).commit();
            // The toasts are cleared each round so waitForToast can only see the toast from this
            // tap.
            org.robolectric.shadows.ShadowToast.reset();
            tapCell(a, 10);
            assertTrue(TestSupport.waitForToast("你不是EAP用户"));
            assertNull(TestSupport.started(a));
        }
        TestSupport.signIn("3");
        tapCell(a, 10);
        HomeScreenTest.next(a, EAPDetailsActivity.class);
    }

    @Test
    public void dragReordersAndTheLastCellEndsEditingAndTheOrderIsKept() {
        NavbarActivity a = HomeScreenTest.home();
        GridView g = grid(a);
        View first = g.getChildAt(0);
        View third = g.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // A press held in place on the first cell enters edit mode; the wait polls the static flag
        // the fragment sets.
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
        assertTrue(TestSupport.waitFor(() -> NavFragment.isMove));
        assertTrue(NavFragment.isItemShake);
        // Moves in steps of 10 pixels across to the third cell and releases there. Entry 1 lands
        // in position 2, giving "2,3,1,…".
        for (int x = first.getLeft() + 5; x < third.getLeft() + 15; x += 10) {
            g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, first.getTop() + 5, 0));
        }
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, third.getLeft() + 15, first.getTop() + 5, 0));
        assertEquals("2,3,1,4,5,6,7,8,13", ids(shown(g)));

        // in edit mode a tap opens nothing; the last cell ("完成") ends editing and saves
        tapCell(a, 3);
        assertNull(TestSupport.started(a));
        // The pause lets the grid redraw in edit mode before the last cell's label is read.
        TestSupport.settle(50);
        assertEquals("完成", ((android.widget.TextView) g.getChildAt(8).findViewById(R.id.tv_app_name)).getText().toString());
        // Cell 8 is the last of the nine cells; tapping it clears both flags, starts nothing and
        // saves the order just made.
        tapCell(a, 8);
        assertFalse(NavFragment.isMove);
        assertFalse(NavFragment.isItemShake);
        assertNull(TestSupport.started(a));
        assertEquals("2,3,1,4,5,6,7,8,13", ids(manage().getUserChannel()));

        // A newly built home screen reads the saved order back, so the reorder outlives the screen
        // that made it.
        assertEquals("2,3,1,4,5,6,7,8,13", ids(shown(grid(HomeScreenTest.home()))));
    }

    @Test
    public void diyMenuMovesEntriesAndTheGridShowsIt() {
        // The controller is kept so the home screen can be paused while the menu is edited and
        // resumed afterwards.
        ActivityController<NavbarActivity> controller = Robolectric.buildActivity(NavbarActivity.class);
        NavbarActivity a = HomeScreenTest.home(controller);
        // With the default nine entries, cell 8 is entry 13, which opens the menu editor.
        tapCell(a, 8);
        HomeScreenTest.next(a, DIYMenuActivity.class);
        controller.pause();

        DIYMenuActivity diy = Robolectric.buildActivity(DIYMenuActivity.class).setup().get();
        GridView user = (GridView) diy.findViewById(R.id.gv_user);
        GridView other = (GridView) diy.findViewById(R.id.gv_other);
        // Tapping user cell 0 moves entry 1 to the end of the other list. The user list becomes 2
        // to 8 and 13, so position 7 is entry 13, and the unchanged result shows that entry stays
        // put.
        user.performItemClick(null, 0, 0);
        user.performItemClick(null, 7, 7);
        assertEquals("2,3,4,5,6,7,8,13", ids(manage().getUserChannel()));
        assertEquals("9,10,11,12,1", ids(manage().getOtherChannel()));
        // Position 3 of the other list is entry 12, which is added before 13 in the user list.
        other.performItemClick(null, 3, 3);
        assertEquals("2,3,4,5,6,7,8,12,13", ids(manage().getUserChannel()));
        assertEquals(9, user.getAdapter().getCount());
        assertEquals(4, other.getAdapter().getCount());
        TestSupport.tap(diy, R.id.diy_menu_return);
        assertTrue(diy.isFinishing());

        // On resume the home grid reloads the lists, showing the order the menu editor saved.
        controller.resume();
        assertEquals("2,3,4,5,6,7,8,12,13", ids(shown(grid(a))));
    }
}
