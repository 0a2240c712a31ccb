/*
 * Stand-in routes of the "我的" tab and its screens: the unread flag and list of system messages, the consultant's
 * free/away status, follows and fans, a user's trace, points, my questions, favourites, test results, consumption,
 * balance, recharge orders, bank card and withdrawals.
 * Tables: "systemMessages" {userId, title, content, createdDate, isRead}, "pointRecords" {userId, title, point,
 * createdDate}, "bankCards" {userId, bankName, cardNumber, trueName}, "withdrawals" {userId, bankName, amount,
 * status 0 处理中 / 1 已到账, createdDate}; the rest is read from other areas' tables ("attentions", "articles",
 * "answers", "problems", the favourites, "testResults", "orders", "courseOrders", "rechargeOrders", "wallets").
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyApi {

    public static void register() {
        // ---- system messages ----
        StubServer.post("api/Users/TestSystemMessageIsRead", req -> {
            String uid = req.userId("uid");
            JsonObject o = new JsonObject();
            o.addProperty("isNoRead", StubServer.store.where("systemMessages", m -> uid != null
                    && uid.equals(Store.str(m, "userId")) && !"true".equals(Store.str(m, "isRead"))).size() > 0);
            return StubServer.ok(o);
        });
        // Listing the messages reads them.
        StubServer.get("api/Users/GetSystemMessage", req -> {
            JsonArray result = new JsonArray();
            for (JsonObject m : newest(mine("systemMessages", req.userId("uid")), "createdDate")) {
                m.addProperty("isRead", "true");
                result.add(pick(m, "id", "title", "content", "createdDate"));
            }
            return StubServer.ok(StubServer.page(result, req));
        });

        // ---- the consultant's status: 0 空闲, 1 离开 (4 忙碌 is not set here) ----
        StubServer.post("api/Users/UpdateUserStatus", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            if (!"1".equals(Store.str(me, "userType"))) return StubServer.fail("只有咨询师可以设置状态");
            String status = req.param("status", "");
            if (!"0".equals(status) && !"1".equals(status)) return StubServer.fail("状态有误");
            me.addProperty("status", status);
            return StubServer.ok(null);
        });

        // ---- follows and fans ----
        StubServer.get("api/Users/GetMyAttention", req -> follows(req.userId("uid"), "fromUserId", "toUserId"));
        StubServer.get("api/Users/GetMyFans", req -> follows(req.userId("uid"), "toUserId", "fromUserId"));

        // ---- a user's trace: 0 文章, 1 回答, 2 新闻 (liked), 3 话题, 4 评论, 5 提问 ----
        StubServer.get("api/Users/GetUserTrace", req -> {
            String uid = req.param("uid", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : mine("articles", uid)) {
                rows.add(trace(0, Store.str(a, "title"), Store.str(a, "createdDate"), Store.str(a, "imageUrl")));
            }
            for (JsonObject a : mine("answers", uid)) {
                JsonObject p = StubServer.store.find("problems", "id", Store.str(a, "problemId"));
                rows.add(trace(1, Store.str(p, "title"), Store.str(a, "createdDate"), ""));
            }
            for (JsonObject l : mine("newsLikes", uid)) {
                JsonObject n = StubServer.store.find("news", "id", Store.str(l, "newsId"));
                rows.add(trace(2, Store.str(n, "title"), Store.str(l, "createdDate"), Store.str(n, "imageUrl")));
            }
            for (JsonObject t : mine("topics", uid)) {
                rows.add(trace(3, Store.str(t, "content"), Store.str(t, "createdDate"), Store.str(t, "face")));
            }
            for (String table : new String[]{"articleComments", "newsComments", "topicComments", "answerComments"}) {
                for (JsonObject c : mine(table, uid)) {
                    rows.add(trace(4, Store.str(c, "content"), Store.str(c, "createdDate"), ""));
                }
            }
            for (JsonObject p : mine("problems", uid)) {
                rows.add(trace(5, Store.str(p, "title"), Store.str(p, "createdDate"), ""));
            }
            return StubServer.ok(StubServer.page(toArray(newest(rows, "time")), req));
        });

        // ---- points: the records and the points bought ----
        StubServer.get("api/Users/GetUserPoint", req -> {
            String uid = req.userId("uid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : mine("pointRecords", uid)) rows.add(pick(r, "title", "point", "createdDate"));
            for (JsonObject r : paidRecharges(uid, "1")) {
                rows.add(row("title", "购买积分", "point", "+" + Store.str(r, "pointNumber"), "createdDate", Store.str(r, "payDate")));
            }
            return StubServer.ok(toArray(newest(rows, "createdDate")));
        });

        // ---- the questions a user asked ----
        StubServer.get("api/Problem/GetUserProblem", req -> {
            JsonArray result = new JsonArray();
            for (JsonObject p : newest(mine("problems", req.param("uid", "")), "createdDate")) {
                JsonObject asker = user(Store.str(p, "userId"));
                JsonObject o = pick(p, "id", "userId", "title", "createdDate", "isSolve");
                o.addProperty("face", CoreApi.face(Store.str(asker, "face")));
                o.addProperty("nickName", Store.str(asker, "nickName"));
                o.addProperty("gradeName", Store.str(asker, "gradeName"));
                o.addProperty("typeName", Store.str(StubServer.store.find("problemTypes", "id", Store.str(p, "typeId")), "name"));
                o.addProperty("answerNumber", String.valueOf(StubServer.store.where("answers", "problemId", Store.str(p, "id")).size()));
                result.add(o);
            }
            return StubServer.ok(StubServer.page(result, req));
        });

        // ---- favourites: type 0 文章 (id = article), 1 回答 (id = answer, userId = asker), 2 话题, 3 课程 ----
        StubServer.get("api/Users/GetUserFavorite", req -> {
            String uid = req.userId("uid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : mine("articleFavorites", uid)) {
                JsonObject a = StubServer.store.find("articles", "id", Store.str(f, "articleId"));
                if (a != null) rows.add(favorite("0", "文章", Store.str(a, "id"), Store.str(a, "title"), Store.str(a, "imageUrl"), Store.str(a, "userId"), f));
            }
            for (JsonObject f : mine("answerFavorites", uid)) {
                JsonObject a = StubServer.store.find("answers", "id", Store.str(f, "answerId"));
                JsonObject p = StubServer.store.find("problems", "id", Store.str(a, "problemId"));
                if (p != null) rows.add(favorite("1", "回答", Store.str(a, "id"), Store.str(p, "title"), "", Store.str(p, "userId"), f));
            }
            for (JsonObject f : mine("topicFavorites", uid)) {
                JsonObject t = StubServer.store.find("topics", "id", Store.str(f, "topicId"));
                if (t != null) rows.add(favorite("2", "话题", Store.str(t, "id"), Store.str(t, "content"), Store.str(t, "face"), Store.str(t, "userId"), f));
            }
            for (JsonObject f : mine("courseFavorites", uid)) {
                JsonObject c = StubServer.store.find("courses", "id", Store.str(f, "courseId"));
                if (c != null) rows.add(favorite("3", "课程", Store.str(c, "id"), Store.str(c, "name"), Store.str(c, "imageUrl"), Store.str(c, "userId"), f));
            }
            return StubServer.ok(toArray(newest(rows, "createdDate")));
        });

        // ---- test results ----
        StubServer.get("api/Test/GetUserTestResult", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : mine("testResults", req.userId("uid"))) {
                JsonObject o = pick(r, "id", "testId", "score", "createdDate");
                o.addProperty("name", Store.str(StubServer.store.find("tests", "id", Store.str(r, "testId")), "name"));
                rows.add(o);
            }
            return StubServer.ok(toArray(newest(rows, "createdDate")));
        });

        // ---- money: type 1 = what I paid (consultations, courses, points), 0 = cash top-ups ----
        StubServer.get("api/Users/GetUserConsumption", req -> {
            String uid = req.userId("uid");
            List<JsonObject> rows = new ArrayList<>();
            if ("0".equals(req.param("type"))) {
                for (JsonObject r : paidRecharges(uid, "0")) rows.add(row("title", "余额充值", "amount", Store.str(r, "amount"), "createdDate", Store.str(r, "payDate")));
            } else {
                for (JsonObject o : mine("orders", uid)) {
                    if (!Store.str(o, "payDate").isEmpty()) {
                        rows.add(row("title", Store.str(o, "orderName"), "amount", Store.str(o, "amount"), "createdDate", Store.str(o, "payDate")));
                    }
                }
                for (JsonObject o : mine("courseOrders", uid)) {
                    if (!Store.str(o, "payDate").isEmpty()) {
                        JsonObject c = StubServer.store.find("courses", "id", Store.str(o, "courseId"));
                        rows.add(row("title", "课程：" + Store.str(c, "name"), "amount", Store.str(o, "price"), "createdDate", Store.str(o, "payDate")));
                    }
                }
                for (JsonObject r : paidRecharges(uid, "1")) {
                    rows.add(row("title", "购买积分" + Store.str(r, "pointNumber"), "amount", Store.str(r, "amount"), "createdDate", Store.str(r, "payDate")));
                }
            }
            return StubServer.ok(StubServer.page(toArray(newest(rows, "createdDate")), req));
        });
        StubServer.get("api/Users/GetUserBalance", req -> {
            JsonObject w = StubServer.store.find("wallets", "userId", req.userId("uid"));
            return StubServer.ok(row("balance", w == null ? "0.00" : Store.str(w, "balance")));
        });
        // A recharge order to be paid on its detail screen: type 0 cash into the balance, 1 points (1元 = 10积分).
        StubServer.post("api/Orders/AddCouponOrder", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String type = req.param("type", "");
            if (!"0".equals(type) && !"1".equals(type)) return StubServer.fail("充值类型有误");
            double amount;
            try {
                amount = Double.parseDouble(req.param("amount", ""));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) return StubServer.fail("请输入正确的充值金额");
            String date = now();
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(StubServer.store.nextId("rechargeOrders")));
            r.addProperty("userId", Store.str(me, "id"));
            r.addProperty("orderNo", ("0".equals(type) ? "CZ" : "JF") + date.replaceAll("[^0-9]", "") + Store.str(r, "id"));
            r.addProperty("type", type);
            r.addProperty("amount", String.format(Locale.US, "%.2f", amount));
            r.addProperty("pointNumber", "0".equals(type) ? "0" : String.valueOf(Math.round(amount * 10)));
            r.addProperty("status", "0");
            r.addProperty("createdDate", date);
            r.addProperty("payDate", "");
            StubServer.store.insert("rechargeOrders", r);
            return StubServer.ok(Store.str(r, "id"));
        });

        // ---- the consultant's bank card and withdrawals ----
        StubServer.get("api/Users/GetUserBank", req -> {
            JsonObject card = StubServer.store.find("bankCards", "userId", req.userId("uid"));
            return StubServer.ok(card == null ? null : pick(card, "bankName", "cardNumber", "trueName"));
        });
        StubServer.get("api/Users/GetWithdrawals", req -> {
            JsonArray result = new JsonArray();
            for (JsonObject w : newest(mine("withdrawals", req.userId("uid")), "createdDate")) {
                result.add(pick(w, "bankName", "amount", "status", "createdDate"));
            }
            return StubServer.ok(result);
        });
    }

    /** The users on the other side of the attentions whose field holds the id, newest first, as the follow rows. */
    private static JsonObject follows(String uid, String field, String other) {
        JsonArray result = new JsonArray();
        for (JsonObject a : newest(rows(StubServer.store.where("attentions", field, uid)), "createdDate")) {
            JsonObject u = user(Store.str(a, other));
            if (u == null) continue;
            boolean consultant = "1".equals(Store.str(u, "userType"));
            String price = Store.str(u, "graphicPrice");
            JsonObject o = row("userid", Store.str(u, "id"), "face", CoreApi.face(Store.str(u, "face")), "sex", Store.str(u, "sex"),
                    "name", Store.str(u, "nickName"), "state", Store.str(u, "status"), "location", Store.str(u, "cityName"),
                    "grade", Store.str(u, "gradeName"), "userType", consultant ? "1" : "0");
            o.addProperty("attention", !consultant ? "" : "true".equals(Store.str(u, "isFree")) ? "免费"
                    : price.isEmpty() ? "" : "¥" + price + "/次");
            o.addProperty("score", score(Store.str(u, "id")));
            result.add(o);
        }
        return StubServer.ok(result);
    }

    /** A consultant's mean evaluation score (0 to 5) over the orders evaluated. */
    private static String score(String consultId) {
        double sum = 0;
        int n = 0;
        for (JsonElement e : StubServer.store.where("orders", "consultId", consultId)) {
            try {
                sum += Double.parseDouble(Store.str(e.getAsJsonObject(), "commentScore"));
                n++;
            } catch (NumberFormatException ignored) {
            }
        }
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
    }

    private static JsonObject trace(int type, String title, String time, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("title", title);
        o.addProperty("time", time);
        o.addProperty("path", path.isEmpty() ? "" : CoreApi.face(path));
        return o;
    }

    private static JsonObject favorite(String type, String typeName, String id, String title, String imageUrl, String userId, JsonObject fav) {
        return row("type", type, "typeName", typeName, "id", id, "title", title, "imageUrl", imageUrl, "userId", userId,
                "createdDate", Store.str(fav, "createdDate"));
    }

    /** The paid recharge orders of the user of the type. */
    private static List<JsonObject> paidRecharges(String uid, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : mine("rechargeOrders", uid)) {
            if (type.equals(Store.str(r, "type")) && "1".equals(Store.str(r, "status"))) out.add(r);
        }
        return out;
    }

    /** The rows of the table whose userId is the id. */
    private static List<JsonObject> mine(String table, String uid) {
        return rows(StubServer.store.where(table, "userId", uid));
    }

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) o.addProperty(f, Store.str(from, f));
        return o;
    }

    private static JsonObject row(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> newest(List<JsonObject> list, String dateField) {
        list.sort((a, b) -> Store.str(b, dateField).compareTo(Store.str(a, dateField)));
        return list;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    private static JsonObject user(String id) {
        return StubServer.store.find("users", "id", id);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
