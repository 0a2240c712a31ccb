package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One request to the stand-in: method, path without the leading "/", params of query and form, path arguments. */
public class Req {
    public final String method;
    public final String path;
    public final Map<String, String> params = StubServer.newParams();
    public final List<String> args = new ArrayList<>();
    public final String body;
    public final String token;

    /** A reply with another HTTP status than 200. */
    public static class Status {
        final int code;
        final Object body;

        public Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    Req(HttpExchange ex) throws Exception {
        method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        while (p.startsWith("/")) p = p.substring(1);
        path = java.net.URLDecoder.decode(p, "UTF-8");
        StubServer.parseForm(ex.getRequestURI().getRawQuery(), params);
        body = StubServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("form-urlencoded")) StubServer.parseForm(body, params);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth == null ? null : auth.substring(auth.indexOf(' ') + 1).trim();
    }

    /** The param by name, any letter case; null when absent. */
    public String param(String name) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The i-th path argument after the route's path, or null. */
    public String arg(int i) {
        return i < args.size() ? args.get(i) : null;
    }

    /** The signed-in user row of the bearer token, or null. */
    public JsonObject user() {
        JsonObject t = token == null ? null : StubServer.store.find("tokens", "access_token", token);
        return t == null ? null : StubServer.store.find("users", "id", Store.str(t, "userId"));
    }

    /** The signed-in user's id, else the named param, else null. */
    public String userId(String param) {
        JsonObject u = user();
        return u != null ? Store.str(u, "id") : param(param);
    }
}
