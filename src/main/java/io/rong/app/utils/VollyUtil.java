/*
 * Central sender for every request helper. send builds the full URL and, when asked, adds an
 * Authorization header from the stored preferences. It then queues an uncached StringRequest on
 * one lazily created RequestQueue and routes both success and error bodies through reply. reply
 * closes the dialog and posts the body to the handler captured at send time. A handler therefore
 * always receives text, never an exception.
 */
package io.rong.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import io.rong.app.DemoContext;

/**
 * Volley 请求。回复以 what 送到发送时最后登记的 Handler，obj 为回复的 JSON 文本。
 * 本类也为 RequestTokenMore、RequestNormalMore、RequestToken、RequestTokenDelete 发送请求。
 */
public class VollyUtil {
    /**
     * Uses the same success/msg/result keys as the reply models, so a connection failure can be
     * parsed like any other reply.
     */
    static final String NET_ERROR = "{\"success\":false,\"msg\":\"网络错误...\",\"result\":null}";
    private static Handler handler;
    private static RequestQueue queue;

    public VollyUtil(Handler handler) {
        VollyUtil.handler = handler;
    }

    public static void VollyGet(String path, Context context, int what) {
        send(Request.Method.GET, path, context, null, null, true, handler, what);
    }

    public void VollyPost(String path, Context context, int what, Map<String, String> params) {
        send(Request.Method.POST, path, context, null, params, true, handler, what);
    }

    /**
     * 发送请求：地址为 HTTP_MAIN_URL 加上去掉开头 "/" 的 path；回复（含非 2xx 的回复）交给发送时的 handler，
     * 并关闭传入的对话框。
     */
    static void send(int method, String path, Context context, final Dialog dialog, final Map<String, String> params,
                     boolean withToken, final Handler target, final int what) {
        // Strips every leading slash so that the path joins a base URL ending in "/" without a
        // doubled slash. For example, "//api/x" becomes "api/x".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        final Map<String, String> headers = new HashMap<String, String>();
        // Before DemoContext.init there is no preferences store, so the request goes out without a
        // header, and an empty stored token also leaves it off. Example: type "bearer" and token
        // "abc" give "bearer abc".
        if (withToken && DemoContext.getInstance() != null) {
            String token = DemoContext.getInstance().getSharedPreferences().getString("access_token", "");
            String type = DemoContext.getInstance().getSharedPreferences().getString("token_type", "bearer");
            if (token != null && !token.isEmpty()) {
                headers.put("Authorization", type + " " + token);
            }
        }
        StringRequest request = new StringRequest(method, XlzxUtil.HTTP_MAIN_URL + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reply(dialog, target, what, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Starts from the fixed error text, which is used for failures with no response at
                // all. A server error that carries a body, such as a 4xx, is passed on instead,
                // decoded with the charset from its headers or UTF-8 by default.
                String body = NET_ERROR;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        body = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers, "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        body = new String(error.networkResponse.data);
                    }
                }
                reply(dialog, target, what, body);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Caching is turned off so every call reaches the server.
        request.setShouldCache(false);
        queue(context).add(request);
    }

    private static void reply(Dialog dialog, Handler target, int what, String body) {
        // The isShowing check skips a dialog that has already been closed. The dismiss happens
        // before the message is posted.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (target != null) {
            Message msg = target.obtainMessage(what, body);
            target.sendMessage(msg);
        }
    }

    static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
