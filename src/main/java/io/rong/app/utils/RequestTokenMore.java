/*
 * Sends GET and POST requests with the user's token, where the caller picks the message code, so
 * one handler can tell several pending requests apart. The static handler is replaced by each
 * construction, and whichever handler is in place at send time receives the reply.
 */
package io.rong.app.utils;

import android.os.Handler;
import android.content.Context;

import com.android.volley.Request;

import java.util.Map;

import io.rong.app.ui.widget.LoadingDialog;

/**
 * 带用户 token 的请求。回复以 what 送到发送时最后登记的 Handler，obj 为回复的 JSON 文本；传入的对话框在回复时关闭。
 */
public class RequestTokenMore {
    private static Handler handler;

    public RequestTokenMore(Handler handler) {
        RequestTokenMore.handler = handler;
    }

    public static void getResult(String path, Context context, LoadingDialog dialog, int what) {
        VollyUtil.send(Request.Method.GET, path, context, dialog, null, true, handler, what);
    }

    public static void postResult(String path, Context context, LoadingDialog dialog, Map<String, String> params, int what) {
        VollyUtil.send(Request.Method.POST, path, context, dialog, params, true, handler, what);
    }
}
