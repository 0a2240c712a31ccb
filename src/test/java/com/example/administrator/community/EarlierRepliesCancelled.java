package com.example.administrator.community;

import com.android.volley.RequestQueue;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import io.rong.app.utils.VollyUtil;

/**
 * Cancels the requests that the previous test left in flight, before Robolectric sets up the next one. While it sets
 * a test up, Robolectric runs what background threads post to the main looper before that test's application is
 * there, so a late reply that lays out new text on an earlier test's screen would fail the next test; a cancelled
 * request is not answered. Registered in META-INF/services.
 */
public class EarlierRepliesCancelled implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Reads VollyUtil's static queue. It is null if no request has been made yet.
        RequestQueue queue = ReflectionHelpers.getStaticField(VollyUtil.class, "queue");
        if (queue != null) {
            // A filter that matches every request cancels them all, whatever their tag.
            queue.cancelAll((RequestQueue.RequestFilter) request -> true);
        }
    }
}
