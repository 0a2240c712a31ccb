/*
 * Tests the member's course screen and the consultant's course management screen against
 * StubServer data. MyCourseActivity has two pull-to-refresh tabs, bought courses and activities. A
 * bought course without a rating offers a comment button; it opens CourseCommentsActivity for a
 * result, and that result hides the button. CourseManagementActivity lists a consultant's courses
 * with buttons for registrations and editing. It opens the release and modify screens for results,
 * and result codes 1 and 2 refresh its list. Offline, every list stops refreshing and a pull-up
 * leaves its pageIndex at 1.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.administrator.community.activity.CourseCommentsActivity;
import com.example.administrator.community.activity.CourseManagementActivity;
import com.example.administrator.community.activity.ModifyCourseActivity;
import com.example.administrator.community.activity.MyCourseActivity;
import com.example.administrator.community.activity.RegistrationOfficerActivity;
import com.example.administrator.community.activity.ReleaseCourseActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.CourseListTest.list;
import static com.example.administrator.community.CourseListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My courses and activities with their rating, and a consultant's course management. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Row of a list as the adapter makes it (with its listeners). */
    static View row(ListView list, int position) {
        // Builds the row with a null convert view, so it is a fresh view wired with the adapter's
        // click listeners rather than a laid-out child.
        return rows(list).getView(position, null, list);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void myCourses_listsBothTabsAndRatesABoughtCourse() {
        TestSupport.signIn("51");
        MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        ListView courses = list(a, R.id.list_all_course);
        // Member 51 has two bought courses. The first is unrated, and the second hides its comment
        // button.
        assertTrue(TestSupport.waitFor(() -> rows(courses).getCount() == 2));
        View unrated = row(courses, 0);
        assertEquals("亲子沟通课", ((TextView) unrated.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, row(courses, 1).findViewById(R.id.btn_comment).getVisibility());
        unrated.findViewById(R.id.btn_comment).performClick();
        // The comment screen is started for a result and receives course order id 4 as the int
        // extra oid.
        Intent rate = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CourseCommentsActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(4, rate.getIntExtra("oid", 0));

        CourseCommentsActivity c = Robolectric.buildActivity(CourseCommentsActivity.class, rate).setup().get();
        // Submitting checks the score first and then the text: with no score only the score toast
        // shows, and with a score but no text only the text toast shows.
        TestSupport.tap(c, R.id.btn_my_comment_queding);
        assertTrue(TestSupport.waitForToast("请选择评价分数!"));
        ((RatingBar) c.findViewById(R.id.rb_my_comment_score)).setRating(4);
        TestSupport.tap(c, R.id.btn_my_comment_queding);
        assertTrue(TestSupport.waitForToast("请填写评价内容"));
        type(c, R.id.et_my_comment_content, "收获很大");
        TestSupport.tap(c, R.id.btn_my_comment_queding);
        assertTrue(TestSupport.waitForToast("评论成功！"));
        // On success the screen returns RESULT_OK and the store holds the comment text on course
        // order 4.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("收获很大", Store.str(StubServer.store.find("courseOrders", "id", "4"), "commentContent"));
        // Once RESULT_OK is handed back to the list screen, the first row's comment button is
        // GONE.
        shadowOf(a).receiveResult(rate, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, row(courses, 0).findViewById(R.id.btn_comment).getVisibility());

        // regist_zixunshi switches to the activities tab, whose single row opens the training
        // activity with int id 5.
        TestSupport.tap(a, R.id.regist_zixunshi);
        ListView activities = list(a, R.id.list_all_activity);
        assertTrue(TestSupport.waitFor(() -> rows(activities).getCount() == 1));
        CourseListTest.tapRow(activities, 0);
        Intent open = TestSupport.started(a);
        assertEquals(TrainingActivitiesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("id", 0));
    }

    @Test
    public void myCourses_offlineEndsTheRefreshOfBothTabs() throws Exception {
        TestSupport.signIn("51");
        // Going offline before the screen is built makes each tab's first load fail.
        TestSupport.offline();
        MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        PullToRefreshListView courses = (PullToRefreshListView) a.findViewById(R.id.list_all_course);
        assertTrue(TestSupport.waitForToast("网络不可用，请检查网络设置"));
        assertTrue(TestSupport.waitFor(() -> !courses.isRefreshing()));
        TestSupport.tap(a, R.id.regist_zixunshi);
        PullToRefreshListView activities = (PullToRefreshListView) a.findViewById(R.id.list_all_activity);
        // The second tab's load fails too, giving the second toast shown.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(TestSupport.waitFor(() -> !activities.isRefreshing()));
        // A failed pull-up must not advance paging, so each tab fragment's pageIndex is still 1
        // afterwards.
        QuestionsTest.pullUp(courses);
        QuestionsTest.pullUp(activities);
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            assertEquals(1, (int) OrdersTestHelp.field(f, "pageIndex"));
        }
    }

    @Test
    public void courseManagement_registrationsPublishAndEdit() {
        TestSupport.signIn("2");
        CourseManagementActivity a = Robolectric.buildActivity(CourseManagementActivity.class).setup().get();
        ListView list = list(a, R.id.list_all_course);
        // Consultant 2 manages two courses.
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 2));

        // The registrations button opens the list of people signed up; this course has two, and
        // the first is 小张.
        row(list, 0).findViewById(R.id.btn_registration_officer).performClick();
        Intent people = TestSupport.started(a);
        assertEquals(RegistrationOfficerActivity.class.getName(), people.getComponent().getClassName());
        RegistrationOfficerActivity r = Robolectric.buildActivity(RegistrationOfficerActivity.class, people).setup().get();
        ListView signedUp = list(r, R.id.list_all_registration_officer);
        assertTrue(TestSupport.waitFor(() -> rows(signedUp).getCount() == 2));
        assertEquals("小张", ((TextView) row(signedUp, 0).findViewById(R.id.tv_name)).getText().toString());

        TestSupport.tap(a, R.id.ll_release_course);
        Intent release = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ReleaseCourseActivity.class.getName(), release.getComponent().getClassName());
        ReleaseCourseActivity p = Robolectric.buildActivity(ReleaseCourseActivity.class, release).setup().get();
        // Release checks the course name first. With name, price and lesson count filled, it
        // publishes and returns result code 1.
        TestSupport.tap(p, R.id.btn_release);
        assertTrue(TestSupport.waitForToast("请填写课程名称"));
        type(p, R.id.ed_course_name, "压力管理");
        type(p, R.id.ed_price, "50");
        type(p, R.id.ed_lesson, "3");
        TestSupport.tap(p, R.id.btn_release);
        assertTrue(TestSupport.waitForToast("发布成功!"));
        assertEquals(1, shadowOf(p).getResultCode());
        // Once result code 1 is handed back, the management list grows to three rows with the new
        // course first, since the edit below loads 压力管理 from row 0.
        shadowOf(a).receiveResult(release, 1, null);
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 3));

        // Editing the first row opens ModifyCourseActivity for a result; it loads the course's
        // name and lesson count, so the wait is on the name.
        row(list, 0).findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ModifyCourseActivity.class.getName(), edit.getComponent().getClassName());
        ModifyCourseActivity m = Robolectric.buildActivity(ModifyCourseActivity.class, edit).setup().get();
        assertTrue(TestSupport.waitFor(() -> "压力管理".equals(TestSupport.text(m, R.id.ed_course_name))));
        assertEquals("3", TestSupport.text(m, R.id.ed_lesson));
        type(m, R.id.ed_price, "80");
        TestSupport.tap(m, R.id.btn_release);
        assertTrue(TestSupport.waitForToast("修改成功!"));
        // A saved edit returns code 2. Handed back, it makes the first row show the price as
        // 价格:¥80.
        assertEquals(2, shadowOf(m).getResultCode());
        shadowOf(a).receiveResult(edit, 2, null);
        assertTrue(TestSupport.waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.tv_price)).getText().toString().equals("价格:\u00A580")));
    }

    @Test
    public void courseManagementAndRegistrations_offlineRefreshStops() throws Exception {
        TestSupport.signIn("2");
        // Offline before both screens are built, so the registrations screen, given course id 2,
        // also fails its first load.
        TestSupport.offline();
        CourseManagementActivity a = Robolectric.buildActivity(CourseManagementActivity.class).setup().get();
        RegistrationOfficerActivity r = Robolectric.buildActivity(RegistrationOfficerActivity.class,
                new Intent().putExtra("id", 2)).setup().get();
        // 300 ms gives the failed loads time to end both refreshes.
        TestSupport.settle(300);
        assertFalse(((PullToRefreshBase<?>) a.findViewById(R.id.list_all_course)).isRefreshing());
        assertFalse(((PullToRefreshBase<?>) r.findViewById(R.id.list_all_registration_officer)).isRefreshing());
        QuestionsTest.pullUp(a.findViewById(R.id.list_all_course));
        QuestionsTest.pullUp(r.findViewById(R.id.list_all_registration_officer));
        // After a failed pull-up, both screens keep pageIndex at 1.
        assertEquals(1, (int) OrdersTestHelp.field(a, "pageIndex"));
        assertEquals(1, (int) OrdersTestHelp.field(r, "pageIndex"));
    }
}
