/*
 * Singleton that fetches a chat token for the stored user id and connects the RongIM client with
 * it. connect() passes rongHandler to VollyUtil and requests the token with code 1122. Message
 * 1122 on rongHandler is handled as that JSON reply: on success the token is saved and
 * RongIM.connect is called, and on failure connect() is retried a limited number of times. init()
 * must supply the context before connect() runs, since the request uses it.
 */
package com.example.administrator.community.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.rong.app.DemoContext;
import io.rong.app.utils.VollyUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云 IM 业务层
 */
public class RongIMHelper {
    private static RongIMHelper sHelper;
    private Context context;
    private final int MAX_RETRY_COUNT = 3;
    /**
     * Counts failed token replies; it is reset to 0 once MAX_RETRY_COUNT is passed.
     */
    private int retryCount;
    private Handler rongHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 登陆融云
                case 1122:
                    // obj is expected to be a JSON string shaped like
                    // {"success":true,"result":{"token":...}}.
                    String json = ((String) msg.obj);
                    try {
                        JSONObject jb = new JSONObject(json);
                        if (jb.getBoolean("success")) {
                            String token = jb.getJSONObject("result").getString("token");
                            SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();
                            // The token is saved under key TOKEN before connecting.
                            edit.putString("TOKEN", token);
                            edit.apply();
                            // Connection outcomes are only logged.
                            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    Log.d("RongIM", "-> onTokenIncorrect");
                                }

                                @Override
                                public void onSuccess(String s) {
                                    Log.d("RongIM", "-> onSuccess : " + s);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.d("RongIM", "-> onError : " + errorCode.toString());
                                }
                            });
                        } else {
                            // Failures 1 to 3 each call connect() again; the fourth resets the
                            // count and stops retrying.
                            retryCount++;
                            if (retryCount <= MAX_RETRY_COUNT) {
                                RongIMHelper.getInstance().connect();
                            } else {
                                retryCount = 0;
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged and is not retried.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private RongIMHelper() {
    }

    /**
     * Lazily created and not synchronized.
     */
    public static RongIMHelper getInstance() {
        if (sHelper == null) {
            sHelper = new RongIMHelper();
        }
        return sHelper;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void connect() {
        // Each call builds a new VollyUtil with rongHandler before the static VollyGet; the user
        // id comes from preference key USERID and is empty when unset.
        new VollyUtil(rongHandler);
        VollyUtil.VollyGet("api/Users/GetToken?uid=" +
                DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), context, 1122);
    }
}
