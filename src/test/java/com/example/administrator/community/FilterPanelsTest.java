/*
 * Tests two filter panels, each hosted in a bare Activity: the region picker ViewArea and the
 * course filter ViewSelection. Rows are built through the list's adapter and clicked, and results
 * are caught by the panel's selection listener. The region test changes the stub store first, so
 * positions no longer match area ids.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.administrator.community.Bean.ViewAllInfo;
import com.example.administrator.community.View.ExView.ViewArea;
import com.example.administrator.community.View.ExView.ViewSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.*;

/** The region panel's sub-areas and the course filter panel's chosen options. */
@RunWith(RobolectricTestRunner.class)
public class FilterPanelsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Builds the row at the position with a null convertView and returns the child with the given
     * id, ready to click or read.
     */
    private static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void subAreasFollowTheParentIdNotTheRowNumber() {
        // Without 北京 (id 1) the province in row 1 is 上海 (id 2).
        StubServer.store.remove("cities", c -> "1".equals(Store.str(c, "id")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewArea area = new ViewArea(host);
        String[] picked = new String[2];
        // The listener writes into a two-slot array so the lambda can report the shown text and
        // the area id back to the test.
        area.setOnSelectListener((showText, cid) -> {
            picked[0] = showText;
            picked[1] = cid;
        });
        ListView left = (ListView) area.findViewById(R.id.area_list1);
        assertTrue("left", waitFor(() -> left.getAdapter() != null));
        // Row 1 of the left list is the second province, which without the removed one is the
        // province with id 2.
        row(left, 1, R.id.ll_area).performClick();
        ListView right = (ListView) area.findViewById(R.id.area_list2);
        // The right list holds two rows: row 0 picks the whole province and row 1 its city.
        assertEquals(2, right.getAdapter().getCount());
        row(right, 1, R.id.ll_area_two).performClick();
        // The city reports its own id, 201, proving the sub-areas were chosen by parent id 2
        // rather than by left-row number 1.
        assertArrayEquals(new String[]{"上海市", "201"}, picked);
        row(right, 0, R.id.ll_area_two).performClick();
        assertArrayEquals(new String[]{"上海", "2"}, picked);
    }

    @Test
    public void anAreaViewStopsItsRequestQueueWhenTheAreasArrive() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Takes the number of request dispatcher threads before the view is built, as counted by
        // MyScreensTest.dispatchers().
        long dispatchers = MyScreensTest.dispatchers();
        ListView left = (ListView) new ViewArea(host).findViewById(R.id.area_list1);
        assertTrue(waitFor(() -> left.getAdapter() != null));
        // Once the areas have arrived, the count must fall back to the starting value, so the
        // view's queue has stopped its threads.
        assertTrue(waitFor(() -> MyScreensTest.dispatchers() == dispatchers));
    }

    @Test
    public void aChosenOptionShowsCheckedAndIsDeselectedByATap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The panel is built with its title, a flag set to true, and 0 as the last argument, and
        // opened with no options chosen.
        ViewSelection selection = new ViewSelection(host, "筛选", true, 0);
        List<ViewAllInfo> confirmed = new ArrayList<>();
        selection.setOnSelectListener((showText, checkList) -> {
            confirmed.clear();
            confirmed.addAll(checkList);
        });
        ListView categories = (ListView) selection.findViewById(R.id.all_listView1);
        ListView options = (ListView) selection.findViewById(R.id.all_listView2);

        row(categories, 0, R.id.ll_all).performClick();
        row(options, 0, R.id.ll_tow_all).performClick();
        selection.findViewById(R.id.all_confirmtwo).performClick();
        assertEquals(1, confirmed.size());
        String chosen = confirmed.get(0).getName();
        // After confirming, the category row shows the name of the chosen option in place of its
        // own text.
        assertEquals(chosen, ((android.widget.TextView) row(categories, 0, R.id.tv_content)).getText().toString());

        row(categories, 0, R.id.ll_all).performClick();
        // Reopening the category must show the earlier choice checked; tapping it again clears it,
        // so the next confirm reports no options.
        assertTrue(((CheckBox) row(options, 0, R.id.tv_tow_all)).isChecked());
        row(options, 0, R.id.ll_tow_all).performClick();
        selection.findViewById(R.id.all_confirmtwo).performClick();
        assertEquals(0, confirmed.size());
    }
}
