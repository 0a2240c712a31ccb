/*
 * Checks the list of courses and activities, with its type, sort and selection filters, and the
 * search screen, all against the stub server. Because a pull-to-refresh list wraps a ListView,
 * whose adapter may in turn be wrapped by a header adapter, the helpers list, rows and tapRow
 * translate between the view in the layout, the data adapter and click positions. CourseDetailTest
 * uses the same helpers. Most checks wait for a row count or a row name, since the data arrives in
 * the background.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Bean.CouserVO;
import com.example.administrator.community.Bean.ViewAllInfo;
import com.example.administrator.community.View.ExView.ViewLeft;
import com.example.administrator.community.View.ExView.ViewSelection;
import com.example.administrator.community.activity.CourseActivity;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.CourseQueryActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.rong.app.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The course / activity list (CourseActivity) and the search screen (CourseQueryActivity). */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Unwraps the header adapter that a list with header views uses, so getCount and getItem index
     * the data rows only.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Resolves a PullToRefreshListView to the ListView inside it, and leaves a plain ListView as
     * it is.
     */
    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** Taps the row (data position) as the list does, header rows counted. */
    static void tapRow(ListView list, int position) {
        // Click positions count header rows, so data row 0 in a list with one header is clicked at
        // position 1.
        int p = position + list.getHeaderViewsCount();
        list.performItemClick(null, p, p);
    }

    static String name(ListView list, int position) {
        // Assumes the row items are CouserVO, as in the course list and the search results.
        return ((CouserVO) rows(list).getItem(position)).getName();
    }

    @Test
    public void courseList_modesTypeFilterAndRowsOpenDetails() {
        // Sets the phone's position before the screen loads, so each course that has an address
        // gets a distance from this point.
        TestSupport.place(39.9042, 116.4074);
        CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
        ListView list = list(a, R.id.list_all_course);
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 4));
        assertEquals("心理学入门", name(list, 0));
        // a course with an address shows its distance from the phone's position
        int near = 0;
        while (!"亲子沟通课".equals(name(list, near))) near++;
        assertEquals("4.52km", ((TextView) rows(list).getView(near, null, list).findViewById(R.id.tv_distance)).getText().toString());

        // type panel: 情绪管理 (the course types arrive with the page)
        ViewLeft left = ReflectionHelpers.getField(a, "viewLeft");
        assertTrue(TestSupport.waitFor(() -> left.getAdapter().getCount() == 4));
        // Item 2 of the type panel filters the list down to a single course, and clicking that row
        // passes course id 2 to the detail screen.
        left.performItemClick(null, 2, 2);
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 1 && "情绪管理实战".equals(name(list, 0))));
        tapRow(list, 0);
        Intent detail = TestSupport.started(a);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));

        // activities: the filters start again from "all"
        TestSupport.tap(a, R.id.tv_activity);
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 3));
        assertTrue(TestSupport.waitFor(() -> left.getAdapter().getCount() == 4 && "全部活动".equals(left.getAdapter().getItem(0))));
        left.performItemClick(null, 2, 2);
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 1 && "正念减压工作坊".equals(name(list, 0))));
        tapRow(list, 0);
        Intent activity = TestSupport.started(a);
        assertEquals(TrainingActivitiesActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(6, activity.getIntExtra("id", 0));

        TestSupport.tap(a, R.id.senior_consultant_query);
        assertEquals(CourseQueryActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());
    }

    @Test
    public void courseList_sortAndSelectionFiltersReachTheServer() {
        CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
        ListView list = list(a, R.id.list_all_course);
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 4));
        View right = ReflectionHelpers.getField(a, "viewRight");
        ((ListView) right).performItemClick(null, 2, 2);     // 人气最高
        assertTrue(TestSupport.waitFor(() -> "情绪管理实战".equals(name(list, 0)) && "认知行为疗法导论".equals(name(list, 3))));

        // 价格 / 100元以下 (ids of the assets file), handed over as the selection panel confirms it
        ViewSelection selection = ReflectionHelpers.getField(a, "viewSelection");
        // Builds the chosen selection by hand and calls the panel's listener directly, as the
        // panel does when the choice is confirmed.
        List<ViewAllInfo> picked = new ArrayList<>();
        ViewAllInfo price = new ViewAllInfo();
        price.setId("2");
        price.setParentld("1");
        picked.add(price);
        ((ViewSelection.OnSelectListener) ReflectionHelpers.getField(selection, "mOnSelectListener")).getValue("筛选", picked);
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 1 && "认知行为疗法导论".equals(name(list, 0))));
    }

    @Test
    public void courseQuery_emptyKeywordIsRefusedAndResultsOpenAfterLogin() {
        CourseQueryActivity a = Robolectric.buildActivity(CourseQueryActivity.class).setup().get();
        // Searching with an empty keyword is refused with a toast before any request is sent.
        TestSupport.tap(a, R.id.search_btn);
        assertTrue(TestSupport.waitForToast("输入内容不能为空..."));

        ListView list = list(a, R.id.list);
        ((EditText) a.findViewById(R.id.search_edit)).setText("情绪");
        TestSupport.tap(a, R.id.search_btn);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        tapRow(list, 0);
        // While signed out, opening a result goes to LoginActivity instead of a detail screen.
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());

        ((EditText) a.findViewById(R.id.search_edit)).setText("没有这样的课");
        TestSupport.tap(a, R.id.search_btn);
        // With no results, the empty view is shown and the list is hidden.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());

        TestSupport.signIn("1");
        ((EditText) a.findViewById(R.id.search_edit)).setText("沙龙");
        ViewLeft left = ReflectionHelpers.getField(a, "viewLeft");
        // Choosing item 1 on the left panel searches activities with the current keyword. After
        // sign-in the row opens the activity detail with id 5.
        left.performItemClick(null, 1, 1);     // 活动
        assertTrue(TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && "心理健康沙龙".equals(name(list, 0))));
        tapRow(list, 0);
        Intent i = TestSupport.started(a);
        assertEquals(TrainingActivitiesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(5, i.getIntExtra("id", 0));
    }

    @Test
    public void courseList_offlineRefreshStops() throws Exception {
        TestSupport.offline();
        CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
        TestSupport.settle(300);
        // A failed first load must stop the refresh. A failed pull-up must leave pageIndex at 1.
        assertFalse(((PullToRefreshListView) a.findViewById(R.id.list_all_course)).isRefreshing());
        QuestionsTest.pullUp(a.findViewById(R.id.list_all_course));
        assertEquals(1, (int) OrdersTestHelp.field(a, "pageIndex"));
    }
}
