/*
 * Drives the course detail, training-activity detail, comment list, video study and sign-up
 * screens under Robolectric against the stub server, checking both the views and the rows in the
 * stub store. Before each test, setUp calls TestSupport.server(), then the test signs in a user if
 * it needs one and opens a screen with an "id" extra. Robolectric does not launch activities that
 * a screen starts, so each test reads the Intent that was started and checks it, and builds the
 * next activity from that Intent when the flow must continue. The static helpers open, favourites,
 * bought, signUp, payWith and tapAll are shared by these tests, and CourseListTest's list and rows
 * helpers are used to reach the list data.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Adapter.LearnRecordAdapter;
import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.View.HorizontalListView;
import com.example.administrator.community.activity.CourseCommentActivity;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.CourseVideoDetailsActivity;
import com.example.administrator.community.activity.SignUpActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.example.administrator.community.photo.ImagePagerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course and training-activity details: tabs, photos, comments, favourite, share, sign-up, study. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Builds the screen through setup() with the id extra, then waits until tv_title can be found.
     * The tests treat that view as the sign that the detail has arrived and been shown, so a
     * detail that never loads fails the assertion here.
     */
    static <T extends android.app.Activity> T open(Class<T> c, int id) {
        T a = Robolectric.buildActivity(c, new Intent().putExtra("id", id)).setup().get();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.tv_title) != null));
        return a;
    }

    /**
     * Counts the favourite rows for one user and course pair, so a toggle can be checked as a
     * change between 1 and 0.
     */
    static int favourites(String userId, String courseId) {
        return StubServer.store.where("courseFavorites", o -> userId.equals(Store.str(o, "userId"))
                && courseId.equals(Store.str(o, "courseId"))).size();
    }

    /**
     * User 1 has not bought course 2, so the button reads as sign-up, and the comment count and
     * two photos come from the stub data for that course.
     */
    @Test
    public void courseDetail_tabsPhotosCommentsFavouriteShareAndSignUp() {
        TestSupport.signIn("1");
        CourseDetailActivity a = open(CourseDetailActivity.class, 2);
        assertEquals("李老师", TestSupport.text(a, R.id.tv_name));
        assertEquals("报名", TestSupport.text(a, R.id.btn_sign_up));
        assertEquals("共2条评论", TestSupport.text(a, R.id.tv_comment_num));

        ((HorizontalListView) a.findViewById(R.id.lv_horizontal)).performItemClick(null, 1, 1);
        Intent photos = TestSupport.started(a);
        assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) photos.getSerializableExtra("image_urls")).size());
        assertEquals(1, photos.getIntExtra("image_index", 0));

        TestSupport.tap(a, R.id.ll_all_comment);
        Intent all = TestSupport.started(a);
        assertEquals(CourseCommentActivity.class.getName(), all.getComponent().getClassName());
        // The comment screen gets the very Intent the detail started, so it receives whatever
        // course extras the detail passed on.
        CourseCommentActivity comments = Robolectric.buildActivity(CourseCommentActivity.class, all).setup().get();
        ListView list = CourseListTest.list(comments, R.id.list_all_comment);
        assertTrue(TestSupport.waitFor(() -> CourseListTest.rows(list).getCount() == 2));

        // The same icon both adds and removes the favourite. Tapping it twice must leave no row,
        // which shows the second tap deletes rather than adds again.
        TestSupport.tap(a, R.id.iv_collect);
        assertTrue(TestSupport.waitForToast("收藏成功!"));
        assertEquals(1, favourites("1", "2"));
        TestSupport.tap(a, R.id.iv_collect);
        assertTrue(TestSupport.waitForToast("取消成功!"));
        assertEquals(0, favourites("1", "2"));

        // Sharing starts no activity that the test checks. This tap only has to complete without
        // throwing.
        TestSupport.tap(a, R.id.iv_share);

        TestSupport.tap(a, R.id.tv_teacher);
        assertEquals("李老师", TestSupport.text(a, R.id.tv_trueName));
        // While the teacher or learning-record tab is shown, the sign-up button is hidden.
        // Returning to the course tab brings it back.
        assertEquals(View.GONE, a.findViewById(R.id.btn_sign_up).getVisibility());
        TestSupport.tap(a, R.id.tv_learning_record);
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_learn_record)).getAdapter().getCount());
        TestSupport.tap(a, R.id.tv_course);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_sign_up).getVisibility());

        TestSupport.tap(a, R.id.btn_sign_up);
        Intent signUp = TestSupport.started(a);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(2, signUp.getIntExtra("id", 0));
        // The price travels as a String extra, so SignUpActivity gets "199" rather than a number.
        assertEquals("199", signUp.getStringExtra("price"));
    }

    @Test
    public void photos_anEmptyPathIsLeftOutAndTheTappedOneOpens() {
        // Puts an empty path in front of the course's stored images before the screen loads. For
        // example, two stored images become three entries, the adapter still shows two rows, last
        // is 1, and image_index must be 1, which is urls.size() - 1.
        JsonObject course = StubServer.store.find("courses", "id", "2");
        JsonArray images = new JsonArray();
        images.add("");
        images.addAll(course.getAsJsonArray("images"));
        course.add("images", images);
        CourseDetailActivity a = open(CourseDetailActivity.class, 2);
        HorizontalListView photos = (HorizontalListView) a.findViewById(R.id.lv_horizontal);
        int last = photos.getAdapter().getCount() - 1;
        photos.performItemClick(null, last, last);
        Intent shown = TestSupport.started(a);
        ArrayList<?> urls = (ArrayList<?>) shown.getSerializableExtra("image_urls");
        assertEquals(urls.size() - 1, shown.getIntExtra("image_index", -1));
    }

    @Test
    public void boughtCourse_studiesAVideoWithItsPassword() {
        // User 51 already owns course 2, so the button reads as study and the learning-record tab
        // holds one row.
        TestSupport.signIn("51");
        CourseDetailActivity a = open(CourseDetailActivity.class, 2);
        assertEquals("学习", TestSupport.text(a, R.id.btn_sign_up));
        TestSupport.tap(a, R.id.tv_learning_record);
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_learn_record)).getAdapter().getCount());
        TestSupport.tap(a, R.id.tv_course);

        TestSupport.tap(a, R.id.btn_sign_up);
        Intent videos = TestSupport.started(a);
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
        // The video list receives the course id as the String extra "eapid", not as the int "id".
        assertEquals("2", videos.getStringExtra("eapid"));
        VideoListActivity v = Robolectric.buildActivity(VideoListActivity.class, videos).setup().get();
        ListView list = CourseListTest.list(v, R.id.eap_video_list);
        assertTrue(TestSupport.waitFor(() -> CourseListTest.rows(list).getCount() == 2));
        // Clicking the row's eap_video_item view, rather than the list item itself, is what opens
        // the video detail.
        View row = CourseListTest.rows(list).getView(1, null, list);
        row.findViewById(R.id.eap_video_item).performClick();
        Intent detail = TestSupport.started(v);
        assertEquals(CourseVideoDetailsActivity.class.getName(), detail.getComponent().getClassName());

        CourseVideoDetailsActivity d = Robolectric.buildActivity(CourseVideoDetailsActivity.class, detail).setup().get();
        assertEquals("常用的情绪调节方法。", TestSupport.text(d, R.id.tv_summary));
        // Playing first shows a dialog with the video's password. Confirming it opens the web view
        // on the video URL and adds a learning record, so user 51's records go from 1 to 2.
        TestSupport.tap(d, R.id.iv_video_play);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("密码:2002"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null));
        Intent web = TestSupport.started(d);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("loadUrl").endsWith("upload/video3.mp4"));
        assertEquals(2, StubServer.store.where("courseLearns", "userId", "51").size());
    }

    @Test
    public void trainingActivity_tabsFavouriteShareWithoutImageAndSignUp() {
        TestSupport.signIn("1");
        // Training activity 6 is checked the same way as a course: organiser, title and start time
        // come from the stub data.
        TrainingActivitiesActivity a = open(TrainingActivitiesActivity.class, 6);
        assertEquals("王老师", TestSupport.text(a, R.id.tv_name));
        assertEquals("培训名称", TestSupport.text(a, R.id.tv_title));
        assertEquals("2030-07-15 09:00:00", TestSupport.text(a, R.id.tv_course_data));

        TestSupport.tap(a, R.id.iv_collect);
        assertTrue(TestSupport.waitForToast("收藏成功!"));
        assertEquals(1, favourites("1", "6"));
        TestSupport.tap(a, R.id.iv_share);    // this activity has no image: the app icon is the thumb

        // The organiser tab hides the sign-up button as the teacher tab does, and tv_activity
        // brings it back before the tap.
        TestSupport.tap(a, R.id.tv_organizing);
        assertEquals("王老师", TestSupport.text(a, R.id.tv_trueName));
        assertEquals(View.GONE, a.findViewById(R.id.btn_sign_up).getVisibility());
        TestSupport.tap(a, R.id.tv_activity);
        TestSupport.tap(a, R.id.btn_sign_up);
        Intent signUp = TestSupport.started(a);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(6, signUp.getIntExtra("id", 0));
        assertEquals("300", signUp.getStringExtra("price"));
    }

    /**
     * Opens SignUpActivity directly with the extras the detail screens send, so a price can be
     * tested without going through a detail screen.
     */
    static SignUpActivity signUp(int id, String price) {
        Intent i = new Intent().putExtra("id", id).putExtra("name", "课").putExtra("price", price);
        return Robolectric.buildActivity(SignUpActivity.class, i).setup().get();
    }

    /**
     * An order counts as bought only when its status is "1". An order that was placed but left
     * unpaid, as the Alipay test leaves one, does not count.
     */
    static boolean bought(String userId, String courseId) {
        return StubServer.store.where("courseOrders", o -> userId.equals(Store.str(o, "userId"))
                && courseId.equals(Store.str(o, "courseId")) && "1".equals(Store.str(o, "status"))).size() > 0;
    }

    /** Taps 确认报名 and answers the pay-password dialog that follows. */
    static void payWith(SignUpActivity a, String password) {
        // The earlier dialog is kept so the wait below ends only when a new dialog appears.
        // Without it, a second payWith call would reuse the dialog from the first attempt straight
        // away.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.tap(a, R.id.btn_pay);
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signUp_freeAtOnce_paidByBalanceWithThePayPassword() {
        TestSupport.signIn("51");
        // At price "0" the payment area is hidden and one tap signs the user up, closes the screen
        // and records a paid order.
        SignUpActivity free = signUp(1, "0");
        assertEquals(View.GONE, free.findViewById(R.id.ll_pay).getVisibility());
        ((TextView) free.findViewById(R.id.ed_email)).setText("u51@qq.com");
        TestSupport.tap(free, R.id.btn_pay);
        assertTrue(TestSupport.waitForToast("报名成功..."));
        assertTrue(free.isFinishing());
        assertTrue(bought("51", "1"));

        SignUpActivity paid = signUp(4, "99");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ll_pay).getVisibility());
        ((TextView) paid.findViewById(R.id.ed_email)).setText("u51@qq.com");
        // Selects balance payment, so btn_pay asks for the pay password instead of going to
        // Alipay.
        TestSupport.tap(paid, R.id.yue_pay);
        payWith(paid, "111111");
        // A wrong password shows an error and creates no paid order. The same screen can then be
        // paid again with the right password.
        assertTrue(TestSupport.waitForToast("支付密码错误"));
        assertFalse(bought("51", "4"));

        payWith(paid, "654321");
        assertTrue(TestSupport.waitForToast("支付成功..."));
        assertTrue(bought("51", "4"));
        // The balance after the 99 payment is checked as the string "901.00", with two decimals,
        // as the stub wallet stores it.
        assertEquals("901.00", Store.str(StubServer.store.find("wallets", "userId", "51"), "balance"));
    }

    @Test
    public void signUp_checksTheFormAndLeavesAlipayOrdersUnpaid() {
        TestSupport.signIn("1");
        SignUpActivity a = signUp(2, "199");
        // Form checks run in order: first an empty email is refused, then an address without a
        // dotted domain.
        TestSupport.tap(a, R.id.btn_pay);
        assertTrue(TestSupport.waitForToast("请填写邮箱地址"));
        ((TextView) a.findViewById(R.id.ed_email)).setText("xiaoming@qq");
        TestSupport.tap(a, R.id.btn_pay);
        assertTrue(TestSupport.waitForToast("邮箱格式不正确!"));

        ((TextView) a.findViewById(R.id.ed_email)).setText("xiaoming@qq.com");
        TestSupport.tap(a, R.id.btn_pay);        // 支付宝 is the default: its stand-in answers unpaid
        assertTrue(TestSupport.waitForToast("支付宝支付未完成，订单未支付"));
        // The unpaid Alipay attempt still leaves exactly one order for user 1, but its status
        // keeps bought() false.
        assertEquals(1, StubServer.store.where("courseOrders", "userId", "1").size());
        assertFalse(bought("1", "2"));
    }

    /**
     * These are all the taps that could start something on a course detail; ACTIVITY_TAPS lists
     * the same for an activity detail.
     */
    static final int[] COURSE_TAPS = {R.id.tv_course, R.id.tv_teacher, R.id.tv_learning_record, R.id.iv_collect,
            R.id.iv_share, R.id.btn_sign_up};
    static final int[] ACTIVITY_TAPS = {R.id.tv_activity, R.id.tv_organizing, R.id.iv_collect, R.id.iv_share,
            R.id.btn_sign_up};

    static void tapAll(android.app.Activity a, int[] ids) {
        for (int id : ids) TestSupport.tap(a, id);
        // After every tap has been made, no Intent may have been started. That proves the handlers
        // ignore a screen whose detail never arrived.
        assertNull(TestSupport.started(a));
    }

    @Test
    public void detailsThatDidNotLoad_tapsDoNothingAndOfflineCommentsStopRefreshing() throws Exception {
        TestSupport.signIn("1");
        // Course 99 does not exist. The screen shows an error toast, and settle gives the pending
        // work time to finish before the taps.
        CourseDetailActivity gone = Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtra("id", 99)).setup().get();
        assertTrue(TestSupport.waitForToast("课程不存在"));
        TestSupport.settle(300);
        tapAll(gone, COURSE_TAPS);
        // Clears the first toast, so the next wait cannot be satisfied by the message that is
        // already showing.
        ShadowToast.reset();
        TrainingActivitiesActivity goneToo = Robolectric.buildActivity(TrainingActivitiesActivity.class, new Intent().putExtra("id", 99)).setup().get();
        assertTrue(TestSupport.waitForToast("课程不存在"));
        TestSupport.settle(300);
        tapAll(goneToo, ACTIVITY_TAPS);

        // With the server offline, the details never load either, so the same taps must start
        // nothing.
        TestSupport.offline();
        tapAll(Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtra("id", 2)).setup().get(), COURSE_TAPS);
        tapAll(Robolectric.buildActivity(TrainingActivitiesActivity.class, new Intent().putExtra("id", 6)).setup().get(), ACTIVITY_TAPS);
        CourseCommentActivity comments = Robolectric.buildActivity(CourseCommentActivity.class, new Intent().putExtra("id", 2)).setup().get();
        TestSupport.settle(300);
        // A failed comment load must end the refresh spinner. A failed pull-up must leave
        // pageIndex at 1 rather than moving on to a page that never came.
        assertFalse(((PullToRefreshBase<?>) comments.findViewById(R.id.list_all_comment)).isRefreshing());
        QuestionsTest.pullUp(comments.findViewById(R.id.list_all_comment));
        assertEquals(1, (int) OrdersTestHelp.field(comments, "pageIndex"));
    }

    @Test
    public void detailArrivingAfterTheScreenWasLeft_isShownOnReturn() {
        // Keeps the original detail route, looked up under its lower-case key, so it can be
        // wrapped here and put back in finally.
        java.util.Map<String, StubServer.Route> routes = ReflectionHelpers.getStaticField(StubServer.class, "ROUTES");
        StubServer.Route detail = routes.get("GET api/course/getcourseinfo");
        boolean[] left = {true};
        // The replacement handler blocks on the store's monitor while left[0] is false. The reply
        // therefore comes only after the screen has been paused and stopped.
        StubServer.get("api/Course/GetCourseInfo", req -> {
            while (!left[0]) StubServer.store.wait();    // the reply waits till the screen is left
            return detail.handle(req);
        });
        try {
            for (Class<? extends android.app.Activity> screen : Arrays.asList(CourseDetailActivity.class, TrainingActivitiesActivity.class)) {
                // The first open runs with left[0] true, so the reply passes straight through.
                open(screen, 6);                      // once as usual, then left before the reply
                left[0] = false;
                ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(screen,
                        new Intent().putExtra("id", 6)).setup().pause().stop();
                // Sets the flag and calls notifyAll under the same monitor that the handler waits
                // on, which releases the held reply.
                synchronized (StubServer.store) {
                    left[0] = true;
                    StubServer.store.notifyAll();
                }
                // The reply must still fill the stopped activity's bean field. After settle,
                // restarting the activity must show the detail, shown by tv_title appearing.
                assertTrue(TestSupport.waitFor(() -> ReflectionHelpers.getField(c.get(), "bean") != null));
                TestSupport.settle(200);
                c.restart().start().resume();
                assertTrue(TestSupport.waitFor(() -> c.get().findViewById(R.id.tv_title) != null));
            }
        } finally {
            // Puts the original route back even if an assertion fails, so later tests get ordinary
            // replies.
            StubServer.get("api/Course/GetCourseInfo", detail);
        }
    }

    @Test
    public void signUp_takesAnOrdinaryAddressAndSendsThePayPasswordInTheBody() {
        TestSupport.signIn("51");
        // Replaces the pay route with one that records the request body and answers OK.
        // AccountApi.register() in finally registers the account routes again.
        String[] sent = OrdersTestHelp.recordPayPassword(StubServer.ok(null));
        try {
            SignUpActivity a = signUp(6, "300");
            ((TextView) a.findViewById(R.id.ed_email)).setText("zhang.wei@mail.qq.cn");
            TestSupport.tap(a, R.id.yue_pay);
            payWith(a, "654321");
            assertTrue(TestSupport.waitForToast("支付成功..."));
            // The pay password must travel as a form field in the body.
            assertTrue(sent[0].contains("paypassword=654321"));
        } finally {
            stub.AccountApi.register();
        }
    }

    @Test
    public void aRecycledRecordWithoutAnImageShowsTheDefaultPicture() {
        // Gson's default lenient parsing accepts the unquoted names and single quotes. The second
        // record has an empty image path.
        List<CourseInfoVO.CourseLearnListBean> records = new Gson().fromJson("[{imagesUrl:'../upload/record.png'},{imagesUrl:''}]",
                new TypeToken<List<CourseInfoVO.CourseLearnListBean>>() {
                }.getType());
        LearnRecordAdapter adapter = new LearnRecordAdapter(Robolectric.buildActivity(Activity.class).setup().get(), records);
        View row = adapter.getView(0, null, null);
        ImageView photo = (ImageView) row.findViewById(R.id.iv_photo);
        // Waits until row 0 shows a loaded picture other than the default icon. Then the same row
        // view is reused for the record without an image, and it must go back to icon_video rather
        // than keep the earlier picture.
        assertTrue(TestSupport.waitFor(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.mipmap.icon_video));
        adapter.getView(1, row, null);
        assertEquals(R.mipmap.icon_video, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}
