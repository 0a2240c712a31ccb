package com.example.administrator.community;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.rong.app.DemoContext;
import io.rong.app.utils.XlzxUtil;
import stub.Store;
import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in for each test, waiting on the main looper, a signed-in user. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend stand-in (its store laid anew) and points the app at it. */
    public static void server() throws Exception {
        int port = StubServer.start(0);
        StubServer.reset();
        XlzxUtil.HTTP_MAIN_URL = "http://127.0.0.1:" + port + "/";
        // Images are asked for at the same base.
        XlzxUtil.HTTP_IMAGE_URL = XlzxUtil.HTTP_MAIN_URL;
    }

    /** Runs the main looper, its clock keeping pace with real waiting, until the condition holds (at most 10 s); returns whether it did. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after each round, so a condition that already holds returns after 20 ms.
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not met.
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for the given time, so replies and timers land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Always at least one round, even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for a toast with this text. */
    public static boolean waitForToast(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs the seeded user in as the login screen leaves it: a token of the stand-in and the prefs the app reads. */
    public static void signIn(String userId) {
        // The user must be among the seeded ones.
        JsonObject user = StubServer.store.find("users", "id", userId);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "test-" + userId);
        token.addProperty("userId", userId);
        StubServer.store.table("tokens").add(token);
        DemoContext.getInstance().getSharedPreferences().edit()
                .putString("access_token", "test-" + userId).putString("token_type", "bearer")
                .putString("USERID", userId).putString("ISLOGIN", "true")
                .putString("USER_TYPE", Store.str(user, "userType"))
                .putString("USER_COMPANYID", Store.str(user, "companyId"))
                .putString("USER_NICKNAME", Store.str(user, "nickName"))
                .putString("USER_PORTRAIT", Store.str(user, "face"))
                .putString("USER_PHONE", Store.str(user, "phone"))
                .commit();
    }

    /** Gives the phone its last known network position and opens the main screen, which stores it. */
    public static void place(double latitude, double longitude) {
        locate(latitude, longitude);
        Robolectric.buildActivity(NavbarActivity.class).setup();
    }

    /** Allows the app the location and gives the phone its last known network position. */
    public static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Permission first, so the app's location read is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Takes the phone off the network, so the app's network check answers no (each test starts on it). */
    public static void offline() {
        // A null active network reads as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** The activity the given one started last (taken off its list), or null. */
    public static Intent started(Activity activity) {
        // The intent is taken off the list, so a second call gives the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of a TextView of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view of the activity. */
    public static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Runs the work the click posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
