package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.administrator.community.Adapter.CommentReplyAdapter;
import com.example.administrator.community.Bean.CommentReplyVO;
import com.example.administrator.community.activity.TopicCommentListActivity;
import com.example.administrator.community.photo.ImagePagerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.utils.XlzxUtil;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A topic: details, images, comments (paged), like, favourite, share, its group chat, a comment's replies. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Before
    public void setUp() throws Exception {
        // A fresh store per test matters because several tests add comments, likes, favourites,
        // members and tokens, and the counts asserted below assume only the seeded rows.
        TestSupport.server();
    }

    /**
     * setup() takes the activity through create, start and resume; the wait then fails the test
     * unless the nickname turns non-empty within 10 s, which is taken as the topic's reply having
     * landed.
     */
    static TopicActivity open(String topicId) {
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class,
                new Intent().putExtra("topicId", topicId)).setup().get();
        assertTrue(TestSupport.waitFor(() -> !TestSupport.text(a, R.id.tv_nick_fg).isEmpty()));
        return a;
    }

    static ListView comments(TopicActivity a) {
        return (ListView) a.findViewById(R.id.lv_comment);
    }

    /**
     * Index 0 is the list's first row, which the paging test expects to be the newest comment.
     */
    static String content(ListView lv, int i) {
        return ((CommentReplyVO) lv.getAdapter().getItem(i)).getContent();
    }

    /**
     * The row goes into the store directly, so the open screen sees it only on its next fetch;
     * createdDate decides its place in the newest-first order.
     */
    static void addComment(String topicId, String content, String date) {
        JsonObject c = new JsonObject();
        c.addProperty("topicId", topicId);
        c.addProperty("parentId", "0");
        c.addProperty("userId", "3");
        c.addProperty("toUserId", "");
        c.addProperty("content", content);
        c.addProperty("isTop", "false");
        c.addProperty("createdDate", date);
        StubServer.store.insert("topicComments", c);
    }

    /**
     * Reads the private listener field of the pull-to-refresh scroll view, so tests call its up
     * and down methods directly instead of dragging; the cast is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    static PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView> pull(TopicActivity a) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView>) f.get(a.findViewById(R.id.topic_details_scrollview));
    }

    @Test
    public void detailsAndImagesShowAndTheSingleImageOpensTheViewer() {
        TopicActivity a = open("1");
        assertEquals("李老师", TestSupport.text(a, R.id.tv_nick_fg));
        assertEquals("情感", TestSupport.text(a, R.id.tv_label_fg));
        assertTrue(TestSupport.text(a, R.id.tv_motto_fg).endsWith("如何走出失恋的阴影？欢迎大家一起来聊聊。"));
        assertEquals("2", TestSupport.text(a, R.id.tv_messge));
        assertEquals("1", TestSupport.text(a, R.id.tv_like));
        assertEquals("1", TestSupport.text(a, R.id.tv_collect));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_lt).getVisibility());
        // Both are awaited, since the banner and the comment list fill on replies that can land at
        // different times.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.banner_image).getVisibility() == View.VISIBLE
                && comments(a).getAdapter().getCount() == 2));

        // one image: loaded from the trimmed path, a tap opens the photo viewer
        List<String> loaded = new CopyOnWriteArrayList<>();
        // The loader is destroyed before init so that the new configuration, whose downloader
        // records every requested uri, is the one in use.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(a)
                .imageDownloader(new BaseImageDownloader(a) {
                    @Override
                    public InputStream getStream(String uri, Object extra) throws IOException {
                        // The list is a CopyOnWriteArrayList because downloads add from loader
                        // threads while waitFor reads it on the test thread.
                        loaded.add(uri);
                        return super.getStream(uri, extra);
                    }
                }).build());
        TopicActivity b = open("3");
        ImageView single = (ImageView) b.findViewById(R.id.iv_topicface_fg);
        assertTrue(TestSupport.waitFor(() -> single.getVisibility() == View.VISIBLE));
        assertTrue(TestSupport.waitFor(() -> loaded.contains(XlzxUtil.HTTP_IMAGE_URL + "upload/topic3_1.png")));
        TestSupport.tap(b, R.id.iv_topicface_fg);
        // started takes the next started intent off the activity's list, so each intent can be
        // checked once.
        Intent viewer = TestSupport.started(b);
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<String> urls = viewer.getStringArrayListExtra("image_urls");
        assertEquals(1, urls.size());
        assertEquals(XlzxUtil.HTTP_IMAGE_URL + "upload/topic3_1.png", urls.get(0));

        // no image: the block is hidden
        TopicActivity c = open("2");
        assertTrue(TestSupport.waitFor(() -> c.findViewById(R.id.ll_image).getVisibility() == View.GONE));
    }

    @Test
    public void commentsArePagedAndAPullDownShowsTheNewest() throws Exception {
        // i runs 10 to 34, giving 25 comments whose minute fields keep the date strings in time
        // order; with topic 2's one seeded comment that makes 26.
        for (int i = 10; i < 35; i++) addComment("2", "评论" + i, "2025-04-01 10:" + i + ":00");
        TopicActivity a = open("2");
        ListView lv = comments(a);
        // The first page holds 20 rows, newest first, so comment 34 is on top.
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == 20));
        assertEquals("评论34", content(lv, 0));

        pull(a).onPullUpToRefresh(null);
        // Pulling up loads the next page and appends it: 20 + 6 = 26, every comment.
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == 26));

        addComment("2", "最新的评论", "2025-05-01 10:00:00");
        pull(a).onPullDownToRefresh(null);
        // Pulling down starts over at the first page: 20 rows, not 27, with the comment just
        // inserted on top.
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == 20 && "最新的评论".equals(content(lv, 0))));
    }

    @Test
    public void commentNeedsTextAndThenShows() {
        TestSupport.signIn("1");
        TopicActivity a = open("2");
        TestSupport.tap(a, R.id.ll_messge);
        TestSupport.tap(a, R.id.btn_send);
        // Sending with an empty box gives only a toast.
        assertTrue(TestSupport.waitForToast("评论内容不能为空!"));

        ((EditText) a.findViewById(R.id.ed_message)).setText("早点休息，别想太多");
        TestSupport.tap(a, R.id.btn_send);
        ListView lv = comments(a);
        // 2 rows: the seeded comment and the new one, which shows first.
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2 && "早点休息，别想太多".equals(content(lv, 0))));
    }

    @Test
    public void likeOnceAfterLoggingIn() {
        // Not signed in yet, so the like tap starts the login screen instead.
        TopicActivity a = open("2");
        TestSupport.tap(a, R.id.ll_like);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());

        TestSupport.signIn("1");
        TestSupport.tap(a, R.id.ll_like);
        assertTrue(TestSupport.waitFor(() -> "1".equals(TestSupport.text(a, R.id.tv_like))));
        // Exactly one like row is stored for topic 2.
        assertEquals(1, StubServer.store.where("topicLikes", "topicId", "2").size());

        // the second tap is refused on the spot, without asking the server again
        ShadowToast.reset();
        TestSupport.tap(a, R.id.ll_like);
        assertEquals("你已点赞过...", ShadowToast.getTextOfLatestToast());
        assertEquals("1", TestSupport.text(a, R.id.tv_like));
    }

    @Test
    public void favouriteAndUnfavourite() {
        TestSupport.signIn("1");
        TopicActivity a = open("2");
        TestSupport.tap(a, R.id.ll_collect);
        assertTrue(TestSupport.waitFor(() -> "1".equals(TestSupport.text(a, R.id.tv_collect))));
        // Favourites are counted in the store by the signed-in user's id: 1 after the first tap, 0
        // after the second.
        assertEquals(1, StubServer.store.where("topicFavorites", "userId", "1").size());

        TestSupport.tap(a, R.id.ll_collect);
        assertTrue(TestSupport.waitFor(() -> "0".equals(TestSupport.text(a, R.id.tv_collect))));
        assertEquals(0, StubServer.store.where("topicFavorites", "userId", "1").size());
    }

    @Test
    public void share() {
        TopicActivity a = open("1");
        TestSupport.tap(a, R.id.ll_share);
        // Only the end of the toast is checked.
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("分享成功啦")));
    }

    @Test
    public void joinTheGroupAndOpenItsChat() {
        TopicActivity a = open("3");
        TestSupport.tap(a, R.id.topic_access);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(a).getComponent().getClassName());

        TestSupport.signIn("1");
        // Both rounds expect the same chat intent and a single membership row, so the second tap
        // must not add a member again.
        for (int i = 0; i < 2; i++) { // first joins, then (a member) opens it straight away
            TestSupport.tap(a, R.id.topic_access);
            // A one-slot array, since the lambda can only assign into an effectively final holder.
            Intent[] chat = new Intent[1];
            assertTrue(TestSupport.waitFor(() -> (chat[0] = TestSupport.started(a)) != null));
            assertEquals("group", chat[0].getData().getLastPathSegment());
            assertEquals("3", chat[0].getData().getQueryParameter("targetId"));
            assertEquals("和父母沟通总是吵架，有同样经历的朋友吗？", chat[0].getData().getQueryParameter("title"));
            assertEquals(1, StubServer.store.where("topicMembers", o -> "1".equals(Store.str(o, "userId"))).size());
        }
    }

    @Test
    public void repliesToACommentButNotToOneself() {
        TestSupport.signIn("1");
        TopicActivity a = open("1");
        ListView lv = comments(a);
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2));
        // getChildAt relies on the rows being laid out in adapter order.
        lv.getChildAt(0).findViewById(R.id.ll_report).performClick(); // 小华's comment
        Intent started = TestSupport.started(a);
        assertEquals(TopicCommentListActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric does not launch the started intent, so the reply screen is built from it by
        // hand.
        TopicCommentListActivity c = Robolectric.buildActivity(TopicCommentListActivity.class, started).setup().get();
        assertEquals("小华", TestSupport.text(c, R.id.topic_nick));
        ListView replies = (ListView) c.findViewById(R.id.list_all_comment);
        // Tapping the comment's item opens the reply box.
        TestSupport.tap(c, R.id.item);
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_message).getVisibility());
        TestSupport.tap(c, R.id.btn_send);
        assertTrue(TestSupport.waitForToast("请输入评论内容!"));
        ((EditText) c.findViewById(R.id.ed_message)).setText("谢谢你的建议");
        TestSupport.tap(c, R.id.btn_send);
        assertTrue(TestSupport.waitForToast("评论成功!"));
        assertTrue(TestSupport.waitFor(() -> replies.getAdapter().getCount() == 1));
        assertEquals("谢谢你的建议", ((CommentReplyVO) replies.getAdapter().getItem(0)).getContent());

        // 小明's own comment
        lv.getChildAt(1).findViewById(R.id.ll_report).performClick();
        TopicCommentListActivity own = Robolectric.buildActivity(TopicCommentListActivity.class, TestSupport.started(a)).setup().get();
        ListView ownReplies = (ListView) own.findViewById(R.id.list_all_comment);
        assertTrue(TestSupport.waitFor(() -> ownReplies.getAdapter().getCount() == 1));
        ((EditText) own.findViewById(R.id.ed_message)).setText("我自己补充一句");
        TestSupport.tap(own, R.id.btn_send);
        assertTrue(TestSupport.waitForToast("自己无法评论自己!"));
    }

    @Test
    public void replyBoxOfACommentTakesText() {
        TestSupport.signIn("1");
        // Only id and content are set, and the bean goes in as the "bean" extra.
        CommentReplyVO comment = new CommentReplyVO();
        comment.setId("1");
        comment.setContent("加油");
        TopicCommentListActivity c = Robolectric.buildActivity(TopicCommentListActivity.class,
                new Intent().putExtra("bean", comment)).setup().get();
        TestSupport.tap(c, R.id.item);
        // Masking keeps only the input class bits, so variation and flag bits do not affect the
        // check.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) c.findViewById(R.id.ed_message)).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void shortImagePathsAndTapsBeforeTheTopicHasArrivedDoNothing() {
        // Images 2 and 3 get the one-character path "a".
        StubServer.store.find("topicImages", "id", "2").addProperty("imageUrl", "a");
        StubServer.store.find("topicImages", "id", "3").addProperty("imageUrl", "a");
        TopicActivity one = open("1");
        assertTrue(TestSupport.waitFor(() -> one.findViewById(R.id.banner_image).getVisibility() == View.VISIBLE));
        TopicActivity three = open("3");
        assertTrue(TestSupport.waitFor(() -> three.findViewById(R.id.ll_image).getVisibility() == View.VISIBLE));
        // The extra 200 ms lets any image load finish before the single image is checked to still
        // be hidden.
        TestSupport.settle(200);
        assertEquals(View.GONE, three.findViewById(R.id.iv_topicface_fg).getVisibility());

        TestSupport.signIn("1");
        // Off the network the topic never arrives, so taps on like, favourite and avatar find no
        // topic yet; the like block stays enabled.
        TestSupport.offline();
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("topicId", "1")).setup().get();
        for (int id : new int[]{R.id.ll_like, R.id.ll_collect, R.id.iv_head_fg}) TestSupport.tap(a, id);
        assertTrue(a.findViewById(R.id.ll_like).isEnabled());
    }

    @Test
    public void aLateAvatarStaysOffARecycledReply() {
        String face = XlzxUtil.HTTP_IMAGE_URL + "upload/late-reply.png";
        // Two replies: the first with an avatar url, the second with none.
        List<CommentReplyVO> replies = new Gson().fromJson("[{face:'" + face + "'},{}]",
                new TypeToken<List<CommentReplyVO>>() {
                }.getType());
        // A plain Activity only serves as the adapter's context and the parent's.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommentReplyAdapter adapter = new CommentReplyAdapter(host, replies, 1);
        FrameLayout parent = new FrameLayout(host);
        // Row 0's view is passed back as convertView for position 1, so the avatar load started
        // for row 0 can finish after the view already shows row 1.
        View recycled = adapter.getView(1, adapter.getView(0, null, parent), parent);
        // the first row's avatar has loaded
        assertTrue(TestSupport.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(face, ImageLoader.getInstance().getMemoryCache()).isEmpty()));
        TestSupport.settle(200);
        // The recycled row still shows the default icon, not the late avatar.
        assertEquals(R.mipmap.icon_normal, shadowOf(((ImageView) recycled.findViewById(R.id.topic_head)).getDrawable()).getCreatedFromResId());
    }
}
