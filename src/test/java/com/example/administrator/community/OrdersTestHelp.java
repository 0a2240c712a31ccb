package com.example.administrator.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.rong.app.DemoContext;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the consultant and order tests share. */
final class OrdersTestHelp {
    private OrdersTestHelp() {
    }

    /** Puts a recorder in place of the pay-password check, answering as given: [0] the body it is sent, [1] its uid.
     *  {@code stub.AccountApi.register()} puts the check back. */
    static String[] recordPayPassword(JsonObject answer) {
        // A two-slot array lets the lambda hand back what it saw. The caller reads it after the
        // request, and both slots stay null if the request is never made.
        String[] sent = new String[2];
        StubServer.post("api/Orders/TestPayPassword", req -> {
            sent[0] = req.body;
            sent[1] = req.param("uid");
            return answer;
        });
        return sent;
    }

    /** A private field of an object. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // Walks up to Object so that fields declared in a superclass are found. The first class in
        // the chain that declares the name wins, so a same-named field in a subclass hides the
        // parent's.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }

    /** Signs the user in with the stored profile (pref USER), as the login screen leaves it. */
    static void login(String userId) {
        TestSupport.signIn(userId);
        JsonObject user = StubServer.store.find("users", "id", userId);
        // commit() writes synchronously, so a screen built right after this call already reads the
        // stored user.
        DemoContext.getInstance().getSharedPreferences().edit()
                .putString("USER", StubServer.ok(user).toString())
                .putString("USER_TRUENAME", Store.str(user, "trueName")).commit();
    }

    /** The row view the adapter makes for the position (recycling the given view, if any). */
    static View rowView(ListAdapter adapter, int position, View recycled) {
        return adapter.getView(position, recycled, null);
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static JsonObject order(String id) {
        return StubServer.store.find("orders", "id", id);
    }

    /** "yyyy-MM-dd HH:mm:ss" minutes from now. */
    static String minutes(int m) {
        // The long multiplier keeps large m from overflowing int; m = 90 adds 5,400,000 ms, and a
        // negative m gives a past time. Locale.US keeps the digits ASCII whatever the default
        // locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + m * 60000L));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the password dialog the pay screens show and confirms it. */
    static void payPassword(String password) {
        AlertDialog d = dialog();
        ((TextView) shadowOf(d).getView()).setText(password);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Chooses the balance on a pay screen, pays and answers the password dialog with the given password. */
    static void payByBalance(Activity a, String password) {
        TestSupport.tap(a, R.id.yue_pay);
        TestSupport.tap(a, R.id.btn_pay);
        // The pay tap shows the dialog later, so typing before it exists would hit a null dialog.
        assertTrue(TestSupport.waitFor(() -> dialog() != null));
        payPassword(password);
    }

    static String balance(String userId) {
        return Store.str(StubServer.store.find("wallets", "userId", userId), "balance");
    }

    static String startedClass(Activity a) {
        return TestSupport.started(a).getComponent().getClassName();
    }
}
