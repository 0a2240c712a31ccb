/*
 * Exercises the profile screen, which is opened with an id extra while user 1 is logged in against
 * the stub server. open waits for the first fragment in the content frame, which marks the profile
 * as loaded. tab checks a radio button and reports which fragment class then fills the frame.
 * Follow and friend-request effects are checked in the stub store as well as on screen. started is
 * read to see which activity a tap launched, or that none was.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.example.administrator.community.Fragment.ConsultingAnswerFragment;
import com.example.administrator.community.Fragment.ConsultingArticleFragment;
import com.example.administrator.community.Fragment.UserInformationFragment;
import com.example.administrator.community.photo.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stub.Store;
import stub.StubServer;

import static com.example.administrator.community.OrdersTestHelp.*;
import static com.example.administrator.community.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A user's page: tabs, follow, friend request, private chat, trace and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserInformationTest {

    @Before
    public void setUp() throws Exception {
        server();
        // User 1 is the viewer; the store queries below filter on fromUserId 1.
        login("1");
    }

    private UserInformationActivity open(String id) {
        UserInformationActivity a = Robolectric.buildActivity(UserInformationActivity.class, new Intent().putExtra("id", id)).setup().get();
        // The content fragment is added only after the profile arrives, so waiting for it keeps
        // later text reads from seeing empty views.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) != null));
        return a;
    }

    private static Class<?> tab(UserInformationActivity a, int id) {
        ((RadioGroup) a.findViewById(R.id.navbar_bg)).check(id);
        // settle(100) lets the fragment swap commit before the frame is inspected.
        settle(100);
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass();
    }

    /**
     * Counts follow rows from user 1 to user 40, so a duplicate follow would show as 2 and an
     * unfollow as 0.
     */
    private static int follows() {
        return StubServer.store.where("attentions", o -> "1".equals(Store.str(o, "fromUserId")) && "40".equals(Store.str(o, "toUserId"))).size();
    }

    @Test
    public void profileTabsAndFollow() {
        UserInformationActivity a = open("40");
        assertEquals("林老师", text(a, R.id.user_information_nick));
        assertEquals("北京市", text(a, R.id.user_information_site));
        assertEquals("林晓", text(a, R.id.tv_user_information_name));
        assertEquals("女", text(a, R.id.tv_user_information_sex));
        assertEquals("未婚", text(a, R.id.tv_user_information_marriage));
        assertEquals(ConsultingAnswerFragment.class, tab(a, R.id.user_answer));
        assertEquals(ConsultingArticleFragment.class, tab(a, R.id.user_article));
        assertEquals(UserInformationFragment.class, tab(a, R.id.user_Information));

        // The button toggles: the first tap creates the follow and relabels the button, the second
        // removes it. Each step waits until the label and the store agree.
        tap(a, R.id.user_attention);
        assertTrue(waitFor(() -> "取消关注".equals(text(a, R.id.user_attention)) && follows() == 1));
        tap(a, R.id.user_attention);
        assertTrue(waitFor(() -> "关注".equals(text(a, R.id.user_attention)) && follows() == 0));
    }

    @Test
    public void chatWaitsForTheFriendCheck() {
        UserInformationActivity friend = open("2");
        // settle(500) lets the friend check return before chat is tapped. User 2 is a friend, so
        // the conversation URI carries that user's id and nickname.
        settle(500);
        tap(friend, R.id.user_chat);
        Intent chat = started(friend);
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        assertEquals("李老师", chat.getData().getQueryParameter("title"));

        UserInformationActivity stranger = open("40");
        settle(500);
        // For a non-friend the tap only shows a toast and starts no activity.
        tap(stranger, R.id.user_chat);
        assertTrue(waitForToast("请添加对方为好友"));
        assertNull(started(stranger));

        tap(stranger, R.id.send_friend_request);
        assertTrue(waitForToast("好友请求发送成功"));
        // A sent request must write exactly one friendRequests row from user 1 to user 40.
        assertEquals(1, StubServer.store.where("friendRequests", o -> "1".equals(Store.str(o, "fromUserId"))
                && "40".equals(Store.str(o, "toUserId"))).size());
    }

    @Test
    public void tapsWithoutAProfileDoNotCrash() {
        // Id 999 has no profile. After the not-found toast, taps on the avatar, the trace and chat
        // must neither throw nor launch an activity.
        UserInformationActivity a = Robolectric.buildActivity(UserInformationActivity.class, new Intent().putExtra("id", "999")).setup().get();
        assertTrue(waitForToast("用户不存在"));
        tap(a, R.id.user_information_head);
        tap(a, R.id.user_information_the_trajectory);
        tap(a, R.id.user_chat);
        assertNull(started(a));
    }

    @Test
    public void aProfileComingAfterTheScreenIsLeftDoesNotCrash() {
        ActivityController<UserInformationActivity> c = Robolectric.buildActivity(UserInformationActivity.class, new Intent().putExtra("id", "40"));
        // The screen is paused, saved and stopped before the profile reply comes back. The late
        // reply must still fill the nickname and add the content fragment without throwing.
        c.create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        assertTrue(waitFor(() -> "林老师".equals(text(c.get(), R.id.user_information_nick))));
        settle(300);
        assertNotNull(c.get().getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    @Test
    public void traceAndAvatar() {
        UserInformationActivity a = open("40");
        tap(a, R.id.user_information_the_trajectory);
        Intent trace = started(a);
        assertEquals(MyTrajectoryListActivity.class.getName(), trace.getComponent().getClassName());
        // The trace button passes the viewed user's id to the trajectory list as the userid extra.
        assertEquals("40", trace.getStringExtra("userid"));

        tap(a, R.id.user_information_head);
        Intent photo = started(a);
        assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
        // The avatar opens the image pager, and the first URL in its image_urls list ends in that
        // user's upload path.
        ArrayList<?> urls = (ArrayList<?>) photo.getSerializableExtra("image_urls");
        assertTrue(((String) urls.get(0)).endsWith("upload/face40.png"));
    }
}
