/*
 * Checks RecommendDetailActivity (the article body, likes, favourites, comments and sharing) and
 * CommentListActivity (one comment and its replies), comparing each screen with StubServer.store
 * rows. The helpers open a screen and wait for its first server-filled field, count adapter rows,
 * and count one user's rows in a store table. Several tests run a step logged out first, expect
 * LoginActivity to be started, then sign in and repeat the step. The last tests cover taps made
 * before the data has loaded and pulls made while offline.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.administrator.community.activity.CommentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.app.ui.activity.LoginActivity;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The article screen and the comment detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static RecommendDetailActivity open(String id) {
        Intent i = new Intent().putExtra("id", id);
        RecommendDetailActivity a = Robolectric.buildActivity(RecommendDetailActivity.class, i).setup().get();
        // The wait's result is not asserted; if the title never loads, the caller's own assertions
        // fail instead.
        TestSupport.waitFor(() -> TestSupport.text(a, R.id.title).length() > 0);
        return a;
    }

    static int comments(RecommendDetailActivity a) {
        return ((ListView) a.findViewById(R.id.lv_comment)).getAdapter().getCount();
    }

    static int rows(String table, String field, String value, String userId) {
        // Counts rows matching both the field value and the user; for example rows("articleLikes",
        // "articleId", "4", "1") gives user 1's likes on article 4.
        return StubServer.store.where(table, o -> value.equals(Store.str(o, field)) && userId.equals(Store.str(o, "userId"))).size();
    }

    @Test
    public void showsBodyAuthorImagesAndComments() {
        RecommendDetailActivity a = open("1");
        assertEquals("如何与焦虑和平相处", TestSupport.text(a, R.id.title));
        assertEquals("王教授", TestSupport.text(a, R.id.author_text));
        assertTrue(TestSupport.text(a, R.id.content).startsWith("焦虑是身体的警报"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.root_layout).getVisibility());
        assertTrue(TestSupport.waitFor(() -> comments(a) == 2));
        assertEquals("31", Store.str(StubServer.store.find("articles", "id", "1"), "hits"));
    }

    @Test
    public void likesOnceAndLoggedOutLikeGoesToLogin() {
        RecommendDetailActivity guest = open("4");
        TestSupport.tap(guest, R.id.iv_like);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(guest).getComponent().getClassName());
        // A logged-out tap must send the user to login and leave the like button enabled.
        assertTrue(guest.findViewById(R.id.iv_like).isEnabled());

        TestSupport.signIn("1");
        RecommendDetailActivity a = open("4");
        // Screen b is opened before the like, so it has not seen it and still offers the button.
        RecommendDetailActivity b = open("4");
        TestSupport.tap(a, R.id.iv_like);
        // The button being enabled again is used as the sign that the like request has ended.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.iv_like).isEnabled()));
        assertEquals(1, rows("articleLikes", "articleId", "4", "1"));
        TestSupport.tap(a, R.id.iv_like);
        // The screen that liked refuses a second like with a toast.
        assertTrue(TestSupport.waitForToast("你已点赞过..."));
        // a second screen that did not see the like: the server keeps one like per user
        TestSupport.tap(b, R.id.iv_like);
        assertTrue(TestSupport.waitFor(() -> b.findViewById(R.id.iv_like).isEnabled()));
        // The second screen's tap reaches the server, and the count must still be one.
        assertEquals(1, rows("articleLikes", "articleId", "4", "1"));
    }

    @Test
    public void favouritesAndUnfavourites() {
        TestSupport.signIn("1");
        RecommendDetailActivity a = open("4");
        assertEquals("收藏", TestSupport.text(a, R.id.tv_collection));
        TestSupport.tap(a, R.id.collection);
        assertTrue(TestSupport.waitFor(() -> "取消收藏".equals(TestSupport.text(a, R.id.tv_collection))));
        assertEquals(1, rows("articleFavorites", "articleId", "4", "1"));
        TestSupport.tap(a, R.id.collection);
        assertTrue(TestSupport.waitFor(() -> "收藏".equals(TestSupport.text(a, R.id.tv_collection))));
        assertEquals(0, rows("articleFavorites", "articleId", "4", "1"));
        // Article 3 is already a favourite of user 1, so it opens with the cancel label.
        assertEquals("取消收藏", TestSupport.text(open("3"), R.id.tv_collection));
    }

    @Test
    public void commentNeedsLoginThenIsPosted() {
        RecommendDetailActivity a = open("1");
        TestSupport.tap(a, R.id.rl_comment);
        // Both the comment row and the send button require login.
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());
        TestSupport.tap(a, R.id.btn_send);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());

        TestSupport.signIn("1");
        ((EditText) a.findViewById(R.id.ed_message)).setText("很有帮助");
        TestSupport.tap(a, R.id.btn_send);
        assertTrue(TestSupport.waitForToast("评论成功!"));
        // The list grows from 2 to 3 once the posted comment is reloaded.
        assertTrue(TestSupport.waitFor(() -> comments(a) == 3));
        assertEquals(1, rows("articleComments", "articleId", "1", "1"));
    }

    @Test
    public void sharesThroughMomentsAndReportsIt() {
        TestSupport.signIn("1");
        RecommendDetailActivity a = open("1");
        TestSupport.tap(a, R.id.share);
        PopupWindow pop = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        // Picks the moments option in the share popup.
        pop.getContentView().findViewById(R.id.pop_wxcircle_LL).performClick();
        assertTrue(TestSupport.waitForToast("WEIXIN_CIRCLE 分享成功啦"));
        // A successful share also writes one forward row for the user.
        assertTrue(TestSupport.waitFor(() -> StubServer.store.where("articleForwards", "userId", "1").size() == 1));
        assertTrue(!pop.isShowing());
    }

    @Test
    public void avatarOpensAuthorPageAndCommentRowOpensDetail() {
        RecommendDetailActivity a = open("1");
        TestSupport.tap(a, R.id.author_avatar_image);
        assertTrue(TestSupport.waitFor(() -> {
            Intent i = TestSupport.started(a);
            return i != null && ConsultingInformationActivity.class.getName().equals(i.getComponent().getClassName())
                    && "20".equals(i.getStringExtra("id"));
        }));

        assertTrue(TestSupport.waitFor(() -> comments(a) == 2));
        ListView lv = a.findViewById(R.id.lv_comment);
        // Clicking row index 1 opens the comment detail, with type 2 and the comment id 1 as int
        // extras.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.item).performClick();
        Intent i = TestSupport.started(a);
        assertEquals(CommentListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("type", 0));
        assertEquals(1, i.getIntExtra("id", 0));
    }

    static CommentListActivity openComment(int type, int id) {
        Intent i = new Intent().putExtra("type", type).putExtra("id", id);
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, i).setup().get();
        // Waits for the comment text, which arrives asynchronously; as in open, the result is left
        // unchecked.
        TestSupport.waitFor(() -> TestSupport.text(a, R.id.tv_content).length() > 0);
        return a;
    }

    static int replies(CommentListActivity a) {
        return ((ListView) a.findViewById(R.id.list_all_comment)).getAdapter().getCount();
    }

    static void reply(CommentListActivity a, String text) {
        // Tapping the comment item opens the reply box before any text is typed.
        TestSupport.tap(a, R.id.item);
        ((EditText) a.findViewById(R.id.ed_message)).setText(text);
        TestSupport.tap(a, R.id.btn_send);
    }

    @Test
    public void replyIsPostedButNotToOneself() {
        CommentListActivity guest = openComment(2, 2);
        assertEquals("最近正好很焦虑，谢谢分享。", TestSupport.text(guest, R.id.tv_content));
        assertEquals(1, replies(guest));
        TestSupport.tap(guest, R.id.btn_send);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(guest).getComponent().getClassName());

        TestSupport.signIn("22");
        reply(openComment(2, 2), "谢谢");
        // User 22 wrote comment 2, as the toUserId checked below confirms, so replying to it is
        // refused.
        assertTrue(TestSupport.waitForToast("自己无法评论自己!"));

        TestSupport.signIn("1");
        CommentListActivity a = openComment(2, 2);
        reply(a, "我也是");
        assertTrue(TestSupport.waitForToast("评论成功!"));
        assertTrue(TestSupport.waitFor(() -> replies(a) == 2));
        // The reply is stored addressed to the comment's author.
        assertEquals("22", Store.str(StubServer.store.find("articleComments", "content", "我也是"), "toUserId"));
    }

    @Test
    public void replyBoxTakesTextAndSendingBeforeTheCommentLoadedDoesNothing() {
        TestSupport.signIn("1");
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("type", 2).putExtra("id", 99)).setup().get();
        assertTrue(TestSupport.waitForToast("评论不存在"));
        reply(a, "我也是");
        // Only the class bits are compared, so the box counts as plain text whatever variation
        // flags are set.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) a.findViewById(R.id.ed_message)).getInputType() & InputType.TYPE_MASK_CLASS);
        // Gives any stray request time to run before checking that nothing was stored.
        TestSupport.settle(300);
        assertEquals(0, StubServer.store.where("articleComments", "content", "我也是").size());
    }

    @Test
    public void aShortFirstImagePathAndTapsBeforeTheArticleDoNotCrashAndOfflinePullsEnd() throws Exception {
        // Shortens the first image path to one character before the screen loads it.
        StubServer.store.find("articles", "id", "1").getAsJsonArray("articleImages").get(0).getAsJsonObject().addProperty("imagesUrl", "a");
        RecommendDetailActivity a = open("1");
        TestSupport.tap(a, R.id.collection);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());

        TestSupport.signIn("1");
        TestSupport.offline();
        RecommendDetailActivity b = Robolectric.buildActivity(RecommendDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
        // These taps come while offline and before the article has loaded; the like button must
        // stay enabled.
        for (int id : new int[]{R.id.rl_comment, R.id.iv_like, R.id.collection}) TestSupport.tap(b, id);
        assertTrue(b.findViewById(R.id.iv_like).isEnabled());
        com.handmark.pulltorefresh.library.PullToRefreshScrollView pull = b.findViewById(R.id.pullToRefreshScrollView);
        pull.setRefreshing();
        // Offline, a refresh must end immediately.
        assertTrue(!pull.isRefreshing());
        QuestionsTest.pullUp(pull);
        // A failed pull-up must leave the page counter at 1.
        assertEquals(1, (int) OrdersTestHelp.field(b, "page"));
    }
}
