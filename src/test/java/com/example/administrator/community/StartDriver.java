package com.example.administrator.community;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the phone's part. Starts the backend stand-in unless one answers, launches the launcher activity and
 * plays the steps of the file named by -Dsteps (wait MS, tap ID-or-text, type ID TEXT, item ID POSITION, back,
 * screen, shot FILE.png), keeping the main looper running in real time. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private CharSequence lastToast;
    private Activity last;

    @Test
    public void run() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 8089)) {
            System.out.println("backend stand-in already answers on 8089");
        } catch (Exception e) {
            StubServer.start(8089);
        }
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        String file = System.getProperty("steps");
        BufferedReader in = new BufferedReader(new InputStreamReader(file == null || file.isEmpty() || file.equals("-")
                ? System.in : new FileInputStream(file), StandardCharsets.UTF_8));
        run(1000);
        report("start");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("  step failed: " + e);
            }
            report(line);
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        Activity a = top();
        switch (w[0]) {
            case "wait":
                run(Long.parseLong(w[1]));
                return;
            case "tap":
                View v = find(line.substring(4).trim());
                if (v == null) throw new IllegalArgumentException("no view " + line.substring(4).trim());
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                break;
            case "type":
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "item":
                View list = find(w[1]);
                if (list instanceof PullToRefreshAdapterViewBase) {
                    list = ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView();
                }
                AdapterView<?> av = (AdapterView<?>) list;
                int pos = Integer.parseInt(w[2]);
                if (av instanceof AbsListView) measure(av.getRootView());
                View row = av.getChildAt(pos - av.getFirstVisiblePosition());
                av.performItemClick(row, pos, av.getItemIdAtPosition(pos));
                break;
            case "back":
                a.onBackPressed();
                break;
            case "screen":
                screen();
                return;
            case "shot":
                View root = a.getWindow().getDecorView();
                measure(root);
                Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step");
        }
        run(300);
    }

    private static void measure(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Keeps the main looper running for the given real time, following the activities the app starts and ends. */
    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private void follow() throws Exception {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("  toast: " + toast);
        }
        launchStarted();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            ActivityController<? extends Activity> gone = stack.remove(i);
            int code = requestCodes.remove(i);
            if (i == stack.size()) {
                gone.pause();
            }
            gone.stop().destroy();
            if (i == stack.size() && i > 0) {
                ActivityController<? extends Activity> back = stack.get(i - 1);
                back.restart().start();
                if (code >= 0) {
                    shadowOf(back.get()).callOnActivityResult(code, shadowOf(a).getResultCode(),
                            shadowOf(a).getResultIntent());
                }
                back.resume();
            }
            // what the screen coming back started goes first; the next round ends any other finishing screen
            launchStarted();
            return;
        }
    }

    /** Launches what the app has started since the last look (one list for all activities). */
    private void launchStarted() throws Exception {
        ShadowActivity.IntentForResult next;
        while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
            launch(next.intent, next.requestCode);
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r == null || !r.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("  (outside the app: " + intent + ")");
                return;
            }
            c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            intent.setComponent(c);
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(c, 0);
        boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = stack.size() - 1; single && i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(c.getClassName())) {
                while (stack.size() > i + 1) {
                    requestCodes.remove(stack.size() - 1);
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(i).newIntent(intent).resume();
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        stack.add(ctl);
        requestCodes.add(requestCode);
        last = ctl.get();
        ctl.setup();
        if (stack.size() > 1 && !stack.get(stack.size() - 2).get().isFinishing()) stack.get(stack.size() - 2).stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The windows on screen, the topmost last (the activities' and any dialog's or popup's). */
    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        return new ArrayList<>((List<View>) f.get(global));
    }

    /** A shown view by id name, or else by its text, looked for from the topmost window down. */
    private View find(String key) throws Exception {
        Activity a = top();
        int id = a.getResources().getIdentifier(key, "id", a.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? roots.get(i).findViewById(id) : null;
            if (v == null) v = byText(roots.get(i), key);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void screen() throws Exception {
        for (View root : roots()) {
            if (root.isShown()) texts(root, "  ");
        }
        System.out.println("  newest toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void texts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? idName(v) : "";
            System.out.println(indent + (name.isEmpty() ? "" : name + ": ") + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void report(String step) {
        System.out.println("> " + step + "  [" + (stack.isEmpty() ? "app closed" : top().getClass().getSimpleName()) + "]");
    }
}
