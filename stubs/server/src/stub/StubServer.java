/*
 * Stand-in for the app's HTTP backend (not the real service): a small JDK HTTP server on this machine that
 * answers the paths the app calls, doing the work on an in-memory store seeded from stubs/server/data/*.json.
 * Each area registers its routes in its own *Api class (see AREAS).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One route: returns the whole reply (JsonObject/JsonArray/String) for a request. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    static final String[] AREAS = {"CoreApi", "SharedApi", "AccountApi", "ArticlesApi", "QuestionsApi", "OrdersApi",
            "CoursesApi", "EapApi", "MyApi", "CommunityApi", "HomeApi"};

    private static final Map<String, Route> ROUTES = new HashMap<>();
    public static final Store store = new Store();
    private static HttpServer server;

    /** Registers a route for METHOD and a path such as "api/Users/GetUserInfo" (a longer path adds arguments). */
    public static void route(String method, String path, Route route) {
        ROUTES.put(method.toUpperCase() + " " + path.toLowerCase(), route);
    }

    public static void get(String path, Route route) { route("GET", path, route); }

    public static void post(String path, Route route) { route("POST", path, route); }

    public static void delete(String path, Route route) { route("DELETE", path, route); }

    /** Starts the server on the port (0: any free port) and returns the port it listens on. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) return server.getAddress().getPort();
        store.load(dataDir());
        for (String area : AREAS) {
            try {
                Class.forName("stub." + area).getMethod("register").invoke(null);
            } catch (ClassNotFoundException e) {
                // that area has no routes yet
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    /** Lays the store anew from the data files. */
    public static void reset() throws Exception {
        store.load(dataDir());
    }

    static File dataDir() {
        File dir = new File(System.getProperty("stub.data", "stubs/server/data"));
        if (!dir.isDirectory()) dir = new File(System.getProperty("user.dir"), "stubs/server/data");
        return dir;
    }

    private static void serve(HttpExchange ex) {
        int status = 200;
        String body;
        try {
            Req req = new Req(ex);
            Route route = find(req);
            if (req.path.startsWith("upload/") || req.path.startsWith("images/")) {
                sendImage(ex, req.path);
                return;
            } else if (route == null) {
                status = 404;
                body = fail("no such path: " + req.path).toString();
            } else {
                Object out;
                synchronized (store) {
                    out = route.handle(req);
                }
                if (out instanceof Req.Status) {
                    status = ((Req.Status) out).code;
                    out = ((Req.Status) out).body;
                }
                body = out.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = fail(String.valueOf(e)).toString();
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception ignored) {
        }
        ex.close();
    }

    private static Route find(Req req) {
        String p = req.path;
        while (true) {
            Route r = ROUTES.get(req.method + " " + p.toLowerCase());
            if (r != null) {
                for (String arg : req.path.substring(p.length()).split("/")) {
                    if (!arg.isEmpty()) req.args.add(arg);
                }
                return r;
            }
            int slash = p.lastIndexOf('/');
            if (slash < 0) return null;
            p = p.substring(0, slash);
        }
    }

    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGOYd/QFSYhhVMOohuGrAQDFrksfY4xdsAAAAABJRU5ErkJggg==");

    /** An uploaded picture answers its own bytes; every other image the placeholder. */
    private static void sendImage(HttpExchange ex, String path) throws Exception {
        JsonObject kept;
        synchronized (store) {
            kept = store.find("faces", "path", path);
        }
        byte[] image = kept == null ? PNG : java.util.Base64.getDecoder().decode(Store.str(kept, "image"));
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, image.length);
        ex.getResponseBody().write(image);
        ex.close();
    }

    // ---- reply envelopes ----

    public static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "");
        o.add("result", Store.toJson(result));
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        o.add("result", com.google.gson.JsonNull.INSTANCE);
        return o;
    }

    /** Rows pageIndex/pageSize (1-based page) of a list. */
    public static JsonArray page(JsonArray rows, Req req) {
        int size = req.intParam("pageSize", req.intParam("pagesize", 10));
        int index = req.intParam("pageIndex", req.intParam("pageindex", req.intParam("page", 1)));
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
            if (i >= 0) out.add(rows.get(i));
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return into;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
        return into;
    }

    static JsonElement parse(String s) {
        return JsonParser.parseString(s);
    }

    static String readFile(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }
}
