/*
 * Stand-in routes of articles (推荐必读 / 专家专栏), news (新闻中心) and psychological tests:
 * article types; articles filtered by type, author kind (queryType 1 expert, 2 member, 3 consultant) and keyword,
 * newest first and paged; article and news details with the asking user's like/favourite state; likes (once per
 * user), favourites, comments and replies (tables articleLikes, articleFavorites, articleComments, newsLikes,
 * newsComments); tests with their questions; the evaluation that sums the chosen options' scores from `logs`
 * ("questionId:optionId" pairs, comma-joined), keeps it in testResults and names the level and the consultants.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ArticlesApi {

    public static void register() {
        // ---- articles ----
        StubServer.get("api/Article/GetArticleType", req -> StubServer.ok(StubServer.store.table("articleTypes")));
        StubServer.post("api/Article/GetRecommendArticlesByWhere", req -> {
            String queryType = req.param("queryType", "0");
            String typeId = req.param("typeId", "0");
            String keyWord = req.param("keyWord", "").trim();
            JsonArray rows = new JsonArray();
            for (JsonObject a : newestFirst(StubServer.store.table("articles"))) {
                if (!"0".equals(typeId) && !typeId.equals(Store.str(a, "typeId"))) continue;
                JsonObject author = StubServer.store.find("users", "id", Store.str(a, "userId"));
                if ("1".equals(queryType) && !"true".equals(Store.str(author, "isExpert"))) continue;
                if ("2".equals(queryType) && !"0".equals(Store.str(author, "userType"))) continue;
                if ("3".equals(queryType) && !"1".equals(Store.str(author, "userType"))) continue;
                if (!keyWord.isEmpty() && !(Store.str(a, "title").contains(keyWord)
                        || Store.str(a, "summary").contains(keyWord) || Store.str(a, "content").contains(keyWord))) continue;
                rows.add(articleRow(a));
            }
            return StubServer.ok(StubServer.page(rows, req));
        });
        StubServer.get("api/Article/GetArticleInfo", req -> {
            JsonObject a = StubServer.store.find("articles", "id", req.arg(0));
            if (a == null) return StubServer.fail("文章不存在");
            a.addProperty("hits", String.valueOf(num(a, "hits") + 1));
            String uid = req.userId("uid");
            String id = Store.str(a, "id");
            JsonObject author = StubServer.store.find("users", "id", Store.str(a, "userId"));
            JsonObject o = articleRow(a);
            o.addProperty("face", url(Store.str(author, "face")));
            o.addProperty("nickName", author == null ? null : Store.str(author, "nickName"));
            if ("true".equals(Store.str(a, "isVideo"))) o.addProperty("content", url(Store.str(a, "content")));
            o.add("articleImages", a.has("articleImages") ? a.get("articleImages") : new JsonArray());
            o.addProperty("isFavorite", has("articleFavorites", "articleId", id, uid) ? 1 : 0);
            o.addProperty("isLike", has("articleLikes", "articleId", id, uid) ? 1 : 0);
            return StubServer.ok(o);
        });
        StubServer.get("api/Article/GetNewComment", req ->
                StubServer.ok(StubServer.page(comments("articleComments", "articleId", req.arg(0)), req)));
        StubServer.get("api/Article/GetNewCommentInfo", req -> commentInfo("articleComments", "articleId", req.arg(0)));
        StubServer.post("api/Article/AddArticleComment", req ->
                addComment(req, "articles", "articleComments", "articleId"));
        StubServer.post("api/Article/AddArticleLike", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            String id = req.param("articleId");
            if (StubServer.store.find("articles", "id", id) == null) return StubServer.fail("文章不存在");
            if (has("articleLikes", "articleId", id, uid)) return StubServer.fail("你已点赞过...");
            StubServer.store.insert("articleLikes", link("articleId", id, uid));
            return StubServer.ok(null);
        });
        StubServer.post("api/Article/AddArticleFavorite", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            String id = req.param("articleId");
            if (StubServer.store.find("articles", "id", id) == null) return StubServer.fail("文章不存在");
            if (has("articleFavorites", "articleId", id, uid)) return StubServer.fail("您已收藏过了");
            StubServer.store.insert("articleFavorites", link("articleId", id, uid));
            return StubServer.ok(null);
        });
        StubServer.post("api/Users/DelArticleFavorite", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            String id = req.arg(0);
            if (StubServer.store.remove("articleFavorites", o -> id != null && id.equals(Store.str(o, "articleId"))
                    && uid.equals(Store.str(o, "userId"))) == 0) return StubServer.fail("您还没有收藏");
            return StubServer.ok(null);
        });
        StubServer.post("api/Article/ForwardingArticle", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            JsonObject row = new JsonObject();
            row.addProperty("userId", Store.str(user, "id"));
            row.addProperty("createdDate", now());
            StubServer.store.insert("articleForwards", row);
            return StubServer.ok(null);
        });

        // ---- news ----
        StubServer.get("api/News/GetNewList", req -> {
            JsonArray rows = new JsonArray();
            for (JsonObject n : newestFirst(StubServer.store.table("news"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", num(n, "id"));
                o.addProperty("title", Store.str(n, "title"));
                o.addProperty("summary", Store.str(n, "summary"));
                o.addProperty("imageUrl", Store.str(n, "imageUrl"));
                o.addProperty("createdDate", Store.str(n, "createdDate"));
                rows.add(o);
            }
            return StubServer.ok(StubServer.page(rows, req));
        });
        StubServer.get("api/News/GetNewInfo", req -> {
            JsonObject n = StubServer.store.find("news", "id", req.arg(0));
            if (n == null) return StubServer.fail("新闻不存在");
            String id = Store.str(n, "id");
            JsonObject o = new JsonObject();
            o.addProperty("id", num(n, "id"));
            for (String f : new String[]{"title", "summary", "createdDate", "description", "linkUrl"}) {
                o.addProperty(f, Store.str(n, f));
            }
            o.addProperty("linkType", num(n, "linkType"));
            if (num(n, "linkType") == 5) o.addProperty("linkUrl", url(Store.str(n, "linkUrl")));
            o.addProperty("isLike", has("newsLikes", "newsId", id, req.userId("uid")));
            o.addProperty("likeNumber", StubServer.store.where("newsLikes", "newsId", id).size());
            o.addProperty("commentNumber", StubServer.store.where("newsComments", "newsId", id).size());
            o.add("imgeList", n.has("imgeList") ? n.get("imgeList") : new JsonArray());
            return StubServer.ok(o);
        });
        StubServer.get("api/News/GetNewComment", req ->
                StubServer.ok(StubServer.page(comments("newsComments", "newsId", req.arg(0)), req)));
        StubServer.get("api/News/GetNewCommentInfo", req -> commentInfo("newsComments", "newsId", req.arg(0)));
        StubServer.post("api/News/AddNewComment", req -> addComment(req, "news", "newsComments", "newsId"));
        StubServer.post("api/News/AddNewLike", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            String id = req.arg(0);
            if (StubServer.store.find("news", "id", id) == null) return StubServer.fail("新闻不存在");
            if (has("newsLikes", "newsId", id, uid)) return StubServer.fail("你已点赞过...");
            StubServer.store.insert("newsLikes", link("newsId", id, uid));
            return StubServer.ok(null);
        });
        StubServer.post("api/News/CancelNewLike", req -> {
            JsonObject user = req.user();
            if (user == null) return StubServer.fail("请先登录");
            String uid = Store.str(user, "id");
            String id = req.arg(0);
            if (StubServer.store.remove("newsLikes", o -> id != null && id.equals(Store.str(o, "newsId"))
                    && uid.equals(Store.str(o, "userId"))) == 0) return StubServer.fail("你还没有点赞");
            return StubServer.ok(null);
        });

        // ---- psychological tests ----
        StubServer.get("api/Test/GetTestList", req -> {
            JsonArray rows = new JsonArray();
            for (JsonObject t : newestFirst(StubServer.store.table("tests"))) rows.add(testRow(t));
            return StubServer.ok(StubServer.page(rows, req));
        });
        StubServer.post("api/Test/GetTest", req -> {
            JsonObject t = StubServer.store.find("tests", "id", req.arg(0));
            if (t == null) return StubServer.fail("测试不存在");
            return StubServer.ok(testRow(t));
        });
        StubServer.get("api/Test/GetTestQuestion", req -> {
            if (StubServer.store.find("tests", "id", req.arg(0)) == null) return StubServer.fail("测试不存在");
            JsonArray rows = new JsonArray();
            for (JsonElement e : StubServer.store.where("testQuestions", "testId", req.arg(0))) {
                JsonObject q = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(q, "id"));
                o.addProperty("title", Store.str(q, "title"));
                JsonArray options = new JsonArray();
                for (JsonElement oe : q.getAsJsonArray("options")) {
                    JsonObject option = new JsonObject();
                    option.addProperty("id", Store.str(oe.getAsJsonObject(), "id"));
                    option.addProperty("content", Store.str(oe.getAsJsonObject(), "content"));
                    options.add(option);
                }
                o.add("options", options);
                rows.add(o);
            }
            return StubServer.ok(rows);
        });
        StubServer.post("api/Test/GetTestEvaluate", req -> {
            JsonObject t = StubServer.store.find("tests", "id", req.param("testId"));
            if (t == null) return StubServer.fail("测试不存在");
            JsonArray questions = StubServer.store.where("testQuestions", "testId", Store.str(t, "id"));
            Map<String, String> answers = new HashMap<>();
            for (String pair : req.param("logs", "").split(",")) {
                String[] qa = pair.split(":");
                if (qa.length == 2) answers.put(qa[0].trim(), qa[1].trim());
            }
            if (answers.size() != questions.size()) return StubServer.fail("请答完全部题目");
            int score = 0;
            for (JsonElement e : questions) {
                JsonObject q = e.getAsJsonObject();
                JsonObject chosen = null;
                for (JsonElement oe : q.getAsJsonArray("options")) {
                    if (Store.str(oe.getAsJsonObject(), "id").equals(answers.get(Store.str(q, "id")))) chosen = oe.getAsJsonObject();
                }
                if (chosen == null) return StubServer.fail("答题记录有误");
                score += num(chosen, "score");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", req.userId("uid") == null ? "0" : req.userId("uid"));
            row.addProperty("testId", Store.str(t, "id"));
            row.addProperty("logs", req.param("logs"));
            row.addProperty("score", String.valueOf(score));
            row.addProperty("createdDate", now());
            StubServer.store.insert("testResults", row);
            return StubServer.ok(evaluation(row));
        });
        StubServer.post("api/Test/GetTestResult", req -> {
            JsonObject row = StubServer.store.find("testResults", "id", req.arg(0));
            if (row == null) return StubServer.fail("测试结果不存在");
            return StubServer.ok(evaluation(row));
        });
    }

    /** An article as the lists read it: numbers and booleans typed, the image path as stored. */
    private static JsonObject articleRow(JsonObject a) {
        String id = Store.str(a, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", num(a, "id"));
        o.addProperty("userId", num(a, "userId"));
        o.addProperty("typeId", num(a, "typeId"));
        for (String f : new String[]{"title", "summary", "content", "imageUrl", "createdDate"}) {
            o.addProperty(f, Store.str(a, f));
        }
        for (String f : new String[]{"isShortSententce", "isRecommend", "isVideo"}) {
            o.addProperty(f, "true".equals(Store.str(a, f)));
        }
        o.addProperty("likeNumber", StubServer.store.where("articleLikes", "articleId", id).size());
        o.addProperty("hits", num(a, "hits"));
        return o;
    }

    private static JsonObject testRow(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "name", "summary", "imageUrl"}) o.addProperty(f, Store.str(t, f));
        return o;
    }

    /** A kept test result with its test's title, the level its score falls in and the recommended consultants. */
    private static JsonObject evaluation(JsonObject result) {
        JsonObject t = StubServer.store.find("tests", "id", Store.str(result, "testId"));
        int score = num(result, "score");
        String description = "";
        for (JsonElement e : StubServer.store.where("testLevels", "testId", Store.str(t, "id"))) {
            JsonObject level = e.getAsJsonObject();
            if (score >= num(level, "minScore") && score <= num(level, "maxScore")) description = Store.str(level, "description");
        }
        JsonObject o = new JsonObject();
        o.addProperty("testId", Store.str(t, "id"));
        o.addProperty("testTitle", Store.str(t, "name"));
        o.addProperty("testDescription", description);
        o.addProperty("score", String.valueOf(score));
        o.addProperty("testImage", Store.str(t, "imageUrl"));
        o.addProperty("title", "我在「" + Store.str(t, "name") + "」中得了" + score + "分");
        o.addProperty("consultName", "推荐咨询师");
        JsonArray consultants = new JsonArray();
        for (String cid : Store.str(t, "consultIds").split(",")) {
            JsonObject u = StubServer.store.find("users", "id", cid.trim());
            if (u == null || !"1".equals(Store.str(u, "userType"))) continue;
            JsonObject c = new JsonObject();
            c.addProperty("id", Store.str(u, "id"));
            c.addProperty("face", url(Store.str(u, "face")));
            c.addProperty("nickName", Store.str(u, "nickName"));
            consultants.add(c);
        }
        if (consultants.size() == 0) o.add("consultlist", JsonNull.INSTANCE);
        else o.add("consultlist", consultants);
        return o;
    }

    /** The top-level comments of an article or news item, newest first, with their reply counts. */
    private static JsonArray comments(String table, String field, String ownerId) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : newestFirst(StubServer.store.where(table, field, ownerId))) {
            if (!"0".equals(Store.str(c, "parentId"))) continue;
            JsonObject o = comment(c);
            o.addProperty("commentNumber", String.valueOf(StubServer.store.where(table, "parentId", Store.str(c, "id")).size()));
            rows.add(o);
        }
        return rows;
    }

    /** One comment with its replies, oldest first. */
    private static Object commentInfo(String table, String field, String commentId) {
        JsonObject c = StubServer.store.find(table, "id", commentId);
        if (c == null) return StubServer.fail("评论不存在");
        JsonObject o = comment(c);
        o.addProperty("userId", num(c, "userId"));
        o.addProperty(field, num(c, field));
        JsonArray replies = new JsonArray();
        for (JsonElement e : StubServer.store.where(table, "parentId", Store.str(c, "id"))) {
            JsonObject r = comment(e.getAsJsonObject());
            r.addProperty("userId", num(e.getAsJsonObject(), "userId"));
            replies.add(r);
        }
        o.add("commentLists", replies);
        return StubServer.ok(o);
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject u = StubServer.store.find("users", "id", Store.str(c, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", num(c, "id"));
        o.addProperty("face", url(Store.str(u, "face")));
        o.addProperty("nickName", Store.str(u, "nickName"));
        o.addProperty("createdDate", Store.str(c, "createdDate"));
        o.addProperty("content", Store.str(c, "content"));
        return o;
    }

    /** A comment (parentId "0") or a reply to a comment of the same article or news item, by the signed-in user. */
    private static Object addComment(Req req, String ownerTable, String table, String field) {
        JsonObject user = req.user();
        if (user == null) return StubServer.fail("请先登录");
        String uid = Store.str(user, "id");
        String ownerId = req.param(field);
        if (StubServer.store.find(ownerTable, "id", ownerId) == null) return StubServer.fail("内容不存在");
        String content = req.param("content", "").trim();
        if (content.isEmpty()) return StubServer.fail("请输入评论内容!");
        String parentId = req.param("parentId", "0");
        String toUserId = "0";
        if (!"0".equals(parentId)) {
            JsonObject parent = StubServer.store.find(table, "id", parentId);
            if (parent == null || !ownerId.equals(Store.str(parent, field))) return StubServer.fail("评论不存在");
            toUserId = Store.str(parent, "userId");
            if (uid.equals(toUserId)) return StubServer.fail("自己无法评论自己!");
        }
        JsonObject row = new JsonObject();
        row.addProperty(field, ownerId);
        row.addProperty("parentId", parentId);
        row.addProperty("userId", uid);
        row.addProperty("toUserId", toUserId);
        row.addProperty("content", content);
        row.addProperty("createdDate", now());
        StubServer.store.insert(table, row);
        return StubServer.ok(null);
    }

    private static boolean has(String table, String field, String value, String uid) {
        if (uid == null || uid.isEmpty() || "0".equals(uid)) return false;
        for (JsonElement e : StubServer.store.where(table, field, value)) {
            if (uid.equals(Store.str(e.getAsJsonObject(), "userId"))) return true;
        }
        return false;
    }

    private static JsonObject link(String field, String id, String uid) {
        JsonObject row = new JsonObject();
        row.addProperty(field, id);
        row.addProperty("userId", uid);
        row.addProperty("createdDate", now());
        return row;
    }

    private static List<JsonObject> newestFirst(JsonArray rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) out.add(e.getAsJsonObject());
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
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A stored "upload/..." path as an absolute URL of this server (the app shows faces, videos and pages as they come). */
    private static String url(String path) {
        return CoreApi.face(path);
    }
}
