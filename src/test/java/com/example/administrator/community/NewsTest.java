/*
 * Checks 新闻中心 and NewsDetailActivity against the stub server: a list row's id, like and unlike,
 * commenting and replying, the link button per news item, and image paths that are too short or
 * news that does not exist. open builds the detail screen with an int id extra and waits until the
 * title is filled, which the tests use as the sign that the news reply has been shown. Reopening
 * with open reads the counts from the server again, so each change is checked both on the screen
 * and in the store.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.administrator.community.activity.CommentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 新闻中心 list and the news screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static NewsDetailActivity open(int id) {
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        // The wait's result is not asserted, so for news that never loads this returns with an
        // empty title; the missing-news case builds its screen directly instead.
        TestSupport.waitFor(() -> TestSupport.text(a, R.id.tv_title).length() > 0);
        return a;
    }

    @Test
    public void listRowOpensNews() {
        NewsCenterActivity a = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
        // Four seeded news items fill the list.
        assertTrue(TestSupport.waitFor(() -> RecommendReadTest.rows(a).getCount() == 4));
        RecommendReadTest.rows(a).getView(0, null, null).findViewById(R.id.activity_center_item).performClick();
        Intent i = TestSupport.started(a);
        assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
        // Unlike most screens here, the news id travels as an int extra, here 1.
        assertEquals(1, i.getIntExtra("id", 0));
    }

    @Test
    public void likeAndUnlikeMoveTheCount() {
        TestSupport.signIn("1");
        NewsDetailActivity a = open(1);
        assertEquals("心理健康月系列活动启动", TestSupport.text(a, R.id.tv_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_adview).getVisibility());
        assertEquals("点赞1", TestSupport.text(a, R.id.tv_likeNumber));
        TestSupport.tap(a, R.id.ll_like);
        // A like raises the count on screen and adds one newsLikes row for user 1.
        assertTrue(TestSupport.waitFor(() -> "点赞2".equals(TestSupport.text(a, R.id.tv_likeNumber))));
        assertEquals(1, StubServer.store.where("newsLikes", "userId", "1").size());
        TestSupport.tap(a, R.id.ll_like);
        assertTrue(TestSupport.waitFor(() -> "点赞1".equals(TestSupport.text(a, R.id.tv_likeNumber))));
        // A second tap removes the like, and a freshly opened screen shows that the count came
        // back from the server.
        assertEquals(0, StubServer.store.where("newsLikes", "userId", "1").size());
        assertEquals("点赞1", TestSupport.text(open(1), R.id.tv_likeNumber));
    }

    @Test
    public void commentIsCountedAndRepliedTo() {
        TestSupport.signIn("1");
        NewsDetailActivity a = open(1);
        ((EditText) a.findViewById(R.id.ed_message)).setText("去听听");
        TestSupport.tap(a, R.id.btn_send);
        // Sending a comment raises both the count and the 全部评论 heading, here from 1 to 2.
        assertTrue(TestSupport.waitFor(() -> "评论2".equals(TestSupport.text(a, R.id.tv_commentNumber))));
        assertEquals("全部评论2", TestSupport.text(a, R.id.tv_all_comment));
        assertEquals("评论2", TestSupport.text(open(1), R.id.tv_commentNumber));

        // Replying through the comment list of news 1's comment 1 stores the reply with parentId
        // 1.
        CommentListActivity c = ArticleDetailTest.openComment(1, 1);
        ArticleDetailTest.reply(c, "一起去");
        assertTrue(TestSupport.waitFor(() -> ArticleDetailTest.replies(c) == 1));
        assertEquals("1", Store.str(StubServer.store.find("newsComments", "content", "一起去"), "parentId"));
    }

    @Test
    public void linkButtonOpensItsTarget() {
        NewsDetailActivity test = open(1);
        // News 1 links a psychological test, so the button reads 去测试 and passes the test id 1.
        assertEquals("去测试", TestSupport.text(test, R.id.btn_detail));
        TestSupport.tap(test, R.id.btn_detail);
        Intent i = TestSupport.started(test);
        assertEquals(PsyTestDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));

        NewsDetailActivity consult = open(2);
        // News 2 links a consultant, passing the consultant id 20.
        assertEquals("去咨询", TestSupport.text(consult, R.id.btn_detail));
        TestSupport.tap(consult, R.id.btn_detail);
        i = TestSupport.started(consult);
        assertEquals(ConsultingInformationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("20", i.getStringExtra("id"));

        // News 4 has no link, so its button is hidden.
        assertEquals(View.GONE, open(4).findViewById(R.id.btn_detail).getVisibility());
    }

    @Test
    public void shortImagePathsAndTapsWithoutTheNewsDoNotCrash() {
        // An image path of one character leaves the ad image hidden instead of failing the screen.
        StubServer.store.find("news", "id", "1").getAsJsonArray("imgeList").get(0).getAsJsonObject().addProperty("imageUrl", "a");
        assertEquals(View.GONE, open(1).findViewById(R.id.iv_adview).getVisibility());
        com.google.gson.JsonArray images = StubServer.store.find("news", "id", "2").getAsJsonArray("imgeList");
        images.get(1).getAsJsonObject().addProperty("imageUrl", "a");
        // A short path and an image object with no fields must still let news 2 show its title.
        images.add(new com.google.gson.JsonObject());
        assertTrue(TestSupport.text(open(2), R.id.tv_title).length() > 0);

        TestSupport.signIn("1");
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("id", 99)).setup().get();
        // Id 99 does not exist, so the screen shows 新闻不存在 and stays open.
        assertTrue(TestSupport.waitForToast("新闻不存在"));
        ((EditText) a.findViewById(R.id.ed_message)).setText("去听听");
        for (int id : new int[]{R.id.ll_like, R.id.btn_send, R.id.btn_detail, R.id.iv_news_share}) TestSupport.tap(a, id);
        // Taps on like, send, link and share with no news loaded start nothing and do not crash.
        assertEquals(null, TestSupport.started(a));
    }
}
