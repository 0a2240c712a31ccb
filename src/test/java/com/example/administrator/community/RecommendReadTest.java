/*
 * Tests the recommended-reading list, its two filter dropdowns, the search screen and the expert
 * column. rows() unwraps the HeaderViewListAdapter that the pull-to-refresh ListView puts around
 * the screen's adapter, so its counts exclude header rows; PsyTestTest reuses it. pullUp() and
 * field() reach private state by reflection.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.administrator.community.Bean.RecommenReadVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 推荐必读 list, its filters, the search screen and the expert column. */
@RunWith(RobolectricTestRunner.class)
public class RecommendReadTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static ListAdapter rows(android.app.Activity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        // getAdapter returns the header wrapper. The wrapped adapter is the activity's own, and
        // its count and items are data rows only.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshListView list) throws Exception {
        // Robolectric does no drag gesture, so the library's private listener is fetched and its
        // pull-up callback is called directly, typed for a ListView.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
    }

    /**
     * Searches only the object's own class. A field declared on a superclass throws
     * NoSuchFieldException here, whereas OrdersTestHelp.field walks up the hierarchy.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void listLoadsPagesAndRowOpensArticle() throws Exception {
        RecommendReadActivity a = Robolectric.buildActivity(RecommendReadActivity.class).setup().get();
        // The first page holds 20 articles, and the pull-up appends the remaining 3, bringing the
        // total to 23.
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 20));
        assertEquals("如何与焦虑和平相处", ((RecommenReadVO) rows(a).getItem(0)).getTitle());
        pullUp((PullToRefreshListView) a.findViewById(R.id.list));
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 23));

        // Row 0's view is built directly from the adapter and clicked. The intent carries id 1 and
        // the image path as stored, relative prefix included.
        rows(a).getView(0, null, null).findViewById(R.id.recommend_item).performClick();
        Intent i = TestSupport.started(a);
        assertEquals(RecommendDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));
        assertEquals("../upload/article1.jpg", i.getStringExtra("imageUrl"));
    }

    @Test
    public void filtersByCategoryAndAuthorKind() throws Exception {
        RecommendReadActivity a = Robolectric.buildActivity(RecommendReadActivity.class).setup().get();
        java.util.List<?> typeIds = (java.util.List<?>) field(a, "typeIds");
        // Also waits for typeIds to reach five entries, so the left dropdown has its categories
        // before an item is clicked.
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 20 && typeIds.size() == 5));
        ListView left = (ListView) field(a, "viewLeft");
        // Filters combine: the category alone leaves 5 rows, adding the expert author kind leaves
        // 2, and switching to the ordinary-user kind leaves 1.
        left.performItemClick(null, 1, 0); // 情感婚姻
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 5));
        ListView right = (ListView) field(a, "viewRight");
        right.performItemClick(null, 1, 0); // 专家专栏
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 2));
        right.performItemClick(null, 2, 0); // 普通用户
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 1));
        assertEquals("与父母和解", ((RecommenReadVO) rows(a).getItem(0)).getTitle());
    }

    @Test
    public void searchByKeywordAndRefusesEmpty() throws Exception {
        RecommendReadActivity list = Robolectric.buildActivity(RecommendReadActivity.class).setup().get();
        TestSupport.tap(list, R.id.search_image);
        assertEquals(RecommendSearchActivity.class.getName(), TestSupport.started(list).getComponent().getClassName());

        RecommendSearchActivity a = Robolectric.buildActivity(RecommendSearchActivity.class).setup().get();
        // An empty search is refused with a toast. A matching keyword fills 2 rows, and an
        // unmatched one shows a toast and empties the list to 0.
        TestSupport.tap(a, R.id.search_btn);
        assertTrue(TestSupport.waitForToast("输入内容不能为空..."));
        ((EditText) a.findViewById(R.id.search_edit)).setText("焦虑");
        TestSupport.tap(a, R.id.search_btn);
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 2));
        ((EditText) a.findViewById(R.id.search_edit)).setText("没有这个词");
        TestSupport.tap(a, R.id.search_btn);
        assertTrue(TestSupport.waitForToast("未搜索到相关文章..."));
        assertEquals(0, rows(a).getCount());
    }

    @Test
    public void expertColumnListsExpertsOnly() {
        ExpertsColumnActivity a = Robolectric.buildActivity(ExpertsColumnActivity.class).setup().get();
        // authors 2 and 20 are the seeded experts: 13 of the 23 articles
        assertTrue(TestSupport.waitFor(() -> rows(a).getCount() == 13));
    }

    @Test
    public void offlinePullsEndAndKeepThePage() throws Exception {
        // Goes offline before building the screen, so the first load fails too. The forced refresh
        // must already be over, and a pull-up keeps the page at 1.
        TestSupport.offline();
        RecommendReadActivity a = Robolectric.buildActivity(RecommendReadActivity.class).setup().get();
        PullToRefreshListView list = a.findViewById(R.id.list);
        list.setRefreshing();
        assertTrue(!list.isRefreshing());
        pullUp(list);
        // field returns Object, so the 1 is boxed to Integer and compared with equals.
        assertEquals(1, field(a, "page"));
    }
}
