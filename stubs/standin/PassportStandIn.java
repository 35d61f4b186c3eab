// Stand-in for the passport server (passport.example/apis/...), a route set installed on AppApiServer:
// SMS codes (the phone number arrives RSA-encrypted with the app's public modulus, decrypted here with the
// matching private exponent), SMS-code login, user info, auth-cookie renewal and logout. Accounts, sent codes
// and auth cookies live in memory; so do the passwords of accounts that have one (password login,
// mobile_login) and the QR login tokens (gen_login_token, is_token_login: a token turns into a login once the
// account's own phone confirms it, confirmQrToken) and the WeChat sign-in codes (weixin_callback: a code the WeChat
// app handed out, weixinCode, is good once and signs its WeChat user in, making the account on first use; a QQ
// SDK token, save_auth_token, signs its QQ user in the same way); every
// answer comes from them and from the request. A signed-in user's nickname changes through update_info. Passwords change
// through the password pages: verify_mobile_authcode checks a texted code and hands out a token proving the phone,
// new_save_pwd saves a new password for the signed-in account or the phone such a token proves, set_pwd sets the
// signed-in account's, chpasswd changes it with the token of the safety inspection's env_check. Answers use the
// passport envelope: code ("A00000" is success), msg, data. Each account's
// devices live here too: the devices it is signed in on (a signed-in request's device_id joins them; another device
// signs in through signInElsewhere), device protection with its trusted devices, and the primary device (set after
// a signed-in env_check, unbound, undone), in the master-device mode the login and user info answers offer
// (master_device "1"). An account's binding (bind_type) is told from its phone, and the verify
// center (captcha.example) opens its page for an account's phone.
package standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class PassportStandIn {

    /** The private half of the key whose modulus the app holds (PassportDeviceInfo). */
    private static final BigInteger MODULUS = new BigInteger("146507902120450086358949587255272819918549743545844286860774336729605385346069459194576896471148838647903041288842414231287637696198192553527665354165283953774567530306406817745684752919085617871425161803919918654821361019314163681245959926838385059430800444976265368335360729110238496663009457915969732578101");
    private static final BigInteger PRIVATE_EXPONENT = new BigInteger("108309929623507433725851160451622261089975663744085870552581238301255488045181581365904002838505900979460493315904221577214185061580518321229464064716236727151843944247251258242914708857757781033527215554073061410259399705027192968624797928374587850683251738416380939196127006355551323409048279052449102513473");

    public static final class Account {
        public final String uid;
        /** The phone (and its area code) replace_phone moves the account to. */
        public volatile String areaCode;
        public volatile String phone;
        public volatile String nickname;
        /** Profile fields update_info stores ("" until set; gender "0" female, "1" male). */
        public volatile String gender = "0";
        public volatile String birthday = "";
        public volatile String province = "";
        public volatile String city = "";
        public volatile String selfIntro = "";
        /** The avatar URL modify_icon set, and its pendant. */
        public volatile String icon = "";
        public volatile String pendant = "";

        Account(String uid, String areaCode, String phone) {
            this.uid = uid;
            this.areaCode = areaCode;
            this.phone = phone;
            this.nickname = "user" + uid;
        }
    }

    /** One SMS the server "sent": to whom and which code. */
    public static final class Sms {
        public final String areaCode;
        public final String phone;
        public final String code;

        Sms(String areaCode, String phone, String code) {
            this.areaCode = areaCode;
            this.phone = phone;
            this.code = code;
        }
    }

    public final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    /** Live auth cookies and the uid each belongs to. */
    public final Map<String, String> cookies = new ConcurrentHashMap<>();
    public final List<Sms> outbox = new CopyOnWriteArrayList<>();
    public final List<String> loggedOut = new CopyOnWriteArrayList<>();
    /** Passwords by account key (area code:phone). */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** QR login tokens handed out, and the account key that confirmed each ("" while nobody has). */
    public final Map<String, String> qrTokens = new ConcurrentHashMap<>();
    private final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
    /** WeChat auth codes not used yet, and the WeChat user (open id) each stands for. */
    private final Map<String, String> weixinCodes = new ConcurrentHashMap<>();
    private final AtomicLong uids = new AtomicLong(1_000_000L);
    private final SecureRandom random = new SecureRandom();

    private PassportStandIn() {
    }

    /** Adds the passport routes to a stand-in server. */
    public static PassportStandIn install(AppApiServer server) {
        PassportStandIn p = new PassportStandIn();
        server.passport = p;
        server.route("/apis/phone/secure_send_cellphone_authcode.action", p::sendCode);
        server.route("/apis/reglogin/cellphone_authcode_login.action", p::smsLogin);
        server.route("/apis/user/info.action", p::userInfoUnlessExpired);
        server.route("/apis/reglogin/renew_authcookie.action", p::renew);
        server.route("/apis/user/logout.action", p::logout);
        server.route("/apis/user/sso/gen_auth.action", p::genSsoAuth);
        server.route("/apis/reglogin/mobile_login.action", p::passwordLogin);
        server.route("/apis/qrcode/gen_login_token.action", p::genQrToken);
        server.route("/apis/qrcode/is_token_login.action", p::isTokenLogin);
        server.route("/apis/thirdparty/weixin_callback.action", p::weixinCallbackOnKnownDevice);
        server.route("/apis/thirdparty/save_auth_token.action", p::saveAuthToken);
        server.route("/apis/user/check_account.action", p::checkAccount);
        server.route("/apis/phone/get_support_areacode.action", p::supportAreaCodes);
        server.route("/apis/eye/env_check.action", p::envCheck);
        // the account home's binding and the verify center's page an inspection opens
        server.route("/apis/user/bind_type.action", p::bindType);
        server.route("/api/outer/verifycenter/initpage", p::verifyCenterInit);
        server.route("/apis/user/update_info.action", p::updateInfo);
        server.route("/apis/user/setting_conf.action", p::settingConf);
        server.route("/passport_headpic_upload", p::uploadHeadPic);
        server.route("/apis/user/modify_icon.action", p::modifyIcon);
        server.route("/ext/icon/pendant_conf.action", p::pendantConf);
        server.route("/apis/user/verify_status.action", p::verifyStatus);
        // password pages (modify / reset / set): an SMS code verified, then the new password saved
        server.route("/apis/phone/verify_mobile_authcode.action", p::verifyMobileAuthcode);
        server.route("/pages/secure/password/new_save_pwd.action", p::newSavePwd);
        server.route("/pages/secure/password/set_pwd.action", p::setPwd);
        server.route("/pages/secure/password/chpasswd.action", p::chpasswd);
        // the account's devices: online devices, trusted devices and device protection, the primary device
        server.route("/apis/user/get_online_device.action", p::onlineDevices);
        server.route("/apis/user/kick_device.action", p::kickDevice);
        server.route("/apis/user/list_trust_device.action", p::trustDevices);
        server.route("/apis/user/del_trust_device.action", p::delTrustDevice);
        server.route("/apis/user/add_trust_device.action", p::addTrustDevice);
        server.route("/apis/user/get_online_devices_for_add_trust_list.action", p::untrustedDevices);
        server.route("/apis/user/open_device_protect.action", r -> p.setProtect(r, true));
        server.route("/apis/user/close_device_protect.action", r -> p.setProtect(r, false));
        server.route("/apis/user/account_mdevice_info.action", p::mdeviceInfo);
        server.route("/apis/user/set_mdevice.action", p::setMdevice);
        server.route("/apis/user/unbind_mdevice.action", p::unbindMdevice);
        server.route("/apis/user/undo_modify_mdevice.action", p::undoUnbindMdevice);
        server.route("/apis/user/set_master_device.action", p::setMasterDevice);
        // Open API (openapi.example): a signed-in user authorizes a third party (AuthorizationActivity).
        server.route("/api/qipa/authorize", p::authorizeOpenApi);
        // change phone and phone verification
        server.route("/apis/phone/replace_phone.action", p::replacePhone);
        server.route("/apis/phone/verify.action", p::verifyPhone);
        server.route("/apis/phone/verify_account.action", p::verifyAccount);
        // the QR login page: the QR picture of a login token
        server.route("/apis/qrcode/token_login.action", p::qrPicture);
        // Open API: a third party's access token renewed with its refresh token (AuthorizationActivity)
        server.route("/api/oauth2/token", p::refreshOpenApiToken);
        return p;
    }

    /** The last code sent to a phone, or null. */
    public String lastCodeFor(String areaCode, String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sms s = outbox.get(i);
            if (s.areaCode.equals(areaCode) && s.phone.equals(phone)) {
                return s.code;
            }
        }
        return null;
    }

    /** An account that registered earlier with a password. */
    public Account addAccount(String areaCode, String phone, String password) {
        Account a = accountsByPhone.computeIfAbsent(key(areaCode, phone),
                k -> new Account(String.valueOf(uids.incrementAndGet()), areaCode, phone));
        passwords.put(key(areaCode, phone), password);
        return a;
    }

    /** The account's phone scanned the QR code and confirmed the login; false for an unknown token. */
    public boolean confirmQrToken(String token, Account account) {
        return qrTokens.replace(token, key(account.areaCode, account.phone)) != null;
    }

    /** What WeChat does when its user approves the app's sign-in: a one-time code for that user. */
    public String weixinCode(String openId) {
        String code = newCookie();
        weixinCodes.put(code, openId);
        return code;
    }

    /** The account a WeChat user signed in as, or null. */
    public Account weixinAccount(String openId) {
        return accountsByPhone.get("wx:" + openId);
    }

    private static String key(String areaCode, String phone) {
        return (areaCode == null ? "" : areaCode) + ":" + phone;
    }

    /** Undoes the client's textbook RSA; a value that is not a cipher text is taken as plain text. */
    static String decryptPhone(String value) {
        if (value == null) {
            return "";
        }
        try {
            byte[] cipher = Base64.getDecoder().decode(value);
            BigInteger c = new BigInteger(1, cipher);
            if (cipher.length < 64 || c.compareTo(MODULUS) >= 0) {
                return value;
            }
            byte[] plain = c.modPow(PRIVATE_EXPONENT, MODULUS).toByteArray();
            int start = 0;
            while (start < plain.length && plain[start] == 0) {
                start++;
            }
            return new String(plain, start, plain.length - start, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private String newCookie() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private AppApiServer.Reply sendCode(AppApiServer.Request r) {
        String phone = decryptPhone(r.param("cellphoneNumber"));
        String area = r.param("area_code");
        if (phone.isEmpty() || !phone.matches("\\d{5,15}")) {
            return AppApiServer.error("P00101", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(key(area, phone), code);
        outbox.add(new Sms(area == null ? "" : area, phone, code));
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /**
     * The checks (requestType) a signed-in account passes on its own phone (masked, as is, or none) without a code: the
     * safety inspections by email (3), by phone (5), before changing the password (6) and before setting the primary
     * device (24).
     */
    private static final java.util.Set<String> INSPECTIONS = new java.util.HashSet<>(java.util.Arrays.asList("3", "5", "6", "24"));

    /**
     * The environment check before an SMS (verify.example, and verifybk.example as its fallback): a sound
     * phone number passes at level 0 and is texted a code at once, which cellphone_authcode_login then takes; a
     * signed-in account's inspection of itself passes at level 1 (signedInEnvCheck).
     */
    private AppApiServer.Reply envCheck(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        String area = r.param("areaCode");
        String number = decryptPhone(java.net.URLDecoder.decode(String.valueOf(r.param("cellphoneNumber")), "UTF-8"));
        Account signedIn = accountOf(r.param("authcookie"));
        if (signedIn != null && (number.isEmpty() || number.contains("*") || number.equals(signedIn.phone))
                && INSPECTIONS.contains(r.param("requestType"))) {
            return signedInEnvCheck(signedIn);
        }
        String phone = unmasked(area, number);
        if (!phone.matches("\\d{5,15}")) {
            return AppApiServer.error("P00101", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(key(area, phone), code);
        outbox.add(new Sms(area == null ? "" : area, phone, code));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("level", 0);
        data.put("secure_page", 0);
        data.put("auth_type", 0);
        data.put("token", newCookie());
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply smsLogin(AppApiServer.Request r) {
        String area = r.param("area_code");
        // a masked number (the SMS re-login page's) stands for the account it masks
        String phone = unmasked(area, decryptPhone(r.param("cellphoneNumber")));
        String code = r.param("authCode");
        String expected = pendingCodes.get(key(area, phone));
        if (expected == null || !expected.equals(code)) {
            return AppApiServer.error("P00107", "验证码错误");
        }
        pendingCodes.remove(key(area, phone));
        boolean[] created = {false};
        Account account = accountsByPhone.computeIfAbsent(key(area, phone), k -> {
            created[0] = true;
            return new Account(String.valueOf(uids.incrementAndGet()), area == null ? "" : area, phone);
        });
        String cookie = newCookie();
        cookies.put(cookie, account.uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authcookie", cookie);
        data.put("isNewUser", created[0]);
        data.put("token", newCookie());
        return AppApiServer.ok(data);
    }

    private Account accountOf(String cookie) {
        String uid = cookie == null ? null : cookies.get(cookie);
        if (uid == null) {
            return null;
        }
        for (Account a : accountsByPhone.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private AppApiServer.Reply userInfo(AppApiServer.Request r) {
        String cookie = r.param("authcookie");
        Account a = accountOf(cookie);
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", a.uid);
        user.put("nickname", a.nickname);
        user.put("phone", a.phone.length() > 7 ? a.phone.substring(0, 3) + "****" + a.phone.substring(a.phone.length() - 4) : a.phone);
        user.put("area_code", a.areaCode);
        user.put("icon", a.icon);
        user.put("email", "");
        user.put("gender", a.gender);
        user.put("birthday", a.birthday);
        user.put("province", a.province);
        user.put("city", a.city);
        user.put("self_intro", a.selfIntro);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authcookie", cookie);
        data.put("userinfo", user);
        data.put("master_device", "1");
        data.put("vip_list", new Object[0]);
        Map<String, Object> reg = new LinkedHashMap<>();
        reg.put("ptid", r.param("ptid") == null ? "" : r.param("ptid"));
        reg.put("agenttype", r.param("agenttype") == null ? "" : r.param("agenttype"));
        data.put("reginfo", reg);
        return AppApiServer.ok(data);
    }

    /** A live cookie is swapped for a new one (the data is the new cookie); a dead one answers A00001. */
    private AppApiServer.Reply renew(AppApiServer.Request r) {
        String cookie = r.param("authcookie");
        String uid = cookie == null ? null : cookies.remove(cookie);
        if (uid == null) {
            return AppApiServer.error("A00001", "authcookie can not be renewed");
        }
        String fresh = newCookie();
        cookies.put(fresh, uid);
        return AppApiServer.ok(fresh);
    }

    private AppApiServer.Reply logout(AppApiServer.Request r) {
        String cookie = r.param("authcookie");
        String uid = cookie == null ? null : cookies.remove(cookie);
        if (uid == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        loggedOut.add(uid);
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** A signed-in account's web sign-in (with_login_cookie): its auth cookie and uid for the web pages, as Set-Cookie headers. */
    private AppApiServer.Reply genSsoAuth(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        AppApiServer.Reply reply = AppApiServer.ok(new LinkedHashMap<String, Object>());
        reply.headers.put("Set-Cookie", java.util.Arrays.asList("P00001=" + r.param("authcookie") + "; Path=/", "P00003=" + a.uid + "; Path=/"));
        return reply;
    }

    private Map<String, Object> loginData(Account a, String cookie) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", a.uid);
        user.put("nickname", a.nickname);
        user.put("phone", a.phone);
        user.put("area_code", a.areaCode);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authcookie", cookie);
        data.put("userinfo", user);
        data.put("master_device", "1");
        return data;
    }

    /** Password login: the account (email field: the phone) and its password; a wrong pair is refused. */
    private AppApiServer.Reply passwordLogin(AppApiServer.Request r) throws java.io.IOException {
        String area = r.param("area_code");
        String phone = r.param("email");
        String passwd = r.param("passwd");
        String expected = passwords.get(key(area, phone));
        if (expected == null || passwd == null || !expected.equals(java.net.URLDecoder.decode(passwd, "UTF-8"))) {
            return AppApiServer.error("P00117", "帐号或密码错误");
        }
        Account a = accountsByPhone.get(key(area, phone));
        String cookie = newCookie();
        cookies.put(cookie, a.uid);
        return AppApiServer.ok(loginData(a, cookie));
    }

    private AppApiServer.Reply genQrToken(AppApiServer.Request r) {
        String token = newCookie();
        qrTokens.put(token, "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return AppApiServer.ok(data);
    }

    /** Polled by the device showing the QR code: P00501 until the phone confirms, then a fresh auth cookie once. */
    private AppApiServer.Reply isTokenLogin(AppApiServer.Request r) {
        String token = r.param("token");
        String who = token == null ? null : qrTokens.get(token);
        if (who == null) {
            return AppApiServer.error("P01006", "token expired");
        }
        if (who.isEmpty()) {
            return AppApiServer.error("P00501", "token not login");
        }
        qrTokens.remove(token);
        Account a = accountsByPhone.get(who);
        String cookie = newCookie();
        cookies.put(cookie, a.uid);
        return AppApiServer.ok(loginData(a, cookie));
    }

    /** A WeChat code (once) signs its WeChat user in; the account is made on first sign-in. */
    private AppApiServer.Reply weixinCallback(AppApiServer.Request r) {
        String code = r.param("code");
        String openId = code == null ? null : weixinCodes.remove(code);
        if (openId == null) {
            return AppApiServer.error("P00001", "weixin code is invalid");
        }
        Account a = accountsByPhone.computeIfAbsent("wx:" + openId,
                k -> new Account(String.valueOf(uids.incrementAndGet()), "", ""));
        String cookie = newCookie();
        cookies.put(cookie, a.uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", a.uid);
        data.put("uname", a.nickname);
        data.put("cookie_qencry", cookie);
        data.put("login_state", newCookie());
        data.put("icon", "");
        data.put("accountType", r.param("type") == null ? "" : r.param("type"));
        return AppApiServer.ok(data);
    }

    /**
     * A third-party SDK's token (source 4: QQ) signs its user (ouid) in; the account is made on first sign-in. The
     * token is the SDK's own and is not checked further here.
     */
    private AppApiServer.Reply saveAuthToken(AppApiServer.Request r) {
        String ouid = r.param("ouid");
        String token = r.param("atoken");
        if (ouid == null || ouid.isEmpty() || token == null || token.isEmpty()) {
            return AppApiServer.error("P00001", "auth token is invalid");
        }
        Account a = accountsByPhone.computeIfAbsent("sns" + r.param("source") + ":" + ouid,
                k -> new Account(String.valueOf(uids.incrementAndGet()), "", ""));
        String cookie = newCookie();
        cookies.put(cookie, a.uid);
        return AppApiServer.ok(loginData(a, cookie));
    }

    /** Whether an account holds this phone number (data: true or false). */
    private AppApiServer.Reply checkAccount(AppApiServer.Request r) {
        // a masked number (the SMS re-login page's) stands for the account it masks
        String phone = unmasked(r.param("area_code"), decryptPhone(r.param("account")));
        return AppApiServer.ok(accountsByPhone.containsKey(key(r.param("area_code"), phone)));
    }

    /** The area codes phones may sign in with: name, area code, initial, region code; the first is local here. */
    private static final String[][] AREAS = {
            {"中国大陆", "86", "Z", "10000"},
            {"香港", "852", "X", "10852"},
            {"澳门", "853", "A", "10853"},
            {"台湾", "886", "T", "10886"},
            {"澳大利亚", "61", "A", "10061"},
    };

    /** The supported area codes: all grouped by initial, the first four as hot areas, the first as local. */
    private AppApiServer.Reply supportAreaCodes(AppApiServer.Request r) {
        Map<String, List<Object>> byInitial = new java.util.TreeMap<>();
        List<Object> hot = new java.util.ArrayList<>();
        for (String[] area : AREAS) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", area[0]);
            entry.put("acode", area[1]);
            entry.put("init", area[2]);
            entry.put("rcode", area[3]);
            byInitial.computeIfAbsent(area[2], k -> new java.util.ArrayList<>()).add(entry);
            if (hot.size() < 4) {
                hot.add(entry);
            }
        }
        List<Object> areas = new java.util.ArrayList<>();
        for (Map.Entry<String, List<Object>> group : byInitial.entrySet()) {
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("key", group.getKey());
            section.put("value", group.getValue());
            areas.add(section);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hotareas", hot);
        data.put("local", hot.get(0));
        data.put("areas", areas);
        return AppApiServer.ok(data);
    }

    /** The regions the profile's city picker offers: province code -> name, and per province city code -> name. */
    private static final String[][] REGIONS = {
            {"11", "北京", "1101", "北京"},
            {"31", "上海", "3101", "上海"},
            {"44", "广东", "4401", "广州", "4403", "深圳"},
    };

    /**
     * Stores the profile fields the request carries (an empty field stays as it was); a nickname another account
     * already holds is refused (P00600).
     */
    private AppApiServer.Reply updateInfo(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String nickname = decoded(r.param("nickname"));
        String gender = decoded(r.param("gender"));
        String birthday = decoded(r.param("birthday"));
        String province = decoded(r.param("province"));
        String city = decoded(r.param("city"));
        String intro = decoded(r.param("self_intro"));
        for (Account other : accountsByPhone.values()) {
            if (other != a && !nickname.isEmpty() && nickname.equals(other.nickname)) {
                return AppApiServer.error("P00600", "昵称已被占用");
            }
        }
        if (!nickname.isEmpty()) {
            a.nickname = nickname;
        }
        if (!gender.isEmpty()) {
            a.gender = gender;
        }
        if (!birthday.isEmpty()) {
            a.birthday = birthday;
        }
        if (!province.isEmpty()) {
            a.province = province;
        }
        if (!city.isEmpty()) {
            a.city = city;
        }
        if (!intro.isEmpty()) {
            a.selfIntro = intro;
        }
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    private static String decoded(String value) throws java.io.UnsupportedEncodingException {
        return value == null ? "" : java.net.URLDecoder.decode(value, "UTF-8");
    }

    /** The region lists for a signed-in user. */
    private AppApiServer.Reply settingConf(AppApiServer.Request r) {
        if (accountOf(r.param("authcookie")) == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Map<String, Object> provinces = new LinkedHashMap<>();
        Map<String, Object> cities = new LinkedHashMap<>();
        for (String[] region : REGIONS) {
            provinces.put(region[0], region[1]);
            Map<String, Object> its = new LinkedHashMap<>();
            for (int i = 2; i + 1 < region.length; i += 2) {
                its.put(region[i], region[i + 1]);
            }
            cities.put(region[0], its);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("province", provinces);
        data.put("city", cities);
        return AppApiServer.ok(data);
    }

    /** Uploaded head pictures by URL (upload.example hands out the URL; modify_icon then sets it). */
    public final Map<String, byte[]> headPics = new ConcurrentHashMap<>();

    private AppApiServer.Reply uploadHeadPic(AppApiServer.Request r) {
        if (accountOf(r.param("authcookie")) == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        byte[] image = r.files.get("icon");
        if (image == null || image.length == 0) {
            return AppApiServer.error("P00100", "no image");
        }
        String url = "https://pic.example/passport/" + newCookie() + ".jpg";
        headPics.put(url, image);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("picurl", url);
        return AppApiServer.ok(data);
    }

    /** Sets the account's avatar to an uploaded picture (and its pendant, when one is sent). */
    private AppApiServer.Reply modifyIcon(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String icon = decoded(r.param("icon"));
        if (!headPics.containsKey(icon)) {
            return AppApiServer.error("P00100", "unknown icon");
        }
        a.icon = icon;
        a.pendant = decoded(r.param("pendant"));
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** The account's avatar and pendant. */
    private AppApiServer.Reply pendantConf(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("original_icon", a.icon);
        data.put("pendant", a.pendant);
        return AppApiServer.ok(data);
    }

    /** Whether the account's phone is verified: A00000 for an account with a phone, P00807 (verify first) without. */
    private AppApiServer.Reply verifyStatus(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        return a.phone.isEmpty() ? AppApiServer.error("P00807", "phone not verified") : AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    // ---- password pages: SMS code verification and new passwords ----

    /** Tokens handed out for a verified SMS code, and the account key (area code:phone) each proves. */
    public final Map<String, String> verifiedTokens = new ConcurrentHashMap<>();

    /** A number masked as user info shows it (139****0071) stands for the account it masks; others stay. */
    String unmasked(String area, String phone) {
        if (phone == null || !phone.contains("*")) {
            return phone;
        }
        for (Account a : accountsByPhone.values()) {
            if (a.areaCode.equals(area) && a.phone.length() > 7
                    && phone.equals(a.phone.substring(0, 3) + "****" + a.phone.substring(a.phone.length() - 4))) {
                return a.phone;
            }
        }
        return phone;
    }

    /** The account's password now, or null when it has none. */
    public String passwordOf(Account a) {
        return passwords.get(key(a.areaCode, a.phone));
    }

    /**
     * Checks an SMS code sent to area_code + cellphoneNumber (used once; a masked number, as user info shows it, stands
     * for the account's own); the data is a token that proves that phone.
     */
    private AppApiServer.Reply verifyMobileAuthcode(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        String area = r.param("area_code");
        String phone = unmasked(area, decryptPhone(decoded(r.param("cellphoneNumber"))));
        String expected = pendingCodes.get(key(area, phone));
        if (expected == null || !expected.equals(decoded(r.param("authCode")))) {
            return AppApiServer.error("P00107", "验证码错误");
        }
        pendingCodes.remove(key(area, phone));
        String token = newCookie();
        verifiedTokens.put(token, key(area, phone));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return AppApiServer.ok(data);
    }

    /**
     * Saves a new password (newpass) for the signed-in account (authcookie) or, logged out, for the phone a verified
     * token proves (used once); anything else is refused.
     */
    private AppApiServer.Reply newSavePwd(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        Account a = accountOf(r.param("authcookie"));
        String who = a != null ? key(a.areaCode, a.phone) : verifiedTokens.remove(decoded(r.param("token")));
        String pwd = decoded(r.param("newpass"));
        if (who == null || !accountsByPhone.containsKey(who)) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        if (pwd.length() < 8 || pwd.length() > 20) {
            return AppApiServer.error("P00148", "密码格式不正确");
        }
        passwords.put(who, pwd);
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** Sets the signed-in account's password (password); the data carries its auth cookie. */
    private AppApiServer.Reply setPwd(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        String cookie = r.param("authcookie");
        Account a = accountOf(cookie);
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String pwd = decoded(r.param("password"));
        if (pwd.length() < 8 || pwd.length() > 20) {
            return AppApiServer.error("P00148", "密码格式不正确");
        }
        passwords.put(key(a.areaCode, a.phone), pwd);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authcookie", cookie);
        return AppApiServer.ok(data);
    }

    /** Changes the signed-in account's password (newpass) with an environment token env_check handed out (once). */
    private AppApiServer.Reply chpasswd(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String token = r.param("env_token");
        if (token == null || !envTokens.remove(token)) {
            return AppApiServer.error("P00223", "请先完成安全检测");
        }
        String pwd = decoded(r.param("newpass"));
        if (pwd.length() < 8 || pwd.length() > 20) {
            return AppApiServer.error("P00148", "密码格式不正确");
        }
        passwords.put(key(a.areaCode, a.phone), pwd);
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    // --- the account's devices ---

    /** A device the account is signed in on. */
    public static final class Device {
        public final String deviceId;
        public final String agentType;
        public final String name;
        public final String platform;
        public final String loginTime;

        Device(String deviceId, String agentType, String name, String platform) {
            this.deviceId = deviceId;
            this.agentType = agentType == null ? "" : agentType;
            this.name = name == null ? "" : name;
            this.platform = platform;
            this.loginTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
        }
    }

    /**
     * One account's devices: those signed in (in sign-in order), the trusted ones (device id -> trusted since, in
     * seconds) while device protection is on, and the primary device (a device id, "" for none; unbinding it
     * waits until the unbinding is undone or goes through).
     */
    public static final class Devices {
        public final Map<String, Device> online = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
        public final Map<String, Long> trusted = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
        public volatile boolean protect;
        public volatile String primary = "";
        public volatile boolean unbinding;
    }

    /** At most this many trusted devices. */
    public static final int MAX_TRUSTED = 3;
    public final Map<String, Devices> devicesByUid = new ConcurrentHashMap<>();

    public Devices devicesOf(Account a) {
        return devicesByUid.computeIfAbsent(a.uid, k -> new Devices());
    }

    /** The account signs in on another device too. */
    public Device signInElsewhere(Account a, String deviceId, String name, String platform) {
        Device d = new Device(deviceId, "21", name, platform);
        devicesOf(a).online.put(deviceId, d);
        return d;
    }

    /** The device a signed-in request comes from (its common params), known online from then on. */
    private Device caller(Account a, AppApiServer.Request r) {
        String id = String.valueOf(r.param("device_id"));
        return devicesOf(a).online.computeIfAbsent(id,
                k -> new Device(k, r.param("agenttype"), r.param("device_name"), "Android"));
    }

    /** The devices given, the calling device first. */
    private List<Map<String, Object>> deviceRows(Account a, Device self, java.util.Collection<String> ids) {
        Devices book = devicesOf(a);
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        List<String> order = new java.util.ArrayList<>(ids);
        if (order.remove(self.deviceId)) {
            order.add(0, self.deviceId);
        }
        for (String id : order) {
            Device d = book.online.get(id);
            if (d == null) {
                continue;
            }
            Long since = book.trusted.get(id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("deviceId", d.deviceId);
            row.put("agenttype", d.agentType);
            row.put("deviceName", d.name);
            row.put("deviceType", "2");
            row.put("location", "");
            row.put("platform", d.platform);
            row.put("isSafe", since != null ? "1" : "0");
            row.put("isMaster", id.equals(book.primary) ? "1" : "0");
            row.put("picType", "");
            row.put("addTime", since != null ? since : 0L);
            row.put("isPlaying", "0");
            row.put("loginTime", d.loginTime);
            row.put("isCurrent", d == self ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private Map<String, Object> deviceList(Account a, Device self, java.util.Collection<String> ids) {
        Devices book = devicesOf(a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("open_protect", book.protect);
        data.put("max_safe_num", MAX_TRUSTED);
        data.put("max_num", MAX_TRUSTED);
        data.put("alert_msg", "");
        data.put("device_list", deviceRows(a, self, ids));
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("online_num", book.online.size());
        counts.put("trust_num", book.trusted.size());
        counts.put("max_num", MAX_TRUSTED);
        data.put("num_item", counts);
        return data;
    }

    private AppApiServer.Reply onlineDevices(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        return AppApiServer.ok(deviceList(a, self, new java.util.ArrayList<>(devicesOf(a).online.keySet())));
    }

    /** Signs another device of the account out (not the calling one; one no longer online is refused). */
    private AppApiServer.Reply kickDevice(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        String id = r.param("kick_device_id");
        if (self.deviceId.equals(id) || id == null || devicesOf(a).online.remove(id) == null) {
            return AppApiServer.error("P00950", "设备不在线");
        }
        devicesOf(a).trusted.remove(id);
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    private AppApiServer.Reply trustDevices(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        return AppApiServer.ok(deviceList(a, self, new java.util.ArrayList<>(devicesOf(a).trusted.keySet())));
    }

    /** The online devices not trusted yet (data: the rows). */
    private AppApiServer.Reply untrustedDevices(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        List<String> ids = new java.util.ArrayList<>(devicesOf(a).online.keySet());
        ids.removeAll(devicesOf(a).trusted.keySet());
        return AppApiServer.ok(deviceRows(a, self, ids));
    }

    private AppApiServer.Reply delTrustDevice(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        String id = r.param("del_device_id");
        if (self.deviceId.equals(id) || id == null || devicesOf(a).trusted.remove(id) == null) {
            return AppApiServer.error("P00951", "不是可信设备");
        }
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** Trusts the online devices named (add_device_id, comma-separated) while protection is on; data: the ids not added. */
    private AppApiServer.Reply addTrustDevice(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        caller(a, r);
        Devices book = devicesOf(a);
        String ids = r.param("add_device_id");
        if (!book.protect || ids == null || ids.isEmpty()) {
            return AppApiServer.error("P00952", "无法添加可信设备");
        }
        List<String> notAdded = new java.util.ArrayList<>();
        for (String id : ids.split(",")) {
            if (!book.online.containsKey(id) || book.trusted.size() >= MAX_TRUSTED) {
                notAdded.add(id);
            } else {
                book.trusted.putIfAbsent(id, System.currentTimeMillis() / 1000);
            }
        }
        return AppApiServer.ok(notAdded);
    }

    /** Turns device protection on (the calling device becomes trusted) or off (no device stays trusted). */
    private AppApiServer.Reply setProtect(AppApiServer.Request r, boolean on) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        Devices book = devicesOf(a);
        book.protect = on;
        if (on) {
            book.trusted.putIfAbsent(self.deviceId, System.currentTimeMillis() / 1000);
        } else {
            book.trusted.clear();
        }
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /**
     * The primary-device state as the calling device sees it: device_state 1 (it is the primary), 2 (another
     * device is), 3 (none set); an unbinding under way shows as account_in_process status 3.
     */
    private AppApiServer.Reply mdeviceInfo(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        Devices book = devicesOf(a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_state", book.primary.isEmpty() ? 3 : book.primary.equals(self.deviceId) ? 1 : 2);
        data.put("account_state", 0);
        data.put("has_phone", !a.phone.isEmpty());
        data.put("area_code", a.areaCode);
        if (book.unbinding) {
            Map<String, Object> process = new LinkedHashMap<>();
            process.put("ret", true);
            process.put("status", 3);
            data.put("account_in_process", process);
        }
        return AppApiServer.ok(data);
    }

    /** Makes the calling device the primary one, once the code texted to the account's phone is given. */
    private AppApiServer.Reply setMdevice(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        String code = r.param("authCode");
        String expected = pendingCodes.get(key(a.areaCode, a.phone));
        if (expected == null || !expected.equals(code)) {
            return AppApiServer.error("P00107", "验证码错误");
        }
        pendingCodes.remove(key(a.areaCode, a.phone));
        Devices book = devicesOf(a);
        book.primary = self.deviceId;
        book.unbinding = false;
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** Starts unbinding the primary device; only the primary device itself may. */
    private AppApiServer.Reply unbindMdevice(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Device self = caller(a, r);
        Devices book = devicesOf(a);
        if (!self.deviceId.equals(book.primary)) {
            return AppApiServer.error("P00960", "当前设备不是主设备");
        }
        book.unbinding = true;
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** Undoes an unbinding under way. */
    private AppApiServer.Reply undoUnbindMdevice(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Devices book = devicesOf(a);
        if (!book.unbinding) {
            return AppApiServer.error("P00961", "没有进行中的操作");
        }
        book.unbinding = false;
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** Environment tokens env_check handed to signed-in devices, not used yet. */
    private final java.util.Set<String> envTokens = ConcurrentHashMap.newKeySet();

    /**
     * env_check from a signed-in device (the inspection before a sensitive change such as the primary device): the
     * account's own signed-in device passes at level 1 (no further check) and gets an environment token for the
     * change.
     */
    private AppApiServer.Reply signedInEnvCheck(Account a) {
        String token = newCookie();
        envTokens.add(token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("level", 1);
        data.put("secure_page", 0);
        data.put("auth_type", 0);
        data.put("token", token);
        return AppApiServer.ok(data);
    }

    /** The signed-in account's binding: bind_type 1 (no phone binding asked for) once it has a phone, else 0. */
    private AppApiServer.Reply bindType(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        Map<String, Object> guid = new LinkedHashMap<>();
        guid.put("bind_type", a.phone == null || a.phone.isEmpty() ? "0" : "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("guid", guid);
        return AppApiServer.ok(data);
    }

    /**
     * The verify center's page (captcha.example) for the phone extend names (its number URL-encoded, masked or not):
     * the phone of an account is verified by SMS under new tokens; any other is refused.
     */
    private AppApiServer.Reply verifyCenterInit(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        com.google.gson.JsonObject extend = new com.google.gson.JsonParser().parse(String.valueOf(r.param("extend"))).getAsJsonObject();
        String area = extend.get("areaCode").getAsString();
        if (!accountsByPhone.containsKey(key(area, unmasked(area, decoded(extend.get("cellphoneNumber").getAsString()))))) {
            return AppApiServer.error("P00108", "该手机号未注册");
        }
        Map<String, Object> init = new LinkedHashMap<>();
        init.put("token", newCookie());
        init.put("secondToken", newCookie());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("captchaType", "sms");
        data.put("availableCaptchaList", java.util.Collections.singletonList("sms"));
        data.put("initData", init);
        return AppApiServer.ok(data);
    }

    /** Makes the calling device the primary one, with an environment token env_check handed out (once). */
    private AppApiServer.Reply setMasterDevice(AppApiServer.Request r) {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String token = r.param("env_token");
        if (token == null || !envTokens.remove(token)) {
            return AppApiServer.error("P00223", "请先完成安全检测");
        }
        Devices book = devicesOf(a);
        book.primary = caller(a, r).deviceId;
        book.unbinding = false;
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    // --- Open API: authorizing a third party with the signed-in account ---

    /** Access tokens handed out by the open API, and the uid each stands for. */
    public final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    /**
     * authorize: the user (uid) proves the sign-in with its live auth cookie (authtoken); a cookie that is not live
     * or belongs to another uid is refused. The answer is a new access token (2 hours) and its refresh token.
     */
    private AppApiServer.Reply authorizeOpenApi(AppApiServer.Request r) {
        String uid = r.param("uid");
        String cookie = r.param("authtoken");
        if (r.param("client_id") == null || uid == null || cookie == null || !uid.equals(cookies.get(cookie))) {
            return AppApiServer.error("P00001", "authtoken is invalid");
        }
        return grantOpenApiTokens(uid);
    }

    /** A new access token (2 hours) for uid and the refresh token that renews it. */
    private AppApiServer.Reply grantOpenApiTokens(String uid) {
        String accessToken = newCookie();
        accessTokens.put(accessToken, uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", accessToken);
        data.put("expires_in", 7200);
        String refreshToken = newCookie();
        refreshTokens.put(refreshToken, uid);
        data.put("refresh_token", refreshToken);
        return AppApiServer.ok(data);
    }

    /** Refresh tokens handed out with the access tokens and not used yet, and the uid each stands for. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    /**
     * oauth2/token (grant_type refresh_token): a refresh token handed out and not used yet buys a new access token
     * (2 hours) for its user and a new refresh token in its place; an unknown or used one is refused.
     */
    private AppApiServer.Reply refreshOpenApiToken(AppApiServer.Request r) {
        String token = r.param("refresh_token");
        String uid = token == null || r.param("client_id") == null || !"refresh_token".equals(r.param("grant_type"))
                ? null : refreshTokens.remove(token);
        if (uid == null) {
            return AppApiServer.error("P00001", "refresh_token is invalid");
        }
        return grantOpenApiTokens(uid);
    }

    // --- change phone and phone verification ---

    /**
     * Moves the signed-in account to a new number, given the code last texted to that number; a number another
     * account holds is refused (P00183), so is a wrong code (P00107).
     */
    private AppApiServer.Reply replacePhone(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String area = decoded(r.param("area_code"));
        String phone = decryptPhone(decoded(r.param("cellphoneNumber")));
        String expected = pendingCodes.get(key(area, phone));
        if (expected == null || !expected.equals(r.param("authCode"))) {
            return AppApiServer.error("P00107", "验证码错误");
        }
        if (accountsByPhone.containsKey(key(area, phone))) {
            return AppApiServer.error("P00183", "该手机号已绑定其他帐号");
        }
        pendingCodes.remove(key(area, phone));
        accountsByPhone.remove(key(a.areaCode, a.phone));
        a.areaCode = area;
        a.phone = phone;
        accountsByPhone.put(key(area, phone), a);
        return AppApiServer.ok(new LinkedHashMap<String, Object>());
    }

    /** Numbers phone verification (verify.action) cleared for an account (uid), which verify_account then confirms. */
    public final Map<String, String> phoneVerifications = new ConcurrentHashMap<>();

    /**
     * Phone verification of the signed-in account: a malformed number is refused (P00101), a number another account
     * holds too (P00183); the account's own number is verified already and cleared at once; any other number must
     * first pass the SMS check (G00000, the env-check data: level 2, auth type 1).
     */
    private AppApiServer.Reply verifyPhone(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        Account a = accountOf(r.param("authcookie"));
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String area = decoded(r.param("area_code"));
        String phone = decryptPhone(decoded(r.param("cellphoneNumber")));
        if (!phone.matches("\\d{5,15}")) {
            return AppApiServer.error("P00101", "手机号格式不正确");
        }
        Account holder = accountsByPhone.get(key(area, phone));
        if (holder != null && holder != a) {
            return AppApiServer.error("P00183", "该手机号已绑定其他帐号");
        }
        if (holder == null) {
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("level", 2);
            env.put("auth_type", 1);
            env.put("token", newCookie());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", "P00223");
            data.put("data", env);
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("code", "G00000");
            o.addProperty("msg", "need sms verify");
            o.add("data", new com.google.gson.Gson().toJsonTree(data));
            return new AppApiServer.Reply(200, o.toString(), "application/json; charset=UTF-8");
        }
        phoneVerifications.put(a.uid, key(area, phone));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("newUser", 0);
        result.put("toBind", 0);
        result.put("bind_type", 0);
        result.put("name", a.nickname);
        result.put("notAllowBindOld", 0);
        result.put("accoutType", "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("verifyPhoneResult", result);
        return AppApiServer.ok(data);
    }

    /** Confirms a verification verify.action cleared for the signed-in account; answers the account's login data. */
    private AppApiServer.Reply verifyAccount(AppApiServer.Request r) throws java.io.UnsupportedEncodingException {
        String cookie = r.param("authcookie");
        Account a = accountOf(cookie);
        if (a == null) {
            return AppApiServer.error("P00001", "authcookie is invalid");
        }
        String cleared = phoneVerifications.get(a.uid);
        String phone = decryptPhone(decoded(r.param("cellphoneNumber")));
        if (cleared == null || !cleared.equals(key(decoded(r.param("area_code")), phone))) {
            return AppApiServer.error("P00807", "phone not verified");
        }
        return AppApiServer.ok(loginData(a, cookie));
    }

    // --- the QR login page ---

    /** The tokens whose QR picture a device fetched (passport.videoportal.example/apis/qrcode/token_login.action). */
    public final List<String> qrPicturesServed = new CopyOnWriteArrayList<>();

    /**
     * The picture a device shows for a login token gen_login_token handed out: a PNG of token_type pixels square
     * (240 unless asked), the token's bytes drawn as a matrix of black and white modules (no QR encoder here, so
     * it does not scan; a phone confirms through confirmQrToken). A token never handed out, or gone, is 404.
     */
    private AppApiServer.Reply qrPicture(AppApiServer.Request r) throws java.io.IOException {
        String token = r.param("token");
        if (token == null || !qrTokens.containsKey(token)) {
            return new AppApiServer.Reply(404, "no such token", "text/plain");
        }
        int size = 240;
        try {
            size = Math.max(32, Math.min(1024, Integer.parseInt(String.valueOf(r.param("token_type")))));
        } catch (NumberFormatException e) {
            // the default size
        }
        byte[] bits = token.getBytes("UTF-8");
        int modules = (int) Math.ceil(Math.sqrt(bits.length * 8.0));
        int cell = Math.max(1, size / modules);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int bit = (y / cell) * modules + x / cell;
                boolean dark = x / cell < modules && y / cell < modules && bit < bits.length * 8
                        && (bits[bit / 8] >> (7 - bit % 8) & 1) == 1;
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        qrPicturesServed.add(token);
        return new AppApiServer.Reply(200, png.toByteArray(), "image/png");
    }

    // --- device check on sign-in: a WeChat sign-in from a device its account does not know ---

    /** WeChat users (open id) whose account guards its sign-ins by mail, and that mail address. */
    private final Map<String, String> mailGuarded = new ConcurrentHashMap<>();
    /** Devices each guarded WeChat user has signed in on (device_id). */
    private final Map<String, List<String>> knownDevices = new ConcurrentHashMap<>();
    /** Device verify tokens handed out ("verify this device"), and the open id:device each stands for. */
    public final Map<String, String> deviceVerifyTokens = new ConcurrentHashMap<>();

    /** The WeChat user's account guards its sign-ins: a device it does not know is checked by mail first. */
    public void guardByMail(String openId, String email) {
        mailGuarded.put(openId, email);
    }

    /** The account's owner confirmed the device the verify token stands for (the link in the mail). */
    public boolean confirmDevice(String verifyToken) {
        String who = deviceVerifyTokens.remove(verifyToken);
        if (who == null) {
            return false;
        }
        int at = who.indexOf(':');
        knownDevices.computeIfAbsent(who.substring(0, at), k -> new CopyOnWriteArrayList<>()).add(who.substring(at + 1));
        return true;
    }

    /**
     * weixin_callback for a guarded account on a device it does not know: the code is used up and the answer is
     * P00803 (verify this device) with a verify token and the account's mail address; otherwise the plain sign-in.
     */
    private AppApiServer.Reply weixinCallbackOnKnownDevice(AppApiServer.Request r) {
        String code = r.param("code");
        String openId = code == null ? null : weixinCodes.get(code);
        String device = r.param("device_id") == null ? "" : r.param("device_id");
        if (openId == null || !mailGuarded.containsKey(openId)
                || knownDevices.getOrDefault(openId, java.util.Collections.emptyList()).contains(device)) {
            return weixinCallback(r);
        }
        weixinCodes.remove(code);
        String token = newCookie();
        deviceVerifyTokens.put(token, openId + ":" + device);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("email", mailGuarded.get(openId));
        return new AppApiServer.Reply(200, new com.google.gson.Gson().toJson(envelope("P00803", "verify this device", data)),
                "application/json; charset=UTF-8");
    }

    // --- a session that expired: the server refuses its cookie with A00001 ---

    /** Auth cookies whose session expired. */
    private final java.util.Set<String> expiredCookies = ConcurrentHashMap.newKeySet();

    /** The session of this auth cookie ends at the server (its lifetime ran out): it is no longer live. */
    public void expireCookie(String cookie) {
        if (cookies.remove(cookie) != null) {
            expiredCookies.add(cookie);
        }
    }

    private AppApiServer.Reply userInfoUnlessExpired(AppApiServer.Request r) {
        String cookie = r.param("authcookie");
        if (cookie != null && expiredCookies.contains(cookie)) {
            return AppApiServer.error("A00001", "Your sign-in has expired, please sign in again");
        }
        return userInfo(r);
    }

    private static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }
}
