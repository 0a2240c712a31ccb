/*
 * Drives the 我的 tab of NavbarActivity under Robolectric against the stub server, checking that
 * each menu row starts the expected screen and that each screen lists the seeded data and starts
 * the right screen from its rows. tab must run first: it signs a user in, builds the navbar into
 * the shared nav field and waits for the profile greeting. row then taps a row on nav, checks the
 * started Intent's class and builds that screen with open. rows, cell, item and next read and tap
 * the opened screen's my_list. MyTabTest reuses open to build any screen an Intent names.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import com.example.administrator.community.activity.CourseManagementActivity;
import com.example.administrator.community.activity.MyCourseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each row of the 我的 tab opens its screen, and each screen shows its data and opens what its rows lead to. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {
    private NavbarActivity nav;

    @Before
    public void setUp() throws Exception {
        // Each test builds its screens against the server TestSupport.server() sets up, and the
        // lists, counts and headers below come from its seeded store.
        server();
    }

    /** Builds the activity an Intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent i) {
        try {
            // The class is looked up by the component name in the Intent, and the same Intent is
            // passed in so its extras reach the screen; setup() takes the activity through create,
            // start and resume and makes it visible, so its first requests are already sent when
            // it returns.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            // A started screen whose class cannot be loaded fails the test as an assertion, so
            // callers need not declare a checked exception.
            throw new AssertionError(e);
        }
    }

    private void tab(String userId, String greeting) {
        // Signing in before the navbar is built means the tab already sees the user when it asks
        // for the profile.
        signIn(userId);
        nav = Robolectric.buildActivity(NavbarActivity.class).setup().get();
        ((RadioButton) nav.findViewById(R.id.navbar_my)).performClick();
        // The greeting is the sign that the profile reply has arrived and been shown, so rows
        // tapped after this act as a signed-in user.
        assertTrue(waitFor(() -> greeting.equals(text(nav, R.id.person_tv_name))));
    }

    /** Taps the row of the tab, checks the screen it starts and opens it. */
    private Activity row(int id, Class<?> screen) {
        tap(nav, id);
        Intent i = started(nav);
        // Classes are compared by name because started() hands back only the Intent, not the
        // activity.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return open(i);
    }

    /** Waits for the screen's list to hold that many rows; returns its adapter. */
    private static ListAdapter rows(Activity a, int count) {
        ListView list = (ListView) a.findViewById(R.id.my_list);
        // The adapter is read again on each check, so a screen that sets a new adapter when its
        // reply arrives is still seen; the count must match exactly.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count));
        return list.getAdapter();
    }

    private static String cell(ListAdapter adapter, int position, int id) {
        // A fresh row view is built with no convert view and no parent, so the text comes from the
        // adapter's current data rather than from what the ListView has laid out.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /** Waits for the next screen the activity starts. */
    private static Intent next(Activity a) {
        // A one-element array carries the Intent out of the lambda, which can only capture
        // effectively final locals.
        Intent[] i = new Intent[1];
        // The condition stores started(a) on every check and holds once it is non-null, for
        // screens that start the next screen only after a server reply.
        assertTrue(waitFor(() -> (i[0] = started(a)) != null));
        return i[0];
    }

    /** Taps a list row and returns what it starts. */
    private static Intent item(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.my_list);
        // performItemClick calls the list's item-click listener with no row view and the position
        // as both position and id; the Intent is read at once, so this suits screens that start
        // synchronously on the click.
        list.performItemClick(null, position, position);
        return started(a);
    }

    @Test
    public void headRowsOpenFollowsFansPointsAndTrace() {
        tab("1", "你好,小明");
        Activity follows = row(R.id.ll_my_guanzhu, MyFollowListActivity.class);
        ListAdapter f = rows(follows, 2);
        assertEquals("王教授", cell(f, 0, R.id.free_consultation_nick));
        assertEquals("李老师", cell(f, 1, R.id.free_consultation_nick));
        // The second followed user's row opens that user's profile screen.
        assertEquals(ConsultingInformationActivity.class.getName(), item(follows, 1).getComponent().getClassName());

        Activity fans = row(R.id.ll_my_fensi, MyFansListActivity.class);
        rows(fans, 1);
        Intent profile = item(fans, 0);
        assertEquals(ConsultingInformationActivity.class.getName(), profile.getComponent().getClassName());
        // The fan's user id reaches the profile screen as the String extra "id", here 2.
        assertEquals("2", profile.getStringExtra("id"));

        Activity points = row(R.id.ll_my_jifen, MyIntegralActivity.class);
        // The header puts the label and the point total on two lines of one TextView.
        assertEquals("当前积分\n100", text(points, R.id.my_header));
        // Two point records are listed; the first shows its change with a sign, here +5.
        assertEquals("+5", cell(rows(points, 2), 0, R.id.my_record_value));

        Activity trace = row(R.id.ll_my_guiji, MyTrajectoryListActivity.class);
        // article 10, questions 1 and 3, topics 2 and 5, a topic and an answer comment; the newest first
        ListAdapter t = rows(trace, 7);
        // The first row is the newest entry, whose type label reads 话题.
        assertEquals("话题", cell(t, 0, R.id.tv_my_trajectory_type));
    }

    /** The request dispatcher threads running now. */
    static long dispatchers() {
        // Counts live Volley NetworkDispatcher threads across every thread in the JVM; each
        // started RequestQueue runs its own dispatchers, so a new queue raises the count.
        // Dispatchers left from earlier tests add the same amount to both compared counts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void avatarTapsOnMyQuestionsShareOneRequestQueue() {
        tab("1", "你好,小明");
        View row = rows(row(R.id.ll_my_tiwen_jilu, MyQuestionListActivity.class), 2).getView(0, null, null);
        row.findViewById(R.id.ask_questions_head).performClick();
        // The count is taken after the first tap, which may create the queue, so the second tap is
        // checked to start no further dispatchers.
        long dispatchers = dispatchers();
        row.findViewById(R.id.ask_questions_head).performClick();
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void memberMenuRowsOpenTheirScreens() {
        tab("1", "你好,小明");
        // These rows are checked only for the screen they start and that it builds.
        row(R.id.ll_my_yuyue, MyAppointmentListActivity.class);
        row(R.id.ll_my_course, MyCourseActivity.class);
        row(R.id.ll_my_shezhi, SetActivity.class);

        Activity questions = row(R.id.ll_my_tiwen_jilu, MyQuestionListActivity.class);
        // The tap goes to the ask_questions_item view inside a fresh row rather than through
        // performItemClick.
        rows(questions, 2).getView(0, null, null).findViewById(R.id.ask_questions_item).performClick();
        Intent question = started(questions);
        assertEquals(AskForDetailsActivity.class.getName(), question.getComponent().getClassName());
        // The question's id travels as the String extra "id", here 1.
        assertEquals("1", question.getStringExtra("id"));

        Activity favourites = row(R.id.ll_my_soucang, MyCollectionListActivity.class);
        ListAdapter fav = rows(favourites, 2);
        // Each favourite row shows its kind; row 0 is an article and opens
        // RecommendDetailActivity, row 1 an answer whose id 13 is passed on.
        assertEquals("文章", cell(fav, 0, R.id.my_record_value));
        assertEquals(RecommendDetailActivity.class.getName(), item(favourites, 0).getComponent().getClassName());
        Intent answer = item(favourites, 1);
        assertEquals(AnswerTheDetailsActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("13", answer.getStringExtra("id"));

        Activity tests = row(R.id.ll_my_ceshi, MyTestListActivity.class);
        // A test result row shows its score with 分 appended, here 6分.
        assertEquals("6分", cell(rows(tests, 1), 0, R.id.my_record_value));
        Intent result = item(tests, 0);
        assertEquals(PsyTestResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets mark 0 and the test id 70, both as String extras.
        assertEquals("0", result.getStringExtra("mark"));
        assertEquals("70", result.getStringExtra("id"));

        Activity spent = row(R.id.ll_my_xiaofei_jilu, MyConsumptionListActivity.class);
        // Five consumption rows; the first amount is shown with ¥ and two decimals, here ¥200.00.
        assertEquals("¥200.00", cell(rows(spent, 5), 0, R.id.my_record_value));

        Activity balance = row(R.id.ll_my_yue, AccountbalanceActivity.class);
        // The balance header is filled only after its reply, so it is waited for; only its end is
        // compared, leaving the label before the amount free.
        assertTrue(waitFor(() -> text(balance, R.id.my_header).endsWith("500.00")));

        Activity security = row(R.id.ll_my_anquan, AccountsecurityActivity.class);
        ListAdapter s = rows(security, 2);
        // Row 0 shows the signed-in user's phone number.
        assertEquals("13800000001", cell(s, 0, R.id.my_record_value));
        // The pay-password row's value is waited for on its own because it can change after the
        // list already has two rows.
        assertTrue(waitFor(() -> "未设置".equals(((Map<?, ?>) s.getItem(1)).get("value"))));
        Intent pay = item(security, 1);
        assertEquals(PaypwdActivity.class.getName(), pay.getComponent().getClassName());
        // The pay-password screen gets the signed-in user's id as "uid".
        assertEquals("1", pay.getStringExtra("uid"));

        Activity agreement = row(R.id.ll_my_shenqing_zixunshi, MyAgreementActivity.class);
        assertTrue(waitFor(() -> text(agreement, R.id.my_header).startsWith("欢迎入驻成为咨询师")));
        tap(agreement, R.id.my_button);
        Intent apply = started(agreement);
        assertEquals(MyCounselorAddActivity.class.getName(), apply.getComponent().getClassName());
        // The apply button passes the signed-in user's id, 1, as the String extra "userId".
        assertEquals("1", apply.getStringExtra("userId"));
    }

    @Test
    public void rechargeMakesACashOrPointsOrderAndOpensItsPayment() {
        tab("1", "你好,小明");
        Activity recharge = row(R.id.ll_my_chongzhi, RechargeActivity.class);
        tap(recharge, R.id.btn_recharge_cash);
        // An empty amount is rejected with a toast and no order is made.
        assertTrue(waitForToast("请输入充值金额"));
        ((EditText) recharge.findViewById(R.id.et_recharge_amount)).setText("0");
        tap(recharge, R.id.btn_recharge_cash);
        // An amount of 0 gets a different toast from an empty field.
        assertTrue(waitForToast("请输入正确的充值金额"));

        ((EditText) recharge.findViewById(R.id.et_recharge_amount)).setText("20");
        tap(recharge, R.id.btn_recharge_cash);
        // next() waits because the cash detail screen starts only after the order request returns.
        Intent cash = next(recharge);
        assertEquals(RechargeCashDetailActivity.class.getName(), cash.getComponent().getClassName());
        Activity detail = open(cash);
        // The detail screen shows the amount with two decimals and 元, here 20 as 20.00元.
        assertTrue(waitFor(() -> "20.00元".equals(text(detail, R.id.recharge_cash))));

        tap(recharge, R.id.btn_recharge_point);
        Intent points = next(recharge);
        assertEquals(RechargeGradeDetailActivity.class.getName(), points.getComponent().getClassName());
        // The points order uses the same amount, 20, and the stored order records pointNumber 200;
        // the order is found by the id extra the detail screen receives.
        assertEquals("200", Store.str(StubServer.store.find("rechargeOrders", "id", points.getStringExtra("id")), "pointNumber"));
    }

    @Test
    public void consultantMenuRowsOpenTheirScreens() {
        // User 2 is a consultant, so the tab shows the consultant menu with different rows.
        tab("2", "你好,李老师");
        row(R.id.user_yuyue, UserAppointmentListActivity.class);
        row(R.id.course_management, CourseManagementActivity.class);

        Activity bank = row(R.id.my_yinhangka, BankpayActivity.class);
        // The bank card header is filled after its reply and begins with the bank's name.
        assertTrue(waitFor(() -> text(bank, R.id.my_header).startsWith("招商银行")));

        Activity withdrawals = row(R.id.my_tixian, MyWithDrawalsActivity.class);
        // A withdrawal row joins the amount and its status with two spaces; the list must also be
        // visible, not only filled.
        assertEquals("¥150.00  处理中", cell(rows(withdrawals, 2), 0, R.id.my_record_value));
        assertEquals(View.VISIBLE, withdrawals.findViewById(R.id.my_list).getVisibility());
    }
}
