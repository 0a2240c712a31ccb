/*
 * Sends GET or POST requests through VollyUtil.send without an Authorization header, with a
 * message code the caller chooses. The handler is a static shared by all instances, so
 * constructing another instance redirects replies for every request sent after that point.
 */
package io.rong.app.utils;

import android.os.Handler;
import android.content.Context;

import com.android.volley.Request;

import java.util.Map;

import io.rong.app.ui.widget.LoadingDialog;

/**
 * 不带 token 的请求。回复以 what 送到发送时最后登记的 Handler，obj 为回复的 JSON 文本；传入的对话框在回复时关闭。
 */
public class RequestNormalMore {
    private static Handler handler;

    public RequestNormalMore(Handler handler) {
        RequestNormalMore.handler = handler;
    }

    public static void getResult(String path, Context context, LoadingDialog dialog, int what) {
        VollyUtil.send(Request.Method.GET, path, context, dialog, null, false, handler, what);
    }

    public static void postResult(String path, Context context, LoadingDialog dialog, Map<String, String> params, int what) {
        VollyUtil.send(Request.Method.POST, path, context, dialog, params, false, handler, what);
    }
}
