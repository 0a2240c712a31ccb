/*
 * Drives the community screen under Robolectric against the stub server that TestSupport.server()
 * prepares before each test. The tests read the tab strip, the topic list behind each pager page,
 * and a topic posted through the issue screen. The static helpers find a page's list through the
 * fragment tag its pager adapter assigns, turn the rows into an id string, and collect the titles
 * of the custom tab views. Every load is asynchronous, so each assertion waits on waitFor first.
 * The ids and tag names come from the stub store's seeded rows, so changing that data changes the
 * expected strings.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.administrator.community.activity.CommunityActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.rong.app.ui.activity.LoginActivity;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The community page: tabs 全部 / 热门 / one per tag, topic lists, posting a topic. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Before
    public void setUp() throws Exception {
        // The stub server has to be in place before any activity is built, because the tabs and
        // lists fill from its replies right after setup.
        TestSupport.server();
    }

    /** The topic list of the page shown in the pager at this position. */
    static ListView list(CommunityActivity a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // This is the tag FragmentPagerAdapter gives its fragments: "android:switcher:" plus the
        // container id plus the position. Page 2 becomes "android:switcher:<viewpager id>:2", so
        // it only finds fragments added by that kind of adapter.
        String tag = "android:switcher:" + R.id.viewpager + ":" + page;
        // The adapter is awaited before setCurrentItem, because selecting an item on a pager
        // without an adapter creates no page fragment.
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter() != null));
        pager.setCurrentItem(page);
        // The fragment is added first and its view exists only after its own lifecycle runs, so
        // both are polled; reading the view earlier would give null when it is read next.
        assertTrue(TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        View v = a.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // The pull-to-refresh widget wraps the real ListView; getRefreshableView returns that
        // inner list, whose adapter positions may include header rows.
        return ((PullToRefreshListView) v.findViewById(R.id.lv_topic)).getRefreshableView();
    }

    /** The contents of the rows of a topic list, in order. */
    static String contents(ListView lv) {
        // The result is each topic id followed by a comma, e.g. rows 5, 4 and 3 give "5,4,3,".
        // Callers compare with equals or startsWith, so the trailing comma keeps "5," from
        // matching "50,".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Null items, such as header positions of a wrapped adapter, are skipped. Any non-null
            // item must be a TopicDetail or the cast throws.
            if (o != null) sb.append(((com.example.administrator.community.Bean.TopicDetailVO.TopicDetail) o).id).append(',');
        }
        return sb.toString();
    }

    /** The custom tab views' titles, in order. */
    static String tabTitles(View v) {
        // This is a depth-first walk: a view with id tab_title ends the branch and gives its text.
        // Groups join their children's non-empty results with commas, so two tabs give "全部,热门" and
        // an empty title adds nothing.
        if (v.getId() == R.id.tab_title) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = tabTitles(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? "," : "").append(t);
            }
        }
        return sb.toString();
    }

    static CommunityActivity open() {
        // setup() takes the activity through create, start, resume and visible. The tabs are still
        // added afterwards, so tab 0 is awaited before returning.
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        assertTrue(TestSupport.waitFor(() -> tabs.getTabAt(0) != null));
        return a;
    }

    @Test
    public void tabsListTopicsAndATopicOpens() {
        CommunityActivity a = open();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        // Two fixed tabs come first, then one tab per tag in the stub's seeded order.
        String[] titles = {"全部", "热门", "情感", "职场", "家庭", "成长"};
        assertEquals(String.join(",", titles), tabTitles(tabs));
        // getTabAt past the last tab returns null, which proves no extra tab follows the six.
        assertEquals(null, tabs.getTabAt(titles.length));

        ListView all = list(a, 0);
        // 全部 must list all five seeded topics with the highest id first, and nothing else.
        assertTrue(TestSupport.waitFor(() -> contents(all).equals("5,4,3,2,1,")));
        ListView hot = list(a, 1);
        // Only the head of the 热门 list is fixed: topic 1 must come first.
        assertTrue(TestSupport.waitFor(() -> contents(hot).startsWith("1,")));
        ListView love = list(a, 2);
        // Page 2 is the first tag tab, 情感, which holds topics 5 and 1 in that order.
        assertTrue(TestSupport.waitFor(() -> contents(love).equals("5,1,")));

        // a row opens its topic
        love.performItemClick(love.getChildAt(0), love.getHeaderViewsCount(), 0);
        // The click position is the header count, so it hits the first data row (topic 5) whether
        // or not the list has headers. The started intent must name TopicActivity and carry that
        // id as "topicId".
        Intent started = TestSupport.started(a);
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra("topicId"));
    }

    /** With no tags the two fixed tabs are still there. */
    @Test
    public void noTagsKeepsAllAndHot() {
        while (StubServer.store.table("topicTags").size() > 0) StubServer.store.table("topicTags").remove(0);
        // The topicTags table was emptied just before, so the activity gets no tags. Only 全部 and
        // 热门 may appear, and 全部 must still load its topics.
        CommunityActivity a = open();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        assertTrue(TestSupport.waitFor(() -> tabs.getTabAt(1) != null));
        assertEquals("全部,热门", tabTitles(tabs));
        // list(a, 0) is called inside the condition, so the pager and fragment lookup is repeated
        // on every poll.
        assertTrue(TestSupport.waitFor(() -> contents(list(a, 0)).startsWith("5,")));
    }

    @Test
    public void postATopicAndSeeItInAll() {
        // The controller is kept so the same activity can later be paused and resumed, which is
        // how the test comes back to the page after posting.
        ActivityController<CommunityActivity> controller = Robolectric.buildActivity(CommunityActivity.class).setup();
        CommunityActivity a = controller.get();
        // Signed out, the post button leads to LoginActivity instead of the issue screen.
        TestSupport.tap(a, R.id.ll_topic);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());

        // After signing in as user 1, the same tap must open IssueActivity.
        TestSupport.signIn("1");
        TestSupport.tap(a, R.id.ll_topic);
        Intent started = TestSupport.started(a);
        assertEquals(IssueActivity.class.getName(), started.getComponent().getClassName());
        // The issue screen is built from the exact intent the community page started, so any
        // extras it set are carried over.
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, started).setup().get();
        Spinner tags = (Spinner) issue.findViewById(R.id.issue_tag);
        // The spinner fills asynchronously; four entries match the four seeded tags.
        assertTrue(TestSupport.waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 4));

        TestSupport.tap(issue, R.id.issue_submit);
        // An empty content is refused with this toast and nothing is stored.
        assertTrue(TestSupport.waitForToast("话题内容不能为空!"));

        // Selection 1 is the second tag. The check below expects tagId "2" on the new topic, which
        // gets id 6, the next id after the five seeded topics.
        tags.setSelection(1);
        ((EditText) issue.findViewById(R.id.issue_content)).setText("新人报到，想认识大家");
        TestSupport.tap(issue, R.id.issue_submit);
        assertTrue(TestSupport.waitForToast("发布成功!"));
        assertTrue(issue.isFinishing());
        assertEquals("2", Store.str(StubServer.store.find("topics", "id", "6"), "tagId"));

        // back on the community page, 全部 shows it first
        controller.pause().resume();
        ListView all = list(a, 0);
        assertTrue(TestSupport.waitFor(() -> contents(all).startsWith("6,")));
        // getChildAt counts laid-out children, so skipping the header count lands on the first
        // topic row.
        View row = all.getChildAt(all.getHeaderViewsCount());
        assertEquals("新人报到，想认识大家", ((TextView) row.findViewById(R.id.topic_item_content)).getText().toString());
    }
}
