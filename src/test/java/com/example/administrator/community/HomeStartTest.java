/*
 * Drives SplashActivity and LeadActivity against the StubServer backend. The splash fetches a
 * guide advertisement and shows it with a skip bar and a seconds countdown. When skipped or when
 * the countdown ends, it moves on to the guide on the first run and to NavbarActivity after that.
 * Tapping the ad opens a detail screen chosen by the ad's type, and a VIEW intent whose query
 * carries id and type can open a detail directly. Tests edit the guideAdvertises table or the base
 * URL before building a splash, since the ad is fetched during setup.
 */
package com.example.administrator.community;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.example.administrator.community.activity.CourseDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: splash with the guide advertisement, the first-run guide, deep links. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    static String next(android.app.Activity a) {
        Intent i = TestSupport.started(a);
        // Returns null when nothing was started, so tests can assert that a splash stayed where it
        // was.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The splash after its wait, with the advertisement and its countdown shown. */
    static SplashActivity splashWithAd() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // ll_skip turns visible only once there is an advertisement to show, so this waits for the
        // ad reply.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.ll_skip).getVisibility() == View.VISIBLE));
        return a;
    }

    @Test
    public void adCountsDownAndSkipLeadsToGuideOnFirstRunThenMainScreen() {
        SplashActivity a = splashWithAd();
        // While counting, the text is a single digit from 1 to 4 followed by 秒.
        assertTrue(TestSupport.waitFor(() -> TestSupport.text(a, R.id.tv_second).matches("[1-4]秒")));
        TestSupport.tap(a, R.id.tv_skip);
        // On the first run, skipping opens the guide and finishes the splash.
        assertEquals(LeadActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());

        SplashActivity again = splashWithAd();
        TestSupport.tap(again, R.id.tv_skip);
        // The second splash in the same test goes straight to the main screen, so the first run is
        // remembered between screens.
        assertEquals(NavbarActivity.class.getName(), next(again));
    }

    @Test
    public void countdownEndMovesOnAndNoAdMovesOnAtOnce() {
        SplashActivity a = splashWithAd();
        // Without a skip, the splash finishes by itself when the countdown ends.
        assertTrue(TestSupport.waitFor(() -> a.isFinishing()));
        assertEquals(LeadActivity.class.getName(), next(a));

        // An empty imageUrl means there is no ad, so the skip bar stays GONE and the splash moves
        // on at once. It goes to the main screen because the splash above used up the first run.
        StubServer.store.table("guideAdvertises").get(0).getAsJsonObject().addProperty("imageUrl", "");
        SplashActivity b = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> b.isFinishing()));
        assertEquals(View.GONE, b.findViewById(R.id.ll_skip).getVisibility());
        assertEquals(NavbarActivity.class.getName(), next(b));
    }

    @Test
    public void adTapOpensItsTargetByType() {
        SplashActivity a = splashWithAd();
        TestSupport.tap(a, R.id.iv_splash);
        Intent i = TestSupport.started(a);
        assertEquals(PsyTestDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));

        // The ad's type picks the target and its url field carries the id. Type "6" with url "2"
        // opens the course detail with int id 2, whereas the default ad opened the test detail
        // with the String "1".
        JsonObject ad = StubServer.store.table("guideAdvertises").get(0).getAsJsonObject();
        ad.addProperty("type", "6");
        ad.addProperty("url", "2");
        SplashActivity b = splashWithAd();
        TestSupport.tap(b, R.id.iv_splash);
        i = TestSupport.started(b);
        assertEquals(CourseDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("id", 0));
    }

    @Test
    public void shareLinksOpenTheirDetailAndIdZeroTheSplash() {
        // A share link's type picks the detail screen and its id goes into the extra: type 1 with
        // id 7 opens the article detail with "7", and type 3 passes id 3 as an int.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/share.html?id=7&type=1"));
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent i = TestSupport.started(a);
        assertEquals(RecommendDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("id"));

        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/share.html?id=3&type=3"));
        SplashActivity b = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        assertEquals(3, TestSupport.started(b).getIntExtra("id", 0));

        // Id 0 is treated as no link: nothing is started and the splash goes on to its ad.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/share.html?id=0&type=0"));
        SplashActivity c = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        assertNull(TestSupport.started(c));
        assertTrue(TestSupport.waitFor(() -> c.findViewById(R.id.ll_skip).getVisibility() == View.VISIBLE));
    }

    @Test
    public void linksLackingIdOrTypeOrOfNewsAndAnAdReplyLackingFieldsStillMoveOn() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/share.html?type=1"));
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // A link with a type but no id starts no detail.
        assertNull(TestSupport.started(a));
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/share.html?id=7"));
        SplashActivity b = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Without a type, the link is ignored and the splash shows its ad.
        assertTrue(TestSupport.waitFor(() -> b.findViewById(R.id.ll_skip).getVisibility() == View.VISIBLE));
        // a news link
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/share.html?id=1&type=5"));
        SplashActivity n = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Type 5 opens no detail either, and the splash goes on to its ad.
        assertTrue(TestSupport.waitFor(() -> n.findViewById(R.id.ll_skip).getVisibility() == View.VISIBLE));

        // a backend whose advertisement has no fields
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A success reply whose result object has no fields, so the ad has no image, type or
            // url.
            byte[] body = "{\"success\":true,\"result\":{}}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        io.rong.app.utils.XlzxUtil.HTTP_MAIN_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        SplashActivity c = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Even with the missing fields, the splash must finish and move on.
        assertTrue(TestSupport.waitFor(() -> c.isFinishing()));
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void leftDuringTheCountdownItWaitsAndStartsAgainOnReturn() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity a = controller.get();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.ll_skip).getVisibility() == View.VISIBLE));
        // Pausing and stopping mid-countdown holds the splash: six seconds pass and it has still
        // not finished.
        controller.pause().stop();
        TestSupport.settle(6000);
        assertFalse(a.isFinishing());
        // Back in the foreground, the countdown starts again and ends in the guide.
        controller.restart().start().resume();
        assertTrue(TestSupport.waitFor(() -> a.isFinishing()));
        assertEquals(LeadActivity.class.getName(), next(a));
    }

    @Test
    public void guidePagesEndInTheMainScreen() {
        LeadActivity a = Robolectric.buildActivity(LeadActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.vp_lead);
        // The guide has three pages, and the start button stays hidden until the last one, index
        // 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.btn_lead_start).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_lead_start).getVisibility());
        // The start button opens the main screen and finishes the guide.
        TestSupport.tap(a, R.id.btn_lead_start);
        assertEquals(NavbarActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }
}
