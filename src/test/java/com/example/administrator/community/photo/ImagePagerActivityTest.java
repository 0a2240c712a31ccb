/*
 * Opens the image pager with three relative upload paths and a starting index, then checks that
 * the pager and its n/total indicator stay in step. The index extra is zero-based while the
 * indicator counts from one. Index 1 therefore shows 2/3, and moving to item 2 shows 3/3.
 */
package com.example.administrator.community.photo;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.example.administrator.community.R;
import com.example.administrator.community.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Before
    public void setUp() throws Exception {
        // The stub server is started first, and the pager is given paths under upload/.
        TestSupport.server();
    }

    @Test
    public void opensAtTheGivenImageAndPages() {
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList("upload/a.png", "upload/b.png", "upload/c.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("image_urls", urls).putExtra("image_index", 1);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", TestSupport.text(activity, R.id.image_pager_indicator));

        // The indicator is read right after the page change with no settle, so it must update
        // synchronously with the pager.
        pager.setCurrentItem(2);
        assertEquals("3/3", TestSupport.text(activity, R.id.image_pager_indicator));
    }
}
