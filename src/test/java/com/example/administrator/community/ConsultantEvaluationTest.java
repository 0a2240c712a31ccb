/*
 * Covers the reply screen of a consultant evaluation. One test builds an evaluation row with
 * ConsultingEvaluateAdapter, clicks it, and opens the screen from the intent that click started.
 * The other opens the screen directly with an "info" extra and pulls while offline. Both read the
 * activity's reply list and page counter through TestSupport's reflective field helper, and both
 * wait on the stub server's asynchronous replies.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.administrator.community.Adapter.ConsultingEvaluateAdapter;
import com.example.administrator.community.Bean.ConsultantEvaluationVO;
import com.example.administrator.community.Bean.ConsultingEvaluateInfo;
import com.example.administrator.community.activity.ConsultantEvaluationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static com.example.administrator.community.OrdersTestHelp.*;
import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An evaluation's replies: opened from an evaluation row, listed, replied to (an empty reply is refused). */
@RunWith(RobolectricTestRunner.class)
public class ConsultantEvaluationTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs signed in as user 1, whose nickname 小明 is what the posted reply must
        // carry.
        server();
        login("1");
    }

    @Test
    public void repliesOfAnEvaluation() {
        // The bean is filled as an evaluation row would be. Its orderId "9" is the evaluation
        // whose two stub replies the screen must load.
        ConsultingEvaluateInfo info = new ConsultingEvaluateInfo();
        info.setFace("");
        info.setNickName("小周");
        info.setCommentDate("2025-02-21 09:00:00");
        info.setCommentContent("很专业，帮我理清了思路");
        info.setCommentScore("5");
        info.setTotalComment("2");
        info.setOrderId("9");
        info.setUserId("48");
        // A plain Activity hosts the adapter, so the row's click starts the next activity from it,
        // and getNextStartedActivity can take that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View row = new ConsultingEvaluateAdapter(host, Collections.singletonList(info)).getView(0, null, null);
        // The row shows totalComment as given, "2", matching the two replies expected once the
        // screen opens.
        assertEquals("2", rowText(row, R.id.tv_totalComment));
        row.findViewById(R.id.item).performClick();
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();

        ConsultantEvaluationActivity a = Robolectric.buildActivity(ConsultantEvaluationActivity.class, intent).setup().get();
        // The list is read once by reflection, so the waits below only see new rows if the
        // activity adds to this same list object instead of assigning a new one.
        List<ConsultantEvaluationVO> replies = field(a, "consultantEvaluationList");
        assertTrue(waitFor(() -> replies.size() == 2));
        assertEquals("很专业，帮我理清了思路", text(a, R.id.tv_content));

        // Sending with an empty message box is refused with this toast.
        tap(a, R.id.btn_send);
        assertTrue(waitForToast("请输入评论内容!"));
        ((EditText) a.findViewById(R.id.ed_message)).setText("我也觉得");
        tap(a, R.id.btn_send);
        assertTrue(waitForToast("评论成功!"));
        // A successful reply is put at index 0 and raises the count from 2 to 3.
        assertTrue(waitFor(() -> replies.size() == 3 && "我也觉得".equals(replies.get(0).getContent())));
        assertEquals("小明", replies.get(0).getNickName());
    }

    @Test
    public void offlinePullStops() throws Exception {
        ConsultingEvaluateInfo info = new ConsultingEvaluateInfo();
        info.setCommentDate("2025-02-21 09:00:00");
        info.setCommentScore("5");
        info.setOrderId("9");
        ConsultantEvaluationActivity a = Robolectric.buildActivity(ConsultantEvaluationActivity.class,
                new Intent().putExtra("info", info)).setup().get();
        List<ConsultantEvaluationVO> replies = field(a, "consultantEvaluationList");
        assertTrue(waitFor(() -> replies.size() == 2));
        // Going offline only after the first load means the failing request is the pull-triggered
        // one.
        offline();
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) a.findViewById(R.id.scrollview);
        pull.setRefreshing();
        settle(300);
        // After a failed refresh the widget must leave its refreshing state, or the spinner would
        // stay up.
        assertFalse(pull.isRefreshing());
        QuestionsTest.pullUp(pull);
        // A failed pull-up load must not advance the page counter, so it is still 1.
        assertEquals(1, (int) field(a, "page"));
    }
}
