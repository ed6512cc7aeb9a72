/*
 * Registers the account routes and keeps their state in named store tables: users keyed by uid,
 * sessions keyed by access token, the same sessions keyed by refresh token, and SMS codes keyed by
 * phone. Sign-in goes through login or oneClickLogin, which gather a phone's accounts that are not
 * canceled. SMS and one-click sign-in create an account when the phone has none, then pick chooses
 * one and token opens a new session. register installs authenticate as the server's auth hook,
 * mapping the Authorization header to a uid through uidForToken, and current looks that uid up in
 * users. The test helpers lock the store before touching its tables.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in (see StubServer): the sign-in service, a stand-in that does the
 * real work on the store. SMS codes are recorded and printed (no message is sent); password,
 * SMS and one-click login; the enterprise pick (400201); access tokens that expire (40102, or
 * 40105 once a refresh replaced them) and are revoked (40103), refresh tokens that answer 40106
 * when revoked or expired; user info, nickname, password change with an
 * SMS check, head photos (upload and the library), account cancel session and info, invite code,
 * user settings and notices.
 */
public final class AccountRoutes {

    /** Lifetimes in milliseconds; tests may shorten them through {@link #setTokenLifetimes}. */
    static long accessLifetime = 2 * 3600_000L;
    static long refreshLifetime = 30 * 24 * 3600_000L;
    static final long SMS_LIFETIME = 5 * 60_000L;

    /** One account; a phone may hold several (a personal one and enterprise ones). */
    public static final class User {
        public long uid;
        public String mobile;
        public String nickname;
        public String headPhotoUrl;
        public String password;
        public Long enterpriseId;
        public String enterpriseName;
        public int accountLevel = 1;
        public long vipStartTime;
        public long vipEndTime;
        public int sparkPoints;
        public String inviteCode;
        public String invitedBy;
        public String rootFid;
        public boolean canceled;
        public long createTime = System.currentTimeMillis();
        public int signDays;
        public String lastSignDay;
    }

    static final class Session {
        String accessToken;
        String refreshToken;
        long uid;
        long accessExpires;
        long refreshExpires;
        boolean revoked;
        /** Replaced by a refresh: its access token answers 40105 (expired) from then on. */
        boolean superseded;
    }

    static final class SmsCode {
        String code;
        String type;
        long expires;
    }

    static final class Notice {
        String id;
        String text;
        String noticeName;
        long type;
        long tag;
        long priorityLevel;
        boolean closeAble = true;
        boolean popup;
    }

    static final class HeadPhoto {
        int id;
        String name;
        String url;
        int orderBy;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static Map<String, User> users(Store st) {
        return st.table("users");
    }

    private static Map<String, Session> sessions(Store st) {
        return st.table("sessions");
    }

    private static Map<String, Session> refreshes(Store st) {
        return st.table("refreshTokens");
    }

    private static Map<String, SmsCode> sms(Store st) {
        return st.table("smsCodes");
    }

    static void register(StubServer s) {
        seed(s);
        s.setAuth(AccountRoutes::authenticate);

        s.post("/api/user/user/v2/sms/code", r -> {
            String mobile = r.required("mobile");
            SmsCode c = new SmsCode();
            c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
            c.type = r.param("type", "login");
            c.expires = System.currentTimeMillis() + SMS_LIFETIME;
            sms(r.store()).put(mobile, c);
            System.out.println("StubServer SMS to " + mobile + " (" + c.type + "): " + c.code);
            return null;
        });
        s.get("/api/user/user/sms/checkCode", r -> {
            checkSms(r.store(), r.required("mobile"), r.required("code"), false);
            return null;
        });
        s.post("/api/user/user/login", AccountRoutes::login);
        s.post("/api/user/user/newApp/oneClickLogin", AccountRoutes::oneClickLogin);
        s.get("/api/user/user/refreshToken", AccountRoutes::refresh);

        s.get("/api/user/user/info", r -> userInfo(r.store(), current(r)));
        s.post("/api/user/user/updateNickname", r -> {
            User u = current(r);
            String nickname = r.required("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 20) {
                throw new ApiError(400, "昵称长度需为1-20个字符");
            }
            u.nickname = nickname;
            return userInfo(r.store(), u);
        });
        s.post("/api/user/user/updatePassWord", r -> {
            String mobile = r.required("mobile");
            checkSms(r.store(), mobile, r.required("code"), true);
            String password = r.required("password");
            if (password.length() < 6) {
                throw new ApiError(400, "密码至少6位");
            }
            User caller = current(r);
            if (!mobile.equals(caller.mobile)) {
                throw new ApiError(403, "手机号与账号不符");
            }
            for (User u : users(r.store()).values()) {
                if (mobile.equals(u.mobile)) {
                    u.password = password;
                }
            }
            // A changed password ends every other session of the phone's accounts.
            String own = r.header("Authorization");
            for (Session ses : sessions(r.store()).values()) {
                User u = users(r.store()).get(String.valueOf(ses.uid));
                if (u != null && mobile.equals(u.mobile) && !ses.accessToken.equals(own)) {
                    ses.revoked = true;
                }
            }
            return null;
        });
        s.post("/api/user/user/headPhoto", r -> {
            User u = current(r);
            Req.Part file = r.filePart();
            if (file == null || file.bytes.length == 0) {
                throw new ApiError(400, "missing file");
            }
            String key = "head/" + u.uid + "/" + r.store().nextId();
            r.store().putObject(key, file.bytes, file.contentType == null ? "image/jpeg" : file.contentType);
            u.headPhotoUrl = publicUrl(s, key);
            return userInfo(r.store(), u);
        });
        s.get("/api/user/user/headPhotoLibrary", r -> {
            current(r);
            List<JsonObject> out = new ArrayList<>();
            for (HeadPhoto p : r.store().<HeadPhoto>table("headPhotos").values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("headPhotoUrl", p.url);
                o.addProperty("headphotoName", p.name);
                o.addProperty("orderBy", p.orderBy);
                o.addProperty("useState", 1);
                out.add(o);
            }
            return out;
        });
        s.post("/api/user/user/updateHeadPhoto", r -> {
            User u = current(r);
            HeadPhoto p = r.store().<HeadPhoto>table("headPhotos").get(String.valueOf(r.intParam("photoId", -1)));
            if (p == null) {
                throw new ApiError(404, "头像不存在");
            }
            u.headPhotoUrl = p.url;
            return userInfo(r.store(), u);
        });
        s.get("/api/user/public/photo/{key*}", r -> {
            Store.StoredObject o = r.store().object(r.pathParam("key"));
            if (o == null) {
                return Resp.empty(404);
            }
            return Resp.bytes(o.contentType, o.bytes);
        });

        s.get("/api/user/iflytek/account/cancel/session", r -> {
            User u = current(r);
            String sid = UUID.randomUUID().toString().replace("-", "");
            r.store().<Long>table("cancelSessions").put(sid, u.uid);
            // The app reads data.session (UserViewModel.fetchSession).
            JsonObject o = new JsonObject();
            o.addProperty("session", sid);
            return o;
        });
        s.get("/api/user/user/cancelInfo", r -> {
            User u = current(r);
            JsonObject o = new JsonObject();
            o.addProperty("accountType", u.enterpriseId == null ? "personal" : "enterprise");
            o.addProperty("bindThird", false);
            o.addProperty("canceled", u.canceled);
            o.addProperty("docsNum", DocRoutes.countOwned(r.store(), u.uid));
            o.addProperty("iflyNote", false);
            o.addProperty("mobile", u.mobile);
            o.addProperty("nickName", u.nickname);
            return o;
        });
        s.get("/api/user/user/invite/code", r -> {
            User u = current(r);
            JsonObject o = new JsonObject();
            o.addProperty("inviteCode", u.inviteCode);
            return o;
        });
        s.get("/api/fs/userSettings", r -> {
            User u = current(r);
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.uid);
            if (u.enterpriseId != null) {
                o.addProperty("enterpriseId", String.valueOf(u.enterpriseId));
            }
            o.addProperty("safeMode", false);
            o.addProperty("plainFolderFid", DocRoutes.rootOf(r.store(), u));
            return o;
        });

        s.get("/api/user/notice/noticebar", r -> {
            User u = current(r);
            Map<String, Boolean> dismissed = r.store().table("noticeDismissed");
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            for (Notice n : r.store().<Notice>table("notices").values()) {
                if (dismissed.containsKey(u.uid + ":" + n.id)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id);
                o.addProperty("text", n.text);
                o.addProperty("noticeName", n.noticeName);
                o.addProperty("type", n.type);
                o.addProperty("tag", n.tag);
                o.addProperty("priorityLevel", n.priorityLevel);
                o.addProperty("closeAble", n.closeAble);
                if (n.popup && !out.has("popup")) {
                    out.add("popup", o);
                } else {
                    list.add(o);
                }
            }
            out.add("bannerList", list);
            return out;
        });
        s.post("/api/user/notice/userOption", r -> {
            User u = current(r);
            String id = r.required("noticeId");
            if (!r.store().table("notices").containsKey(id)) {
                throw new ApiError(404, "公告不存在");
            }
            r.store().<Boolean>table("noticeDismissed").put(u.uid + ":" + id, Boolean.TRUE);
            return null;
        });
    }

    // ---- sign-in ----

    private static Object login(Req r) throws ApiError {
        Store st = r.store();
        String mobile = r.required("login");
        String code = r.required("code");
        String loginType = r.param("loginType", "code");
        List<User> accounts = accountsOf(st, mobile);
        boolean isNew = false;
        if ("password".equals(loginType)) {
            accounts.removeIf(u -> u.password == null || !u.password.equals(code));
            if (accounts.isEmpty()) {
                throw new ApiError(400101, "账号或密码错误");
            }
        } else {
            // Checked here and used up only once an account is picked, so the retry after 400201
            // can send the same code with the chosen eeUid.
            checkSms(st, mobile, code, false);
            if (accounts.isEmpty()) {
                accounts.add(createUser(r.server(), mobile, null));
                isNew = true;
            }
        }
        User user = pick(accounts, r.param("eeUid"));
        if (!"password".equals(loginType)) {
            sms(st).remove(mobile);
        }
        if (isNew) {
            PayRoutes.creditInvite(r.server(), user, r.param("inviteCode"));
        }
        return token(st, user, isNew);
    }

    private static Object oneClickLogin(Req r) throws ApiError {
        Store st = r.store();
        String carrierToken = r.required("token");
        String mobile = st.<String>table("carrierTokens").remove(carrierToken);
        if (mobile == null) {
            throw new ApiError(400102, "一键登录失败，请使用其他方式登录");
        }
        List<User> accounts = accountsOf(st, mobile);
        boolean isNew = accounts.isEmpty();
        if (isNew) {
            accounts.add(createUser(r.server(), mobile, null));
        }
        User user = pick(accounts, r.param("eeUid"));
        if (isNew) {
            PayRoutes.creditInvite(r.server(), user, r.param("inviteCode"));
        }
        return token(st, user, isNew);
    }

    /** Several accounts on one phone and none chosen: code 400201 with the accounts to pick from. */
    private static User pick(List<User> accounts, String eeUid) throws ApiError {
        if (eeUid != null && !eeUid.isEmpty()) {
            for (User u : accounts) {
                if (eeUid.equals(String.valueOf(u.uid))) {
                    return u;
                }
            }
            throw new ApiError(400202, "所选账号不存在");
        }
        if (accounts.size() > 1) {
            JsonArray list = new JsonArray();
            for (User u : accounts) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", u.uid);
                o.addProperty("enterpriseName", u.enterpriseName == null ? "个人账号" : u.enterpriseName);
                o.addProperty("nickname", u.nickname);
                o.addProperty("headPhotoUrl", u.headPhotoUrl);
                list.add(o);
            }
            throw new ApiError(400201, "请选择要登录的账号", list);
        }
        return accounts.get(0);
    }

    private static JsonObject token(Store st, User user, boolean isNew) {
        Session ses = newSession(st, user.uid);
        JsonObject o = tokenJson(ses);
        o.addProperty("from", "IFLYNOTE_ANDROID");
        o.addProperty("login", user.mobile);
        o.addProperty("uid", user.uid);
        o.addProperty("isNewUser", isNew);
        return o;
    }

    private static JsonObject tokenJson(Session ses) {
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", ses.accessToken);
        o.addProperty("refreshToken", ses.refreshToken);
        o.addProperty("expireTime", ses.accessExpires);
        o.addProperty("expiresIn", (int) ((ses.accessExpires - System.currentTimeMillis()) / 1000));
        return o;
    }

    private static Session newSession(Store st, long uid) {
        Session ses = new Session();
        ses.uid = uid;
        ses.accessToken = UUID.randomUUID().toString().replace("-", "");
        ses.refreshToken = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        ses.accessExpires = now + accessLifetime;
        ses.refreshExpires = now + refreshLifetime;
        sessions(st).put(ses.accessToken, ses);
        refreshes(st).put(ses.refreshToken, ses);
        return ses;
    }

    private static Object refresh(Req r) throws ApiError {
        Store st = r.store();
        Session old = refreshes(st).get(r.required("refreshToken"));
        if (old == null) {
            throw new ApiError(40104, "无效的刷新令牌");
        }
        // A revoked or expired refresh token ends the sign-in (the app logs out on 40106; an
        // "expired" code here would only make it refresh again).
        if (old.revoked) {
            throw new ApiError(40106, "登录已失效，请重新登录");
        }
        if (old.refreshExpires < System.currentTimeMillis()) {
            throw new ApiError(40106, "登录已过期，请重新登录");
        }
        // The old pair is used up: its refresh token is gone, its access token answers 40105.
        old.superseded = true;
        refreshes(st).remove(old.refreshToken);
        return tokenJson(newSession(st, old.uid));
    }

    private static String authenticate(Req r) throws ApiError {
        return String.valueOf(uidForToken(r.server(), r.header("Authorization")));
    }

    /**
     * The account an access token stands for: 40101 none, 40104 unknown, 40103 revoked, 40105
     * replaced by a refresh, 40102 expired. For sockets that carry the token in their URL.
     */
    public static long uidForToken(StubServer s, String token) throws ApiError {
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring(7);
        }
        if (token == null || token.isEmpty()) {
            throw new ApiError(40101, "未登录");
        }
        Session ses;
        synchronized (s.store()) {
            ses = sessions(s.store()).get(token);
        }
        if (ses == null) {
            throw new ApiError(40104, "无效的令牌");
        }
        if (ses.revoked) {
            throw new ApiError(40103, "登录已失效，请重新登录");
        }
        if (ses.superseded) {
            throw new ApiError(40105, "令牌已更新，请使用新令牌");
        }
        if (ses.accessExpires < System.currentTimeMillis()) {
            throw new ApiError(40102, "令牌已过期");
        }
        return ses.uid;
    }

    /** The calling account (401xx when the token does not hold). */
    public static User current(Req r) throws ApiError {
        String uid = r.userId();
        User u;
        synchronized (r.store()) {
            u = users(r.store()).get(uid);
        }
        if (u == null || u.canceled) {
            throw new ApiError(40103, "账号不可用");
        }
        return u;
    }

    public static User user(Store st, long uid) {
        return users(st).get(String.valueOf(uid));
    }

    private static void checkSms(Store st, String mobile, String code, boolean consume) throws ApiError {
        SmsCode c = sms(st).get(mobile);
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code)) {
            throw new ApiError(100201, "验证码错误或已过期");
        }
        if (consume) {
            sms(st).remove(mobile);
        }
    }

    private static List<User> accountsOf(Store st, String mobile) {
        List<User> out = new ArrayList<>();
        for (User u : users(st).values()) {
            if (mobile.equals(u.mobile) && !u.canceled) {
                out.add(u);
            }
        }
        return out;
    }

    private static User createUser(StubServer s, String mobile, String enterpriseName) {
        Store st = s.store();
        User u = new User();
        u.uid = st.nextId();
        u.mobile = mobile;
        u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        if (enterpriseName != null) {
            u.enterpriseName = enterpriseName;
            u.enterpriseId = st.nextId();
        }
        String code;
        do {
            code = Long.toString(Math.abs(RANDOM.nextLong()) % 2_176_782_336L, 36).toUpperCase();
        } while (findByInviteCode(st, code) != null);
        u.inviteCode = code;
        users(st).put(String.valueOf(u.uid), u);
        return u;
    }

    static User findByInviteCode(Store st, String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (User u : users(st).values()) {
            if (code.equals(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    static JsonObject userInfo(Store st, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("headPhotoUrl", u.headPhotoUrl);
        o.addProperty("mobile", u.mobile);
        o.addProperty("hasPassword", u.password != null);
        o.addProperty("isSeedUser", false);
        o.addProperty("accountLevel", u.accountLevel);
        o.addProperty("vipStartTime", u.vipStartTime);
        o.addProperty("vipEndTime", u.vipEndTime);
        o.addProperty("sparkValue", u.sparkPoints);
        JsonArray accounts = new JsonArray();
        for (User a : accountsOf(st, u.mobile)) {
            JsonObject ao = new JsonObject();
            ao.addProperty("uid", a.uid);
            if (a.enterpriseId != null) {
                ao.addProperty("enterpriseId", a.enterpriseId);
                ao.addProperty("enterpriseName", a.enterpriseName);
            }
            ao.addProperty("enterprise", a.enterpriseId != null);
            ao.addProperty("createTime", a.createTime);
            accounts.add(ao);
        }
        o.add("userAccountDtoList", accounts);
        return o;
    }

    /** An unsigned URL for pictures anyone may see (head photos). */
    static String publicUrl(StubServer s, String key) {
        return s.baseUrl() + "/api/user/public/photo/" + key;
    }

    // ---- seed data: the head photo library and a welcome notice ----

    private static void seed(StubServer s) {
        Store st = s.store();
        Color[] colors = {new Color(0x4A90E2), new Color(0x50B86C), new Color(0xF5A623), new Color(0xD0021B)};
        String[] names = {"蓝", "绿", "橙", "红"};
        for (int i = 0; i < colors.length; i++) {
            HeadPhoto p = new HeadPhoto();
            p.id = i + 1;
            p.name = names[i];
            p.orderBy = i;
            String key = "head/library/" + p.id + ".png";
            st.putObject(key, solidPng(colors[i]), "image/png");
            p.url = publicUrl(s, key);
            st.<HeadPhoto>table("headPhotos").put(String.valueOf(p.id), p);
        }
        Notice n = new Notice();
        n.id = "notice-1";
        n.noticeName = "welcome";
        n.text = "欢迎使用文档";
        n.type = 1;
        n.tag = 2002;
        n.priorityLevel = 1;
        st.<Notice>table("notices").put(n.id, n);
    }

    private static byte[] solidPng(Color c) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        return png(img);
    }

    /** The picture as PNG bytes. */
    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- for tests (no HTTP route reaches these) ----

    /** The SMS code last "sent" to a phone, or null. */
    public static String lastSmsCode(StubServer s, String mobile) {
        synchronized (s.store()) {
            SmsCode c = sms(s.store()).get(mobile);
            return c == null ? null : c.code;
        }
    }

    /** A one-click (carrier) token that stands for the phone, as a carrier SDK would hand out. */
    public static String carrierToken(StubServer s, String mobile) {
        synchronized (s.store()) {
            String token = UUID.randomUUID().toString();
            s.store().<String>table("carrierTokens").put(token, mobile);
            return token;
        }
    }

    /** Adds an account of an enterprise to a phone (a phone with several accounts must pick one). */
    public static User addEnterpriseAccount(StubServer s, String mobile, String enterpriseName) {
        synchronized (s.store()) {
            return createUser(s, mobile, enterpriseName);
        }
    }

    /** Lets access and refresh tokens issued from now on live that long (milliseconds). */
    public static void setTokenLifetimes(long accessMs, long refreshMs) {
        accessLifetime = accessMs;
        refreshLifetime = refreshMs;
    }

    /** Makes every access token (and, if asked, refresh token) of the account expire now. */
    public static void expireTokens(StubServer s, long uid, boolean refreshToo) {
        synchronized (s.store()) {
            long past = System.currentTimeMillis() - 1;
            for (Session ses : sessions(s.store()).values()) {
                if (ses.uid == uid) {
                    ses.accessExpires = past;
                    if (refreshToo) {
                        ses.refreshExpires = past;
                    }
                }
            }
        }
    }

    /** Revokes every session of the account (as a sign-in elsewhere or an admin would). */
    public static void revokeTokens(StubServer s, long uid) {
        synchronized (s.store()) {
            for (Session ses : sessions(s.store()).values()) {
                if (ses.uid == uid) {
                    ses.revoked = true;
                }
            }
        }
    }

    /** The accounts of a phone, for tests. */
    public static List<User> accounts(StubServer s, String mobile) {
        synchronized (s.store()) {
            return accountsOf(s.store(), mobile);
        }
    }
}
