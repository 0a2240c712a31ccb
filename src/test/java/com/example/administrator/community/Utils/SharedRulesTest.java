/*
 * Checks the shared utilities directly, with Robolectric supplying resources and a context. The
 * areas covered are phone validation, pinyin initials, colouring of the first match, the wheel
 * picker's formatted time and an update download. The tests share no state. The download test
 * serves a reply from a local HTTP server on a free port, confirms the update dialog, and waits
 * until the host is asked to install a package.
 */
package com.example.administrator.community.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;

import com.example.administrator.community.R;
import com.example.administrator.community.TestSupport;
import com.example.administrator.community.Utils.lib.WheelTime;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the shared utils carry, which sign-up, the contacts list and the time pickers rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void checkPhoneTakesElevenDigitMobileNumbersOnly() {
        CheckPhone checkPhone = new CheckPhone();
        // The accepted numbers are eleven digits starting with 13 or 19. Ten digits, a 12 prefix,
        // a trailing letter and the empty string are all refused.
        assertTrue(checkPhone.checkPhone("13800000001"));
        assertTrue(checkPhone.checkPhone("19912345678"));
        assertFalse(checkPhone.checkPhone("1380000000"));
        assertFalse(checkPhone.checkPhone("12800000001"));
        assertFalse(checkPhone.checkPhone("1380000000a"));
        assertFalse(checkPhone.checkPhone(""));
    }

    @Test
    public void characterParserGivesPinyinInitials() {
        CharacterParser parser = CharacterParser.getInstance();
        // Each Chinese character becomes the lower-case first letter of its pinyin, as in 啊张布
        // giving azb. ASCII characters such as those in Tom1 pass through unchanged.
        assertEquals("xm", parser.getSelling("小明"));
        assertEquals("lls", parser.getSelling("李老师"));
        assertEquals("azb", parser.getSelling("啊张布"));
        assertEquals("zxkf", parser.getSelling("咨询客服"));
        assertEquals("Tom1", parser.getSelling("Tom1"));
    }

    @Test
    public void stringFormatUtilColoursTheFirstOccurrenceOnly() {
        // "12" first occurs at index 1 of 共12条评论, so the single span runs from 1 to 3. A key that
        // never occurs leaves the text with no spans.
        Spanned spanned = new StringFormatUtil(RuntimeEnvironment.getApplication(), "共12条评论", "12",
                R.color.shared_accent).fillColor().getResult();
        Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
        assertEquals(1, spans.length);
        assertEquals(1, spanned.getSpanStart(spans[0]));
        assertEquals(3, spanned.getSpanEnd(spans[0]));
        Spanned none = new StringFormatUtil(RuntimeEnvironment.getApplication(), "共0条评论", "5",
                R.color.shared_accent).fillColor().getResult();
        assertEquals(0, none.getSpans(0, none.length(), Object.class).length);
    }

    @Test
    public void wheelTimeTextFollowsTheCalendar() {
        // Months are zero-based as in Calendar, so 2 shows as 03. YEAR_MONTH_DAY ignores the hour
        // and minute and prints 00:00.
        assertEquals("2016-03-05 09:30", wheel(TimePopupWindow.Type.ALL, 2016, 2, 5, 9, 30));
        assertEquals("2016-03-05 00:00", wheel(TimePopupWindow.Type.YEAR_MONTH_DAY, 2016, 2, 5, 9, 30));
        // Day 29 of month 1 is kept in the leap year 2024 but becomes the 28th in 2023.
        assertEquals("2024-02-29 00:00", wheel(TimePopupWindow.Type.YEAR_MONTH_DAY, 2024, 1, 29, 0, 0));
        assertEquals("2023-02-28 00:00", wheel(TimePopupWindow.Type.YEAR_MONTH_DAY, 2023, 1, 29, 0, 0));
    }

    @Test
    public void aDownloadOfUnknownLengthReachesTheInstall() throws Exception {
        // a reply sent in chunks, with no content length
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes the JDK server send the 2048-byte body chunked, so the client
            // never learns the total length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[2048]);
            ex.close();
        });
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppVersionDown down = new AppVersionDown(host);
        down.setApkSaveDirectory("community");
        down.setUpdateInfo(99);
        down.setShowProgressPosition(AppVersionDown.SHOW_JUST_DIALOG);
        down.setApkDownURL("http://127.0.0.1:" + server.getAddress().getPort() + "/community.apk");
        down.start();
        // Confirming the update dialog starts the download; the test then waits for an activity
        // start from the host.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The lambda keeps each polled intent in the one-element array, so the intent that ended
        // the wait can be checked afterwards.
        assertTrue(TestSupport.waitFor(() -> (install[0] = TestSupport.started(host)) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        server.stop(0);
    }

    /**
     * Inflates the real picker layout so WheelTime gets its wheel views, sets the date with a
     * zero-based month and returns the text that WheelTime formats.
     */
    private String wheel(TimePopupWindow.Type type, int year, int month, int day, int hour, int minute) {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.pw_time, null);
        WheelTime wheelTime = new WheelTime(view.findViewById(R.id.timepicker), type);
        wheelTime.setPicker(year, month, day, hour, minute);
        return wheelTime.getTime();
    }
}
