// Stand-in for Google Play services app indexing: reports a viewed page to the index (nothing here).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    /**
     * Does nothing, while the library records the action.
     */
    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
