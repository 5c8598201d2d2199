// Stand-in for the app's payment server (not the real one): price plans, billing account, billing
// items and payments (PaymentApi, NeoPaymentApi), kept in LocalServer's memory. Every subscription
// answers unpaid: a submitted payment (WeChat Pay's too) stays PENDING and its billing item INACTIVE. Only a test's own
// call to LocalServer.setSubscriptionPaid marks one paid. Used by the README's start command and the tests.
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.LocalServer.CODE_FAIL;
import static localserver.LocalServer.Fail;
import static localserver.LocalServer.rec;

/**
 * Each endpoint in register is bound through LocalServer.on to a handler over the in-memory tables
 * plan, customer, item and payment, and its id comes from the shared counter s.ids. Billing items
 * are looked up by tracker identity or by item id and pass through expire on the way out, so a
 * paid item whose current payment has run out turns EXPIRED when it is read. pay adds a PENDING
 * payment and makes it the item's nextPayment with its plan; setPaid completes a matching pending
 * payment (or a new TEST one) as SUCCESS and moves it to currentPayment, clearing nextPayment when
 * it was that one. The cancel and refund routes come from PAYMENT_STATE_CHANGES and reject a
 * payment that is not in the state its row needs. A request for another account's item or payment
 * fails with CODE_FAIL.
 */
final class PayRoutes {

    static final String UNPAID = "INACTIVE";
    static final String PAID = "ACTIVE";
    /** the stand-in's own WeChat Pay merchant number (it signs nothing: it has no merchant key) */
    static final String MERCHANT_ID = "localserver";
    /** the code the app reads as "the tracker has no billing item yet" */
    static final int CODE_NO_BILLING_ITEM = 311;

    private PayRoutes() {
    }

    /** Payment endpoints that end a payment: endpoint, the state they set, the state they need (or null). */
    private static final String[][] PAYMENT_STATE_CHANGES = {
            {"api/v1/payment/cancel", "CANCEL", "PENDING"},
            {"api/v1/wechatpay/cancel", "CANCEL", "PENDING"},
            {"api/v1/payment/refund", "REFUND", "SUCCESS"},
    };

    static void register(LocalServer s) {
        s.on("api/v2/priceplan/list", c -> {
            List<Object> plans = new ArrayList<>();
            for (Map<String, Object> p : s.table("plan").values()) if (Boolean.TRUE.equals(p.get("enable"))) plans.add(p);
            return rec("plans", plans);
        });
        s.on("api/v1/billing/register", c -> rec("id", customer(s, c.uid).get("cid")));
        s.on("api/v1/billing/account", c -> s.table("customer").containsKey(c.uid) ? customerData(s, c.uid) : null);
        s.on("api/v1/billing/checktype", c -> rec("target", c.need("target"), "subscribable", true, "status", status(s, c.need("target"))));
        s.on("api/v1/billing/additem", c -> rec("id", item(s, c.uid, c.need("target"), true).get("id")));
        s.on("api/v1/billing/item", c -> item(s, c.uid, c.need("target"), false));
        s.on("api/v1/payment/history", c -> {
            Object item = ownItem(s, c).get("id");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : s.table("payment").values()) if (item.equals(p.get("billingItemId"))) list.add(p);
            return list;
        });
        s.on("api/v1/payment/precheck api/v1/wechatpay/precheck", c -> {
            Map<String, Object> item = ownItem(s, c);
            Map<String, Object> plan = s.row("plan", c.num("plan"));
            return rec("item", item.get("id"), "plan", plan.get("id"), "payable", Boolean.TRUE.equals(plan.get("enable")));
        });
        s.on("api/v1/payment/submit", c -> {
            if (c.str("code") != null) throw new Fail(CODE_FAIL, "no such gift code");
            return pay(s, c, c.str("method"));
        });
        s.on("api/v1/wechatpay/submit", c -> {
            Map<String, Object> p = pay(s, c, "WECHAT");
            return rec("payment", p.get("id"), "prepayId", p.get("orderId"), "partnerId", MERCHANT_ID, "merchantkey", null);
        });
        s.on("api/v1/payment/prepay api/v1/wechatpay/prepay", c -> rec("item", ownItem(s, c).get("id"), "status", ownItem(s, c).get("status")));
        s.on("api/v1/payment/status", c -> ownPayment(s, c));
        for (String[] row : PAYMENT_STATE_CHANGES)
            s.on(row[0], c -> {
                Map<String, Object> p = ownPayment(s, c);
                if (!row[2].equals(p.get("state"))) throw new Fail(CODE_FAIL, "payment is " + p.get("state"));
                p.put("state", row[1]);
                p.put("updateTime", System.currentTimeMillis());
                return null;
            });
        s.on("api/v1/subscription/cancel", c -> {
            Map<String, Object> p = ownPayment(s, c);
            p.put("recurring", false);
            return null;
        });
        s.on("api/v1/billing/precheckaccountclosure", c -> {
            List<Object> active = new ArrayList<>();
            for (Map<String, Object> i : s.table("item").values())
                if (Long.valueOf(c.uid).equals(i.get("uid")) && PAID.equals(i.get("status"))) active.add(i);
            return rec("closable", active.isEmpty(), "items", active);
        });
        s.on("api/v1/billing/transferitem", c -> {
            Map<String, Object> from = item(s, c.uid, c.need("from"), false);
            if (findItem(s, c.need("to")) != null) throw new Fail(CODE_FAIL, "target has a billing item");
            from.put("identity", c.need("to"));
            return null;
        });
    }

    static long addPlan(LocalServer s, String name, int months, double price, String currency, boolean recurring, boolean premium) {
        long id = s.ids.incrementAndGet();
        long now = System.currentTimeMillis();
        s.table("plan").put(id, rec("id", id, "planId", id, "name", name, "desc", name, "months", months, "price", price,
                "listPrice", price, "discount", 0, "enable", true, "currency", currency, "premium", premium,
                "recurring", recurring, "createTime", now, "updateTime", now, "total", price));
        return id;
    }

    /** Billing status of a tracker: unpaid unless setPaid marked it. */
    static String status(LocalServer s, String identity) {
        Map<String, Object> item = findItem(s, identity);
        return item == null ? UNPAID : (String) item.get("status");
    }

    static void setPaid(LocalServer s, String identity, long planId, long expirationTime) {
        Map<String, Object> item = findItem(s, identity);
        if (item == null) throw new IllegalStateException("no billing item for " + identity);
        Map<String, Object> plan = s.row("plan", planId);
        Map<String, Object> payment = null;
        for (Map<String, Object> p : s.table("payment").values())
            if (item.get("id").equals(p.get("billingItemId")) && "PENDING".equals(p.get("state")) && p.get("pricePlanId").equals(planId)) payment = p;
        if (payment == null) payment = newPayment(s, (Long) item.get("uid"), item, plan, "TEST");
        long now = System.currentTimeMillis();
        payment.put("state", "SUCCESS");
        payment.put("effectiveTime", now);
        payment.put("expirationTime", expirationTime);
        payment.put("updateTime", now);
        item.put("status", PAID);
        item.put("currentPlan", plan);
        item.put("currentPayment", payment);
        if (item.get("nextPayment") == payment) {
            item.put("nextPayment", null);
            item.put("nextPlan", null);
        }
    }

    private static Map<String, Object> pay(LocalServer s, LocalServer.Call c, String method) {
        Map<String, Object> item = ownItem(s, c);
        Map<String, Object> plan = s.row("plan", c.num("plan"));
        Map<String, Object> p = newPayment(s, c.uid, item, plan, method);
        p.put("recurring", Boolean.parseBoolean(c.str("recurring")));
        item.put("nextPayment", p);
        item.put("nextPlan", plan);
        return p;
    }

    private static Map<String, Object> newPayment(LocalServer s, long uid, Map<String, Object> item, Map<String, Object> plan, String method) {
        long id = s.ids.incrementAndGet();
        // the payment's record as both of the app's readers take it: the billing item's payments and the bills
        String record = s.gson.toJson(rec("planName", plan.get("name"), "plan", plan.get("name"),
                "sum", Math.round((Double) plan.get("price")), "months", plan.get("months"), "premium", plan.get("premium"),
                "currency", plan.get("currency"), "target", item.get("identity")));
        Map<String, Object> p = rec("id", id, "payment", id, "orderId", "order-" + id, "uid", uid, "billingItemId", item.get("id"),
                "state", "PENDING", "pricePlanId", plan.get("id"), "recurring", false, "msg", "",
                "effectiveTime", 0L, "expirationTime", 0L, "createTime", System.currentTimeMillis(), "updateTime", System.currentTimeMillis(),
                "method", method, "premiumUpgrade", false, "record", record);
        s.table("payment").put(id, p);
        return p;
    }

    private static Map<String, Object> customer(LocalServer s, long uid) {
        return s.table("customer").computeIfAbsent(uid, k -> rec("uid", uid, "cid", s.ids.incrementAndGet()));
    }

    private static Map<String, Object> customerData(LocalServer s, long uid) {
        Map<String, Object> data = rec("uid", uid, "cid", customer(s, uid).get("cid"));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> i : s.table("item").values()) if (Long.valueOf(uid).equals(i.get("uid"))) items.add(i);
        data.put("billingItems", items);
        return data;
    }

    private static Map<String, Object> findItem(LocalServer s, String identity) {
        for (Map<String, Object> i : s.table("item").values()) if (identity.equals(i.get("identity"))) return expire(i);
        return null;
    }

    /** A paid item whose payment ran out is expired. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> expire(Map<String, Object> item) {
        Map<String, Object> payment = (Map<String, Object>) item.get("currentPayment");
        if (PAID.equals(item.get("status")) && payment != null && (Long) payment.get("expirationTime") < System.currentTimeMillis()) {
            item.put("status", "EXPIRED");
            payment.put("state", "EXPIRED");
        }
        return item;
    }

    private static Map<String, Object> item(LocalServer s, long uid, String identity, boolean create) {
        Map<String, Object> item = findItem(s, identity);
        if (item == null && create) {
            long id = s.ids.incrementAndGet();
            item = rec("id", id, "uid", uid, "identity", identity, "status", UNPAID,
                    "currentPlan", null, "currentPayment", null, "nextPayment", null, "nextPlan", null);
            s.table("item").put(id, item);
        }
        if (item == null) throw new Fail(CODE_NO_BILLING_ITEM, "no billing item for " + identity);
        if (!Long.valueOf(uid).equals(item.get("uid"))) throw new Fail(CODE_FAIL, "billing item of another account");
        return item;
    }

    private static Map<String, Object> ownItem(LocalServer s, LocalServer.Call c) {
        Map<String, Object> item = expire(s.row("item", c.num("item")));
        if (!Long.valueOf(c.uid).equals(item.get("uid"))) throw new Fail(CODE_FAIL, "billing item of another account");
        return item;
    }

    private static Map<String, Object> ownPayment(LocalServer s, LocalServer.Call c) {
        Map<String, Object> p = s.row("payment", c.num("payment"));
        if (!Long.valueOf(c.uid).equals(p.get("uid"))) throw new Fail(CODE_FAIL, "payment of another account");
        return p;
    }
}
