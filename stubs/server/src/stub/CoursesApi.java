/*
 * Stand-in routes of courses and training activities (one table "courses"; type "0" = course, else activity):
 * lists filtered, sorted and paged; details with the asking user's bought/favourite state and learning record;
 * favourites; sign-up orders and their payment from the balance ("wallets" {userId, balance, payPassword});
 * my courses / activities; comments and order comments; course videos and learning records; the people signed
 * up for a consultant's course; publishing and editing a course.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CoursesApi {

    public static void register() {
        StubServer.get("api/Course/GetCourseTypeList", req -> StubServer.ok(StubServer.store.table("courseTypes")));
        StubServer.get("api/Activity/GetActivityTypeList", req -> StubServer.ok(StubServer.store.table("activityTypes")));
        StubServer.post("api/Course/GetCourse", req -> StubServer.ok(StubServer.page(list(req, true), req)));
        StubServer.post("api/Course/GetCourseActivity", req -> StubServer.ok(StubServer.page(list(req, false), req)));

        StubServer.get("api/Course/GetCourseInfo", req -> {
            JsonObject c = StubServer.store.find("courses", "id", req.arg(0));
            if (c == null) return StubServer.fail("课程不存在");
            c.addProperty("browseNumber", String.valueOf(num(c, "browseNumber") + 1));
            return StubServer.ok(info(c, req.param("uid", "0")));
        });
        StubServer.post("api/Course/AddCourseFavorite", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            String cid = req.arg(0);
            if (StubServer.store.find("courses", "id", cid) == null) return StubServer.fail("课程不存在");
            if (favourite(uid, cid)) return StubServer.fail("您已收藏过了");
            JsonObject row = new JsonObject();
            row.addProperty("userId", uid);
            row.addProperty("courseId", cid);
            row.addProperty("createdDate", now());
            StubServer.store.insert("courseFavorites", row);
            return StubServer.ok(null);
        });
        StubServer.get("api/Course/DelCourseFavorite", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            String cid = req.arg(0);
            if (StubServer.store.remove("courseFavorites", o -> uid.equals(Store.str(o, "userId"))
                    && cid.equals(Store.str(o, "courseId"))) == 0) return StubServer.fail("您还没有收藏");
            return StubServer.ok(null);
        });

        StubServer.post("api/Course/AddCourseOrders", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            JsonObject c = StubServer.store.find("courses", "id", req.param("id"));
            if (c == null) return StubServer.fail("课程不存在");
            if (uid.equals(Store.str(c, "userId"))) return StubServer.fail("不能报名自己发布的课程");
            if (bought(uid, Store.str(c, "id"))) return StubServer.fail("您已报名");
            String end = Store.str(c, "endTime");
            if (!end.isEmpty() && end.compareTo(now()) < 0) return StubServer.fail("报名已截止");
            String trueName = req.param("trueName", "");
            String phone = req.param("phone", "");
            if (trueName.isEmpty() || phone.isEmpty()) return StubServer.fail("请填写姓名和电话");
            JsonObject order = null;
            for (JsonElement e : orders(uid, Store.str(c, "id"))) order = e.getAsJsonObject();
            if (order == null) {
                order = new JsonObject();
                order.addProperty("courseId", Store.str(c, "id"));
                order.addProperty("userId", uid);
                order.addProperty("status", "0");
                order.addProperty("commentContent", "");
                order.addProperty("commentScore", "0");
                order.addProperty("createdDate", now());
                StubServer.store.insert("courseOrders", order);
                order.addProperty("orderNo", "KC" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                        + Store.str(order, "id"));
            }
            order.addProperty("trueName", trueName);
            order.addProperty("email", req.param("email", ""));
            order.addProperty("phone", phone);
            order.addProperty("price", Store.str(c, "price"));
            // a free course or activity is signed up at once
            if (money(Store.str(c, "price")) <= 0) paid(order);
            JsonObject result = new JsonObject();
            result.addProperty("orderId", Store.str(order, "id"));
            result.addProperty("orderNo", Store.str(order, "orderNo"));
            return StubServer.ok(result);
        });
        StubServer.post("api/Course/UserPayCourseOrder", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonObject order = StubServer.store.find("courseOrders", "id", req.param("oid"));
            if (order == null || !Store.str(user, "id").equals(Store.str(order, "userId"))) return StubServer.fail("订单不存在");
            if ("1".equals(Store.str(order, "status"))) return StubServer.fail("订单已支付");
            JsonObject wallet = wallet(Store.str(user, "id"));
            double balance = money(Store.str(wallet, "balance"));
            double price = money(Store.str(order, "price"));
            if (balance < price) return StubServer.fail("余额不足");
            wallet.addProperty("balance", String.format(Locale.US, "%.2f", balance - price));
            paid(order);
            return StubServer.ok(null);
        });
        StubServer.get("api/Course/GetMyCourse", req -> mine(req, true));
        StubServer.get("api/Course/GetMyCourseActivity", req -> mine(req, false));

        StubServer.get("api/Course/GetCourseComment", req -> {
            JsonArray rows = StubServer.store.where("courseComments", "courseId", req.arg(0));
            JsonArray out = new JsonArray();
            for (JsonObject o : newestFirst(rows)) out.add(comment(o));
            return StubServer.ok(StubServer.page(out, req));
        });
        StubServer.post("api/Course/AddCourseOrderComment", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonObject order = StubServer.store.find("courseOrders", "id", req.param("oid"));
            if (order == null || !Store.str(user, "id").equals(Store.str(order, "userId"))
                    || !"1".equals(Store.str(order, "status"))) return StubServer.fail("订单不存在");
            if (!Store.str(order, "commentContent").isEmpty()) return StubServer.fail("您已评价过了");
            int score = req.intParam("score", 0);
            String content = req.param("content", "");
            if (score < 1 || score > 5) return StubServer.fail("请选择评价分数!");
            if (content.isEmpty()) return StubServer.fail("请填写评价内容");
            order.addProperty("commentContent", content);
            order.addProperty("commentScore", String.valueOf(score));
            JsonObject row = new JsonObject();
            row.addProperty("courseId", Store.str(order, "courseId"));
            row.addProperty("userId", Store.str(user, "id"));
            row.addProperty("orderId", Store.str(order, "id"));
            row.addProperty("score", String.valueOf(score));
            row.addProperty("content", content);
            row.addProperty("createdDate", now());
            StubServer.store.insert("courseComments", row);
            return StubServer.ok(null);
        });

        StubServer.get("api/Course/GetCourseVideos", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonObject c = StubServer.store.find("courses", "id", req.arg(0));
            if (c == null) return StubServer.fail("课程不存在");
            if (!canStudy(Store.str(user, "id"), c)) return StubServer.fail("请先报名该课程");
            JsonArray out = new JsonArray();
            for (JsonElement e : StubServer.store.where("courseVideos", "courseId", Store.str(c, "id"))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", num(v, "id"));
                o.addProperty("title", Store.str(v, "title"));
                o.addProperty("summary", Store.str(v, "summary"));
                o.addProperty("imagesUrl", Store.str(v, "imagesUrl"));
                o.addProperty("videoUrl", CoreApi.face(Store.str(v, "videoUrl")));
                o.addProperty("password", Store.str(v, "password"));
                out.add(o);
            }
            return StubServer.ok(StubServer.page(out, req));
        });
        StubServer.post("api/Course/AddCourseLearn", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonObject v = StubServer.store.find("courseVideos", "id", req.param("videoId"));
            if (v == null) return StubServer.fail("视频不存在");
            JsonObject c = StubServer.store.find("courses", "id", Store.str(v, "courseId"));
            if (c == null || !canStudy(Store.str(user, "id"), c)) return StubServer.fail("请先报名该课程");
            JsonObject row = new JsonObject();
            row.addProperty("userId", Store.str(user, "id"));
            row.addProperty("courseId", Store.str(c, "id"));
            row.addProperty("videoId", Store.str(v, "id"));
            row.addProperty("createdDate", now());
            StubServer.store.insert("courseLearns", row);
            return StubServer.ok(null);
        });

        StubServer.get("api/Course/GetCourseList", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonArray out = new JsonArray();
            for (JsonObject c : newestFirst(StubServer.store.where("courses", o ->
                    Store.str(user, "id").equals(Store.str(o, "userId")) && "0".equals(Store.str(o, "type"))))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", num(c, "id"));
                o.addProperty("name", Store.str(c, "name"));
                o.addProperty("nickName", Store.str(user, "nickName"));
                o.addProperty("price", Store.str(c, "price"));
                o.addProperty("lesson", num(c, "lesson"));
                o.addProperty("imageUrl", Store.str(c, "imageUrl"));
                o.addProperty("buyNumber", buyers(Store.str(c, "id")).size());
                out.add(o);
            }
            return StubServer.ok(StubServer.page(out, req));
        });
        StubServer.get("api/Course/GetCourseUserById", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonObject c = StubServer.store.find("courses", "id", req.param("courseId"));
            if (c == null) return StubServer.fail("课程不存在");
            if (!Store.str(user, "id").equals(Store.str(c, "userId"))) return StubServer.fail("只能查看自己课程的报名人员");
            JsonArray out = new JsonArray();
            for (JsonObject order : buyers(Store.str(c, "id"))) {
                JsonObject u = StubServer.store.find("users", "id", Store.str(order, "userId"));
                JsonObject o = new JsonObject();
                o.addProperty("id", num(order, "userId"));
                o.addProperty("face", CoreApi.face(Store.str(u, "face")));
                o.addProperty("nickName", Store.str(u, "nickName"));
                o.addProperty("createdDate", Store.str(order, "payDate"));
                out.add(o);
            }
            return StubServer.ok(StubServer.page(out, req));
        });
        StubServer.post("api/Course/AddCourse", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            if (!"1".equals(Store.str(user, "userType"))) return StubServer.fail("只有咨询师可以发布课程");
            String bad = checkForm(req);
            if (bad != null) return StubServer.fail(bad);
            JsonObject c = new JsonObject();
            c.addProperty("type", "0");
            c.addProperty("courseType", "0");
            c.addProperty("activityType", "0");
            c.addProperty("level", "0");
            c.addProperty("userId", Store.str(user, "id"));
            c.addProperty("imageUrl", "");
            c.addProperty("address", "");
            c.addProperty("lat", "0");
            c.addProperty("lon", "0");
            c.addProperty("activityDate", "");
            c.addProperty("browseNumber", "0");
            c.addProperty("publishTime", now());
            c.addProperty("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
            c.add("images", new JsonArray());
            setForm(c, req);
            StubServer.store.insert("courses", c);
            JsonObject result = new JsonObject();
            result.addProperty("id", num(c, "id"));
            return StubServer.ok(result);
        });
        StubServer.post("api/Course/UpdateCourse", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonObject c = StubServer.store.find("courses", "id", req.param("id"));
            if (c == null) return StubServer.fail("课程不存在");
            if (!Store.str(user, "id").equals(Store.str(c, "userId"))) return StubServer.fail("只能修改自己发布的课程");
            String bad = checkForm(req);
            if (bad != null) return StubServer.fail(bad);
            setForm(c, req);
            return StubServer.ok(null);
        });
    }

    // ---- lists ----

    /** The courses (or activities) that pass the list filters, in the asked order. */
    private static JsonArray list(Req req, boolean course) {
        String type = course ? req.param("courseType", "0") : req.param("activityType", "0");
        String lesson = req.param("lesson", "0");
        String level = req.param("level", "0");
        String price = req.param("price", "0");
        String joinNumber = req.param("joinNumber", "0");
        String publishTime = req.param("publishTime", "0");
        String keyWord = req.param("keyWord", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : StubServer.store.table("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (course != "0".equals(Store.str(c, "type"))) continue;
            if (!"0".equals(type) && !type.equals(Store.str(c, course ? "courseType" : "activityType"))) continue;
            if (course && !"0".equals(level) && !level.equals(Store.str(c, "level"))) continue;
            if (course && !inRange(lesson, num(c, "lesson"), 5, 10)) continue;
            if (!priceIn(price, money(Store.str(c, "price")))) continue;
            if (!inRange(joinNumber, buyers(Store.str(c, "id")).size(), 50, 200)) continue;
            if (!"0".equals(publishTime)) {
                int days = "1".equals(publishTime) ? 7 : "2".equals(publishTime) ? 30 : 90;
                if (age(Store.str(c, "publishTime")) > days * 24L * 3600 * 1000) continue;
            }
            if (!keyWord.isEmpty() && !Store.str(c, "name").contains(keyWord) && !Store.str(c, "summary").contains(keyWord)) continue;
            rows.add(c);
        }
        String sort = req.param("sqenceType", "0");
        if ("1".equals(sort)) rows.sort(Comparator.comparing((JsonObject c) -> Store.str(c, "publishTime")).reversed());
        if ("2".equals(sort)) rows.sort(Comparator.comparingInt((JsonObject c) -> num(c, "browseNumber")).reversed());
        if ("3".equals(sort)) rows.sort(Comparator.comparingInt((JsonObject c) -> buyers(Store.str(c, "id")).size()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : rows) out.add(row(c));
        return out;
    }

    /** Price option "1" = free, "2" = below 100, "3" = 100 to 500, "4" = above 500; "0" = any. */
    private static boolean priceIn(String option, double p) {
        switch (option) {
            case "1":
                return p <= 0;
            case "2":
                return p > 0 && p < 100;
            case "3":
                return p >= 100 && p <= 500;
            case "4":
                return p > 500;
            default:
                return true;
        }
    }

    /** Option "1" = below the first bound, "2" = between the bounds, "3" = above the second; "0" = any. */
    private static boolean inRange(String option, double value, double first, double second) {
        switch (option) {
            case "1":
                return value < first;
            case "2":
                return value >= first && value <= second;
            case "3":
                return value > second;
            default:
                return true;
        }
    }

    /** A list row (CouserVO). */
    private static JsonObject row(JsonObject c) {
        JsonObject owner = StubServer.store.find("users", "id", Store.str(c, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", num(c, "id"));
        o.addProperty("type", num(c, "type"));
        o.addProperty("name", Store.str(c, "name"));
        o.addProperty("price", Store.str(c, "price"));
        o.addProperty("nickName", Store.str(owner, "nickName"));
        o.addProperty("lesson", num(c, "lesson"));
        o.addProperty("activityDate", Store.str(c, "activityDate"));
        o.addProperty("buyNumber", buyers(Store.str(c, "id")).size());
        o.addProperty("summary", Store.str(c, "summary"));
        o.addProperty("address", Store.str(c, "address"));
        o.addProperty("lat", money(Store.str(c, "lat")));
        o.addProperty("lon", money(Store.str(c, "lon")));
        o.addProperty("imageUrl", Store.str(c, "imageUrl"));
        return o;
    }

    /** The signed-in user's paid courses (or activities), with the order id and its comment. */
    private static Object mine(Req req, boolean course) {
        JsonObject user = req.user();
        if (user == null) return StubServer.fail("请先登录");
        JsonArray out = new JsonArray();
        for (JsonObject order : newestFirst(StubServer.store.where("courseOrders", o ->
                Store.str(user, "id").equals(Store.str(o, "userId")) && "1".equals(Store.str(o, "status"))))) {
            JsonObject c = StubServer.store.find("courses", "id", Store.str(order, "courseId"));
            if (c == null || course != "0".equals(Store.str(c, "type"))) continue;
            JsonObject o = row(c);
            o.addProperty("oid", num(order, "id"));
            o.addProperty("commentContent", Store.str(order, "commentContent"));
            out.add(o);
        }
        return StubServer.ok(StubServer.page(out, req));
    }

    // ---- details ----

    /** The detail (CourseInfoVO) of a course as the user uid ("0": nobody) sees it. */
    private static JsonObject info(JsonObject c, String uid) {
        String cid = Store.str(c, "id");
        JsonObject owner = StubServer.store.find("users", "id", Store.str(c, "userId"));
        JsonObject o = row(c);
        o.remove("type");
        o.remove("lesson");
        o.addProperty("lensson", num(c, "lesson"));
        o.addProperty("userId", Store.str(c, "userId"));
        o.addProperty("face", CoreApi.face(Store.str(owner, "face")));
        o.addProperty("endTime", Store.str(c, "endTime"));
        o.addProperty("browseNumber", num(c, "browseNumber"));
        JsonArray comments = StubServer.store.where("courseComments", "courseId", cid);
        o.addProperty("commentNumber", comments.size());
        o.addProperty("collectNumber", StubServer.store.where("courseFavorites", "courseId", cid).size());
        o.addProperty("isFavorite", favourite(uid, cid));
        o.addProperty("isBuy", bought(uid, cid));
        JsonArray images = new JsonArray();
        if (c.has("images")) {
            for (JsonElement e : c.getAsJsonArray("images")) {
                JsonObject img = new JsonObject();
                img.addProperty("imagesUrl", e.getAsString());
                images.add(img);
            }
        }
        o.add("courseImgList", images);
        JsonArray latest = new JsonArray();
        for (JsonObject cm : newestFirst(comments)) {
            if (latest.size() < 3) latest.add(comment(cm));
        }
        o.add("courseCommentList", latest);
        JsonArray learns = new JsonArray();
        for (JsonObject l : newestFirst(StubServer.store.where("courseLearns", r ->
                uid.equals(Store.str(r, "userId")) && cid.equals(Store.str(r, "courseId"))))) {
            JsonObject v = StubServer.store.find("courseVideos", "id", Store.str(l, "videoId"));
            JsonObject lo = new JsonObject();
            lo.addProperty("imagesUrl", Store.str(v, "imagesUrl"));
            lo.addProperty("title", Store.str(v, "title"));
            lo.addProperty("summary", Store.str(v, "summary"));
            lo.addProperty("createdDate", Store.str(l, "createdDate"));
            learns.add(lo);
        }
        o.add("courseLearnList", learns);
        return o;
    }

    private static JsonObject comment(JsonObject cm) {
        JsonObject u = StubServer.store.find("users", "id", Store.str(cm, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("commentId", num(cm, "id"));
        o.addProperty("uId", num(cm, "userId"));
        o.addProperty("face", CoreApi.face(Store.str(u, "face")));
        o.addProperty("nickName", Store.str(u, "nickName"));
        o.addProperty("score", num(cm, "score"));
        o.addProperty("content", Store.str(cm, "content"));
        o.addProperty("createdDate", Store.str(cm, "createdDate"));
        return o;
    }

    // ---- orders, favourites, wallets ----

    private static JsonArray orders(String uid, String cid) {
        return StubServer.store.where("courseOrders", o -> uid.equals(Store.str(o, "userId")) && cid.equals(Store.str(o, "courseId")));
    }

    /** Whether the user has a paid order of the course. */
    static boolean bought(String uid, String cid) {
        for (JsonElement e : orders(uid, cid)) {
            if ("1".equals(Store.str(e.getAsJsonObject(), "status"))) return true;
        }
        return false;
    }

    /** The paid orders of a course, oldest first. */
    private static List<JsonObject> buyers(String cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StubServer.store.where("courseOrders", o -> cid.equals(Store.str(o, "courseId"))
                && "1".equals(Store.str(o, "status")))) out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean canStudy(String uid, JsonObject c) {
        return uid.equals(Store.str(c, "userId")) || bought(uid, Store.str(c, "id"));
    }

    private static void paid(JsonObject order) {
        order.addProperty("status", "1");
        order.addProperty("payDate", now());
    }

    private static boolean favourite(String uid, String cid) {
        return StubServer.store.where("courseFavorites", o -> uid.equals(Store.str(o, "userId"))
                && cid.equals(Store.str(o, "courseId"))).size() > 0;
    }

    /** The user's wallet row (balance, pay password), made empty on first use. */
    static JsonObject wallet(String uid) {
        JsonObject w = StubServer.store.find("wallets", "userId", uid);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("userId", uid);
            w.addProperty("balance", "0");
            w.addProperty("payPassword", Store.str(StubServer.store.find("users", "id", uid), "payPassword"));
            StubServer.store.table("wallets").add(w);
        }
        return w;
    }

    // ---- publishing ----

    /** The first fault of a course form, or null. */
    private static String checkForm(Req req) {
        if (req.param("name", "").trim().isEmpty()) return "请填写课程名称";
        try {
            if (Double.parseDouble(req.param("price", "")) < 0) return "价格不正确";
        } catch (NumberFormatException e) {
            return "价格不正确";
        }
        if (req.intParam("lesson", 0) < 1) return "课时不正确";
        return null;
    }

    private static void setForm(JsonObject c, Req req) {
        c.addProperty("name", req.param("name").trim());
        c.addProperty("price", req.param("price").trim());
        c.addProperty("lesson", String.valueOf(req.intParam("lesson", 1)));
        c.addProperty("summary", req.param("summary", ""));
    }

    // ---- values ----

    private static int num(JsonObject o, String field) {
        try {
            return (int) Double.parseDouble(Store.str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double money(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Milliseconds since a "yyyy-MM-dd HH:mm:ss" time (a bad time counts as long ago). */
    private static long age(String time) {
        try {
            return System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    private static List<JsonObject> newestFirst(JsonArray rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) out.add(0, e.getAsJsonObject());
        return out;
    }
}
