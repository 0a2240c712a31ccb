/*
 * Checks NavbarActivity's tab selection: a "home" extra selects the home tab on create and again
 * on a new Intent, setFriends selects the friends tab, and checking the community button starts
 * the community activity while the group keeps the friends tab checked.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NavbarActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void tabsSwitchAndTheHomeExtraComesBack() {
        ActivityController<NavbarActivity> controller = Robolectric.buildActivity(NavbarActivity.class,
                new Intent().putExtra("home", "home")).setup();
        NavbarActivity activity = controller.get();
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.navbar_group);
        // The "home" extra on the starting Intent selects the home tab.
        assertEquals(R.id.navbar_home, group.getCheckedRadioButtonId());

        activity.setFriends();
        assertEquals(R.id.navbar_friends, group.getCheckedRadioButtonId());

        ((RadioButton) activity.findViewById(R.id.navbar_community)).setChecked(true);
        assertEquals("com.example.administrator.community.activity.CommunityActivity",
                TestSupport.started(activity).getComponent().getClassName());
        // The group keeps the previous tab checked after starting the community screen.
        assertEquals(R.id.navbar_friends, group.getCheckedRadioButtonId());

        // The extra also works on an Intent delivered to the running activity.
        controller.newIntent(new Intent().putExtra("home", "home"));
        assertEquals(R.id.navbar_home, group.getCheckedRadioButtonId());
    }
}
