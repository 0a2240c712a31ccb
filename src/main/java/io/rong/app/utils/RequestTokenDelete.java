/*
 * Sends a DELETE with the user's token through VollyUtil.send, passing params and a caller-chosen
 * message code. The reply goes to the static handler that the last constructor set.
 */
package io.rong.app.utils;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;

import java.util.Map;

import io.rong.app.ui.widget.LoadingDialog;

/**
 * 带用户 token 的 DELETE 请求，回复以 what 送到发送时最后登记的 Handler。
 */
public class RequestTokenDelete {
    private static Handler handler;

    public RequestTokenDelete(Handler handler) {
        RequestTokenDelete.handler = handler;
    }

    public static void deleteResult(String path, Context context, LoadingDialog dialog, Map<String, String> params, int what) {
        VollyUtil.send(Request.Method.DELETE, path, context, dialog, params, true, handler, what);
    }
}
