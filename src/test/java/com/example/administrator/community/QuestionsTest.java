/*
 * Exercises the question-and-answer screens: a question with paged answers and posting an answer,
 * then liking, favouriting, commenting on, adopting and reporting an answer. It also covers asking
 * a new question and how pull-to-refresh ends when a request fails or the network is down. Screens
 * are built with open(), which turns alternating key and value strings into intent extras. Results
 * are checked against StubServer.store rows as well as views and toasts. The signed-in user
 * matters: on the same answer screen the shared button acts as a favourite toggle for user 3 and
 * as adoption for the asker, user 1.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.administrator.community.Bean.AskforDatailsFragmentInfo;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.*;

/** A question, its answers and one answer's actions; asking a question; the report. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Extras come in key/value pairs, so open(X, "id", "2", "userid", "1") puts id=2 and userid=1.
     * The list needs an even length, or the last key reads past the end of the array.
     */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads the count from the adapter rather than from laid-out children, so it reflects loaded
     * data even when no layout pass has run.
     */
    private static int rows(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /** The pull-up a user does at the end of a list. */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshBase view) throws Exception {
        // Robolectric performs no drag gesture, so this reads the library's private listener field
        // by reflection and calls its pull-up callback directly.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null if none matches. It finds the report entry in a dialog by its label.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void questionShowsAnswersPagedAndAPostedAnswerFromPageOne() throws Exception {
        signIn("1");
        AskForDetailsActivity a = open(AskForDetailsActivity.class, "id", "1");
        // The first page shows 10 answers, and the pull-up appends the remaining 2, bringing the
        // list to 12.
        assertTrue(waitFor(() -> rows(a, R.id.ask_for_datails_myList) == 10));
        assertEquals("最近总是失眠，晚上脑子停不下来怎么办？", text(a, R.id.ask_for_datails_title));
        pullUp((PullToRefreshBase) a.findViewById(R.id.ask_for_datails_pull));
        assertTrue(waitFor(() -> rows(a, R.id.ask_for_datails_myList) == 12));

        tap(a, R.id.ask_for_datails_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_content)).setText("每天固定时间起床");
        // Submits the answer typed into the dialog. The wait below requires both a count of 10 and
        // the new answer in row 0, because the list restarts at page 1.
        dialog.findViewById(R.id.dialog_answer).performClick();
        // After a post the list starts again at page 1, the new answer first.
        assertTrue(waitFor(() -> rows(a, R.id.ask_for_datails_myList) == 10
                && "每天固定时间起床".equals(((AskforDatailsFragmentInfo)
                ((ListView) a.findViewById(R.id.ask_for_datails_myList)).getAdapter().getItem(0)).getAnswer().getAnswerContent())));
        // The stored answer belongs to signed-in user 1.
        assertEquals("1", Store.str(StubServer.store.find("answers", "answerContent", "每天固定时间起床"), "userId"));

        ListView list = (ListView) a.findViewById(R.id.ask_for_datails_myList);
        // The row's view is built straight from the adapter. Clicking its item view opens the
        // answer detail with the new answer's id, 17, and the asker's userid, 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ask_for_datails_item).performClick();
        Intent next = started(a);
        assertEquals(AnswerTheDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("17", next.getStringExtra("id"));
        assertEquals("1", next.getStringExtra("userid"));
    }

    @Test
    public void anEmptyAnswerClosesTheDialogAndPostsNothing() {
        signIn("1");
        AskForDetailsActivity a = open(AskForDetailsActivity.class, "id", "1");
        // Waits for the add button to become visible before tapping it, so the dialog is opened
        // only after the question has loaded.
        assertTrue(waitFor(() -> a.findViewById(R.id.ask_for_datails_add).getVisibility() == View.VISIBLE));
        tap(a, R.id.ask_for_datails_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_answer).performClick();
        // Settles 300 ms so a post, if one were sent, would have reached the store before the
        // answers table is checked to still hold 16 rows.
        settle(300);
        assertFalse(dialog.isShowing());
        assertEquals(16, StubServer.store.table("answers").size());
    }

    @Test
    public void answerIsLikedFavouritedAndCommented() {
        signIn("3");
        AnswerTheDetailsActivity a = open(AnswerTheDetailsActivity.class, "id", "2", "userid", "1");
        // User 3 is not the asker, so the collection button reads as a favourite toggle. The
        // comment list starts empty.
        assertTrue(waitFor(() -> "收藏".equals(text(a, R.id.ask_tv_collection)) && rows(a, R.id.lv_comment) == 0));
        assertEquals("最近总是失眠，晚上脑子停不下来怎么办？", text(a, R.id.ask_for_datails_title));

        // Like is tapped once, while favourite is tapped twice, turning it on and then off again.
        // That is why the store ends with no favourite row for answer 2.
        tap(a, R.id.ask_ll_thumb);
        assertTrue(waitFor(() -> "已点赞".equals(text(a, R.id.ask_tv_thumb))));
        tap(a, R.id.ask_ll_collection);
        assertTrue(waitFor(() -> "已收藏".equals(text(a, R.id.ask_tv_collection))));
        tap(a, R.id.ask_ll_collection);
        assertTrue(waitFor(() -> "收藏".equals(text(a, R.id.ask_tv_collection))));

        tap(a, R.id.ll_comment);
        // Sending before anything is typed must be refused with a toast, and only the second send
        // adds a comment row.
        tap(a, R.id.btn_send);
        assertTrue(waitForToast("请输入评论内容!"));
        ((EditText) a.findViewById(R.id.ed_message)).setText("说得对");
        tap(a, R.id.btn_send);
        assertTrue(waitForToast("评论成功!"));
        assertTrue(waitFor(() -> rows(a, R.id.lv_comment) == 1));

        // A fresh look sees what was stored.
        AnswerTheDetailsActivity again = open(AnswerTheDetailsActivity.class, "id", "2", "userid", "1");
        // A second screen on the same answer reloads from the store, showing the like kept and the
        // favourite cleared.
        assertTrue(waitFor(() -> "已点赞".equals(text(again, R.id.ask_tv_thumb)) && "收藏".equals(text(again, R.id.ask_tv_collection))));
        assertEquals(0, StubServer.store.where("answerFavorites", "answerId", "2").size());
    }

    @Test
    public void theAskerAdoptsAnAnswer() {
        signIn("1");
        // User 1 matches the userid extra, so here the same button offers adoption instead of a
        // favourite.
        AnswerTheDetailsActivity a = open(AnswerTheDetailsActivity.class, "id", "4", "userid", "1");
        assertTrue(waitFor(() -> "采纳".equals(text(a, R.id.ask_tv_collection))));
        tap(a, R.id.ask_ll_collection);
        assertTrue(waitFor(() -> "已采纳".equals(text(a, R.id.ask_tv_collection))));
        // Adopting marks both the question as solved and the answer as adopted in the store.
        assertEquals("true", Store.str(StubServer.store.find("problems", "id", "1"), "isSolve"));
        assertEquals("true", Store.str(StubServer.store.find("answers", "id", "4"), "isAdoption"));
    }

    @Test
    public void anAnswerIsReported() {
        signIn("3");
        AnswerTheDetailsActivity a = open(AnswerTheDetailsActivity.class, "id", "2", "userid", "1");
        tap(a, R.id.answer_report);
        // The report entry is found by its label inside the dialog's decor view, since it is
        // clicked without an id.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报").performClick();
        Intent next = started(a);
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        // Type 1 and replyId 2 tell the report screen what is being reported.
        assertEquals("1", next.getStringExtra("type"));
        assertEquals("2", next.getStringExtra("replyId"));

        ReportActivity r = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        // An empty reason is refused. A filled one stores a report under reporter 3 with the typed
        // text and finishes the screen.
        tap(r, R.id.report_submit);
        assertTrue(waitForToast("请输入举报原因!"));
        ((EditText) r.findViewById(R.id.report_content)).setText("广告");
        tap(r, R.id.report_submit);
        assertTrue(waitForToast("举报成功"));
        JsonObject report = StubServer.store.find("reports", "replyId", "2");
        assertEquals("3", Store.str(report, "userId"));
        assertEquals("广告", Store.str(report, "content"));
        assertTrue(r.isFinishing());
    }

    @Test
    public void aQuestionIsAskedAndOpensWithNoAnswers() {
        signIn("1");
        AskQuestionsActivity a = open(AskQuestionsActivity.class);
        // Five spinner entries mean the categories have loaded. Submit is then tried with no
        // title, and then with a title but no content, each refused with its own toast.
        assertTrue(waitFor(() -> ((Spinner) a.findViewById(R.id.ask_questions_type)).getCount() == 5));
        tap(a, R.id.ask_questions_submit);
        assertTrue(waitForToast("请输入问题标题!"));
        ((EditText) a.findViewById(R.id.ask_questions_title)).setText("总觉得自己不够好");
        tap(a, R.id.ask_questions_submit);
        assertTrue(waitForToast("请输入问题内容!"));
        ((EditText) a.findViewById(R.id.ask_questions_content)).setText("做什么都怕出错");
        tap(a, R.id.ask_questions_submit);
        // A valid submit finishes the ask screen and opens the detail page, whose id extra is the
        // id of the new problems row.
        assertTrue(waitFor(() -> a.isFinishing()));
        Intent next = started(a);
        assertEquals(AskForDetailsActivity.class.getName(), next.getComponent().getClassName());

        AskForDetailsActivity d = Robolectric.buildActivity(AskForDetailsActivity.class, next).setup().get();
        assertTrue(waitFor(() -> "总觉得自己不够好".equals(text(d, R.id.ask_for_datails_title))));
        // Settles so any answer load can complete before the list is checked to be empty.
        settle(300);
        assertEquals(0, rows(d, R.id.ask_for_datails_myList));
        assertEquals("1", Store.str(StubServer.store.find("problems", "id", next.getStringExtra("id")), "userId"));
    }

    @Test
    public void pullsEndWhenARequestFailsOrTheNetworkIsDown() throws Exception {
        AskForDetailsActivity q = open(AskForDetailsActivity.class, "id", "1");
        assertTrue(waitFor(() -> rows(q, R.id.ask_for_datails_myList) > 0));
        PullToRefreshBase pull = q.findViewById(R.id.ask_for_datails_pull);
        // Points listUrl, and later problemUrl, at a local port where the request fails. In both
        // cases the refresh must still end.
        ReflectionHelpers.setField(q, "listUrl", "http://127.0.0.1:1/");
        pull.setRefreshing();
        assertTrue(waitFor(() -> !pull.isRefreshing()));
        ReflectionHelpers.setField(q, "problemUrl", "http://127.0.0.1:1/");
        pull.setRefreshing();
        assertTrue(waitFor(() -> !pull.isRefreshing()));

        // Offline, setRefreshing ends at once and a pull-up leaves the page counter at 1. The
        // answer detail screen's comment list is checked the same way.
        offline();
        pull.setRefreshing();
        assertFalse(pull.isRefreshing());
        pullUp(pull);
        assertEquals(1, (int) OrdersTestHelp.field(q, "page"));
        AnswerTheDetailsActivity a = open(AnswerTheDetailsActivity.class, "id", "2", "userid", "1");
        PullToRefreshBase comments = a.findViewById(R.id.ask_for_datails_pull);
        comments.setRefreshing();
        assertFalse(comments.isRefreshing());
        pullUp(comments);
        assertEquals(1, (int) OrdersTestHelp.field(a, "page"));
    }
}
