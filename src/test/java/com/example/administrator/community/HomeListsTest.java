/*
 * Tests the lists behind three shortcut-grid entries: nearby users (ArroundActivity), consultation
 * experts (ConsultancyActivity) and the consulting auction. Each screen loads its rows
 * asynchronously into a pull-to-refresh list. Helpers read a row's text and tap a row through the
 * inner ListView, whose positions are one higher than the data rows. Each tap is checked by the
 * screen it starts and the id it passes.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screens behind the shortcut grid: nearby users, consultation (会诊) experts, the consulting auction. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static ListView list(Activity a, int id) {
        // The pull-to-refresh widget wraps a real ListView; adapter and clicks go through that
        // inner view.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The text of a view of the row at the position. */
    static String row(Activity a, int list, int position, int id) {
        ListAdapter rows = list(a, list).getAdapter();
        // The inner list's adapter has one extra row before the data, so data row 0 is at adapter
        // position 1. The expected counts in these tests are data rows + 2 for the same reason.
        return ((TextView) rows.getView(position + 1, null, list(a, list)).findViewById(id)).getText().toString();
    }

    static Intent open(Activity a, int list, int position) {
        // The click uses the same +1 shift; position 1 here reaches the data row at index 1.
        list(a, list).performItemClick(null, position + 1, position + 1);
        return TestSupport.started(a);
    }

    @Test
    public void nearbyUsersNearestFirstOpenUserOrConsultant() {
        // A fixed place is stored, so distances can be computed and the list sorted nearest first.
        TestSupport.place(39.9050, 116.4050);
        ArroundActivity a = Robolectric.buildActivity(ArroundActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> list(a, R.id.lv_arround).getAdapter().getCount() == 6 + 2));
        assertEquals("苏老师", row(a, R.id.lv_arround, 0, R.id.tv_name));
        // The nearest entry is at the stored place itself, hence a distance of 0.0km.
        assertEquals("0.0km", row(a, R.id.lv_arround, 0, R.id.tv_right));
        assertEquals("晓晓", row(a, R.id.lv_arround, 1, R.id.tv_name));
        assertEquals("小雨", row(a, R.id.lv_arround, 5, R.id.tv_name));
        // A consultant in the list opens the consultant screen, passing isFree "true", while a
        // plain user opens the user screen.
        Intent i = open(a, R.id.lv_arround, 0);
        assertEquals(ConsultingInformationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("92", i.getStringExtra("id"));
        assertEquals("true", i.getStringExtra("isFree"));
        i = open(a, R.id.lv_arround, 1);
        assertEquals(UserInformationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("90", i.getStringExtra("id"));
    }

    @Test
    public void withoutAStoredPlaceEveryoneElseShowsWithoutDistance() {
        // User 90 is signed in and no place is stored. The list has one entry fewer than above,
        // and the distance text is empty.
        TestSupport.signIn("90");
        ArroundActivity a = Robolectric.buildActivity(ArroundActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> list(a, R.id.lv_arround).getAdapter().getCount() == 5 + 2));
        assertEquals("阿杰", row(a, R.id.lv_arround, 0, R.id.tv_name));
        assertEquals("", row(a, R.id.lv_arround, 0, R.id.tv_right));
    }

    @Test
    public void consultancyListsTheExpertsAndOpensOne() {
        JsonObject first = null;
        // Finds, in store order, the first user with userType 1 and isExpert "true"; the screen
        // must list that user in row 0.
        for (JsonElement e : StubServer.store.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if ("1".equals(Store.str(u, "userType")) && "true".equals(Store.str(u, "isExpert"))) {
                first = u;
                break;
            }
        }
        ConsultancyActivity a = Robolectric.buildActivity(ConsultancyActivity.class).setup().get();
        // More than 2 rows means at least one expert came in, beyond the two extra rows.
        assertTrue(TestSupport.waitFor(() -> list(a, R.id.lv_consultancy).getAdapter().getCount() > 2));
        assertEquals(Store.str(first, "nickName"), row(a, R.id.lv_consultancy, 0, R.id.tv_name));
        Intent i = open(a, R.id.lv_consultancy, 0);
        assertEquals(ConsultingInformationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Store.str(first, "id"), i.getStringExtra("id"));
    }

    @Test
    public void auctionListsOpenDemandsWithBidsAndOpensThePoster() {
        ConsultingTheAuctionActivity a = Robolectric.buildActivity(ConsultingTheAuctionActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> list(a, R.id.lv_auction).getAdapter().getCount() == 3 + 2));
        assertEquals("最近总失眠，想找咨询师聊聊", row(a, R.id.lv_auction, 0, R.id.tv_name));
        // The right text gives the number of bids and, on a second line, the lowest bid; with no
        // bids only the count shows.
        assertEquals("2人出价\n最低￥160", row(a, R.id.lv_auction, 0, R.id.tv_right));
        assertEquals("0人出价", row(a, R.id.lv_auction, 1, R.id.tv_right));
        Intent i = open(a, R.id.lv_auction, 0);
        assertEquals(UserInformationActivity.class.getName(), i.getComponent().getClassName());
        // Tapping a demand opens the profile of the user who posted it, here id 90.
        assertEquals("90", i.getStringExtra("id"));
    }
}
