/*
 * Sends GET and POST requests with the user's token through VollyUtil.send, using fixed message
 * codes. The handler is static and set by the constructor, so a second instance takes over the
 * replies to any request sent after it is created.
 */
package io.rong.app.utils;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;

import java.util.Map;

import io.rong.app.ui.widget.LoadingDialog;

/**
 * 带用户 token 的请求：GET 的回复 what 为 1，POST 的回复 what 为 2，obj 为回复的 JSON 文本。
 */
public class RequestToken {
    private static Handler handler;

    public RequestToken(Handler handler) {
        RequestToken.handler = handler;
    }

    public static void getResult(String path, Context context, LoadingDialog dialog) {
        VollyUtil.send(Request.Method.GET, path, context, dialog, null, true, handler, 1);
    }

    public static void postResult(String path, Context context, LoadingDialog dialog, Map<String, String> params) {
        VollyUtil.send(Request.Method.POST, path, context, dialog, params, true, handler, 2);
    }
}
