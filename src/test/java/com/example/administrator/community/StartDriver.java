package com.example.administrator.community;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;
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
 * plays the steps of the file named by -Dsteps (wait MS, tap ID-or-text, type KEY TEXT, pull ID down|up,
 * item ID POSITION, back, pick FILE, screen, shot FILE.png), keeping the main looper running in real time and
 * playing the soft keyboard. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    /**
     * The activities in play, bottom first. requestCodes holds, at the same index, the code each
     * was started with (-1 when none), so both lists are always added to and removed from
     * together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private CharSequence lastToast;
    /**
     * The newest activity launched. Its shadow's list of started intents is read for every start
     * the app makes, and it is null only before the first launch.
     */
    private Activity last;
    private Activity asker; // the screen waiting on an outside app (a gallery), and its request code
    private int askCode;

    @Test
    public void run() throws Exception {
        // A connection that opens means a backend already listens, so a second one is not started
        // on the same port.
        try (Socket s = new Socket("127.0.0.1", 8089)) {
            System.out.println("backend stand-in already answers on 8089");
        } catch (Exception e) {
            StubServer.start(8089);
        }
        Application app = RuntimeEnvironment.getApplication();
        // location allowed, and the phone's last known network position: central Beijing, near the seeded users
        TestSupport.locate(39.9042, 116.4074);
        // -1: the launcher screen waits on no result.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        String file = System.getProperty("steps");
        // With no -Dsteps, an empty one or "-", the steps come from standard input.
        BufferedReader in = new BufferedReader(new InputStreamReader(file == null || file.isEmpty() || file.equals("-")
                ? System.in : new FileInputStream(file), StandardCharsets.UTF_8));
        // One second for the first screen's replies to land before the first report.
        run(1000);
        report("start");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // A failing step is printed and play goes on, and the screen after it is still
            // reported.
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("  step failed: " + e);
            }
            report(line);
        }
    }

    private void step(String line) throws Exception {
        // At most three parts, so the text of a type step keeps its spaces: "type ed_message good
        // night" gives "type", "ed_message", "good night".
        String[] w = line.split("\\s+", 3);
        Activity a = top();
        switch (w[0]) {
            case "wait":
                run(Long.parseLong(w[1]));
                return;
            case "tap":
                // The whole rest of the line is the key, so a text with spaces can be tapped.
                View v = find(line.substring(4).trim());
                if (v == null) throw new IllegalArgumentException("no view " + line.substring(4).trim());
                // The tap goes to the nearest clickable ancestor, but the walk stops below a list
                // so a row is not passed over.
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                if (!v.isClickable() && v.getParent() instanceof AdapterView) { // a row: the tap goes through the list
                    AdapterView<?> rows = (AdapterView<?>) v.getParent();
                    int p = rows.getPositionForView(v);
                    rows.performItemClick(v, p, rows.getItemIdAtPosition(p));
                } else v.performClick();
                break;
            case "type":
                View in = find(w[1]);
                String t = w.length > 2 ? w[2] : "";
                // {code}: the digits of the newest toast, as a user types the code a message showed
                t = t.replace("{code}", String.valueOf(ShadowToast.getTextOfLatestToast()).replaceAll("\\D", ""));
                if (in instanceof NumberPicker) { // scrolled to the value (+N/-N: N notches), as a finger does
                    java.lang.reflect.Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                    m.setAccessible(true);
                    // The setter is private and is reached by reflection. "+2" and "-1" parse as 2
                    // and -1 and are added to the current value, so from 5 they give 7 and 4. A
                    // bare "3" sets 3.
                    m.invoke(in, (t.matches("[+-].*") ? ((NumberPicker) in).getValue() : 0) + Integer.parseInt(t), true);
                } else if (in instanceof RatingBar) { // touched in the middle of the last star (or half star) rated
                    RatingBar r = (RatingBar) in;
                    // The middle of the last rated step. With 500 px inside the padding, 5 stars,
                    // step 0.5 and rating 3: (3 - 0.25) * 100 = 275 px, the middle of the half
                    // star from 2.5 to 3.
                    float x = r.getPaddingLeft() + (r.getWidth() - r.getPaddingLeft() - r.getPaddingRight())
                            * (Float.parseFloat(t) - r.getStepSize() / 2) / r.getNumStars();
                    // dy 0: put down and lifted at one spot.
                    drag(r, x, r.getHeight() / 2f, 0);
                } else ((EditText) in).setText(t);
                break;
            case "pull": // a finger dragging the list by its height: from its top down, or from its bottom up
                View ptr = find(w[1]);
                // Both ends stay 1 px inside the view. At 800 px high, down drags from y 1 to 799
                // and up from 799 to 1.
                int h = ptr.getHeight() - 2;
                drag(ptr, ptr.getWidth() / 2f, w[2].equals("down") ? 1 : h + 1, w[2].equals("down") ? h : -h);
                break;
            case "item":
                View list = find(w[1]);
                if (list instanceof PullToRefreshAdapterViewBase) {
                    list = ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView();
                }
                AdapterView<?> av = (AdapterView<?>) list;
                int pos = Integer.parseInt(w[2]);
                // Only rows on screen are children, so the child index is the position less the
                // first visible one. A row scrolled off gives null.
                View row = av.getChildAt(pos - av.getFirstVisiblePosition());
                av.performItemClick(row, pos, av.getItemIdAtPosition(pos));
                break;
            case "back": // an open keyboard takes the back press and closes
                InputMethodManager ime = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // An open keyboard is closed and the screen stays. Only with no keyboard shown
                // does the screen get the back press.
                if (shadowOf(ime).isSoftInputVisible()) ime.hideSoftInputFromWindow(a.getWindow().getDecorView().getWindowToken(), 0);
                else a.onBackPressed();
                break;
            case "pick": // the gallery answers the pending request with the file, as a picked image
                if (asker == null) throw new IllegalStateException("no request to an outside app");
                shadowOf(asker).callOnActivityResult(askCode, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new java.io.File(w[1]))));
                // Cleared so one pick answers one request only.
                asker = null;
                break;
            case "screen":
                screen();
                // Nothing was done to the app, so no time is run.
                return;
            case "shot": // the screen as it is laid out, and each dialog or popup above it where its window stands
                View screen = a.getWindow().getDecorView();
                // The bitmap is the size of the top activity's window, and every other window is
                // drawn into it.
                Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                Rect place = new Rect();
                for (View root : roots()) {
                    if (!root.isShown()) continue;
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                    // A dialog that dims behind darkens all drawn so far. dimAmount 0.6 gives
                    // alpha 153.
                    if (root != screen && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                    }
                    // Places the window by its gravity and x/y offsets on the screen, as the
                    // window manager does.
                    Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, b.getWidth(), b.getHeight()),
                            lp.x, lp.y, place);
                    c.save();
                    c.translate(place.left, place.top);
                    root.draw(c);
                    c.restore();
                }
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step");
        }
        // Each step that acts is followed by 300 ms of looper time, so its effects land before the
        // report.
        run(300);
    }

    /** A finger put down at (x, y), moved dy in steps of 20 px, held still a moment (no fling) and lifted. */
    private static void drag(View v, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move per whole 20 px, 10 ms apart. For dy 798 that is 39 moves, the last at 780 px.
        for (int i = 1; i <= Math.abs(dy) / 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + Math.signum(dy) * 20 * i, 0));
        }
        // A last move to the exact end, 300 ms after the others, so the finger's speed at lifting
        // is near zero and no fling starts.
        long held = t + 10 * (long) (Math.abs(dy) / 20) + 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, held, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, held, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Keeps the main looper running for the given real time, following the activities the app starts and ends. */
    private void run(long millis) throws Exception {
        // Always at least one round, even for 0 ms. It ends early once the app has closed.
        long end = System.currentTimeMillis() + millis;
        do {
            // The looper clock moves 20 ms and the thread then sleeps 20 ms, so posted timers keep
            // pace with real time and replies from other threads can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            // The content view is padded by 300 px at the bottom, so the layout shrinks above the
            // keyboard.
            if (!stack.isEmpty()) { // the soft keyboard takes the bottom 300 px of the screen while it is shown
                View content = top().findViewById(android.R.id.content);
                int pad = shadowOf((InputMethodManager) top().getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible() ? 300 : 0;
                // Set only on a change, so the layout is not redone every round.
                if (content.getPaddingBottom() != pad) content.setPadding(0, 0, 0, pad);
            }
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
        // Looked over from the top down. A finishing screen is taken off with its request code.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            ActivityController<? extends Activity> gone = stack.remove(i);
            int code = requestCodes.remove(i);
            // After the removal, i equal to the size means the screen was the top, the only one
            // resumed, so only it is paused first.
            if (i == stack.size()) {
                gone.pause();
            }
            gone.stop().destroy();
            // The screen beneath is brought back in platform order: restart, start, its result,
            // then resume.
            if (i == stack.size() && i > 0) {
                ActivityController<? extends Activity> back = stack.get(i - 1);
                back.restart().start();
                // A negative code means it was not started for a result.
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
        // Started intents are taken off as they are read, so each is launched once.
        while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
            launch(next.intent, next.requestCode);
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        // An intent with no component is resolved. One that resolves to no screen of this app is
        // printed and dropped.
        if (c == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r == null || !r.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("  (outside the app: " + intent + ")");
                if (requestCode >= 0) { // a request for a result, such as a gallery's pick: `pick FILE` answers it
                    asker = top();
                    askCode = requestCode;
                }
                return;
            }
            c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            intent.setComponent(c);
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(c, 0);
        // singleTask or CLEAR_TOP: an instance already in the stack is reused. Those above it are
        // destroyed and it gets the new intent.
        boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = stack.size() - 1; single && i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(c.getClassName())) {
                while (stack.size() > i + 1) {
                    // Removed together with its activity, so the two lists keep the same index.
                    requestCodes.remove(stack.size() - 1);
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(i).newIntent(intent).resume();
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        // The old top is paused before the new one is created, as on a device.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        stack.add(ctl);
        requestCodes.add(requestCode);
        // Set before setup, so starts made in the new screen's onCreate are read from it.
        last = ctl.get();
        ctl.setup();
        // The one beneath is stopped only once the new one is shown. One already finishing is left
        // for follow to destroy.
        if (stack.size() > 1 && !stack.get(stack.size() - 2).get().isFinishing()) stack.get(stack.size() - 2).stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The windows on screen: the top activity's and any dialog's or popup's above it, the topmost last. */
    @SuppressWarnings("unchecked")
    private List<View> roots() throws Exception {
        // The window manager's list of window views, in the order they were added, so the topmost
        // comes last.
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(global);
        // Copied because the list changes as windows open and close. With the top activity's
        // window not in the list, indexOf gives -1 and every window is taken.
        return new ArrayList<>(views.subList(Math.max(0, views.indexOf(top().getWindow().getDecorView())), views.size()));
    }

    /** A shown view by id name, or else by its text, looked for from the topmost window down. */
    private View find(String key) throws Exception {
        Activity a = top();
        // 0 when no id has this name, and then only the text search runs.
        int id = a.getResources().getIdentifier(key, "id", a.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? roots.get(i).findViewById(id) : null;
            if (v == null) v = byText(roots.get(i), key);
            // A match that is not shown does not end the search, and lower windows are tried.
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** By its text, an input by its hint, or "-": the first input. */
    private static View byText(View v, String text) {
        // "-" takes the first shown EditText. Otherwise the text or the hint must equal the key
        // exactly.
        if (v instanceof TextView && v.isShown() && (text.equals("-") ? v instanceof EditText
                : text.equals(((TextView) v).getText().toString()) || text.equals(String.valueOf(((TextView) v).getHint())))) return v;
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
            // Views without an id have a negative id and print with no name.
            String name = v.getId() > 0 ? idName(v) : "";
            System.out.println(indent + (name.isEmpty() ? "" : name + ": ") + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private static String idName(View v) {
        try {
            // Ids made in code have no entry name, and then the name is left empty.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void report(String step) {
        System.out.println("> " + step + "  [" + (stack.isEmpty() ? "app closed" : top().getClass().getSimpleName()) + "]");
    }
}
