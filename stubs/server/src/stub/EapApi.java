/*
 * Stand-in routes of the EAP (enterprise) service: the default enterprise-service page (banner, intro, case
 * articles), a user's EAP company, its videos (paged) and its EAP consultants.
 * Tables: "eapDefault" {advImage, advUrl, content}, "eapCases" {articleId} (rows of "articles"),
 * "eapCompanies" {id, name, content, face, advImage, advUrl, expireDate}, "eapMembers" {userId, jobNumber}
 * (the company is the user's companyId), "eapVideos" {companyId, title, summary, videoUrl},
 * "eapConsultants" {companyId, eapName, consultId} (shared with the orders; consultants are "users" rows).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EapApi {

    public static void register() {
        StubServer.get("api/EAP/GetDefaultEa", req -> {
            JsonObject result = Store.copy(StubServer.store.table("eapDefault").get(0).getAsJsonObject());
            JsonArray articles = new JsonArray();
            for (JsonElement e : StubServer.store.table("eapCases")) {
                JsonObject a = StubServer.store.find("articles", "id", Store.str(e.getAsJsonObject(), "articleId"));
                if (a == null) continue;
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "imageUrl", "title", "summary"}) o.addProperty(f, Store.str(a, f));
                articles.add(o);
            }
            result.add("listArticle", articles);
            return StubServer.ok(result);
        });

        // The user's company, or null when the user belongs to none.
        StubServer.get("api/EAP/GetEapByUserId", req -> {
            JsonObject user = StubServer.store.find("users", "id", req.userId("uid"));
            JsonObject company = StubServer.store.find("eapCompanies", "id", Store.str(user, "companyId"));
            if (company == null) return StubServer.ok(null);
            JsonObject o = Store.copy(company);
            o.addProperty("face", CoreApi.face(Store.str(company, "face")));
            o.addProperty("jobNumber", Store.str(StubServer.store.find("eapMembers", "userId", Store.str(user, "id")), "jobNumber"));
            return StubServer.ok(o);
        });

        StubServer.get("api/EAP/GetGetEapVideo", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : StubServer.store.where("eapVideos", "companyId", req.param("eapid"))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(v, "id"));
                o.addProperty("title", Store.str(v, "title"));
                o.addProperty("summary", Store.str(v, "summary"));
                o.addProperty("videoUrl", CoreApi.face(Store.str(v, "videoUrl")));
                out.add(o);
            }
            return StubServer.ok(StubServer.page(out, req));
        });

        StubServer.get("api/EAP/GetEapConsultant", req -> {
            JsonObject company = StubServer.store.find("eapCompanies", "id", req.param("eapid"));
            if (company == null) return StubServer.fail("企业不存在");
            if (expired(company)) return StubServer.fail("您的EAP企业时间已经到期");
            JsonArray out = new JsonArray();
            for (JsonElement e : StubServer.store.where("eapConsultants", "companyId", Store.str(company, "id"))) {
                JsonObject u = StubServer.store.find("users", "id", Store.str(e.getAsJsonObject(), "consultId"));
                if (u == null) continue;
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "sex", "status", "nickName", "gradeName", "cityName"}) o.addProperty(f, Store.str(u, f));
                o.addProperty("face", CoreApi.face(Store.str(u, "face")));
                out.add(o);
            }
            return StubServer.ok(out);
        });
    }

    /** Expired from the expiry day on (as the app counts it). */
    static boolean expired(JsonObject company) {
        String day = Store.str(company, "expireDate");
        return (day.length() > 10 ? day.substring(0, 10) : day).compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) <= 0;
    }
}
