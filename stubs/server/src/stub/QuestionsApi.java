/*
 * Stand-in routes of questions and answers (asking, answering, likes, favourites, comments, adoption), free
 * consultation (the consultant list with its filters, a consultant's profile, evaluations, answers and articles),
 * follow/unfollow, friend requests and reports. Consultants are rows of the shared "users" table with userType "1".
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionsApi {

    public static void register() {
        // ---- questions ----
        StubServer.get("api/Problem/GetProblemType", req -> StubServer.ok(StubServer.store.table("problemTypes")));
        StubServer.post("api/Problem/AddProblem", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String title = req.param("title", "").trim();
            String content = req.param("content", "").trim();
            if (title.isEmpty() || content.isEmpty()) return StubServer.fail("标题和内容不能为空");
            if (StubServer.store.find("problemTypes", "id", req.param("typeId")) == null) return StubServer.fail("请选择问题类型");
            JsonObject row = new JsonObject();
            row.addProperty("userId", Store.str(user, "id"));
            row.addProperty("typeId", req.param("typeId"));
            row.addProperty("title", title);
            row.addProperty("content", content);
            row.addProperty("isSolve", "false");
            row.addProperty("createdDate", now());
            StubServer.store.insert("problems", row);
            return StubServer.ok(Store.str(row, "id"));
        });
        // The question header.
        StubServer.get("api/Problem/GetProblemInfoOutput", req -> {
            JsonObject p = StubServer.store.find("problems", "id", req.arg(0));
            if (p == null) return StubServer.fail("问题不存在");
            return StubServer.ok(problemRow(p));
        });
        // The answers of a question, adopted first, then newest first, each with its first two comments.
        StubServer.get("api/Problem/GetProblemInfo", req -> {
            List<JsonObject> answers = rows(StubServer.store.where("answers", "problemId", req.arg(0)));
            answers.sort((a, b) -> {
                int c = Boolean.compare(adopted(b), adopted(a));
                return c != 0 ? c : Integer.compare(num(b, "id"), num(a, "id"));
            });
            JsonArray result = new JsonArray();
            for (JsonObject a : answers) {
                JsonObject o = new JsonObject();
                o.add("answer", answerRow(a));
                List<JsonObject> comments = comments(Store.str(a, "id"));
                o.addProperty("answerCommentNumber", comments.size());
                JsonArray first = new JsonArray();
                for (int i = 0; i < comments.size() && i < 2; i++) first.add(commentRow(comments.get(i)));
                o.add("answerCommentList", first);
                result.add(o);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
        // The questions a user has answered (a profile's 回答 tab), newest first.
        StubServer.get("api/Problem/GetAnswerProblem", req -> {
            String uid = req.param("uid", "");
            JsonArray result = new JsonArray();
            for (JsonObject p : newestFirst(StubServer.store.table("problems"))) {
                String pid = Store.str(p, "id");
                if (StubServer.store.where("answers", a -> pid.equals(Store.str(a, "problemId"))
                        && uid.equals(Store.str(a, "userId"))).size() > 0) {
                    result.add(problemRow(p));
                }
            }
            return StubServer.ok(StubServer.page(result, req));
        });

        // ---- answers ----
        StubServer.post("api/Problem/AddAnswer", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject p = StubServer.store.find("problems", "id", req.param("problemId"));
            if (p == null) return StubServer.fail("问题不存在");
            String content = req.param("answerContent", "").trim();
            if (content.isEmpty()) return StubServer.fail("回答内容不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("problemId", Store.str(p, "id"));
            row.addProperty("userId", Store.str(user, "id"));
            row.addProperty("answerContent", content);
            row.addProperty("isAdoption", "false");
            row.addProperty("createdDate", now());
            StubServer.store.insert("answers", row);
            return StubServer.ok(null);
        });
        // One answer as the viewer "uid" sees it (uid "0" for visitors).
        StubServer.get("api/Problem/GetAnswerInfo", req -> {
            JsonObject a = StubServer.store.find("answers", "id", req.arg(0));
            if (a == null) return StubServer.fail("回答不存在");
            String uid = req.param("uid", "0");
            JsonObject author = user(Store.str(a, "userId"));
            JsonObject p = StubServer.store.find("problems", "id", Store.str(a, "problemId"));
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(a, "id"));
            o.addProperty("isLike", String.valueOf(marked("answerLikes", Store.str(a, "id"), uid)));
            o.addProperty("isFavorite", String.valueOf(marked("answerFavorites", Store.str(a, "id"), uid)));
            o.addProperty("isAdoption", String.valueOf(adopted(a)));
            o.addProperty("title", Store.str(p, "title"));
            o.addProperty("userId", Store.str(a, "userId"));
            o.addProperty("face", CoreApi.face(Store.str(author, "face")));
            o.addProperty("nickName", Store.str(author, "nickName"));
            o.addProperty("gradeName", Store.str(author, "gradeName"));
            o.addProperty("content", Store.str(a, "answerContent"));
            o.addProperty("createdDate", Store.str(a, "createdDate"));
            return StubServer.ok(o);
        });
        StubServer.get("api/Problem/GetAnswerComment", req -> {
            JsonArray result = new JsonArray();
            for (JsonObject c : comments(req.arg(0))) result.add(commentRow(c));
            return StubServer.ok(StubServer.page(result, req));
        });
        StubServer.post("api/Problem/AddAnswerComment", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject a = StubServer.store.find("answers", "id", req.param("answerId"));
            if (a == null) return StubServer.fail("回答不存在");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("评论内容不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("answerId", Store.str(a, "id"));
            row.addProperty("userId", Store.str(user, "id"));
            row.addProperty("content", content);
            row.addProperty("createdDate", now());
            StubServer.store.insert("answerComments", row);
            return StubServer.ok(null);
        });
        StubServer.post("api/Problem/AddAnswerLike", req -> mark(req, "answerLikes", req.param("answerId"), "您已经点过赞了"));
        StubServer.post("api/Problem/AddAnswerFavorite", req -> mark(req, "answerFavorites", req.param("answerId"), "您已经收藏过了"));
        StubServer.post("api/Users/DelAnswerFavorite", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String uid = Store.str(user, "id");
            String answerId = req.arg(0);
            if (StubServer.store.remove("answerFavorites", o -> answerId != null && answerId.equals(Store.str(o, "answerId"))
                    && uid.equals(Store.str(o, "userId"))) == 0) return StubServer.fail("您还没有收藏");
            return StubServer.ok(null);
        });
        // Only the asker adopts, and a question keeps one adopted answer; the question is then solved.
        StubServer.post("api/Problem/AnswerIsAdoption", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject a = StubServer.store.find("answers", "id", req.param("answerid"));
            if (a == null) return StubServer.fail("回答不存在");
            JsonObject p = StubServer.store.find("problems", "id", Store.str(a, "problemId"));
            if (!Store.str(user, "id").equals(Store.str(p, "userId"))) return StubServer.fail("只有提问者才能采纳");
            for (JsonElement e : StubServer.store.where("answers", "problemId", Store.str(p, "id"))) {
                if (adopted(e.getAsJsonObject())) return StubServer.fail("该问题已采纳过回答");
            }
            a.addProperty("isAdoption", "true");
            p.addProperty("isSolve", "true");
            return StubServer.ok(null);
        });

        // ---- free consultation ----
        StubServer.get("api/Advisory/GetOrganization", req -> StubServer.ok(StubServer.store.table("organizations")));
        // Free consultants filtered by field, city (a province takes its cities), recommendation, organization
        // and keyword, sorted by price when asked, paged.
        StubServer.post("api/Advisory/GetQueryConsultsTwo", req -> {
            List<String> categoryIds = new ArrayList<>();
            for (String c : req.param("categoryId", "").split(",")) if (!c.trim().isEmpty()) categoryIds.add(c.trim());
            String cityId = req.param("cityId", "0");
            String recommend = req.param("recommend", "0");
            String organization = req.param("organization", "0");
            String priceOrder = req.param("priceOrder", "0");
            String keyWord = req.param("keyWord", "").trim();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : StubServer.store.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!"1".equals(Store.str(u, "userType")) || !"true".equals(Store.str(u, "isFree"))) continue;
                if (!categoryIds.isEmpty() && !anyIn(Store.str(u, "categoryIds"), categoryIds)) continue;
                if (!"0".equals(cityId) && !cityId.equals(Store.str(u, "cityid"))
                        && !cityId.equals(Store.str(StubServer.store.find("cities", "id", Store.str(u, "cityid")), "parentId"))) continue;
                if ("1".equals(recommend) && !"true".equals(Store.str(u, "isRecommend"))) continue;
                if ("2".equals(recommend) && "true".equals(Store.str(u, "isRecommend"))) continue;
                if (!"0".equals(organization) && !organization.equals(Store.str(u, "organizationId"))) continue;
                if (!keyWord.isEmpty() && !(Store.str(u, "nickName").contains(keyWord) || Store.str(u, "trueName").contains(keyWord)
                        || categoryName(u).contains(keyWord))) continue;
                list.add(u);
            }
            if ("1".equals(priceOrder)) list.sort((a, b) -> Double.compare(price(a), price(b)));
            if ("2".equals(priceOrder)) list.sort((a, b) -> Double.compare(price(b), price(a)));
            JsonArray result = new JsonArray();
            for (JsonObject u : list) result.add(consultRow(u));
            return StubServer.ok(StubServer.page(result, req));
        });
        // A consultant's profile; empty values come as null, which the screen shows blank.
        StubServer.get("api/Advisory/GetConsultInfo", req -> {
            JsonObject u = user(req.param("id"));
            if (u == null || !"1".equals(Store.str(u, "userType"))) return StubServer.fail("咨询师不存在");
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(u, "id"));
            o.addProperty("face", CoreApi.face(Store.str(u, "face")));
            o.addProperty("cityId", Store.str(u, "cityid"));
            u = Store.copy(u);
            u.addProperty("category", categoryName(u));
            for (String f : new String[]{"trueName", "nickName", "sex", "summary", "gradeName", "status", "cityName",
                    "education", "graphicPrice", "phonePrice", "linePrice", "dataTime", "category", "tag"}) {
                String v = Store.str(u, f);
                if (v.isEmpty()) o.add(f, JsonNull.INSTANCE);
                else o.addProperty(f, v);
            }
            return StubServer.ok(o);
        });
        // A consultant's evaluations: the evaluated orders of that consultant, newest first.
        StubServer.get("api/Advisory/GetConsultEvaluate", req -> {
            List<JsonObject> list = evaluations(req.param("consultid", ""));
            list.sort((a, b) -> Store.str(b, "commentDate").compareTo(Store.str(a, "commentDate")));
            JsonArray result = new JsonArray();
            for (JsonObject order : list) {
                JsonObject author = user(Store.str(order, "userId"));
                JsonObject o = new JsonObject();
                o.addProperty("orderId", Store.str(order, "id"));
                o.addProperty("userId", Store.str(order, "userId"));
                o.addProperty("face", CoreApi.face(Store.str(author, "face")));
                o.addProperty("nickName", Store.str(author, "nickName"));
                o.addProperty("commentDate", Store.str(order, "commentDate"));
                o.addProperty("commentContent", Store.str(order, "commentContent"));
                o.addProperty("commentScore", Store.str(order, "commentScore"));
                o.addProperty("totalComment", String.valueOf(StubServer.store.where("orderComments", "orderId", Store.str(order, "id")).size()));
                result.add(o);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
        // The articles a user wrote (a profile's 文章 tab), newest first, as the article lists give them.
        StubServer.get("api/Article/GetUserArticles", req -> {
            String uid = req.param("uid", "");
            List<JsonObject> list = rows(StubServer.store.where("articles", "userId", uid));
            list.sort((a, b) -> Store.str(b, "createdDate").compareTo(Store.str(a, "createdDate")));
            JsonArray result = new JsonArray();
            for (JsonObject a : list) {
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "userId", "typeId", "hits"}) o.addProperty(f, num(a, f));
                for (String f : new String[]{"title", "summary", "content", "imageUrl", "createdDate"}) o.addProperty(f, Store.str(a, f));
                for (String f : new String[]{"isShortSententce", "isRecommend", "isVideo"}) o.addProperty(f, "true".equals(Store.str(a, f)));
                o.addProperty("likeNumber", StubServer.store.where("articleLikes", "articleId", Store.str(a, "id")).size());
                result.add(o);
            }
            return StubServer.ok(StubServer.page(result, req));
        });

        // ---- follow, friends, reports ----
        // uid is the user looked at, nowuid the viewer.
        StubServer.post("api/Users/TestIsAttention", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("isattention", String.valueOf(attention(req.param("nowuid", ""), req.param("uid", "")) != null));
            return StubServer.ok(o);
        });
        StubServer.post("api/Users/AddAttention", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String from = Store.str(me, "id");
            JsonObject to = user(req.param("toUserId"));
            if (to == null) return StubServer.fail("用户不存在");
            if (from.equals(Store.str(to, "id"))) return StubServer.fail("不能关注自己");
            if (attention(from, Store.str(to, "id")) != null) return StubServer.fail("已经关注过了");
            JsonObject row = new JsonObject();
            row.addProperty("fromUserId", from);
            row.addProperty("toUserId", Store.str(to, "id"));
            row.addProperty("createdDate", now());
            StubServer.store.insert("attentions", row);
            count(me, "attentionNumber", 1);
            count(to, "fansNumber", 1);
            return StubServer.ok(null);
        });
        StubServer.delete("api/Users/DeleteAttention", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject row = attention(Store.str(me, "id"), req.param("uid", ""));
            if (row == null) return StubServer.fail("还没有关注");
            StubServer.store.remove("attentions", o -> o == row);
            count(me, "attentionNumber", -1);
            count(user(req.param("uid")), "fansNumber", -1);
            return StubServer.ok(null);
        });
        StubServer.post("api/Users/RequestFriendsMessage", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String from = Store.str(me, "id");
            String to = req.param("toUserId", "");
            if (user(to) == null) return StubServer.fail("用户不存在");
            if (from.equals(to)) return StubServer.fail("不能添加自己为好友");
            if (StubServer.store.where("friends", o -> from.equals(Store.str(o, "userId")) && to.equals(Store.str(o, "friendId"))).size() > 0) {
                return StubServer.fail("你们已经是好友了");
            }
            if (StubServer.store.where("friendRequests", o -> from.equals(Store.str(o, "fromUserId")) && to.equals(Store.str(o, "toUserId"))
                    && "0".equals(Store.str(o, "status"))).size() > 0) {
                return StubServer.fail("已经发送过好友请求");
            }
            JsonObject row = new JsonObject();
            row.addProperty("fromUserId", from);
            row.addProperty("toUserId", to);
            row.addProperty("status", "0");
            row.addProperty("createdDate", now());
            StubServer.store.insert("friendRequests", row);
            return StubServer.ok(null);
        });
        StubServer.post("api/System/AddReport", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("请输入举报原因");
            JsonObject row = new JsonObject();
            row.addProperty("userId", Store.str(me, "id"));
            row.addProperty("type", req.param("type", ""));
            row.addProperty("replyId", req.param("replyId", ""));
            row.addProperty("content", content);
            row.addProperty("createdDate", now());
            StubServer.store.insert("reports", row);
            return StubServer.ok(null);
        });
    }

    /** A question as the header and the question lists read it. */
    private static JsonObject problemRow(JsonObject p) {
        JsonObject asker = user(Store.str(p, "userId"));
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "userId", "title", "content", "createdDate", "isSolve"}) o.addProperty(f, Store.str(p, f));
        o.addProperty("face", CoreApi.face(Store.str(asker, "face")));
        o.addProperty("nickName", Store.str(asker, "nickName"));
        o.addProperty("gradeName", Store.str(asker, "gradeName"));
        o.addProperty("typeName", Store.str(StubServer.store.find("problemTypes", "id", Store.str(p, "typeId")), "name"));
        o.addProperty("answerNumber", String.valueOf(StubServer.store.where("answers", "problemId", Store.str(p, "id")).size()));
        return o;
    }

    private static JsonObject answerRow(JsonObject a) {
        JsonObject author = user(Store.str(a, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", num(a, "id"));
        o.addProperty("problemId", num(a, "problemId"));
        o.addProperty("userId", num(a, "userId"));
        o.addProperty("face", CoreApi.face(Store.str(author, "face")));
        o.addProperty("nickName", Store.str(author, "nickName"));
        o.addProperty("gradeName", Store.str(author, "gradeName"));
        o.addProperty("likeNumber", StubServer.store.where("answerLikes", "answerId", Store.str(a, "id")).size());
        o.addProperty("answerContent", Store.str(a, "answerContent"));
        o.addProperty("isExpert", "1".equals(Store.str(author, "userType")));
        o.addProperty("isAdoption", adopted(a));
        o.addProperty("createdDate", Store.str(a, "createdDate"));
        return o;
    }

    private static JsonObject commentRow(JsonObject c) {
        JsonObject author = user(Store.str(c, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", num(c, "id"));
        o.addProperty("answerId", num(c, "answerId"));
        o.addProperty("content", Store.str(c, "content"));
        o.addProperty("userId", num(c, "userId"));
        o.addProperty("nickName", Store.str(author, "nickName"));
        o.addProperty("face", CoreApi.face(Store.str(author, "face")));
        o.addProperty("createdDate", Store.str(c, "createdDate"));
        return o;
    }

    /** A consultant as the consultant lists read it; commentNum is the mean evaluation score in half points. */
    static JsonObject consultRow(JsonObject u) {
        String id = Store.str(u, "id");
        List<JsonObject> evaluations = evaluations(id);
        double sum = 0;
        int good = 0;
        for (JsonObject e : evaluations) {
            double s = Double.parseDouble(Store.str(e, "commentScore"));
            sum += s;
            if (s >= 4) good++;
        }
        double score = evaluations.isEmpty() ? 0 : Math.round(sum / evaluations.size() * 2) / 2.0;
        JsonObject o = new JsonObject();
        o.addProperty("isFree", "true".equals(Store.str(u, "isFree")) ? "true" : "false");
        o.addProperty("id", id);
        o.addProperty("face", CoreApi.face(Store.str(u, "face")));
        for (String f : new String[]{"nickName", "sex", "age", "blood", "constellation", "gradeName", "status", "cityName", "graphicPrice"}) {
            o.addProperty(f, Store.str(u, f));
        }
        o.addProperty("categoryName", categoryName(u));
        o.addProperty("praiseRate", evaluations.isEmpty() ? "0" : String.valueOf(good * 100 / evaluations.size()));
        o.addProperty("orderNum", String.valueOf(StubServer.store.where("orders", "consultId", id).size()));
        o.addProperty("usertype", Store.str(u, "userType"));
        o.addProperty("cityId", Store.str(u, "cityid"));
        o.addProperty("commentNum", score == Math.floor(score) ? String.valueOf((int) score) : String.valueOf(score));
        return o;
    }

    /** The evaluated orders of a consultant. */
    private static List<JsonObject> evaluations(String consultId) {
        return rows(StubServer.store.where("orders", o -> consultId.equals(Store.str(o, "consultId"))
                && !Store.str(o, "commentScore").isEmpty() && !Store.str(o, "commentContent").isEmpty()));
    }

    /** The names of a consultant's fields (ids in "categoryIds"), else the tag it carries. */
    private static String categoryName(JsonObject u) {
        List<String> names = new ArrayList<>();
        for (String id : Store.str(u, "categoryIds").split(",")) {
            JsonObject c = StubServer.store.find("categories", "id", id.trim());
            if (c != null) names.add(Store.str(c, "name"));
        }
        return names.isEmpty() ? Store.str(u, "tag") : String.join(",", names);
    }

    private static boolean anyIn(String ids, List<String> wanted) {
        for (String id : ids.split(",")) if (wanted.contains(id.trim())) return true;
        return false;
    }

    private static double price(JsonObject u) {
        try {
            return Double.parseDouble(Store.str(u, "graphicPrice"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JsonObject> comments(String answerId) {
        List<JsonObject> list = rows(StubServer.store.where("answerComments", "answerId", answerId));
        list.sort((a, b) -> Integer.compare(num(b, "id"), num(a, "id")));
        return list;
    }

    private static boolean adopted(JsonObject answer) {
        return "true".equals(Store.str(answer, "isAdoption"));
    }

    private static boolean marked(String table, String answerId, String uid) {
        return StubServer.store.where(table, o -> answerId.equals(Store.str(o, "answerId")) && uid.equals(Store.str(o, "userId"))).size() > 0;
    }

    /** A like or favourite of an answer by the signed-in user, once. */
    private static Object mark(Req req, String table, String answerId, String again) {
        JsonObject me = req.user();
        if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
        if (StubServer.store.find("answers", "id", answerId) == null) return StubServer.fail("回答不存在");
        if (marked(table, answerId, Store.str(me, "id"))) return StubServer.fail(again);
        JsonObject row = new JsonObject();
        row.addProperty("answerId", answerId);
        row.addProperty("userId", Store.str(me, "id"));
        row.addProperty("createdDate", now());
        StubServer.store.insert(table, row);
        return StubServer.ok(null);
    }

    private static JsonObject attention(String from, String to) {
        for (JsonElement e : StubServer.store.table("attentions")) {
            JsonObject o = e.getAsJsonObject();
            if (from.equals(Store.str(o, "fromUserId")) && to.equals(Store.str(o, "toUserId"))) return o;
        }
        return null;
    }

    private static void count(JsonObject user, String field, int by) {
        if (user != null) user.addProperty(field, String.valueOf(Math.max(0, num(user, field) + by)));
    }

    private static JsonObject user(String id) {
        return StubServer.store.find("users", "id", id);
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> newestFirst(JsonArray array) {
        List<JsonObject> out = rows(array);
        out.sort((a, b) -> {
            int c = Store.str(b, "createdDate").compareTo(Store.str(a, "createdDate"));
            return c != 0 ? c : Integer.compare(num(b, "id"), num(a, "id"));
        });
        return out;
    }

    private static int num(JsonObject o, String field) {
        try {
            return Integer.parseInt(Store.str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
