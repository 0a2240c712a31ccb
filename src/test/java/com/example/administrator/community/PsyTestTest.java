/*
 * Drives the psychological-test screens under Robolectric against StubServer. The list opens the
 * intro, the intro opens the question screen, and the question screen passes its answers to the
 * result screen as intent extras. The result tests build PsyTestResultActivity directly from a
 * hand-made intent through result(), so scoring and its refusals are checked without walking
 * through the questions. Assertions read started intents, view text, toasts and rows in
 * StubServer.store.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Test list → intro → questions → result (score from the answers), retake and share. */
@RunWith(RobolectricTestRunner.class)
public class PsyTestTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void listIntroAndQuestionsLeadToResult() {
        PsychologicalTestActivity list = Robolectric.buildActivity(PsychologicalTestActivity.class).setup().get();
        // rows() comes from RecommendReadTest and unwraps the header adapter of the
        // pull-to-refresh list, so the count of 2 covers data rows only.
        assertTrue(TestSupport.waitFor(() -> RecommendReadTest.rows(list).getCount() == 2));
        android.widget.ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // A ListView counts header views in item positions, so the position is shifted by the
        // header count to reach the first test rather than a header.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent i = TestSupport.started(list);
        assertEquals(PsyTestDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));

        PsyTestDetailActivity intro = Robolectric.buildActivity(PsyTestDetailActivity.class, i).setup().get();
        assertTrue(TestSupport.waitFor(() -> "焦虑自评量表".equals(TestSupport.text(intro, R.id.psy_test_name_text))));
        TestSupport.tap(intro, R.id.start_psy_test_btn);
        i = TestSupport.started(intro);

        PsyTestQuestionActivity q = Robolectric.buildActivity(PsyTestQuestionActivity.class, i).setup().get();
        RadioGroup options = q.findViewById(R.id.rg_options);
        // Four radio buttons mean the first question has loaded. The first tap on next has nothing
        // checked, so it must raise the toast and stay on the question.
        assertTrue(TestSupport.waitFor(() -> options.getChildCount() == 4));
        TestSupport.tap(q, R.id.btn_next);
        assertTrue(TestSupport.waitForToast("请选择一个答案!"));
        // Checks child 2, then 1, then 3 (zero-based) for the three questions. In the logs extra
        // asserted below, each entry ends with the chosen index plus one, so child 2 on the first
        // question appears as 1:1-3.
        for (int answer : new int[]{2, 1, 3}) {
            ((RadioButton) options.getChildAt(answer)).setChecked(true);
            TestSupport.tap(q, R.id.btn_next);
        }
        i = TestSupport.started(q);
        assertEquals(PsyTestResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("mark"));
        assertEquals("1", i.getStringExtra("testId"));
        assertEquals("1:1-3,2:2-2,3:3-4", i.getStringExtra("logs"));
        assertEquals("焦虑自评量表", i.getStringExtra("name"));
        // The question screen finishes itself once it has started the result screen.
        assertTrue(q.isFinishing());
    }

    /**
     * Builds a result screen with mark and testId fixed at 1, so each caller only varies the logs
     * string.
     */
    static PsyTestResultActivity result(String logs) {
        Intent i = new Intent().putExtra("mark", "1").putExtra("testId", "1").putExtra("logs", logs);
        return Robolectric.buildActivity(PsyTestResultActivity.class, i).setup().get();
    }

    @Test
    public void resultScoresTheAnswersRecommendsRetakesAndShares() {
        TestSupport.signIn("1");
        PsyTestResultActivity a = result("1:1-3,2:2-2,3:3-4");
        // The logs 1:1-3,2:2-2,3:3-4 must show a score of 6, and the same score must be written to
        // the testResults row of signed-in user 1.
        assertTrue(TestSupport.waitFor(() -> "你的得分是:6".equals(TestSupport.text(a, R.id.psy_test_result_text))));
        assertEquals("你有轻度焦虑，建议多运动、规律作息，适当倾诉。", TestSupport.text(a, R.id.psy_test_summary_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_consultant).getVisibility());
        // For this result the consultant section is visible and its grid holds two entries.
        assertEquals(2, ((GridView) a.findViewById(R.id.gv_consultant)).getAdapter().getCount());
        assertEquals("6", Store.str(StubServer.store.find("testResults", "userId", "1"), "score"));

        // Retaking reopens the intro for the same test id, 1.
        TestSupport.tap(a, R.id.test_again_btn);
        Intent i = TestSupport.started(a);
        assertEquals(PsyTestDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));

        TestSupport.tap(a, R.id.share_test_btn);
        // The share button opens a popup window, and the QQ entry is clicked inside the latest
        // popup's content view.
        org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_qq_LL).performClick();
        assertTrue(TestSupport.waitForToast("QQ 分享成功啦"));
    }

    @Test
    public void otherAnswersOtherScoreAndUnansweredRefused() {
        // A lower set of answers gives a score of 1 and a different summary text.
        PsyTestResultActivity low = result("1:1-1,2:2-1,3:3-2");
        assertTrue(TestSupport.waitFor(() -> "你的得分是:1".equals(TestSupport.text(low, R.id.psy_test_result_text))));
        assertEquals("你的焦虑水平较低，继续保持良好的生活节奏。", TestSupport.text(low, R.id.psy_test_summary_text));

        // Only two entries for a three-question test are refused with one toast. Three entries
        // whose third says 2 where the others give their own position are refused with another.
        result("1:1-4,2:2-4");
        assertTrue(TestSupport.waitForToast("请答完全部题目"));
        result("1:1-4,2:2-4,3:2-1");
        assertTrue(TestSupport.waitForToast("答题记录有误"));
    }

    @Test
    public void aTestTheServerDoesNotKnowShowsNothing() {
        // Asks for test id 99, which the store does not hold.
        PsyTestDetailActivity a = Robolectric.buildActivity(PsyTestDetailActivity.class, new Intent().putExtra("id", "99")).setup().get();
        // Waits for the loading dialog to close, then settles 200 ms so any late update would land
        // before the name is checked to be empty.
        assertTrue(TestSupport.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        TestSupport.settle(200);
        assertEquals("", TestSupport.text(a, R.id.psy_test_name_text));
    }
}
