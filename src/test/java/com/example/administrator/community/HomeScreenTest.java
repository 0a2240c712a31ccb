/*
 * Drives the main NavbarActivity under Robolectric against the StubServer backend. It checks that
 * the home tab fills its sections from server data and leaves them hidden when loading fails. It
 * checks that grid cells, section headers, ads and notices start the right screens with the right
 * id extras. It also covers pull-to-refresh success and failure, the notice flipper stopping once
 * the screen is destroyed, tab switching, and the result from the enterprise service screen. Tests
 * edit StubServer.store or the static XlzxUtil.HTTP_MAIN_URL before calling home(), because the
 * screen loads its data while it is set up.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.example.administrator.community.Fragment.BusinessEnterpriseFragment;
import com.example.administrator.community.Fragment.FriendsFragment;
import com.example.administrator.community.Fragment.HomeFragment;
import com.example.administrator.community.Fragment.MyFragment;
import com.example.administrator.community.activity.CommunityActivity;
import com.example.administrator.community.activity.CourseActivity;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.EnterpriseServiceActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import io.rong.app.utils.XlzxUtil;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs and the home tab's sections, grid, ads and notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from what TestSupport.server() prepares and
        // then applies its own edits to the store.
        TestSupport.server();
    }

    /** The main screen once the home page has its data. */
    static NavbarActivity home() {
        // Builds a fresh controller; tests that later pause, destroy or send a new intent to the
        // screen use the overload below and keep their own.
        return home(Robolectric.buildActivity(NavbarActivity.class));
    }

    static NavbarActivity home(ActivityController<NavbarActivity> controller) {
        // setup() takes the activity through create, start and resume, so the home tab is attached
        // before the wait below.
        NavbarActivity a = controller.setup().get();
        // The test and notice sections only become visible once their data arrives; the first test
        // shows them GONE after a failed load. Their visibility is therefore the signal that the
        // home page and the notices have both loaded.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.ll_test).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.homepage_notice_ll).getVisibility() == View.VISIBLE));
        View root = a.getWindow().getDecorView();
        // Lays the window out at 480 by 800 pixels so views have bounds and list children exist.
        // item() depends on getChildAt finding laid-out rows, and the drag in
        // pullDownShowsNewContent uses points such as x 200, y 100 to 700 inside this area.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return a;
    }

    static Intent next(Activity a, Class<?> expected) {
        // Takes the next intent the activity started and fails if it targets another class; the
        // intent is returned so callers can check its extras.
        Intent i = TestSupport.started(a);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static void item(Activity a, int id, int position) {
        AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        // The position is passed as both position and row id, so a listener reading either gets
        // the same number; getChildAt only sees rows that were laid out.
        v.performItemClick(v.getChildAt(position), position, position);
    }

    @Test
    public void sectionsShowTheirDataAndStayHiddenWithout() {
        NavbarActivity b = home();
        assertEquals("焦虑自评量表", TestSupport.text(b, R.id.tv_test_title));
        assertEquals("情绪管理实战", TestSupport.text(b, R.id.tv_course_title));
        assertEquals("120", TestSupport.text(b, R.id.tv_course_browseNumber));
        assertEquals("12", TestSupport.text(b, R.id.tv_answerNumber));
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_problem).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_advertise4).getVisibility());
        // The latest-article list and the ad banner each hold three entries from the server data;
        // the banner's ViewPager is the first child of ad_view.
        assertEquals(3, ((AdapterView<?>) b.findViewById(R.id.lv_latest_article)).getAdapter().getCount());
        assertEquals(3, ((android.support.v4.view.ViewPager) ((ViewGroup) b.findViewById(R.id.ad_view)).getChildAt(0))
                .getAdapter().getCount());

        // HTTP_MAIN_URL is static and shared by every screen, so the old value is kept and
        // restored once the failing load has been seen.
        String url = io.rong.app.utils.XlzxUtil.HTTP_MAIN_URL;
        // A local address where the request fails, which leads to the network-error toast.
        io.rong.app.utils.XlzxUtil.HTTP_MAIN_URL = "http://127.0.0.1:9/";
        NavbarActivity a = Robolectric.buildActivity(NavbarActivity.class).setup().get();
        assertTrue(TestSupport.waitForToast("网络错误..."));
        io.rong.app.utils.XlzxUtil.HTTP_MAIN_URL = url;
        // With no data, each of the eight sections, all four ad slots included, is GONE rather
        // than shown empty.
        for (int id : new int[]{R.id.ll_test, R.id.ll_course, R.id.ll_problem, R.id.homepage_notice_ll,
                R.id.rl_advertise1, R.id.rl_advertise2, R.id.rl_advertise3, R.id.rl_advertise4}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    @Test
    public void gridCellsAndSectionsOpenTheirScreens() {
        NavbarActivity a = home();
        Class<?>[] cells = {FreeConsultationActivity.class, SeniorConsultantActivity.class, AskQuestionsActivity.class,
                PsychologicalTestActivity.class, CourseActivity.class, ArroundActivity.class};
        // Cell i of the module grid opens cells[i]; each click is checked right away, so the
        // intent compared is the one that click started.
        for (int i = 0; i < cells.length; i++) {
            item(a, R.id.gv_modular, i);
            next(a, cells[i]);
        }
        item(a, R.id.lv_latest_article, 0);
        // The first article passes its id as the String "1", while the course block further down
        // passes its id as an int (2).
        assertEquals("1", next(a, RecommendDetailActivity.class).getStringExtra("id"));
        // The header rows (rl_*) open the full list screens, while the content blocks (ll_*) open
        // the one item they show.
        TestSupport.tap(a, R.id.rl_latest_article);
        next(a, RecommendReadActivity.class);
        TestSupport.tap(a, R.id.rl_test);
        next(a, PsychologicalTestActivity.class);
        TestSupport.tap(a, R.id.ll_test);
        assertEquals("1", next(a, PsyTestDetailActivity.class).getStringExtra("id"));
        TestSupport.tap(a, R.id.rl_course);
        next(a, CourseActivity.class);
        TestSupport.tap(a, R.id.ll_course);
        assertEquals(2, next(a, CourseDetailActivity.class).getIntExtra("id", 0));
        TestSupport.tap(a, R.id.rl_problem);
        next(a, AskQuestionsActivity.class);
        TestSupport.tap(a, R.id.ll_problem);
        next(a, AskForDetailsActivity.class);
    }

    @Test
    public void adsAndNoticesOpenTheirTargetByType() {
        // Keeps only notices of type "4", so the notice shown first is of that type; here it opens
        // the test detail with id "1".
        StubServer.store.remove("notices", n -> !"4".equals(stub.Store.str(n, "type")));
        NavbarActivity a = home();
        // Ad targets follow their type: the first banner page goes to a test detail, slot 1 to a
        // question, slot 2 to a course with an int id, and slot 4 to consulting information.
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ad_view)).getChildAt(0);
        pager.getChildAt(0).performClick();
        assertEquals("1", next(a, PsyTestDetailActivity.class).getStringExtra("id"));
        TestSupport.tap(a, R.id.rl_advertise1);
        assertEquals("1", next(a, AskForDetailsActivity.class).getStringExtra("id"));
        TestSupport.tap(a, R.id.rl_advertise2);
        assertEquals(2, next(a, CourseDetailActivity.class).getIntExtra("id", 0));
        TestSupport.tap(a, R.id.rl_advertise4);
        assertEquals("2", next(a, ConsultingInformationActivity.class).getStringExtra("id"));
        ViewFlipper notices = (ViewFlipper) a.findViewById(R.id.homepage_notice_vf);
        // The click listener sits on the notice view's item child, not on the flipper's current
        // view itself.
        notices.getCurrentView().findViewById(R.id.item).performClick();
        assertEquals("1", next(a, PsyTestDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void pullDownShowsNewContent() {
        NavbarActivity a = home();
        // A newly stored test; after the refresh the test section shows its title instead of the
        // first one, which is how the reload is seen.
        JsonObject test = new JsonObject();
        test.addProperty("name", "抑郁自评量表");
        test.addProperty("summary", "了解你的情绪状态");
        test.addProperty("imageUrl", "../upload/test9.jpg");
        test.addProperty("createdDate", "2030-01-01 00:00:00");
        StubServer.store.insert("tests", test);
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) a.findViewById(R.id.pullToRefreshScrollView);
        // All events share one timestamp. The drag runs from y 100 to y 700 in 20-pixel steps, 600
        // pixels down, and releasing it is what starts the refresh.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 700, 0));
        // The refresh is already running right after release, and it must end by itself once the
        // new title is shown.
        assertTrue(scroll.isRefreshing());
        assertTrue(TestSupport.waitFor(() -> "抑郁自评量表".equals(TestSupport.text(a, R.id.tv_test_title))));
        assertFalse(scroll.isRefreshing());
    }

    @Test
    public void pullDownEndsWhenTheServerCannotBeReached() {
        NavbarActivity a = home();
        // Pointing the shared base URL at a local address that fails makes the refresh request
        // fail.
        XlzxUtil.HTTP_MAIN_URL = "http://127.0.0.1:1/";
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) a.findViewById(R.id.pullToRefreshScrollView);
        // Starts a refresh without a gesture; the test only passes if the error toast shows and
        // the spinner stops, so a failed load must still end the refresh.
        scroll.setRefreshing();
        assertTrue(TestSupport.waitForToast("网络错误..."));
        assertTrue(TestSupport.waitFor(() -> !scroll.isRefreshing()));
    }

    @Test
    public void noticesStopRollingWithTheScreen() {
        ActivityController<NavbarActivity> controller = Robolectric.buildActivity(NavbarActivity.class);
        // The controller is kept so the screen can be paused, stopped and destroyed while a
        // refresh is in flight.
        NavbarActivity a = home(controller);
        // The home fragment is tagged with the home radio button's id written as a string.
        HomeFragment f = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.navbar_home));
        ViewFlipper notices = (ViewFlipper) a.findViewById(R.id.homepage_notice_vf);
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) a.findViewById(R.id.pullToRefreshScrollView);
        // The refresh listener is read from the view's private field, so the refresh can be
        // started directly inside the lock below, without a gesture.
        PullToRefreshBase.OnRefreshListener2<ScrollView> refresh = ReflectionHelpers.getField(scroll, "mOnRefreshListener2");
        // Drops the notices of type "0"; the late reply is expected to fill noticeList with the
        // two that remain.
        StubServer.store.remove("notices", n -> "0".equals(stub.Store.str(n, "type")));
        // the screen goes before a refresh's home page and notices arrive (the server answers once it is gone)
        synchronized (StubServer.store) {
            refresh.onPullDownToRefresh(scroll);
            controller.pause().stop().destroy();
        }
        // noticeList is the fragment's own list, so waiting on its size shows the late reply was
        // still handled after destroy.
        List<?> list = ReflectionHelpers.getField(f, "noticeList");
        assertTrue(TestSupport.waitFor(() -> list.size() == 2));
        // they are not rolled, and the notices roll no more
        View shown = notices.getCurrentView();
        // 5.5 seconds pass with the same view current, so the flipper no longer advances.
        TestSupport.settle(5500);
        assertTrue(shown == notices.getCurrentView());
    }

    @Test
    public void tabsShowTheirPartAndCommunityOpensItsScreen() {
        ActivityController<NavbarActivity> controller = Robolectric.buildActivity(NavbarActivity.class);
        NavbarActivity a = home(controller);
        ((RadioButton) a.findViewById(R.id.navbar_enterprise)).setChecked(true);
        // Checking a radio button swaps the visible fragment; the home fragment is hidden, not
        // merely covered.
        assertTrue(shown(a, BusinessEnterpriseFragment.class));
        assertFalse(shown(a, HomeFragment.class));
        ((RadioButton) a.findViewById(R.id.navbar_my)).setChecked(true);
        assertTrue(shown(a, MyFragment.class));
        // setFriends() checks the friends button itself, and that selection shows the friends
        // fragment.
        a.setFriends();
        assertTrue(((RadioButton) a.findViewById(R.id.navbar_friends)).isChecked());
        assertTrue(shown(a, FriendsFragment.class));
        ((RadioButton) a.findViewById(R.id.navbar_community)).setChecked(true);
        // The community button opens a screen instead of a tab, and the friends button that was
        // checked before stays checked.
        next(a, CommunityActivity.class);
        assertTrue(((RadioButton) a.findViewById(R.id.navbar_friends)).isChecked());

        // LoginActivity's back_main and SetActivity's logout come back with "home"
        controller.newIntent(new Intent(a, NavbarActivity.class).putExtra("home", "home"));
        // Handling the new intent resets the selection to the home button and shows the home
        // fragment again.
        assertTrue(((RadioButton) a.findViewById(R.id.navbar_home)).isChecked());
        assertTrue(shown(a, HomeFragment.class));
    }

    @Test
    public void customerServiceFromEnterpriseServiceSwitchesToContacts() {
        NavbarActivity a = home();
        TestSupport.tap(a, R.id.rl_enterprise_service);
        // The enterprise service screen is started for a result; result code 1 coming back from it
        // selects the friends tab.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EnterpriseServiceActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(request.intent, 1, new Intent());
        assertTrue(((RadioButton) a.findViewById(R.id.navbar_friends)).isChecked());
        assertTrue(shown(a, FriendsFragment.class));
    }

    static boolean shown(NavbarActivity a, Class<?> fragment) {
        // Lets pending fragment transactions and posted work run before the fragments are
        // inspected.
        TestSupport.settle(50);
        // getFragments() can hold null slots, hence the null check; a fragment only counts if it
        // has exactly the given class and is visible.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == fragment && f.isVisible()) return true;
        }
        return false;
    }
}
