/*
 * Stand-in routes of the account screens: registration, SMS codes, profile, cities, pay password, password reset,
 * phone binding, avatar upload, feedback, info texts, help and the latest app version. Login ("token") and
 * GetUserInfo are CoreApi's; users registered here go into the shared "users" table.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Random;

public class AccountApi {
    private static final Random RANDOM = new Random();

    public static void register() {
        StubServer.post("api/Users/TestPhone", req -> {
            if (byPhone(req.param("phone")) != null) return StubServer.fail("该手机号已注册");
            return StubServer.ok(null);
        });
        // The code goes to the phone by SMS in the real service; here the reply's message tells it.
        StubServer.get("api/Users/GetCodeByCode", req -> {
            String mobile = req.param("mobile", "");
            if (!mobile.matches("1\\d{10}")) return StubServer.fail("手机号格式不正确");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            StubServer.store.remove("codes", o -> mobile.equals(Store.str(o, "mobile")));
            JsonObject row = new JsonObject();
            row.addProperty("mobile", mobile);
            row.addProperty("code", code);
            StubServer.store.table("codes").add(row);
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            result.addProperty("msg", "验证码已发送:" + code);
            return StubServer.ok(result);
        });
        StubServer.post("api/Users/Register", req -> {
            String mobile = req.param("mobile", "");
            if (byPhone(mobile) != null) return StubServer.fail("该手机号已注册");
            if (!takeCode(mobile, req.param("code"))) return StubServer.fail("验证码错误");
            if (req.param("password", "").isEmpty()) return StubServer.fail("密码不能为空");
            JsonObject user = newUser(mobile, req.param("password"));
            StubServer.store.insert("users", user);
            JsonObject result = new JsonObject();
            result.addProperty("userName", mobile);
            result.addProperty("id", Store.str(user, "id"));
            return StubServer.ok(result);
        });
        StubServer.post("api/Users/ResetPassword", req -> {
            String mobile = req.param("mobile", "");
            JsonObject user = byPhone(mobile);
            if (user == null) return StubServer.fail("该手机号未注册");
            if (!takeCode(mobile, req.param("code"))) return StubServer.fail("验证码错误");
            if (req.param("password", "").isEmpty()) return StubServer.fail("密码不能为空");
            user.addProperty("password", req.param("password"));
            return StubServer.ok(null);
        });
        StubServer.post("api/Users/BoundPhone", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.userId("uid"));
            String mobile = req.param("mobile", "");
            if (user == null) return StubServer.fail("用户不存在");
            if (byPhone(mobile) != null) return StubServer.fail("该手机号已被绑定");
            if (!takeCode(mobile, req.param("code"))) return StubServer.fail("验证码错误");
            user.addProperty("phone", mobile);
            user.addProperty("userName", mobile);
            return StubServer.ok(null);
        });
        StubServer.post("api/Users/CompleteUserInfo", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            set(user, req, "face", "face");
            set(user, req, "nickName", "nickName");
            set(user, req, "sex", "sex");
            set(user, req, "age", "age");
            set(user, req, "summary", "summary");
            setBirthAndCity(user, req);
            return StubServer.ok(null);
        });
        StubServer.post("api/Users/UpdateUserInfo", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            for (String f : new String[]{"face", "nickName", "email", "signature", "trueName", "sex", "age", "marriage",
                    "constellation", "blood", "education", "profession", "annualIncome", "summary"}) {
                set(user, req, f, f);
            }
            setBirthAndCity(user, req);
            return StubServer.ok(null);
        });
        // Avatar upload: the image comes base64 in the form field "image"; it is kept and answered at the
        // relative path the reply gives.
        StubServer.post("api/Users/UploadFace", req -> {
            JsonObject user = req.user();
            if (user == null) return new Req.Status(401, StubServer.fail("请先登录"));
            byte[] image;
            try {
                image = java.util.Base64.getMimeDecoder().decode(req.param("image", ""));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) return StubServer.fail("图片不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("userId", Store.str(user, "id"));
            row.addProperty("image", java.util.Base64.getEncoder().encodeToString(image));
            StubServer.store.insert("faces", row);
            row.addProperty("path", "upload/face_" + Store.str(user, "id") + "_" + Store.str(row, "id") + ".png");
            JsonObject result = new JsonObject();
            result.addProperty("face", "../" + Store.str(row, "path"));
            return StubServer.ok(result);
        });
        StubServer.get("api/System/GetCityList", req -> StubServer.ok(StubServer.store.table("cities")));

        StubServer.post("api/Users/TestUserPayPassoword", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.userId("uid"));
            if (user == null) return StubServer.fail("用户不存在");
            JsonObject result = new JsonObject();
            result.addProperty("is", String.valueOf(!Store.str(user, "payPassword").isEmpty()));
            return StubServer.ok(result);
        });
        StubServer.post("api/Users/SetPayPassWord", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.userId("uid"));
            if (user == null) return StubServer.fail("用户不存在");
            if (!takeCode(Store.str(user, "phone"), req.param("code"))) return StubServer.fail("验证码错误");
            if (req.param("payPassword", "").isEmpty()) return StubServer.fail("支付密码不能为空");
            user.addProperty("payPassword", req.param("payPassword"));
            return StubServer.ok(null);
        });
        StubServer.post("api/Orders/TestPayPassword", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.userId("uid"));
            if (user == null) return StubServer.fail("用户不存在");
            String pay = Store.str(user, "payPassword");
            if (pay.isEmpty()) return StubServer.fail("请先设置支付密码");
            if (!pay.equals(req.param("paypassword"))) return StubServer.fail("支付密码错误");
            return StubServer.ok(null);
        });

        StubServer.post("api/System/AddFeedback", req -> {
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("反馈内容不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("userId", req.userId("uid") == null ? "" : req.userId("uid"));
            row.addProperty("content", content);
            StubServer.store.insert("feedback", row);
            return StubServer.ok(null);
        });
        StubServer.get("api/System/GetSystemText", req -> {
            JsonObject text = StubServer.store.find("texts", "key", req.param("key"));
            return text == null ? StubServer.fail("没有该内容") : StubServer.ok(text);
        });
        StubServer.get("api/System/GetHelpType", req -> StubServer.ok(StubServer.store.table("helpTypes")));
        StubServer.get("api/System/GetHelpList", req ->
                StubServer.ok(StubServer.store.where("helps", "typeId", req.param("typeId"))));
        StubServer.get("api/System/GetAppVersion", req -> {
            JsonArray rows = StubServer.store.table("appVersion");
            return StubServer.ok(rows.get(rows.size() - 1));
        });
    }

    /** The user whose account name or bound phone is this number, or null. */
    static JsonObject byPhone(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        JsonObject user = StubServer.store.find("users", "userName", mobile);
        return user != null ? user : StubServer.store.find("users", "phone", mobile);
    }

    /** Whether the code is the last one sent to the number; a right code is used up. */
    static boolean takeCode(String mobile, String code) {
        JsonObject row = StubServer.store.find("codes", "mobile", mobile);
        if (row == null || code == null || !code.equals(Store.str(row, "code"))) return false;
        StubServer.store.remove("codes", o -> o == row);
        return true;
    }

    private static JsonObject newUser(String mobile, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("userName", mobile);
        u.addProperty("password", password);
        u.addProperty("phone", mobile);
        for (String f : new String[]{"face", "nickName", "trueName", "email", "signature", "summary", "tag", "payPassword",
                "qqId", "weixinId", "sinaId"}) {
            u.addProperty(f, "");
        }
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

    /** Copies a sent form field to the row; a field not sent stays. */
    private static void set(JsonObject user, Req req, String param, String field) {
        String v = req.param(param);
        if (v != null) user.addProperty(field, v);
    }

    /** birthDate "yyyy-MM-dd" is kept as "yyyy-MM-dd 00:00:00"; cityId names a city of the list. */
    private static void setBirthAndCity(JsonObject user, Req req) {
        String birth = req.param("birthDate", "");
        if (birth.matches("\\d{4}-\\d{2}-\\d{2}")) user.addProperty("birthdate", birth + " 00:00:00");
        String cityId = req.param("cityId", "");
        for (JsonElement e : StubServer.store.table("cities")) {
            JsonObject city = e.getAsJsonObject();
            if (cityId.equals(Store.str(city, "id")) && !"0".equals(Store.str(city, "parentId"))) {
                user.addProperty("cityid", cityId);
                user.addProperty("cityName", Store.str(city, "name"));
            }
        }
    }
}
