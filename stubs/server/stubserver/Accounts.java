// Stand-in for the app's server, written for local runs and tests. It is not the real service.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts, phone binding, orders, commission and the mail outbox, all in memory. Orders start
 * pending (status 0) and become valid (status 3) only through {@link #approve}, which only a
 * test calls: nothing here makes a user paid by itself.
 */
final class Accounts {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** OrderTypeID to base price (yuan) and months, as CreateOrder offers them. */
    static final Map<Integer, int[]> TYPES = Map.of(0, new int[]{20, 1}, 2, new int[]{88, 6}, 3, new int[]{138, 12},
            9, new int[]{398, 600});

    static final class User {
        int aid, inviter;
        String loginName, passwordHash, mobile, email = "", uuid, invitationCode, registerDate;
    }

    static final class Order {
        int id, aid, type, status;
        LocalDateTime created, start, end;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private int nextAid = 1, nextOrder = 10001;

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("stub:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(Draws.ZONE).withNano(0);
    }

    private User byName(String loginName) {
        for (User u : users.values()) if (u.loginName.equals(nz(loginName))) return u;
        return null;
    }

    private User byId(String aid) {
        try {
            return users.get(Integer.parseInt(nz(aid)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> userFields(User u) {
        return Json.obj("msg", "ok", "AID", Integer.toString(u.aid), "AccountName", u.loginName,
                "RegisterDate", u.registerDate, "InvitationCode", u.invitationCode, "Inviter", Integer.toString(u.inviter));
    }

    /** register.ashx: the phone number is the login name. Reply {"msg":"ok",...} or {"msg":reason}. */
    synchronized Map<String, Object> register(Map<String, String> p) {
        String name = nz(p.get("LoginName")), pwd = nz(p.get("Password"));
        if (!name.matches("1\\d{10}")) return Json.obj("msg", "手机号格式不正确");
        if (pwd.isEmpty()) return Json.obj("msg", "密码不能为空");
        if (p.containsKey("Password2") && !pwd.equals(nz(p.get("Password2")))) return Json.obj("msg", "两次输入的密码不一致");
        if (byName(name) != null) return Json.obj("msg", "该手机号已被注册");
        int inviter = 0;
        String code = nz(p.get("InviterCode"));
        if (!code.isEmpty()) {
            for (User x : users.values()) if (x.invitationCode.equals(code)) inviter = x.aid;
            if (inviter == 0) return Json.obj("msg", "邀请码不存在");
        }
        User u = new User();
        u.aid = nextAid++;
        u.loginName = name;
        u.passwordHash = hash(pwd);
        u.mobile = nz(p.get("Mobile")).isEmpty() ? name : nz(p.get("Mobile"));
        u.uuid = nz(p.get("UUID"));
        u.invitationCode = String.format("%06d", (u.aid * 7919L + 123457L) % 1_000_000L);
        u.inviter = inviter;
        u.registerDate = now().format(DAY);
        users.put(u.aid, u);
        return userFields(u);
    }

    /** Synchronization.ashx: log in, bind the phone, report the user and the order in force. */
    synchronized Map<String, Object> sync(Map<String, String> p) {
        User u = byName(p.get("LoginName"));
        if (u == null || !u.passwordHash.equals(hash(nz(p.get("Password"))))) return Json.obj("msg", "用户名或密码错误");
        String uuid = nz(p.get("UUID"));
        if (!u.uuid.isEmpty() && !uuid.isEmpty() && !u.uuid.equals(uuid))
            return Json.obj("msg", "该账号已绑定其他手机，请先在原手机上解除绑定");
        if (u.uuid.isEmpty()) u.uuid = uuid;
        Map<String, Object> r = userFields(u);
        Order o = null;
        for (Order x : orders) if (x.aid == u.aid && (o == null || x.status == 3 || o.status != 3)) o = x;
        r.put("OrderID", o == null ? "0" : Integer.toString(o.id));
        r.put("OrderDate", o == null ? "" : o.created.format(Draws.TIME_FMT));
        r.put("OrderTimes", o == null ? "0" : Integer.toString(o.type));
        r.put("OrderStatus", o == null ? "0" : Integer.toString(o.status));
        r.put("DateRange", o == null ? "" : o.start.format(Draws.TIME_FMT) + "|" + o.end.format(Draws.TIME_FMT));
        return r;
    }

    /** Start of a new period: now, or the end of the user's current valid period if later. */
    private LocalDateTime periodStart(int aid, LocalDateTime from) {
        LocalDateTime s = from;
        for (Order x : orders) if (x.aid == aid && x.status == 3 && x.end.isAfter(s)) s = x.end;
        return s;
    }

    private Map<String, Object> orderFields(Order o) {
        return Json.obj("OrderID", Integer.toString(o.id), "OrderDate", o.created.format(Draws.TIME_FMT),
                "OrderTimes", Integer.toString(o.type), "OrderStatus", Integer.toString(o.status),
                "StartDate", o.start.format(Draws.TIME_FMT), "EndDate", o.end.format(Draws.TIME_FMT),
                "Money", price(o));
    }

    private int price(Order o) {
        int base = TYPES.get(o.type)[0];
        return users.get(o.aid).inviter > 0 ? (int) Math.ceil(base * 0.9) : base;
    }

    /** createOrder.ashx: a new pending order (or the user's pending order OrderID, re-typed). */
    synchronized Map<String, Object> createOrder(Map<String, String> p) {
        User u = byId(p.get("UserID"));
        if (u == null) return Json.obj("success", false, "info", "用户不存在，请先注册或同步数据");
        int type;
        try {
            type = Integer.parseInt(nz(p.get("OrderTypeID")));
        } catch (NumberFormatException e) {
            type = -1;
        }
        if (!TYPES.containsKey(type)) return Json.obj("success", false, "info", "订单类型不正确");
        Order o = null;
        for (Order x : orders) if (Integer.toString(x.id).equals(nz(p.get("OrderID"))) && x.aid == u.aid && x.status == 0) o = x;
        if (o == null) {
            o = new Order();
            o.id = nextOrder++;
            o.aid = u.aid;
            o.created = now();
            orders.add(o);
        }
        o.type = type;
        o.start = periodStart(u.aid, now());
        o.end = o.start.plusMonths(TYPES.get(type)[1]);
        return Json.obj("success", true, "info", "", "data", orderFields(o));
    }

    /** GetNewOrder.ashx: the user's newest order. */
    synchronized Map<String, Object> newOrder(Map<String, String> p) {
        User u = byId(p.get("AID"));
        if (u == null) return Json.obj("success", false, "info", "用户不存在");
        Order o = null;
        for (Order x : orders) if (x.aid == u.aid) o = x;
        if (o == null) return Json.obj("success", false, "info", "没有订单");
        return Json.obj("success", true, "info", "", "data", orderFields(o));
    }

    /** Test hook: the order is paid, its period starts now (or after the current one). */
    synchronized boolean approve(String orderId) {
        for (Order o : orders) {
            if (Integer.toString(o.id).equals(nz(orderId)) && o.status == 0) {
                o.start = periodStart(o.aid, now());
                o.end = o.start.plusMonths(TYPES.get(o.type)[1]);
                o.status = 3;
                return true;
            }
        }
        return false;
    }

    /** GetCommissionInfo.ashx: 30% of the base price of every paid order of invited users. */
    synchronized Map<String, Object> commission(Map<String, String> p) {
        User u = byId(p.get("AID"));
        if (u == null) return Json.obj("success", false, "info", "用户不存在");
        double total = 0;
        for (Order o : orders)
            if (o.status == 3 && users.get(o.aid).inviter == u.aid) total += Math.floor(TYPES.get(o.type)[0] * 0.3);
        return Json.obj("success", true, "info", "", "data", Json.obj("TotalMoney", total, "ExtractedMoney", 0.0,
                "CanExtractMoney", total));
    }

    /** UnBoundPhone.ashx: "ok" or a reason. */
    synchronized String unbind(Map<String, String> p) {
        User u = byId(p.get("AID"));
        if (u == null) return "用户不存在";
        if (!u.uuid.isEmpty() && !u.uuid.equals(nz(p.get("UUID")))) return "当前手机不是该账号绑定的手机";
        u.uuid = "";
        return "ok";
    }

    /** ModifyPassword.ashx: "ok" or a reason. */
    synchronized String modifyPassword(Map<String, String> p) {
        User u = byId(p.get("UserID"));
        if (u == null) return "用户不存在，请先同步数据";
        if (!u.passwordHash.equals(hash(nz(p.get("OldPwd"))))) return "原密码不正确";
        if (nz(p.get("NewPwd")).isEmpty()) return "新密码不能为空";
        u.passwordHash = hash(nz(p.get("NewPwd")));
        return "ok";
    }

    /** GetUserInfo.ashx: where a reset code can be sent. */
    synchronized Map<String, Object> userInfo(Map<String, String> p) {
        User u = byName(p.get("LoginName"));
        if (u == null) return Json.obj("success", false, "info", "用户不存在");
        return Json.obj("success", true, "info", "", "data", Json.obj("Email", u.email, "Mobile", u.mobile));
    }

    /** ResetPassword.ashx (the app checks the code itself). */
    synchronized Map<String, Object> resetPassword(Map<String, String> p) {
        User u = byName(p.get("LoginName"));
        if (u == null) return Json.obj("success", false, "info", "用户不存在");
        if (nz(p.get("Password")).isEmpty()) return Json.obj("success", false, "info", "密码不能为空");
        u.passwordHash = hash(nz(p.get("Password")));
        return Json.obj("success", true, "info", "密码已重置");
    }

    /** SendEmail.ashx: records the mail as "to\ttitle\tcontent"; nothing is sent. */
    synchronized Map<String, Object> sendEmail(Map<String, String> p) {
        String to = nz(p.get("Email"));
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Json.obj("success", false, "info", "邮箱地址不正确");
        mails.add(to + "\t" + nz(p.get("Title")) + "\t" + nz(p.get("Content")));
        return Json.obj("success", true, "info", "邮件已发送");
    }

    synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    synchronized boolean setEmail(String loginName, String email) {
        User u = byName(loginName);
        if (u == null) return false;
        u.email = nz(email);
        return true;
    }
}
