/*
 * Stand-in routes of the core: the OAuth password grant ("token"), the signed-in user's profile and location,
 * friends, the IM token, third-party accounts (open ids), the user's topic groups and their sync to the IM.
 * Tables: "users" (seeded in data/core.json, joined with other areas' rows), "tokens" {access_token, userId},
 * "friends" {userId, friendId}, "topicMembers" {userId, topicId} (written by the community's JoinTopic),
 * "topics" (the community's), "imGroups" {userId, groupId, groupName}.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

public class CoreApi {
    private static final String[] OPEN_IDS = {"qqId", "weixinId", "sinaId"};

    public static void register() {
        StubServer.post("token", req -> {
            if (!"password".equals(req.param("grant_type"))) {
                return new Req.Status(400, oauthError("unsupported_grant_type", "不支持的登录方式"));
            }
            JsonObject user = signIn(req.param("username", ""), req.param("password", ""));
            if (user == null) {
                return new Req.Status(400, oauthError("invalid_grant", "用户名或密码错误"));
            }
            String access = UUID.randomUUID().toString().replace("-", "");
            JsonObject token = new JsonObject();
            token.addProperty("access_token", access);
            token.addProperty("userId", Store.str(user, "id"));
            StubServer.store.table("tokens").add(token);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", access);
            reply.addProperty("token_type", "bearer");
            reply.addProperty("expires_in", 1209599);
            // The refresh token is never stored, and a refresh_token grant gets
            // unsupported_grant_type above, so the app cannot redeem it here, unlike an OAuth
            // server that issues one and accepts it for a new access token.
            reply.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("userId", Store.str(user, "id"));
            return reply;
        });
        StubServer.get("api/Users/GetUserInfo", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.arg(0));
            if (user == null) return StubServer.fail("用户不存在");
            return StubServer.ok(profile(user));
        });
        StubServer.post("api/Users/UpdateUserLocation", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.userId("uid"));
            if (user == null) return StubServer.fail("用户不存在");
            user.addProperty("longitude", req.param("longitude", ""));
            user.addProperty("latitude", req.param("latitude", ""));
            return StubServer.ok(null);
        });
        StubServer.get("api/Users/GetUsersFriends", req -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : StubServer.store.where("friends", "userId", req.userId("uid"))) {
                JsonObject friend = StubServer.store.find("users", "id", Store.str(e.getAsJsonObject(), "friendId"));
                if (friend == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("friendId", Store.str(friend, "id"));
                row.addProperty("friendName", Store.str(friend, "nickName"));
                row.addProperty("friendFace", face(Store.str(friend, "face")));
                result.add(row);
            }
            return StubServer.ok(result);
        });
        // The IM stand-in accepts "im-<userId>" as that user's token.
        StubServer.get("api/Users/GetToken", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.param("uid"));
            if (user == null) return StubServer.fail("用户不存在");
            JsonObject result = new JsonObject();
            result.addProperty("userId", Store.str(user, "id"));
            result.addProperty("token", "im-" + Store.str(user, "id"));
            return StubServer.ok(result);
        });
        StubServer.post("api/Users/GetUserByOpenId", req -> {
            String field = openIdField(req);
            if (field == null) return StubServer.fail("缺少第三方账号");
            JsonObject user = StubServer.store.find("users", field, req.param(field));
            return StubServer.ok(user == null ? null : profile(user));
        });
        StubServer.post("api/Users/AddUser", req -> {
            String field = openIdField(req);
            if (field == null) return StubServer.fail("缺少第三方账号");
            String openId = req.param(field);
            JsonObject user = StubServer.store.find("users", field, openId);
            if (user == null) {
                user = newOpenIdUser(field, openId, req.param("nikeName", ""), req.param("face", ""));
                StubServer.store.insert("users", user);
            }
            return StubServer.ok(profile(user));
        });
        StubServer.post("api/Topic/QueryToics", req -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : StubServer.store.where("topicMembers", "userId", req.userId("uid"))) {
                JsonObject member = e.getAsJsonObject();
                JsonObject topic = StubServer.store.find("topics", "id", Store.str(member, "topicId"));
                if (topic == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(member, "id"));
                row.addProperty("topicId", Store.str(topic, "id"));
                row.addProperty("topicContent", Store.str(topic, "content"));
                row.addProperty("topicFace", face(Store.str(topic, "face")));
                result.add(row);
            }
            return StubServer.ok(result);
        });
        StubServer.post("api/Users/SyncGroup", req -> {
            String uid = req.userId("uid");
            if (StubServer.store.find("users", "id", uid) == null) return StubServer.fail("用户不存在");
            String[] ids = req.param("topicId", "").split(",");
            String[] titles = req.param("topicTitle", "").split(",", -1);
            StubServer.store.remove("imGroups", o -> uid.equals(Store.str(o, "userId")));
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].isEmpty()) continue;
                JsonObject row = new JsonObject();
                row.addProperty("userId", uid);
                row.addProperty("groupId", ids[i]);
                row.addProperty("groupName", i < titles.length ? titles[i] : "");
                StubServer.store.table("imGroups").add(row);
            }
            return StubServer.ok(null);
        });
    }

    /** The user of a password grant: by userName and password, or by an open id with the empty password. */
    static JsonObject signIn(String username, String password) {
        if (username.isEmpty()) return null;
        JsonObject user = StubServer.store.find("users", "userName", username);
        if (user != null && !password.isEmpty() && password.equals(Store.str(user, "password"))) return user;
        if (!password.isEmpty()) return null;
        for (String field : OPEN_IDS) {
            JsonObject u = StubServer.store.find("users", field, username);
            if (u != null) return u;
        }
        return null;
    }

    /** The user row as GetUserInfo answers it: no passwords, the avatar as an absolute address. */
    static JsonObject profile(JsonObject user) {
        JsonObject o = Store.copy(user);
        o.remove("password");
        o.remove("payPassword");
        o.addProperty("face", face(Store.str(user, "face")));
        return o;
    }

    /**
     * An avatar as the app shows it (as it comes, so absolute): a stored "upload/..." path gets this
     * server's address; absolute addresses and "" stay.
     */
    public static String face(String path) {
        if (path.isEmpty() || path.startsWith("http")) return path;
        try {
            // start() only answers the port once the server runs, which it does while a route is served.
            return "http://127.0.0.1:" + StubServer.start(0) + "/" + path.replaceFirst("^(\\.\\./|/)+", "");
        } catch (Exception e) {
            return path;
        }
    }

    private static String openIdField(Req req) {
        for (String field : OPEN_IDS) {
            if (!req.param(field, "").isEmpty()) return field;
        }
        return null;
    }

    private static JsonObject newOpenIdUser(String field, String openId, String nickName, String face) {
        JsonObject u = new JsonObject();
        u.addProperty("userName", openId);
        u.addProperty("password", "");
        u.addProperty("phone", "");
        u.addProperty("face", face);
        u.addProperty("nickName", nickName);
        for (String f : new String[]{"trueName", "email", "signature", "summary", "tag", "payPassword", "qqId",
                "weixinId", "sinaId"}) {
            u.addProperty(f, "");
        }
        u.addProperty(field, openId);
        for (String f : new String[]{"birthdate", "age", "cityid", "cityName"}) {
            u.add(f, JsonNull.INSTANCE);
        }
        for (String f : new String[]{"sex", "marriage", "constellation", "blood", "education", "profession",
                "annualIncome", "companyId", "userType", "status", "attentionNumber", "fansNumber", "point",
                "userTraceNumber"}) {
            u.addProperty(f, "0");
        }
        u.addProperty("gradeName", "普通会员");
        u.addProperty("isExpert", "false");
        return u;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }
}
