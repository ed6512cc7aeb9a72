package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): spark points (count, daily sign-in, daily tasks,
 * receive, records), the goods catalogue and orders. A billing stand-in: prepay records an order
 * that stays unpaid; only a test's own call of {@link #markPaid} pays it (no HTTP route does).
 */
public final class PayRoutes {

    static final int SIGN_POINTS = 10;
    static final int SHARE_POINTS = 20;
    static final int INVITE_POINTS = 50;

    static final class PointRecord {
        int id;
        long uid;
        String orderId;
        String transactionType;
        int points;
        long createTime;
        long expireTime;
        long effectiveTime;
        int produceMethodId;
        String produceMethodName;
        String consumeFunctionName;
        String description;
    }

    static final class Goods {
        long id;
        String name;
        String category;
        int price;
        int originalPrice;
        int points;
        int vipDays;
        String description;
        int sort;
    }

    /** An order; status 0 unpaid, 1 paid. */
    public static final class Order {
        public String tradeNo;
        public long uid;
        public long goodsId;
        public int count;
        public int amount;
        public String payChannel;
        public int status;
        public long createTime;
        public long payTime;
    }

    /** Per account and day: what was received from the daily tasks. */
    static final class DayTasks {
        int invites;
        int invitesReceived;
        boolean shareReceived;
        int receiveCount;
    }

    private PayRoutes() {
    }

    static void register(StubServer s) {
        seedGoods(s.store());

        s.get("/api/user/points/count", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject o = new JsonObject();
            o.addProperty("sparkPoints", u.sparkPoints);
            return o;
        });
        s.get("/api/user/points/sign", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String today = today();
            JsonObject o = new JsonObject();
            if (today.equals(u.lastSignDay)) {
                o.addProperty("message", "今日已签到");
            } else {
                String yesterday = LocalDate.now(ZoneId.systemDefault()).minusDays(1).toString();
                u.signDays = yesterday.equals(u.lastSignDay) ? u.signDays + 1 : 1;
                u.lastSignDay = today;
                addPoints(r.store(), u, SIGN_POINTS, 1, "每日签到", null);
                o.addProperty("message", "签到成功，获得" + SIGN_POINTS + "星火值");
            }
            o.addProperty("consecutiveDays", u.signDays);
            o.addProperty("isSign", true);
            return o;
        });
        s.get("/api/user/points/daily/task", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DayTasks t = tasks(r.store(), u.uid);
            JsonObject o = new JsonObject();
            o.addProperty("inviteButtonStatus", t.invites > t.invitesReceived ? 1 : t.invites > 0 ? 2 : 0);
            o.addProperty("todayInviteCount", t.invites);
            o.addProperty("receiveCount", t.receiveCount);
            o.addProperty("shareButtonStatus", t.shareReceived ? 2 : 1);
            return o;
        });
        s.post("/api/user/points/receive", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DayTasks t = tasks(r.store(), u.uid);
            String method = r.required("method");
            int got;
            // The app names the tasks by number: 4 the invite reward, 5 the share reward.
            if (method.toLowerCase().contains("share") || method.equals("5")) {
                if (t.shareReceived) {
                    throw new ApiError(300101, "今日已领取");
                }
                t.shareReceived = true;
                got = SHARE_POINTS;
                addPoints(r.store(), u, got, 2, "每日分享", null);
            } else if (method.toLowerCase().contains("invite") || method.equals("4")) {
                int pending = t.invites - t.invitesReceived;
                if (pending <= 0) {
                    throw new ApiError(300102, "暂无可领取的邀请奖励");
                }
                t.invitesReceived = t.invites;
                got = pending * INVITE_POINTS;
                addPoints(r.store(), u, got, 3, "邀请好友", null);
            } else {
                throw new ApiError(300100, "未知任务 " + method);
            }
            t.receiveCount++;
            JsonObject o = new JsonObject();
            o.addProperty("points", got);
            o.addProperty("sparkPoints", u.sparkPoints);
            return o;
        });
        s.get("/api/user/points/records", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String type = r.param("type", "all");
            List<JsonObject> rows = new ArrayList<>();
            List<PointRecord> all = new ArrayList<>(r.store().<PointRecord>table("pointRecords").values());
            for (int i = all.size() - 1; i >= 0; i--) {
                PointRecord p = all.get(i);
                if (p.uid != u.uid) {
                    continue;
                }
                if (!"all".equals(type) && !type.equalsIgnoreCase(p.transactionType)) {
                    continue;
                }
                rows.add(recordJson(p));
            }
            return page(rows, r.intParam("pageNum", 1), r.intParam("pageSize", 20));
        });

        s.get("/api/user/goods/list", r -> {
            String category = r.param("category", "");
            List<JsonObject> out = new ArrayList<>();
            for (Goods g : r.store().<Goods>table("goods").values()) {
                if (category.isEmpty() || category.equals(g.category)) {
                    out.add(goodsJson(g));
                }
            }
            return out;
        });
        s.get("/api/user/goods/detail", r -> goodsJson(goods(r.store(), r.required("id"))));

        s.get("/api/user/alipay/prepay/{paymentChannel}", PayRoutes::prepay);
        s.get("/api/user/wechatPay/prepay/{paymentChannel}", PayRoutes::prepay);
        s.get("/api/user/order/detail", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Order o = r.store().<Order>table("orders").get(r.required("tradeNo"));
            if (o == null || o.uid != u.uid) {
                throw new ApiError(404, "订单不存在");
            }
            return orderJson(r.store(), o);
        });
    }

    private static Object prepay(Req r) throws ApiError {
        AccountRoutes.User u = AccountRoutes.current(r);
        Goods g = goods(r.store(), r.required("goodsId"));
        int count = Math.max(1, r.intParam("count", 1));
        Order o = new Order();
        o.tradeNo = "T" + r.store().nextId() + System.currentTimeMillis();
        o.uid = u.uid;
        o.goodsId = g.id;
        o.count = count;
        o.amount = g.price * count;
        o.payChannel = r.pathParam("paymentChannel");
        o.createTime = System.currentTimeMillis();
        r.store().<Order>table("orders").put(o.tradeNo, o);
        return orderJson(r.store(), o);
    }

    private static Goods goods(Store st, String id) throws ApiError {
        Goods g = st.<Goods>table("goods").get(id);
        if (g == null) {
            throw new ApiError(404, "商品不存在");
        }
        return g;
    }

    private static JsonObject orderJson(Store st, Order o) {
        Goods g = st.<Goods>table("goods").get(String.valueOf(o.goodsId));
        JsonObject j = new JsonObject();
        j.addProperty("tradeNo", o.tradeNo);
        j.addProperty("goodsId", o.goodsId);
        j.addProperty("goodsName", g == null ? null : g.name);
        j.addProperty("count", o.count);
        j.addProperty("totalAmount", o.amount);
        j.addProperty("paymentChannel", o.payChannel);
        j.addProperty("status", o.status);
        j.addProperty("createTime", o.createTime);
        if (o.payTime > 0) {
            j.addProperty("payTime", o.payTime);
        }
        return j;
    }

    private static JsonObject goodsJson(Goods g) {
        JsonObject j = new JsonObject();
        j.addProperty("id", g.id);
        j.addProperty("name", g.name);
        j.addProperty("category", g.category);
        j.addProperty("price", g.price);
        j.addProperty("originalPrice", g.originalPrice);
        j.addProperty("points", g.points);
        j.addProperty("description", g.description);
        j.addProperty("isVirtual", true);
        j.addProperty("enable", true);
        j.addProperty("sort", g.sort);
        return j;
    }

    private static void seedGoods(Store st) {
        Object[][] rows = {
                {"星火值 100", "points", 100, 100, 100, 0},
                {"星火值 600", "points", 500, 600, 600, 0},
                {"月度会员", "vip", 1800, 2500, 0, 31},
                {"年度会员", "vip", 16800, 30000, 0, 366},
        };
        int sort = 0;
        for (Object[] row : rows) {
            Goods g = new Goods();
            g.id = st.nextId();
            g.name = (String) row[0];
            g.category = (String) row[1];
            g.price = (Integer) row[2];
            g.originalPrice = (Integer) row[3];
            g.points = (Integer) row[4];
            g.vipDays = (Integer) row[5];
            g.description = g.points > 0 ? g.points + " 星火值" : g.vipDays + " 天会员";
            g.sort = sort++;
            st.<Goods>table("goods").put(String.valueOf(g.id), g);
        }
    }

    // ---- points ----

    static void addPoints(Store st, AccountRoutes.User u, int points, int methodId, String methodName, String orderId) {
        u.sparkPoints += points;
        PointRecord p = new PointRecord();
        p.id = (int) st.nextId();
        p.uid = u.uid;
        p.orderId = orderId;
        p.transactionType = points >= 0 ? "PRODUCE" : "CONSUME";
        p.points = points;
        p.createTime = System.currentTimeMillis();
        p.effectiveTime = p.createTime;
        p.expireTime = p.createTime + 365L * 24 * 3600_000L;
        p.produceMethodId = methodId;
        p.produceMethodName = points >= 0 ? methodName : null;
        p.consumeFunctionName = points < 0 ? methodName : null;
        p.description = methodName;
        st.<PointRecord>table("pointRecords").put(String.valueOf(p.id), p);
    }

    /** A new account signed up with an invite code: its inviter has one more invite to receive today. */
    static void creditInvite(StubServer s, AccountRoutes.User invitee, String inviteCode) {
        AccountRoutes.User inviter = AccountRoutes.findByInviteCode(s.store(), inviteCode);
        if (inviter == null || inviter.uid == invitee.uid) {
            return;
        }
        invitee.invitedBy = inviteCode;
        tasks(s.store(), inviter.uid).invites++;
    }

    private static DayTasks tasks(Store st, long uid) {
        Map<String, DayTasks> t = st.table("dayTasks");
        return t.computeIfAbsent(uid + ":" + today(), k -> new DayTasks());
    }

    private static JsonObject recordJson(PointRecord p) {
        return StubServer.GSON.toJsonTree(p).getAsJsonObject();
    }

    private static String today() {
        return LocalDate.now(ZoneId.systemDefault()).toString();
    }

    /** One page in the app's list shape {results, total, pageCount, count}; pages count from 1. */
    static <T> JsonObject page(List<T> rows, int pageNum, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.max(0, (Math.max(1, pageNum) - 1) * size);
        List<T> slice = from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
        JsonObject o = new JsonObject();
        o.add("results", StubServer.GSON.toJsonTree(slice));
        o.addProperty("total", rows.size());
        o.addProperty("pageCount", (rows.size() + size - 1) / size);
        o.addProperty("count", slice.size());
        return o;
    }

    // ---- for tests (no HTTP route reaches this) ----

    /** Pays an order as a payment provider's notice would: applies the goods (points or VIP days). */
    public static void markPaid(StubServer s, String tradeNo) {
        synchronized (s.store()) {
            Order o = s.store().<Order>table("orders").get(tradeNo);
            if (o == null || o.status == 1) {
                return;
            }
            o.status = 1;
            o.payTime = System.currentTimeMillis();
            Goods g = s.store().<Goods>table("goods").get(String.valueOf(o.goodsId));
            AccountRoutes.User u = AccountRoutes.user(s.store(), o.uid);
            if (g != null && u != null) {
                if (g.points > 0) {
                    addPoints(s.store(), u, g.points * o.count, 4, "购买" + g.name, o.tradeNo);
                }
                if (g.vipDays > 0) {
                    long now = System.currentTimeMillis();
                    long start = u.vipEndTime > now ? u.vipEndTime : now;
                    if (u.vipEndTime <= now) {
                        u.vipStartTime = now;
                    }
                    u.vipEndTime = start + (long) g.vipDays * o.count * 24 * 3600_000L;
                    u.accountLevel = 2;
                }
            }
        }
    }

    /** The orders of an account, newest last. */
    public static List<Order> orders(StubServer s, long uid) {
        synchronized (s.store()) {
            List<Order> out = new ArrayList<>();
            for (Order o : s.store().<Order>table("orders").values()) {
                if (o.uid == uid) {
                    out.add(o);
                }
            }
            return out;
        }
    }
}
