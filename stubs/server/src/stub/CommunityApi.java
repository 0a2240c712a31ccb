/*
 * Stand-in routes of the community: topic tags, topic lists (all, hot, per tag) and posting a topic, a topic's
 * details and images, its comments (paged) and the replies to a comment, likes (once per user), favourites, joining
 * and quitting a topic's group chat, the customer-service contacts, and the order a private chat belongs to.
 * Tables: "topicTags" {id, name}, "topics" {id, userId, tagId, content, face, isGroup, isGood, createdDate},
 * "topicImages" {id, topicId, imageUrl, createdBy, createdDate}, "topicComments" {id, topicId, parentId ("0" for a
 * comment on the topic, else the comment replied to), userId, toUserId, content, isTop, createdDate},
 * "topicLikes" / "topicFavorites" {topicId, userId}, "topicMembers" {id, userId, topicId} (read by the core's
 * QueryToics); customer-service contacts are "users" rows with customerService "true".
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommunityApi {
    /** The end time answered for a private chat that belongs to no order: no time limit. */
    private static final String NO_END = "2099-12-31 23:59:59";

    public static void register() {
        // ---- tags, lists, posting ----
        StubServer.get("api/Topic/GetTopicTagList", req -> StubServer.ok(StubServer.store.table("topicTags")));
        // All topics, or those of one tag, newest first.
        StubServer.get("api/Topic/GetTopicList", req -> {
            String tagId = req.param("tagId", "");
            JsonArray rows = new JsonArray();
            for (JsonObject t : newestFirst()) {
                if (tagId.isEmpty() || tagId.equals(Store.str(t, "tagId"))) rows.add(detail(t, null));
            }
            return StubServer.ok(StubServer.page(rows, req));
        });
        // The most commented and liked topics first.
        StubServer.get("api/Topic/GetHotTopicList", req -> {
            List<JsonObject> list = newestFirst();
            list.sort((a, b) -> Integer.compare(heat(b), heat(a)));
            JsonArray rows = new JsonArray();
            for (JsonObject t : list) rows.add(detail(t, null));
            return StubServer.ok(StubServer.page(rows, req));
        });
        StubServer.post("api/Topic/AddTopic", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("话题内容不能为空!");
            JsonObject tag = StubServer.store.find("topicTags", "id", req.param("tagId"));
            if (tag == null) return StubServer.fail("请选择话题标签!");
            JsonObject t = new JsonObject();
            t.addProperty("userId", Store.str(me, "id"));
            t.addProperty("tagId", Store.str(tag, "id"));
            t.addProperty("content", content);
            t.addProperty("face", "");
            t.addProperty("isGroup", "false");
            t.addProperty("isGood", "false");
            t.addProperty("createdDate", now());
            StubServer.store.insert("topics", t);
            return StubServer.ok(detail(t, Store.str(me, "id")));
        });

        // ---- one topic ----
        // Read with and without a token; uid 0 is nobody.
        StubServer.get("api/Topic/GetTopicsModel", req -> {
            JsonObject t = StubServer.store.find("topics", "id", req.arg(0));
            if (t == null) return StubServer.fail("话题不存在");
            return StubServer.ok(detail(t, req.userId("uid")));
        });
        StubServer.get("api/Topic/GetTopicImage", req ->
                StubServer.ok(StubServer.store.where("topicImages", "topicId", req.param("topicId"))));
        // Comments on the topic: pinned first, then newest first.
        StubServer.get("api/Topic/GetTopicCommentModelList", req -> {
            String topicId = req.param("topicId");
            List<JsonObject> list = rows(StubServer.store.where("topicComments",
                    o -> Store.str(o, "topicId").equals(topicId) && "0".equals(Store.str(o, "parentId"))));
            list.sort((a, b) -> Store.str(b, "createdDate").compareTo(Store.str(a, "createdDate")));
            list.sort((a, b) -> Boolean.compare("true".equals(Store.str(b, "isTop")), "true".equals(Store.str(a, "isTop"))));
            JsonArray out = new JsonArray();
            for (JsonObject c : list) out.add(commentRow(c));
            return StubServer.ok(StubServer.page(out, req));
        });
        StubServer.post("api/Topic/AddTopicComment", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject t = StubServer.store.find("topics", "id", req.param("topicId"));
            if (t == null) return StubServer.fail("话题不存在");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("评论内容不能为空!");
            StubServer.store.insert("topicComments", comment(Store.str(t, "id"), "0", Store.str(me, "id"), "", content));
            return StubServer.ok(null);
        });
        StubServer.post("api/Topic/AddTopicLike", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject t = StubServer.store.find("topics", "id", req.param("topicId"));
            if (t == null) return StubServer.fail("话题不存在");
            if (has("topicLikes", Store.str(t, "id"), Store.str(me, "id"))) return StubServer.fail("你已点赞过...");
            StubServer.store.table("topicLikes").add(link(Store.str(t, "id"), Store.str(me, "id")));
            return StubServer.ok(null);
        });
        StubServer.post("api/Topic/AddTopicFavorite", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject t = StubServer.store.find("topics", "id", req.param("topicId"));
            if (t == null) return StubServer.fail("话题不存在");
            if (has("topicFavorites", Store.str(t, "id"), Store.str(me, "id"))) return StubServer.fail("你已收藏过...");
            StubServer.store.table("topicFavorites").add(link(Store.str(t, "id"), Store.str(me, "id")));
            return StubServer.ok(null);
        });
        StubServer.delete("api/Users/DeleteTopicFavorite", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String uid = Store.str(me, "id");
            String topicId = req.arg(0);
            int gone = StubServer.store.remove("topicFavorites",
                    o -> Store.str(o, "topicId").equals(topicId) && Store.str(o, "userId").equals(uid));
            return gone == 0 ? StubServer.fail("你还没有收藏该话题") : StubServer.ok(null);
        });

        // ---- replies to a comment ----
        StubServer.get("api/Topic/GetComment", req -> {
            String id = req.arg(0);
            JsonArray out = new JsonArray();
            for (JsonElement e : StubServer.store.where("topicComments", "parentId", id)) {
                out.add(commentRow(e.getAsJsonObject()));
            }
            return StubServer.ok(out);
        });
        // A reply to the comment `id`, by the signed-in user.
        StubServer.post("api/Topic/AddComment", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject parent = StubServer.store.find("topicComments", "id", req.param("id"));
            if (parent == null) return StubServer.fail("评论不存在");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("请输入评论内容!");
            String uid = Store.str(me, "id");
            if (uid.equals(Store.str(parent, "userId"))) return StubServer.fail("自己无法评论自己!");
            StubServer.store.insert("topicComments", comment(Store.str(parent, "topicId"), Store.str(parent, "id"), uid,
                    Store.str(parent, "userId"), content));
            return StubServer.ok(null);
        });

        // ---- the topic's group chat ----
        StubServer.post("api/Topic/JoinTopic", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String uid = Store.str(me, "id");
            JsonObject t = StubServer.store.find("topics", "id", req.param("topicId"));
            if (t == null) return StubServer.fail("话题不存在");
            if (!"true".equals(Store.str(t, "isGroup"))) return StubServer.fail("该话题没有群聊");
            if (member(uid, Store.str(t, "id")) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", uid);
                row.addProperty("topicId", Store.str(t, "id"));
                StubServer.store.insert("topicMembers", row);
            }
            return StubServer.ok(null);
        });
        StubServer.post("api/Topic/QuitTopic", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String uid = Store.str(me, "id");
            String topicId = req.param("topicId", "");
            if (member(uid, topicId) == null) return StubServer.fail("你不在该群中");
            StubServer.store.remove("topicMembers", o -> uid.equals(Store.str(o, "userId")) && topicId.equals(Store.str(o, "topicId")));
            StubServer.store.remove("imGroups", o -> uid.equals(Store.str(o, "userId")) && topicId.equals(Store.str(o, "groupId")));
            return StubServer.ok(null);
        });

        // ---- customer service and private chats ----
        StubServer.get("api/System/GetCustomerService", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : StubServer.store.where("users", "customerService", "true")) {
                JsonObject u = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("userID", Store.str(u, "id"));
                row.addProperty("userName", Store.str(u, "nickName"));
                row.addProperty("face", CoreApi.face(Store.str(u, "face")));
                out.add(row);
            }
            return StubServer.ok(out);
        });
        // The paid order between the two whose chat has not ended yet (the one ending first); orderId "0" when none.
        StubServer.post("api/Users/TestPrivateletter", req -> {
            String uid = req.userId("uid");
            String other = req.param("consultId", "");
            if (uid == null || StubServer.store.find("users", "id", uid) == null) return StubServer.fail("用户不存在");
            JsonObject best = null;
            Date now = new Date();
            for (JsonElement e : StubServer.store.table("orders")) {
                JsonObject o = e.getAsJsonObject();
                boolean pair = uid.equals(Store.str(o, "userId")) && other.equals(Store.str(o, "consultId"))
                        || other.equals(Store.str(o, "userId")) && uid.equals(Store.str(o, "consultId"));
                Date end = date(Store.str(o, "endTime"));
                if (!pair || !"2".equals(Store.str(o, "status")) || end == null || !end.after(now)) continue;
                if (best == null || end.before(date(Store.str(best, "endTime")))) best = o;
            }
            JsonObject result = new JsonObject();
            result.addProperty("orderId", best == null ? "0" : Store.str(best, "id"));
            result.addProperty("endTime", best == null ? NO_END : Store.str(best, "endTime"));
            result.addProperty("orderType", best == null ? "0" : Store.str(best, "orderType"));
            return StubServer.ok(result);
        });
    }

    /** A topic as the detail and the lists answer it; uid decides isLike / isFavorite. */
    private static JsonObject detail(JsonObject t, String uid) {
        String id = Store.str(t, "id");
        JsonObject author = StubServer.store.find("users", "id", Store.str(t, "userId"));
        JsonObject tag = StubServer.store.find("topicTags", "id", Store.str(t, "tagId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("userId", Store.str(t, "userId"));
        o.addProperty("nickName", Store.str(author, "nickName"));
        o.addProperty("face", CoreApi.face(Store.str(author, "face")));
        o.addProperty("gradeName", Store.str(author, "gradeName"));
        o.addProperty("isGroup", "true".equals(Store.str(t, "isGroup")) ? "true" : "false");
        o.addProperty("createdDate", Store.str(t, "createdDate"));
        o.addProperty("tagId", Store.str(t, "tagId"));
        o.addProperty("tagName", Store.str(tag, "name"));
        o.addProperty("isGood", "true".equals(Store.str(t, "isGood")) ? "true" : "false");
        o.addProperty("content", Store.str(t, "content"));
        o.addProperty("topicFace", Store.str(t, "face"));
        o.addProperty("commentNumber", String.valueOf(commentCount(id)));
        o.addProperty("collectNumber", String.valueOf(StubServer.store.where("topicFavorites", "topicId", id).size()));
        o.addProperty("likeNumber", String.valueOf(StubServer.store.where("topicLikes", "topicId", id).size()));
        o.addProperty("isFavorite", String.valueOf(has("topicFavorites", id, uid)));
        o.addProperty("isLike", String.valueOf(has("topicLikes", id, uid)));
        return o;
    }

    /** A comment or reply with its writer and the one it answers. */
    private static JsonObject commentRow(JsonObject c) {
        JsonObject user = StubServer.store.find("users", "id", Store.str(c, "userId"));
        JsonObject to = StubServer.store.find("users", "id", Store.str(c, "toUserId"));
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "parentId", "topicId", "userId", "content", "toUserId", "createdDate"}) {
            o.addProperty(f, Store.str(c, f));
        }
        o.addProperty("userName", Store.str(user, "nickName"));
        o.addProperty("face", CoreApi.face(Store.str(user, "face")));
        o.addProperty("gradeName", Store.str(user, "gradeName"));
        o.addProperty("toUserName", Store.str(to, "nickName"));
        o.addProperty("toFace", CoreApi.face(Store.str(to, "face")));
        o.addProperty("toGradeName", Store.str(to, "gradeName"));
        o.addProperty("commentCount", String.valueOf(StubServer.store.where("topicComments", "parentId", Store.str(c, "id")).size()));
        o.addProperty("isTop", "true".equals(Store.str(c, "isTop")));
        o.addProperty("createdBy", Store.str(c, "userId"));
        return o;
    }

    private static JsonObject comment(String topicId, String parentId, String userId, String toUserId, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("topicId", topicId);
        c.addProperty("parentId", parentId);
        c.addProperty("userId", userId);
        c.addProperty("toUserId", toUserId);
        c.addProperty("content", content);
        c.addProperty("isTop", "false");
        c.addProperty("createdDate", now());
        return c;
    }

    private static int commentCount(String topicId) {
        return StubServer.store.where("topicComments",
                o -> topicId.equals(Store.str(o, "topicId")) && "0".equals(Store.str(o, "parentId"))).size();
    }

    private static int heat(JsonObject t) {
        String id = Store.str(t, "id");
        return commentCount(id) + StubServer.store.where("topicLikes", "topicId", id).size();
    }

    private static List<JsonObject> newestFirst() {
        List<JsonObject> list = rows(StubServer.store.table("topics"));
        list.sort((a, b) -> {
            int c = Store.str(b, "createdDate").compareTo(Store.str(a, "createdDate"));
            return c != 0 ? c : Integer.compare(Integer.parseInt(Store.str(b, "id")), Integer.parseInt(Store.str(a, "id")));
        });
        return list;
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static boolean has(String table, String topicId, String uid) {
        return uid != null && !StubServer.store.where(table,
                o -> topicId.equals(Store.str(o, "topicId")) && uid.equals(Store.str(o, "userId"))).isEmpty();
    }

    private static JsonObject link(String topicId, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("topicId", topicId);
        o.addProperty("userId", uid);
        return o;
    }

    private static JsonObject member(String uid, String topicId) {
        JsonArray rows = StubServer.store.where("topicMembers",
                o -> uid.equals(Store.str(o, "userId")) && topicId.equals(Store.str(o, "topicId")));
        return rows.isEmpty() ? null : rows.get(0).getAsJsonObject();
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
