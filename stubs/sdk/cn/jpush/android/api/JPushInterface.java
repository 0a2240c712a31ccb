// Stand-in for the JPush SDK: no push service here; no registration id, alias and tags are accepted (code 0).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The code is always 0 here, while JPush reports its server's answer.
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
