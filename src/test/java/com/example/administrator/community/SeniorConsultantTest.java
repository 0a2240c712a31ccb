/*
 * Tests the senior consultant list: paging, the price, category, recommend and organisation
 * filters, opening search, avatars on recycled rows, and what a row does for a signed-out user,
 * for the consultant themself and for another user. open() builds the screen and keeps the
 * reference to its private loadingList, which later replies fill, so the assertions read rows
 * after each reply. pullOffline is static so another screen with a pull-to-refresh list and a page
 * field can reuse it.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.administrator.community.Adapter.AllSeniorAdapter;
import com.example.administrator.community.Bean.SeniorInfo;
import com.example.administrator.community.View.ExView.ExpandTabView;
import com.example.administrator.community.View.ExView.ViewLeft;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.utils.XlzxUtil;
import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.OrdersTestHelp.*;
import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The senior consultant list: pages, the five filter tabs, search, a row and its book icon. */
@RunWith(RobolectricTestRunner.class)
public class SeniorConsultantTest {
    private SeniorConsultantActivity a;
    /**
     * The activity's own loadingList, read by reflection, so it reflects each reply the screen
     * applies.
     */
    private List<SeniorInfo> rows;

    @Before
    public void setUp() throws Exception {
        server();
    }

    private void open() {
        a = Robolectric.buildActivity(SeniorConsultantActivity.class).setup().get();
        rows = field(a, "loadingList");
        assertTrue(waitFor(() -> rows.size() > 0));
    }

    /** Picks item i of a tab's list (as a tap does) and waits for the page-1 reply. */
    private void pick(ViewLeft tab, int i, Predicate<JsonObject> each) {
        // Passes i as both position and id, waits a fixed 600 ms, then requires a non-empty page.
        // Every row's user record must pass the predicate, and a failing row is named by its
        // nickname.
        tab.performItemClick(null, i, i);
        settle(600);
        assertFalse(rows.isEmpty());
        for (SeniorInfo s : rows) assertTrue(s.getNickName(), each.test(StubServer.store.find("users", "id", s.getId())));
    }

    @Test
    public void listPagesAndSearch() {
        // Adds 12 copies of user 41 with ids 400 to 411, so there are more consultants than the 20
        // on page one and a second page exists.
        for (int i = 0; i < 12; i++) {
            JsonObject copy = StubServer.store.find("users", "id", "41").deepCopy();
            copy.addProperty("id", String.valueOf(400 + i));
            StubServer.store.table("users").add(copy);
        }
        open();
        assertTrue(waitFor(() -> rows.size() == 20));
        settle(800);
        // Reads the list's private listener and calls its pull-up callback directly, standing in
        // for the user's drag.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = field(a.findViewById(R.id.list_all_senior), "mOnRefreshListener2");
        pull.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.list_all_senior));
        assertTrue(waitFor(() -> rows.size() > 20));
        // After the second page the list holds exactly the users whose userType is 1 and whose
        // isFree is not true.
        assertEquals(rows.size(), StubServer.store.where("users", o -> "1".equals(Store.str(o, "userType"))
                && !"true".equals(Store.str(o, "isFree"))).size());
        // every consultant has the prices that the rows and the booking screen read
        for (SeniorInfo s : rows) assertTrue(s.getNickName(), price(s) > 0);

        tap(a, R.id.senior_consultant_query);
        Intent search = started(a);
        assertEquals(QueryConsultingActivity.class.getName(), search.getComponent().getClassName());
        // The -1 default would reveal a missing extra, so this checks the search screen really
        // gets points 0.
        assertEquals(0, search.getIntExtra("points", -1));
    }

    @Test
    public void pulledOfflineStopsAndKeepsItsPage() {
        open();
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list_all_senior);
        assertTrue(waitFor(() -> !list.isRefreshing()));
        pullOffline(a, list);
    }

    /** Pulls the list of the screen down, then up, while offline: the adapter is told of the rows the pull down cleared
     *  (the list's next layout throws on a count it was not told), the pull ends and the page stays 1. */
    static void pullOffline(Object screen, PullToRefreshListView list) {
        // Going offline first makes both pulls fail. The counts are compared right after the pull
        // down, before any layout runs.
        offline();
        PullToRefreshBase.OnRefreshListener2<ListView> pull = field(list, "mOnRefreshListener2");
        pull.onPullDownToRefresh(list);
        ListView rowsView = list.getRefreshableView();
        assertEquals(rowsView.getAdapter().getCount(), rowsView.getCount());
        list.setRefreshing();
        settle(300);
        assertFalse(list.isRefreshing());
        pull.onPullUpToRefresh(list);
        // field returns the boxed page value, so it is compared against Integer.valueOf(1).
        assertEquals(Integer.valueOf(1), field(screen, "page"));
    }

    @Test
    public void filterTabs() {
        open();
        ExpandTabView tabs = (ExpandTabView) a.findViewById(R.id.expandtab_senior_consultant);
        // Price item 1 titles the tab 从高到低, and every adjacent pair of rows must then be
        // non-increasing by price.
        pick(field(a, "viewPrice"), 1, u -> true);
        assertEquals("从高到低", tabs.getTitle(2));
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(price(rows.get(i - 1)) >= price(rows.get(i)));
        }

        View all = field(a, "viewAll");
        ((ListView) all.findViewById(R.id.all_list)).setItemChecked(0, true);
        all.findViewById(R.id.all_confirm).performClick();
        settle(600);
        for (SeniorInfo s : rows) assertTrue(s.getCategoryName().contains("婚姻家庭"));

        // Left item 1 keeps only recommended consultants, and right item 1, the first organisation
        // after 全部, keeps only organizationId 1.
        pick(field(a, "viewLeft"), 1, u -> "true".equals(Store.str(u, "isRecommend")));
        assertEquals("推荐", tabs.getTitle(0));
        // 机构: 全部 + the organisations of the reply; 1 = 阳光心理咨询中心
        pick(field(a, "viewRight"), 1, u -> "1".equals(Store.str(u, "organizationId")));
        assertEquals("阳光心理咨询中心", tabs.getTitle(4));
    }

    private static double price(SeniorInfo s) {
        // An empty graphicPrice counts as 0, so the sort check and the positive-price check below
        // do not throw on it.
        return s.getGraphicPrice().isEmpty() ? 0 : Double.parseDouble(s.getGraphicPrice());
    }

    @Test
    public void aLateAvatarStaysOffARecycledRow() {
        open();
        AllSeniorAdapter adapter = field(a, "allSeniorAdapter");
        String face = XlzxUtil.HTTP_IMAGE_URL + "upload/late-senior.png";
        // Row 0 gets a remote avatar and row 1 none. Row 0's view is then reused for row 1 before
        // the image has arrived.
        rows.get(0).setFace(face);
        rows.get(1).setFace("");
        View recycled = rowView(adapter, 1, rowView(adapter, 0, null));
        // the first row's avatar has loaded
        assertTrue(waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(face, ImageLoader.getInstance().getMemoryCache()).isEmpty()));
        settle(200);
        // Once the avatar is cached and things settle, the reused view must still show
        // default_head, meaning the late image was not put on the row now showing row 1.
        assertEquals(R.mipmap.default_head, shadowOf(((ImageView) recycled.findViewById(R.id.seniorHead)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowAndBookIcon() {
        open();
        AllSeniorAdapter adapter = field(a, "allSeniorAdapter");
        int mine = -1;
        // Finds the row index of consultant 40, leaving -1 when no row has that id.
        for (int i = 0; i < rows.size(); i++) if ("40".equals(rows.get(i).getId())) mine = i;
        View row = rowView(adapter, mine, null);

        // Signed out, the book icon leads to LoginActivity, and the item opens the info screen
        // with id 40 and isFree false.
        row.findViewById(R.id.seniorAttention).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(a));
        row.findViewById(R.id.seniorItem).performClick();
        Intent info = started(a);
        assertEquals(ConsultingInformationActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("40", info.getStringExtra("id"));
        assertEquals("false", info.getStringExtra("isFree"));

        // Signed in as consultant 40, booking oneself is refused with a toast, and the item tap
        // starts nothing.
        login("40");
        row.findViewById(R.id.seniorAttention).performClick();
        assertTrue(waitForToast("自己不能咨询自己"));
        row.findViewById(R.id.seniorItem).performClick();
        assertEquals(null, started(a));

        // Signed in as user 1, the book icon opens the reservation screen for consultant 40.
        login("1");
        row.findViewById(R.id.seniorAttention).performClick();
        Intent book = started(a);
        assertEquals(ReservationConsultationActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("40", book.getStringExtra("id"));
    }
}
