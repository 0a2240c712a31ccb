/*
 * Stand-in routes of the start and the home screen: the splash's guide advertisement, the home page (latest
 * recommended articles, today's test, the four ad slots, the hot course, one question with its first answer),
 * the rolling notices and the carousel; the screens behind the shortcut grid: nearby users (by distance from the
 * given position), the consultation (会诊) experts and the consulting auction (open demands with their bids).
 * Tables (data/home.json): guideAdvertises, advertises, homeAdvertises, notices, auctions, auctionBids; users 90-95
 * carry a longitude/latitude. The home page reads the articles', tests', courses' and questions' tables.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeApi {

    public static void register() {
        StubServer.get("api/System/GetGuideAdvertise", req -> {
            List<JsonObject> rows = newestFirst(StubServer.store.table("guideAdvertises"));
            JsonObject o = new JsonObject();
            JsonObject ad = rows.isEmpty() ? new JsonObject() : rows.get(0);
            for (String f : new String[]{"advType", "id", "title", "imageUrl", "url", "type", "sequence", "createdBy",
                    "createdDate", "modifiedBy", "modifiedDate"}) {
                o.addProperty(f, Store.str(ad, f));
            }
            return StubServer.ok(o);
        });
        StubServer.get("api/System/GetHomeOutput", req -> {
            JsonObject o = new JsonObject();
            JsonArray articles = new JsonArray();
            for (JsonObject a : newestFirst(StubServer.store.where("articles", "isRecommend", "true"))) {
                if (articles.size() == 3) break;
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(a, "id"));
                row.addProperty("url", Store.str(a, "imageUrl"));
                row.addProperty("title", Store.str(a, "title"));
                row.addProperty("summary", Store.str(a, "summary"));
                row.addProperty("likeNumber", StubServer.store.where("articleLikes", "articleId", Store.str(a, "id")).size());
                row.addProperty("hits", num(a, "hits"));
                articles.add(row);
            }
            o.add("articleList", articles);
            List<JsonObject> tests = newestFirst(StubServer.store.table("tests"));
            if (tests.isEmpty()) {
                o.add("testInfo", JsonNull.INSTANCE);
            } else {
                JsonObject t = new JsonObject();
                for (String f : new String[]{"id", "imageUrl", "name", "summary"}) t.addProperty(f, Store.str(tests.get(0), f));
                o.add("testInfo", t);
            }
            JsonArray ads = new JsonArray();
            for (JsonObject a : rows(StubServer.store.table("homeAdvertises"))) {
                JsonObject row = new JsonObject();
                row.addProperty("sequence", num(a, "sequence"));
                row.addProperty("imageUrl", Store.str(a, "imageUrl"));
                row.addProperty("type", num(a, "type"));
                row.addProperty("url", Store.str(a, "url"));
                ads.add(row);
            }
            o.add("advertiseInfo", ads);
            // 正在热播: the most browsed course (type "0"; type "1" rows are activities).
            JsonObject hot = null;
            for (JsonObject c : rows(StubServer.store.where("courses", "type", "0"))) {
                if (hot == null || num(c, "browseNumber") > num(hot, "browseNumber")) hot = c;
            }
            if (hot == null) {
                o.add("courseInfo", JsonNull.INSTANCE);
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("id", num(hot, "id"));
                c.addProperty("backgroundUrl", Store.str(hot, "imageUrl"));
                c.addProperty("name", Store.str(hot, "name"));
                c.addProperty("summary", Store.str(hot, "summary"));
                c.addProperty("browseNumber", num(hot, "browseNumber"));
                o.add("courseInfo", c);
            }
            List<JsonObject> problems = newestFirst(StubServer.store.table("problems"));
            if (problems.isEmpty()) {
                o.add("problemInfo", JsonNull.INSTANCE);
            } else {
                JsonObject p = problems.get(0);
                JsonObject asker = StubServer.store.find("users", "id", Store.str(p, "userId"));
                JsonArray answers = StubServer.store.where("answers", "problemId", Store.str(p, "id"));
                JsonObject q = new JsonObject();
                q.addProperty("id", Store.str(p, "id"));
                q.addProperty("face", CoreApi.face(Store.str(asker, "face")));
                q.addProperty("nickName", Store.str(asker, "nickName"));
                q.addProperty("gradeName", Store.str(asker, "gradeName"));
                q.addProperty("typeName", Store.str(StubServer.store.find("problemTypes", "id", Store.str(p, "typeId")), "name"));
                q.addProperty("createdDate", Store.str(p, "createdDate"));
                q.addProperty("title", Store.str(p, "title"));
                q.addProperty("answerNumber", String.valueOf(answers.size()));
                q.addProperty("answerContent", answers.size() == 0 ? "" : Store.str(answers.get(0).getAsJsonObject(), "answerContent"));
                o.add("problemInfo", q);
            }
            return StubServer.ok(o);
        });
        StubServer.get("api/System/GetNotice", req -> {
            JsonArray result = new JsonArray();
            for (JsonObject n : newestFirst(StubServer.store.table("notices"))) {
                JsonObject row = new JsonObject();
                row.addProperty("content", Store.str(n, "content"));
                row.addProperty("createdDate", Store.str(n, "createdDate"));
                row.addProperty("type", num(n, "type"));
                row.addProperty("url", Store.str(n, "url"));
                result.add(row);
            }
            return StubServer.ok(result);
        });
        StubServer.get("api/System/GetAdvertiseList", req -> {
            List<JsonObject> ads = rows(StubServer.store.table("advertises"));
            ads.sort(Comparator.comparingInt(a -> num(a, "sequence")));
            JsonArray result = new JsonArray();
            for (JsonObject a : ads) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"imageUrl", "type", "url"}) row.addProperty(f, Store.str(a, f));
                result.add(row);
            }
            return StubServer.ok(result);
        });
        // 附近的人: users with a stored position, nearest first from the given one (no position: by id, no distance).
        StubServer.get("api/Users/GetNearbyUsers", req -> {
            double lon = number(req.param("longitude", ""));
            double lat = number(req.param("latitude", ""));
            boolean known = lon != 0 || lat != 0;
            String self = req.userId("uid");
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject u : rows(StubServer.store.table("users"))) {
                if (Store.str(u, "longitude").isEmpty() || Store.str(u, "latitude").isEmpty()) continue;
                if (Store.str(u, "id").equals(self)) continue;
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "nickName", "userType", "gradeName", "signature"}) row.addProperty(f, Store.str(u, f));
                row.addProperty("face", CoreApi.face(Store.str(u, "face")));
                row.addProperty("isFree", "true".equals(Store.str(u, "isFree")) ? "true" : "false");
                double d = known ? distance(lat, lon, number(Store.str(u, "latitude")), number(Store.str(u, "longitude"))) : -1;
                row.addProperty("distance", d < 0 ? "" : String.format(Locale.US, "%.1f", d / 1000));
                row.addProperty("meters", d);
                near.add(row);
            }
            if (known) near.sort(Comparator.comparingDouble(r -> r.get("meters").getAsDouble()));
            JsonArray result = new JsonArray();
            for (JsonObject r : near) {
                r.remove("meters");
                result.add(r);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
        // 会诊: the experts (consultants marked isExpert) who take part in joint consultations.
        StubServer.get("api/Advisory/GetConsultancyList", req -> {
            JsonArray result = new JsonArray();
            for (JsonObject u : rows(StubServer.store.table("users"))) {
                if (!"1".equals(Store.str(u, "userType")) || !"true".equals(Store.str(u, "isExpert"))) continue;
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "nickName", "gradeName", "summary", "cityName"}) row.addProperty(f, Store.str(u, f));
                row.addProperty("face", CoreApi.face(Store.str(u, "face")));
                row.addProperty("isFree", "true".equals(Store.str(u, "isFree")) ? "true" : "false");
                result.add(row);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
        // 咨询竞拍: open consultation demands (status "0", not past endDate), newest first, with their bids.
        StubServer.get("api/Advisory/GetAuctionList", req -> {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            JsonArray result = new JsonArray();
            for (JsonObject a : newestFirst(StubServer.store.table("auctions"))) {
                if (!"0".equals(Store.str(a, "status")) || Store.str(a, "endDate").compareTo(now) < 0) continue;
                JsonObject owner = StubServer.store.find("users", "id", Store.str(a, "userId"));
                JsonArray bids = StubServer.store.where("auctionBids", "auctionId", Store.str(a, "id"));
                int low = -1;
                for (JsonElement b : bids) {
                    int p = num(b.getAsJsonObject(), "price");
                    if (low < 0 || p < low) low = p;
                }
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "userId", "title", "content", "price", "endDate", "createdDate"}) {
                    row.addProperty(f, Store.str(a, f));
                }
                row.addProperty("nickName", Store.str(owner, "nickName"));
                row.addProperty("face", CoreApi.face(Store.str(owner, "face")));
                row.addProperty("bidNumber", String.valueOf(bids.size()));
                row.addProperty("lowPrice", low < 0 ? "" : String.valueOf(low));
                result.add(row);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int num(JsonObject o, String field) {
        try {
            return Integer.parseInt(Store.str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> newestFirst(JsonArray array) {
        List<JsonObject> out = rows(array);
        out.sort((a, b) -> Store.str(b, "createdDate").compareTo(Store.str(a, "createdDate")));
        return out;
    }
}
