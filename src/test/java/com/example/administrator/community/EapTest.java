/*
 * Exercises, under Robolectric, the enterprise tab of NavbarActivity for a logged-out user, a
 * signed-in user without EAP, and users whose EAP company is valid, expired or missing. It also
 * covers the EAP consultant, video list and video detail screens, the shortcut grid's EAP entry,
 * and the enterprise service screen. Each test signs a user in by id, builds screens with
 * Robolectric, waits for asynchronous replies with TestSupport.waitFor, then checks views and the
 * Intent each tap starts. Screens reached by an Intent are rebuilt from that Intent, so the extras
 * checked at one step feed the next. Private state with no accessor, such as list contents,
 * adapters and refresh listeners, is read reflectively through field().
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.community.Adapter.EAPConsultantAdapter;
import com.example.administrator.community.Bean.EAPConsultantVO;
import com.example.administrator.community.Bean.EnterpriseServiceVO;
import com.example.administrator.community.Fragment.HomeFragment;
import com.example.administrator.community.Fragment.NavFragment;
import com.example.administrator.community.View.draggridview.bean.App;
import com.example.administrator.community.View.draggridview.bean.AppManage;
import com.example.administrator.community.activity.EnterpriseServiceActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.rong.app.ui.activity.LoginActivity;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enterprise tab (default service / EAP page), the EAP screens, the shortcut grid's EAP entry, the enterprise service screen. */
@RunWith(RobolectricTestRunner.class)
public class EapTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the server state TestSupport.server()
        // sets up rather than from what the previous test changed.
        TestSupport.server();
    }

    /**
     * Reads a possibly private field by name, searching the runtime class first and then each
     * superclass. A subclass field therefore hides a same-named parent field. T is inferred from
     * the caller's assignment, so a wrong type only fails with ClassCastException where the value
     * is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // The loop ends when getSuperclass() returns null past Object, so fields declared in
            // base classes such as a fragment's parent are found too.
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        // Needed because the fields read here are private to the screens under
                        // test; without it f.get would throw IllegalAccessException.
                        f.setAccessible(true);
                        return (T) f.get(o);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Wrapped so the unchecked helper can be called inside waitFor lambdas, which cannot
            // throw checked exceptions.
            throw new RuntimeException(e);
        }
        // Reached only when no class in the chain declares the name; the message is the missing
        // field name.
        throw new IllegalArgumentException(name);
    }

    /** Opens the home screen and switches to the enterprise tab. */
    private static NavbarActivity enterpriseTab() {
        // setup() drives the activity through create, start and resume, so the navbar and its
        // default fragment exist before the tab is switched.
        NavbarActivity a = Robolectric.buildActivity(NavbarActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.navbar_enterprise)).setChecked(true);
        // The wait after checking the radio button gives the tab switch time to finish before
        // callers look the fragment up.
        TestSupport.settle(100);
        return a;
    }

    private static Fragment fragment(NavbarActivity a) {
        // Tab fragments are found by a tag equal to the decimal string of their radio button id;
        // this returns null if the tab was never shown.
        return a.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.navbar_enterprise));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the clickable view of a list row, built by the list's adapter. */
    private static void tapRow(ListView list, int position, int id) {
        // Uses whatever adapter the ListView holds, which works for plain lists whose positions
        // match the data rows.
        tapRow(list.getAdapter(), list, position, id);
    }

    /**
     * The row is built fresh with a null convertView, and the click goes straight to the child
     * with the given id. The listener the adapter attached fires without the row being laid out.
     * Callers pass the screen's own adapter when the list is a pull-to-refresh list, so the
     * position counts data rows only.
     */
    private static void tapRow(ListAdapter adapter, ListView list, int position, int id) {
        adapter.getView(position, null, list).findViewById(id).performClick();
    }

    @Test
    public void enterpriseTabForNonEapUser() {
        // With nobody signed in the fragment shows the default service page and the EAP details
        // block stays hidden.
        View page = fragment(enterpriseTab()).getView();   // logged out: the default page, no request
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_enterprise_service).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_eapdetails).getVisibility());

        // User 1 is signed in but has no EAP company, so the tab shows the default page filled
        // with the case list.
        TestSupport.signIn("1");
        NavbarActivity a = enterpriseTab();
        View v = fragment(a).getView();
        ListView cases = (ListView) v.findViewById(R.id.lv_case_display);
        // The cases arrive asynchronously, so the count is polled until all three seeded cases are
        // in the adapter.
        assertTrue(TestSupport.waitFor(() -> cases.getAdapter().getCount() == 3));
        assertEquals(View.GONE, v.findViewById(R.id.ll_eapdetails).getVisibility());

        // The first case row opens the article screen, passing the article id from the seeded
        // case, here "2".
        tapRow(cases, 0, R.id.recommend_item);
        Intent article = TestSupport.started(a);
        assertEquals(RecommendDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2", article.getStringExtra("id"));

        // The banner image opens the in-app web view, with the page address passed in the loadUrl
        // extra.
        v.findViewById(R.id.iv_photo).performClick();
        Intent web = TestSupport.started(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/eap", web.getStringExtra("loadUrl"));

        // This link does not start an activity; it switches NavbarActivity to the friends tab,
        // hence the wait before checking the radio button.
        v.findViewById(R.id.ll_customer).performClick();
        TestSupport.settle(100);
        assertTrue(((RadioButton) a.findViewById(R.id.navbar_friends)).isChecked());
    }

    @Test
    public void enterpriseTabForEapUser() {
        // User 3 belongs to company 1, which is still valid, so the tab shows the EAP details
        // instead of the default page.
        TestSupport.signIn("3");
        NavbarActivity a = enterpriseTab();
        View v = fragment(a).getView();
        // Waiting on the location text shows the details reply has been applied; the later checks
        // read the same reply.
        assertTrue(TestSupport.waitFor(() -> "LT0003".equals(text(v, R.id.consultancy_location_details))));
        assertEquals(View.GONE, v.findViewById(R.id.rl_enterprise_service).getVisibility());
        assertEquals("蓝天科技有限公司", text(v, R.id.consultancy_type));
        // Only the start is fixed: the field begins with the company's end date and may carry more
        // text after it.
        assertTrue(text(v, R.id.consultancy_number).startsWith("2099-12-31"));

        // EAP咨询 → the company's consultants → book one
        v.findViewById(R.id.eap_details_service).performClick();
        // The service button passes the company id as eapid, here "1", to the consultant list.
        Intent toConsultants = TestSupport.started(a);
        assertEquals("1", toConsultants.getStringExtra("eapid"));
        EAPConsultantActivity c = Robolectric.buildActivity(EAPConsultantActivity.class, toConsultants).setup().get();
        ListView consultants = (ListView) c.findViewById(R.id.eap_consultant_list);
        // The expected count is taken from the stub store, not a literal, so it follows the seeded
        // consultants of company 1.
        int seeded = StubServer.store.where("eapConsultants", "companyId", "1").size();
        assertTrue(TestSupport.waitFor(() -> consultants.getAdapter().getCount() == seeded));
        // Row 2 must open booking with isEap "true" and a consultant id. The next check looks that
        // id up in the store to prove the list held only company 1's consultants.
        tapRow(consultants, 2, R.id.eap_item);
        Intent book = TestSupport.started(c);
        assertEquals(ReservationConsultationActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("true", book.getStringExtra("isEap"));
        assertEquals("1", StubServer.store.find("eapConsultants", "consultId", book.getStringExtra("id")).get("companyId").getAsString());

        // EAP视频 → the list, paged → a video's details → play
        v.findViewById(R.id.eap_details_video).performClick();
        Intent toVideos = TestSupport.started(a);
        // Type 0 is passed to the video list; getIntExtra's default of -1 makes a missing extra
        // fail the check.
        assertEquals(0, toVideos.getIntExtra("type", -1));
        VideoListActivity l = Robolectric.buildActivity(VideoListActivity.class, toVideos).setup().get();
        // mList is the screen's live list, so polling its size sees rows as pages are appended;
        // the first page holds 20.
        List<?> rows = field(l, "mList");
        assertTrue(TestSupport.waitFor(() -> rows.size() == 20));
        // The pause lets the first load's refresh finish before a second one is started.
        TestSupport.settle(500);
        PullToRefreshListView pull = (PullToRefreshListView) l.findViewById(R.id.eap_video_list);
        // The pull-up listener is taken from the widget and called directly instead of simulating
        // a drag; the second page adds 5 rows, giving 25.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = field(pull, "mOnRefreshListener2");
        listener.onPullUpToRefresh(pull);
        assertTrue(TestSupport.waitFor(() -> rows.size() == 25));

        // The screen's own adapter is used with the inner ListView, so position 1 is the second
        // video rather than a header row.
        tapRow((ListAdapter) field(l, "eapVideoAdapter"), pull.getRefreshableView(), 1, R.id.eap_video_item);
        Intent toDetails = TestSupport.started(l);
        assertEquals(EAPVideoDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        EAPVideoDetailsActivity d = Robolectric.buildActivity(EAPVideoDetailsActivity.class, toDetails).setup().get();
        // The details screen shows the summary it was given in its Intent, so both sides come from
        // the same extra.
        assertEquals(toDetails.getStringExtra("summary"), TestSupport.text(d, R.id.tv_summary));
        TestSupport.tap(d, R.id.iv_video_play);
        Intent play = TestSupport.started(d);
        assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(toDetails.getStringExtra("videoUrl"), play.getStringExtra("loadUrl"));
        // The URL is also the assertion message, so a failure prints the address that was actually
        // passed.
        assertTrue(play.getStringExtra("loadUrl"), play.getStringExtra("loadUrl").endsWith("upload/eap_video2.mp4"));
    }

    @Test
    public void expiredOrMissingCompany() {
        // User 60 belongs to company 2, whose period has ended, so both EAP buttons only show the
        // expiry toast.
        TestSupport.signIn("60");   // company 2, expired
        NavbarActivity a = enterpriseTab();
        View v = fragment(a).getView();
        assertTrue(TestSupport.waitFor(() -> "HX0060".equals(text(v, R.id.consultancy_location_details))));
        v.findViewById(R.id.eap_details_service).performClick();
        assertTrue(TestSupport.waitForToast("您的EAP企业时间已经到期"));
        v.findViewById(R.id.eap_details_video).performClick();
        assertTrue(TestSupport.waitForToast("您的EAP企业时间已经到期"));
        // Checked after both taps: neither the service nor the video button may have started a
        // screen.
        assertEquals(null, TestSupport.started(a));

        // Renaming company 1's id in the store leaves user 3 pointing at a company the server no
        // longer has.
        StubServer.store.find("eapCompanies", "id", "1").addProperty("id", "9");   // user 3's company is gone
        TestSupport.signIn("3");
        // Built without an Intent. The details screen falls back to its placeholder text, and the
        // service button toasts that the id could not be obtained.
        EAPDetailsActivity d = Robolectric.buildActivity(EAPDetailsActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> "暂无信息".equals(TestSupport.text(d, R.id.consultancy_type))));
        TestSupport.tap(d, R.id.eap_details_service);
        assertTrue(TestSupport.waitForToast("获取id失败..."));
    }

    /** Switches to the tab and runs the switch at once, so nothing has answered yet. */
    private static Fragment switchTo(NavbarActivity a, int tab) {
        ((RadioButton) a.findViewById(tab)).setChecked(true);
        // Running the pending transaction makes the switch synchronous, so the fragment and its
        // view exist before any reply has arrived.
        a.getSupportFragmentManager().executePendingTransactions();
        return fragment(a);
    }

    @Test
    public void tapsBeforeTheDetailsAndRepliesAfterLeavingTheTab() {
        TestSupport.signIn("3");
        NavbarActivity a = Robolectric.buildActivity(NavbarActivity.class).setup().get();
        Fragment eap = switchTo(a, R.id.navbar_enterprise);
        eap.getView().findViewById(R.id.iv_advImage).performClick();
        eap.getView().findViewById(R.id.eap_details_service).performClick();
        // Null shows that neither early tap started a screen while the details were still missing.
        assertEquals(null, TestSupport.started(a));
        switchTo(a, R.id.navbar_home);
        // eap keeps pointing at the fragment that was switched away from, so the field it polls is
        // the one the late reply fills.
        assertTrue(TestSupport.waitFor(() -> field(eap, "eapDetailsVO") != null));

        TestSupport.signIn("1");
        // For the non-EAP user 1 the same check is made on the default page's enterpriseServiceVO,
        // again filled after leaving the tab.
        Fragment service = switchTo(a, R.id.navbar_enterprise);
        switchTo(a, R.id.navbar_home);
        assertTrue(TestSupport.waitFor(() -> field(service, "enterpriseServiceVO") != null));
    }

    @Test
    public void shortcutGridEapEntry() {
        // The grid's entries live in the database behind AppManage. The test moves entry 11 from
        // the other list to the front of the user list, so it sits in cell 0.
        AppManage manage = AppManage.getManage(io.rong.app.App.getApp().getSQLHelper(), io.rong.app.App.getApp());
        ArrayList<App> user = (ArrayList<App>) manage.getUserChannel();
        ArrayList<App> other = (ArrayList<App>) manage.getOtherChannel();
        // get() throws if entry 11 is not among the other entries, failing the test early.
        App eap = other.stream().filter(x -> x.id == 11).findFirst().get();
        other.remove(eap);
        user.add(0, eap);
        // Both lists are deleted and saved again so the stored order is exactly the edited lists.
        manage.deleteAllChannel();
        manage.saveUserChannel(user);
        manage.saveOtherChannel(other);

        // NavFragment is hosted alone in a plain FragmentActivity, so any screen it starts shows
        // up as that host's started Intent.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavFragment nav = new NavFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, nav).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        AdapterView<?> grid = (AdapterView<?>) nav.getView().findViewById(R.id.nav_gv);

        // The click passes a null view. Logged out it opens login, for user 1 it shows the "not an
        // EAP user" toast, and for user 3 it opens the EAP details.
        grid.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(host).getComponent().getClassName());
        TestSupport.signIn("1");
        grid.performItemClick(null, 0, 0);
        assertTrue(TestSupport.waitForToast("你不是EAP用户"));
        TestSupport.signIn("3");
        grid.performItemClick(null, 0, 0);
        Intent toEap = TestSupport.started(host);
        assertEquals(EAPDetailsActivity.class.getName(), toEap.getComponent().getClassName());

        // The details screen is rebuilt from the grid's Intent; its video button passes company id
        // "1" as eapid.
        EAPDetailsActivity d = Robolectric.buildActivity(EAPDetailsActivity.class, toEap).setup().get();
        assertTrue(TestSupport.waitFor(() -> "蓝天科技有限公司".equals(TestSupport.text(d, R.id.consultancy_type))));
        TestSupport.tap(d, R.id.eap_details_video);
        Intent toVideos = TestSupport.started(d);
        assertEquals(VideoListActivity.class.getName(), toVideos.getComponent().getClassName());
        assertEquals("1", toVideos.getStringExtra("eapid"));
    }

    @Test
    public void enterpriseServiceScreen() {
        // User 1 has no EAP company, which is the case in which the home tab's enterprise service
        // entry is used here.
        TestSupport.signIn("1");
        NavbarActivity a = Robolectric.buildActivity(NavbarActivity.class).setup().get();
        // The home fragment is found by its radio button's tag, like the enterprise tab in
        // fragment().
        Fragment home = a.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.navbar_home));
        assertTrue(home instanceof HomeFragment);
        home.getView().findViewById(R.id.rl_enterprise_service).performClick();
        Intent open = TestSupport.started(a);
        assertEquals(EnterpriseServiceActivity.class.getName(), open.getComponent().getClassName());

        EnterpriseServiceActivity s = Robolectric.buildActivity(EnterpriseServiceActivity.class, open).setup().get();
        ListView cases = (ListView) s.findViewById(R.id.lv_case_display);
        assertTrue(TestSupport.waitFor(() -> cases.getAdapter().getCount() == 3));
        TestSupport.tap(s, R.id.ll_customer);
        // The customer link closes the service screen with result code 1 instead of starting
        // anything itself.
        assertTrue(s.isFinishing());
        assertEquals(1, shadowOf(s).getResultCode());

        // Robolectric does not pass results between activities built separately, so the result is
        // handed to NavbarActivity by hand. Code 1 makes it switch to the friends tab.
        shadowOf((Activity) a).receiveResult(open, 1, null);
        TestSupport.settle(100);
        assertTrue(((RadioButton) a.findViewById(R.id.navbar_friends)).isChecked());
    }

    @Test
    public void caseListKeepsNoDuplicatesWhenTheTabViewIsRecreated() {
        TestSupport.signIn("1");
        NavbarActivity a = enterpriseTab();
        Fragment f = fragment(a);
        ListView cases = (ListView) f.getView().findViewById(R.id.lv_case_display);
        assertTrue(TestSupport.waitFor(() -> cases.getAdapter().getCount() == 3));
        a.getSupportFragmentManager().beginTransaction().detach(f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        JsonObject added = new JsonObject();
        added.addProperty("articleId", "3");
        // A fourth case with article id 3 is added while the view is gone, so the reload brings 4
        // rows; appending would have given 3 + 4 = 7.
        StubServer.store.insert("eapCases", added);
        a.getSupportFragmentManager().beginTransaction().attach(f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        // list is read as a live reference; the poll waits for the new case, then the size proves
        // old rows were not kept twice.
        List<EnterpriseServiceVO.ResultBean.ListArticleBean> list = field(f, "list");
        assertTrue(TestSupport.waitFor(() -> list.stream().anyMatch(x -> "3".equals(x.getId()))));
        assertEquals(4, list.size());
    }

    @Test
    public void offlineVideoListEndsItsRefreshAndKeepsThePage() throws Exception {
        // With the server unreachable the first load fails, and the refresh indicator must still
        // be turned off.
        TestSupport.offline();
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        TestSupport.settle(300);
        PullToRefreshListView list = a.findViewById(R.id.eap_video_list);
        assertTrue(!list.isRefreshing());
        QuestionsTest.pullUp(list);
        // After a failed pull-up the page counter stays at 1, so a later attempt asks for the same
        // page.
        assertEquals(1, (int) field(a, "page"));
    }

    @Test
    public void aRecycledConsultantRowShowsOnlyItsOwnStateIcon() {
        // Gson's fromJson(String) parses leniently, which accepts the unquoted names and single
        // quotes. Status 4 and status 0 map to different state icons.
        List<EAPConsultantVO.EAPConsulantMessage> consultants = new Gson().fromJson("[{sex:'1',status:'4'},{sex:'1',status:'0'}]",
                new TypeToken<List<EAPConsultantVO.EAPConsulantMessage>>() {
                }.getType());
        EAPConsultantAdapter adapter = new EAPConsultantAdapter(Robolectric.buildActivity(Activity.class).setup().get(), consultants);
        // Row 0 is built fresh, then passed back as convertView for row 1, as a ListView does when
        // it recycles rows.
        View row = adapter.getView(0, null, null);
        ImageView state = (ImageView) row.findViewById(R.id.eap_consultant_state);
        // getCreatedFromResId tells which resource the drawable came from, so the icon is
        // identified without comparing bitmaps.
        assertEquals(R.mipmap.icon_consulting_greed, shadowOf(state.getDrawable()).getCreatedFromResId());
        adapter.getView(1, row, null);
        // After reuse the same ImageView must show row 1's icon and carry no background left over
        // from row 0.
        assertEquals(R.mipmap.icon_free_green, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertNull(state.getBackground());
    }
}
