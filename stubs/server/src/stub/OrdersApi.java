/*
 * Stand-in routes of consultants, appointments, orders and payment: the senior consultant list, the EAP-user check,
 * the offline address, orders (created, listed per user and per consultant, cancelled, paid from the balance,
 * evaluated, replied to, chat log), recharge orders paid from the balance, and the friend check of a profile's 私聊.
 * Tables: "orders" (status 0 待确认, 1 未支付, 2 已支付, 3 已完成, 4 已评论, 5 已拒绝, 6 取消; orderType 0 图文语音,
 * 1 网络电话, 2 线下预约; orderSource 0 EAP, 1 高级咨询, 2 免费咨询), "orderComments" {orderId, userId, content},
 * "orderChatLogs", "rechargeOrders" {userId, orderNo, type 0 cash / 1 points, amount, pointNumber, status 0/1},
 * "wallets" {userId, balance, payPassword} (shared with the courses), "eapConsultants" {companyId, eapName, consultId},
 * "organizationAddresses" {organizationId, address}; consultants are "users" rows with userType "1".
 * No screen confirms, refuses or completes an order, so the stand-in does: a new order is confirmed at once
 * (未支付, or 已支付 when it costs nothing) and a paid order whose end time has passed is 已完成.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrdersApi {
    private static final String[] TYPE_NAMES = {"图文语音", "网络电话", "线下预约"};
    private static final String[] PRICE_FIELDS = {"graphicPrice", "phonePrice", "linePrice"};
    private static final List<String> SCORES = Arrays.asList("0.5", "1", "1.5", "2", "2.5", "3", "3.5", "4", "4.5", "5");

    public static void register() {
        // ---- consultants ----
        // Paid consultants filtered by field, city (a province takes its cities), recommendation, organization and
        // keyword, sorted by price when asked, paged.
        StubServer.post("api/Advisory/GetConsults", req -> {
            List<String> categoryIds = new ArrayList<>();
            for (String c : req.param("categoryId", "").split(",")) if (!c.trim().isEmpty()) categoryIds.add(c.trim());
            String cityId = req.param("cityId", "0");
            String recommend = req.param("recommend", "0");
            String organization = req.param("organization", "0");
            String keyWord = req.param("keyWord", "").trim();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : StubServer.store.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!"1".equals(Store.str(u, "userType")) || "true".equals(Store.str(u, "isFree"))) continue;
                if (!categoryIds.isEmpty() && none(Store.str(u, "categoryIds"), categoryIds)) continue;
                if (!"0".equals(cityId) && !cityId.equals(Store.str(u, "cityid"))
                        && !cityId.equals(Store.str(StubServer.store.find("cities", "id", Store.str(u, "cityid")), "parentId"))) continue;
                if ("1".equals(recommend) && !"true".equals(Store.str(u, "isRecommend"))) continue;
                if ("2".equals(recommend) && "true".equals(Store.str(u, "isRecommend"))) continue;
                if (!"0".equals(organization) && !organization.equals(Store.str(u, "organizationId"))) continue;
                if (!keyWord.isEmpty() && !(Store.str(u, "nickName").contains(keyWord) || Store.str(u, "trueName").contains(keyWord))) continue;
                list.add(u);
            }
            if ("1".equals(req.param("priceOrder"))) list.sort((a, b) -> Double.compare(money(a, "graphicPrice"), money(b, "graphicPrice")));
            if ("2".equals(req.param("priceOrder"))) list.sort((a, b) -> Double.compare(money(b, "graphicPrice"), money(a, "graphicPrice")));
            JsonArray result = new JsonArray();
            for (JsonObject u : list) result.add(QuestionsApi.consultRow(u));
            return StubServer.ok(StubServer.page(result, req));
        });
        // Whether the consultant serves the user's company as an EAP consultant.
        StubServer.post("api/Orders/TestIsEapUserOrConsult", req -> {
            JsonObject result = new JsonObject();
            result.addProperty("isEapUserConsult", String.valueOf(eap(req.userId("uid"), req.param("consultId", "")) != null));
            return StubServer.ok(result);
        });
        StubServer.get("api/Organization/GetOrganizationAddress", req -> {
            JsonObject consult = consultant(req.param("consultid"));
            if (consult == null) return StubServer.fail("咨询师不存在");
            JsonObject a = StubServer.store.find("organizationAddresses", "organizationId", Store.str(consult, "organizationId"));
            if (a == null) return StubServer.fail("该咨询师暂无线下咨询地址");
            JsonObject result = new JsonObject();
            result.addProperty("address", Store.str(a, "address"));
            return StubServer.ok(result);
        });
        // The private chat of a profile waits for this: whether the two users are friends.
        StubServer.post("api/Users/TestIsFriend", req -> {
            String uid = req.param("uid", "");
            String friendId = req.param("friendId", "");
            JsonObject result = new JsonObject();
            result.addProperty("isFriend", String.valueOf(StubServer.store.where("friends", o -> uid.equals(Store.str(o, "userId"))
                    && friendId.equals(Store.str(o, "friendId"))).size() > 0));
            return StubServer.ok(result);
        });

        // ---- orders ----
        StubServer.post("api/Orders/AddOrder", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            String uid = Store.str(me, "id");
            JsonObject consult = consultant(req.param("consultId"));
            if (consult == null) return StubServer.fail("咨询师不存在");
            if (uid.equals(Store.str(consult, "id"))) return StubServer.fail("自己不能咨询自己");
            int type = req.intParam("orderType", -1);
            if (type < 0 || type > 2) return StubServer.fail("请选择咨询方式");
            Date begin = date(req.param("beginTime"));
            Date end = date(req.param("endTime"));
            if (begin == null || end == null) return StubServer.fail("请选择预约时间");
            if (!end.after(begin)) return StubServer.fail("结束时间不能小于开始时间!");
            if (begin.before(new Date(System.currentTimeMillis() - 60000))) return StubServer.fail("开始时间不能小于当前时间!");
            if (req.param("trueName", "").trim().isEmpty() || req.param("phone", "").trim().isEmpty()) return StubServer.fail("请填写联系人和联系方式");
            if (req.param("helpReason", "").trim().isEmpty()) return StubServer.fail("求助原因未填写");
            boolean isEap = "true".equals(req.param("isEap"));
            JsonObject eap = isEap ? eap(uid, Store.str(consult, "id")) : null;
            if (isEap && eap == null) return StubServer.fail("您不是该咨询师服务的EAP企业用户");
            boolean free = "true".equals(Store.str(consult, "isFree"));
            String price = isEap || free ? "0" : Store.str(consult, PRICE_FIELDS[type]);
            double hours = (end.getTime() - begin.getTime()) / 3600000.0;
            double amount = Math.round(money(price) * hours * 100) / 100.0;
            JsonObject o = new JsonObject();
            o.addProperty("orderName", TYPE_NAMES[type] + "咨询-" + Store.str(consult, "nickName"));
            o.addProperty("orderDate", now());
            o.addProperty("userId", uid);
            o.addProperty("consultId", Store.str(consult, "id"));
            o.addProperty("orderType", String.valueOf(type));
            o.addProperty("orderSource", isEap ? "0" : free ? "2" : "1");
            o.addProperty("status", amount > 0 ? "1" : "2");
            o.addProperty("price", price);
            o.addProperty("amount", String.format(Locale.US, "%.2f", amount));
            o.addProperty("beginTime", format(begin));
            o.addProperty("endTime", format(end));
            for (String f : new String[]{"helpReason", "otherProblems", "trueName", "phone", "address"}) o.addProperty(f, req.param(f, ""));
            o.addProperty("isEap", String.valueOf(isEap));
            o.addProperty("isChange", "true");
            o.addProperty("eapName", eap == null ? "" : Store.str(eap, "eapName"));
            o.addProperty("customerServiceId", "a1");
            o.addProperty("customerServiceName", "客服小安");
            for (String f : new String[]{"commentScore", "commentContent", "commentDate", "payDate", "cancelDate", "completeDate"}) o.addProperty(f, "");
            o.addProperty("confirmDate", now());
            if (amount <= 0) o.addProperty("payDate", now());
            StubServer.store.insert("orders", o);
            o.addProperty("orderNo", "ZX" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + Store.str(o, "id"));
            return StubServer.ok(null);
        });
        // A member's appointments, newest first; the consultant's name, grade, sex and face come with each.
        StubServer.post("api/Orders/GetUserOrders", req -> {
            String uid = req.userId("uid");
            JsonArray result = new JsonArray();
            for (JsonObject o : orders("userId", uid)) {
                JsonObject consult = user(Store.str(o, "consultId"));
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "orderNo", "price", "beginTime", "endTime", "status", "consultId"}) row.addProperty(f, Store.str(o, f));
                row.addProperty("nickName", Store.str(consult, "nickName"));
                row.addProperty("gradeName", Store.str(consult, "gradeName"));
                row.addProperty("sex", Store.str(consult, "sex"));
                row.addProperty("face", CoreApi.face(Store.str(consult, "face")));
                row.addProperty("amount", money(o, "amount"));
                row.addProperty("isChange", "true".equals(Store.str(o, "isChange")));
                row.addProperty("orderSource", (int) money(o, "orderSource"));
                result.add(row);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
        // A consultant's appointments, newest first; the booking user's name, grade, sex and face come with each.
        StubServer.post("api/Orders/GetConsultOrders", req -> {
            String cid = req.userId("consultId");
            JsonArray result = new JsonArray();
            for (JsonObject o : orders("consultId", cid)) {
                JsonObject member = user(Store.str(o, "userId"));
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "userId", "orderType", "status", "orderSource"}) row.addProperty(f, (int) money(o, f));
                for (String f : new String[]{"orderNo", "price", "beginTime", "endTime", "eapName", "customerServiceId",
                        "customerServiceName"}) row.addProperty(f, Store.str(o, f));
                row.addProperty("face", CoreApi.face(Store.str(member, "face")));
                row.addProperty("nickName", Store.str(member, "nickName"));
                row.addProperty("gradeName", Store.str(member, "gradeName"));
                row.addProperty("sex", (int) money(member, "sex"));
                row.addProperty("amount", money(o, "amount"));
                row.addProperty("isEap", "true".equals(Store.str(o, "isEap")));
                row.addProperty("isChange", "true".equals(Store.str(o, "isChange")));
                result.add(row);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
        StubServer.get("api/Orders/GetOrder", req -> {
            JsonObject o = mine(req, req.param("oid"), true);
            if (o == null) return StubServer.fail("订单不存在");
            JsonObject member = user(Store.str(o, "userId"));
            JsonObject result = Store.copy(o);
            result.addProperty("userNickName", Store.str(member, "nickName"));
            result.addProperty("userSex", Store.str(member, "sex"));
            result.addProperty("userFace", CoreApi.face(Store.str(member, "face")));
            if (Store.str(o, "phone").isEmpty()) result.addProperty("phone", Store.str(member, "phone"));
            return StubServer.ok(result);
        });
        // Cancelling (status 6) by the member: only an order not yet under way that may still be changed; a paid
        // amount goes back to the balance.
        StubServer.post("api/Orders/UpdateOrder", req -> {
            JsonObject o = mine(req, req.param("oid"), false);
            if (o == null) return StubServer.fail("订单不存在");
            if (!"6".equals(req.param("status"))) return StubServer.fail("不能修改订单状态");
            String status = Store.str(o, "status");
            if (!("0".equals(status) || "1".equals(status) || "2".equals(status)) || !"true".equals(Store.str(o, "isChange"))) {
                return StubServer.fail("该订单不能取消");
            }
            Date begin = date(Store.str(o, "beginTime"));
            if (begin != null && !new Date().before(begin)) return StubServer.fail("预约已开始");
            if ("2".equals(status)) addBalance(Store.str(o, "userId"), money(o, "amount"));
            o.addProperty("status", "6");
            o.addProperty("cancelDate", now());
            return StubServer.ok(null);
        });
        StubServer.post("api/Orders/TestCanPay", req -> {
            JsonObject o = mine(req, req.param("oid"), false);
            if (o == null) return StubServer.fail("订单不存在");
            switch (Store.str(o, "status")) {
                case "0":
                    return StubServer.fail("订单尚未确认");
                case "1":
                    return StubServer.ok(null);
                case "2":
                case "3":
                case "4":
                    return StubServer.fail("订单已支付");
                default:
                    return StubServer.fail("订单已失效");
            }
        });
        StubServer.post("api/Orders/UserPayOrderAmount", req -> {
            JsonObject o = mine(req, req.param("oid"), false);
            if (o == null) return StubServer.fail("订单不存在");
            if (!"1".equals(Store.str(o, "status"))) return StubServer.fail("订单不是未支付状态");
            String err = pay(Store.str(o, "userId"), money(o, "amount"));
            if (err != null) return StubServer.fail(err);
            o.addProperty("status", "2");
            o.addProperty("payDate", now());
            return StubServer.ok(null);
        });
        // Evaluating a finished order (MyCommentActivity): the score in half points and the text; the order becomes 已评论.
        StubServer.post("api/Orders/AddOrderComment", req -> {
            JsonObject o = mine(req, req.param("oid"), false);
            if (o == null) return StubServer.fail("订单不存在");
            if (!"3".equals(Store.str(o, "status"))) return StubServer.fail("只能评价已完成的订单");
            if (!SCORES.contains(req.param("score", ""))) return StubServer.fail("请选择评价分数!");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("请填写评价内容");
            o.addProperty("commentScore", req.param("score"));
            o.addProperty("commentContent", content);
            o.addProperty("commentDate", now());
            o.addProperty("status", "4");
            return StubServer.ok(null);
        });
        // Replies under an order's evaluation, newest first.
        StubServer.get("api/Advisory/GetOrderComment", req -> {
            List<JsonObject> list = rows(StubServer.store.where("orderComments", "orderId", req.param("oid", "")));
            list.sort((a, b) -> Double.compare(money(b, "id"), money(a, "id")));
            JsonArray result = new JsonArray();
            for (JsonObject c : list) {
                JsonObject author = user(Store.str(c, "userId"));
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "orderId", "userId"}) row.addProperty(f, (int) money(c, f));
                row.addProperty("content", Store.str(c, "content"));
                row.addProperty("nickName", Store.str(author, "nickName"));
                row.addProperty("face", CoreApi.face(Store.str(author, "face")));
                row.addProperty("createdDate", Store.str(c, "createdDate"));
                result.add(row);
            }
            return StubServer.ok(StubServer.page(result, req));
        });
        StubServer.post("api/Advisory/AddOrderComment", req -> {
            JsonObject me = req.user();
            if (me == null) return new Req.Status(401, StubServer.fail("请先登录"));
            JsonObject o = StubServer.store.find("orders", "id", req.param("orderId"));
            if (o == null || Store.str(o, "commentContent").isEmpty()) return StubServer.fail("评价不存在");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) return StubServer.fail("请输入评论内容!");
            JsonObject row = new JsonObject();
            row.addProperty("orderId", Store.str(o, "id"));
            row.addProperty("userId", Store.str(me, "id"));
            row.addProperty("content", content);
            row.addProperty("createdDate", now());
            StubServer.store.insert("orderComments", row);
            return StubServer.ok(null);
        });
        // The chat of an order, as the conversation screen reports it when closed.
        StubServer.post("api/Orders/AddOrderChatLog", req -> {
            JsonObject o = mine(req, req.param("orderId"), true);
            if (o == null) return StubServer.fail("订单不存在");
            JsonObject row = new JsonObject();
            row.addProperty("orderId", Store.str(o, "id"));
            row.addProperty("userId", Store.str(req.user(), "id"));
            row.addProperty("beginTime", req.param("beginTime", ""));
            row.addProperty("endTime", req.param("endTime", ""));
            StubServer.store.insert("orderChatLogs", row);
            return StubServer.ok(null);
        });

        // ---- recharge orders ----
        StubServer.get("api/Orders/GetCouponOrder", req -> {
            JsonObject me = req.user();
            JsonObject r = StubServer.store.find("rechargeOrders", "id", req.arg(0));
            if (me == null || r == null || !Store.str(me, "id").equals(Store.str(r, "userId"))) return StubServer.fail("订单不存在");
            return StubServer.ok(r);
        });
        // Buying points with the balance.
        StubServer.post("api/Orders/UserPayPointAmount", req -> {
            JsonObject me = req.user();
            JsonObject r = StubServer.store.find("rechargeOrders", "id", req.param("oid"));
            if (me == null || r == null || !Store.str(me, "id").equals(Store.str(r, "userId")) || !"1".equals(Store.str(r, "type"))) {
                return StubServer.fail("订单不存在");
            }
            if (!"0".equals(Store.str(r, "status"))) return StubServer.fail("订单已支付");
            String err = pay(Store.str(me, "id"), money(r, "amount"));
            if (err != null) return StubServer.fail(err);
            r.addProperty("status", "1");
            r.addProperty("payDate", now());
            me.addProperty("point", String.valueOf((int) money(me, "point") + (int) money(r, "pointNumber")));
            return StubServer.ok(null);
        });
    }

    /** Whether none of the ids in a comma list is wanted. */
    private static boolean none(String ids, List<String> wanted) {
        for (String id : ids.split(",")) if (wanted.contains(id.trim())) return false;
        return true;
    }

    /** The order of the signed-in user (or, when the consultant may see it too, of its consultant), or null. */
    private static JsonObject mine(Req req, String oid, boolean consultantToo) {
        JsonObject me = req.user();
        JsonObject o = StubServer.store.find("orders", "id", oid);
        if (me == null || o == null) return null;
        settle(o);
        String id = Store.str(me, "id");
        if (id.equals(Store.str(o, "userId")) || consultantToo && id.equals(Store.str(o, "consultId"))) return o;
        return null;
    }

    /** The orders whose field holds the id, newest first, each settled. */
    private static List<JsonObject> orders(String field, String id) {
        List<JsonObject> list = rows(StubServer.store.where("orders", field, id));
        list.sort((a, b) -> Double.compare(money(b, "id"), money(a, "id")));
        for (JsonObject o : list) settle(o);
        return list;
    }

    /** A paid order whose end time has passed is finished. */
    private static void settle(JsonObject o) {
        Date end = date(Store.str(o, "endTime"));
        if ("2".equals(Store.str(o, "status")) && end != null && end.before(new Date())) {
            o.addProperty("status", "3");
            o.addProperty("completeDate", format(end));
        }
    }

    /** Takes the amount from the user's balance; the fault, or null when paid. */
    private static String pay(String uid, double amount) {
        JsonObject w = StubServer.store.find("wallets", "userId", uid);
        double balance = money(w, "balance");
        if (balance < amount) return "余额不足";
        if (amount > 0) w.addProperty("balance", String.format(Locale.US, "%.2f", balance - amount));
        return null;
    }

    private static void addBalance(String uid, double amount) {
        JsonObject w = StubServer.store.find("wallets", "userId", uid);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("userId", uid);
            w.addProperty("payPassword", Store.str(user(uid), "payPassword"));
            StubServer.store.table("wallets").add(w);
        }
        w.addProperty("balance", String.format(Locale.US, "%.2f", money(w, "balance") + amount));
    }

    /** The EAP row by which the consultant serves the user's company, or null. */
    private static JsonObject eap(String uid, String consultId) {
        String company = Store.str(user(uid), "companyId");
        if (company.isEmpty() || "0".equals(company)) return null;
        for (JsonElement e : StubServer.store.table("eapConsultants")) {
            JsonObject o = e.getAsJsonObject();
            if (company.equals(Store.str(o, "companyId")) && consultId.equals(Store.str(o, "consultId"))) return o;
        }
        return null;
    }

    private static JsonObject user(String id) {
        return StubServer.store.find("users", "id", id);
    }

    private static JsonObject consultant(String id) {
        JsonObject u = user(id);
        return u != null && "1".equals(Store.str(u, "userType")) ? u : null;
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static double money(JsonObject o, String field) {
        return money(Store.str(o, field));
    }

    private static double money(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A time as the app sends it ("yyyy-MM-dd HH:mm", seconds optional), or null. */
    private static Date date(String s) {
        if (s == null) return null;
        try {
            return new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    private static String now() {
        return format(new Date());
    }
}
