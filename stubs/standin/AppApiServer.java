// Stand-in server for the hosts the app's shared network layer talks to, which cannot be reached here:
// the app API (/v1/... on api.gameservice.example and gray-api.gameservice.example), the OneTime log host
// (api.app.example, test-api.app.example), the pingback hosts (stats.example, msg.stats.example: /act and the
// start-time /b; msg.example/pop and /v5/alt/act, msg.pingback.example, pingback.example/v5/ypt/im and /hyice and logging.example's call stats)
// and the hotfix patch server (api.patch-service.example: patch query and patch file download). The
// app's configuration (/v1/app/getConfig) names the pages (agreement.example) and pictures (images.example) it holds
// and serves: the privacy policy, the user agreement, the about and download pages, the built-in portraits and the
// avatars users upload (/v1/image/uploadUserIcon), and the phone permissions players report (/v1/user/authChange).
// It listens on 127.0.0.1 only; the start command and the tests start it and point those host names at this
// machine. Every answer is built from the request and from state held in memory; there are no fixed replies.
// Parts add the endpoints their jobs need with route(...).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

public final class AppApiServer {

    /** One request as the handlers see it: query, form fields and uploaded files merged by name. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        /** The authCookie as the app sent it, before a later login's cookie is read as its player's. */
        String sentCookie;

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        /** A value from the query, else from the form. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }
    }

    public static final class Reply {
        public final int status;
        public final String body;
        public final String contentType;
        /** Raw bytes to send instead of body (patch files). */
        public final byte[] bytes;
        /** Response headers to send (name to its values). */
        public final Map<String, List<String>> headers = new LinkedHashMap<>();

        public Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
            this.bytes = null;
        }

        public Reply(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.body = "";
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer server;
    private boolean https;

    /** A hotfix patch published for one app key; content is what the download serves. */
    public static final class Patch {
        public final String appKey;
        public final String id;
        public final String version;
        /** MD5 of the content as published; the query answers it as the patch's "sig". */
        public final String md5;
        public volatile byte[] content;
        public final AtomicLong downloads = new AtomicLong();

        Patch(String appKey, String id, String version, byte[] content) {
            this.appKey = appKey;
            this.id = id;
            this.version = version;
            this.content = content;
            this.md5 = md5(content);
        }
    }

    // --- state kept from the requests ---
    /** Logs uploaded by OneTime: the form fields plus file name and size of each upload. */
    public final List<Map<String, Object>> logs = new CopyOnWriteArrayList<>();
    /** Feedback texts with the name and size of the attached file, if any. */
    public final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();
    /** Every pingback received: its path and query parameters. */
    public final List<Map<String, String>> pingbacks = new CopyOnWriteArrayList<>();
    /** Users (players) by the authCookie of their passport account's first login. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** The account's later authCookies (it signed in again), to the cookie its player is kept by. */
    public final Map<String, String> playerCookies = new ConcurrentHashMap<>();
    /** Visitors (a login with no passport account) by deviceId; none is a player or signed in. */
    public final Map<String, JsonObject> visitors = new ConcurrentHashMap<>();
    /** The passport whose auth cookies the logins carry (PassportStandIn.install), if any. */
    volatile PassportStandIn passport;
    /** The device that logged in last with each authCookie; other devices are kicked (E01016). */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** How many requests were answered E01016 (kicked). */
    public final java.util.concurrent.atomic.AtomicInteger kicked = new java.util.concurrent.atomic.AtomicInteger();
    /** The phone permissions each player (colaId) reported: type to 1 granted, 0 refused. */
    public final Map<String, Map<String, Integer>> permissions = new ConcurrentHashMap<>();
    /** Published hotfix patches by id. */
    public final Map<String, Patch> patches = new ConcurrentHashMap<>();
    /** The built-in portraits' URLs the app config hands out (systemUserIcon); a user's systemUserIconId indexes them. */
    public final List<String> systemUserIcons = new CopyOnWriteArrayList<>();
    /** The app configuration /v1/app/getConfig serves besides the portraits: the pages it links, the download page. */
    public final Map<String, Object> appConfig = new ConcurrentHashMap<>();
    /** The pages and pictures this server holds, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public AppApiServer() {
        route("/v1/user/login", this::login);
        route("/v1/user/relogin", this::relogin);
        route("/v1/user/updateUserInfo", this::updateUserInfo);
        route("/v1/user/updateNickName", this::updateNickName);
        route("/v1/image/uploadUserIcon", this::uploadUserIcon);
        route("/v1/app/getConfig", r -> ok(config()));
        route("/v1/app/addLog", this::addLog);
        route("/v1/app/userFeedback", this::userFeedback);
        route("/act", this::pingback);
        route("/b", this::pingback);
        // the passport's pingbacks (msg.example/pop) and act reports, its fingerprint failures, the IM's and the call stats' reports
        route("/pop", this::pingback);
        route("/v5/alt/act", this::pingback);
        route("/v5/yhy/ffail", this::pingback);
        route("/v5/ypt/im", this::pingback);
        route("/v5/ypt/hyice", this::pingback);
        route("/callstats-logging/data", this::pingback);
        appConfig.put("userPrivateUrl", page("/agreement/privacy.html", "隐私政策"));
        appConfig.put("userProtocolUrl", page("/agreement/index.html", "用户协议"));
        appConfig.put("appInfoUrl", page("/about/index.html", "关于"));
        appConfig.put("downloadUrl", page("/download/index.html", "下载"));
        for (int rgb : new int[]{0xF4A460, 0x87CEEB, 0x98FB98, 0xDDA0DD}) {
            systemUserIcons.add(picture("/portrait/" + Integer.toHexString(rgb) + ".png", rgb));
        }
        route("/fusion/3.0/hotfix/common", this::patchQuery);
        route("/hotfix/patch", this::patchFile);
        route("/v1/user/authChange", this::authChange);
    }

    /**
     * The configuration as /v1/app/getConfig answers it: its pages and the built-in portraits, and the mine tab as the
     * app pairs it (mineStyle 0 shows UserProfileFragment, keyboardControl 0 loads the full profile that page draws).
     */
    public Map<String, Object> config() {
        Map<String, Object> config = new LinkedHashMap<>(appConfig);
        config.put("systemUserIcon", new ArrayList<>(systemUserIcons));
        config.put("mineStyle", 0);
        config.put("keyboardControl", 0);
        return config;
    }

    /** Holds a page at path (its title and heading as given); its URL. */
    private String page(String path, String title) {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        return serve(path, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8", "http://agreement.example");
    }

    /** Holds a square picture of one colour at path; its URL. */
    private String picture(String path, int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return serve(path, png.toByteArray(), "image/png", "https://images.example");
    }

    /** Serves content at path from now on; its URL on origin. */
    private String serve(String path, byte[] content, String type, String origin) {
        files.put(path, content);
        route(path, r -> new Reply(200, files.get(r.path), type));
        return origin + path;
    }

    /** Adds or replaces the handler for a path (any method). */
    public AppApiServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    /** The handler for a path, or null. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. With an SSLContext it serves https. */
    public synchronized AppApiServer start(int port, SSLContext ssl) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (ssl != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
            this.https = true;
        } else {
            this.https = false;
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // --- envelope helpers (the app's BaseResp: code, msg, data; "A00000" is success) ---

    /** A user's medals as /v1/medal/getUserMedalList lists them: numbered in order, with their status. */
    public static List<Map<String, Object>> medalList(Map<String, Integer> medals) {
        List<Map<String, Object>> list = new ArrayList<>();
        long id = 1;
        for (Map.Entry<String, Integer> e : medals.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("medalId", id++);
            m.put("medalName", e.getKey());
            m.put("status", e.getValue());
            list.add(m);
        }
        return list;
    }

    public static Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "A00000");
        o.addProperty("msg", "success");
        o.add("data", GSON.toJsonTree(data));
        return new Reply(200, GSON.toJson(o), "application/json; charset=UTF-8");
    }

    public static Reply error(String code, String msg) {
        return error(code, msg, null);
    }

    /** An error whose data tells more (the app reads it from the error). */
    public static Reply error(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return new Reply(200, GSON.toJson(o), "application/json; charset=UTF-8");
    }

    // --- endpoints of the shared layers ---

    /**
     * Makes the player on the first login of a passport account (a later login's cookie is kept as that player's) and
     * makes this device the one logged in; a login with no authCookie is a visitor's.
     */
    private Reply login(Request r) {
        String cookie = r.param("authCookie");
        if (cookie == null || cookie.isEmpty()) {
            return visitor(r);
        }
        String passportId = r.param("passportId");
        if ((passportId == null || passportId.isEmpty()) && passport != null) {
            // the passport account the cookie signs in, as the server asks the passport
            passportId = passport.cookies.get(cookie);
        }
        String authCookie = cookie;
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            if (passportId != null && !passportId.isEmpty() && passportId.equals(e.getValue().get("passportId").getAsString())) {
                authCookie = e.getKey();
            }
        }
        if (!authCookie.equals(cookie)) {
            playerCookies.put(cookie, authCookie);
        }
        String account = passportId;
        JsonObject user = users.computeIfAbsent(authCookie, k -> {
            JsonObject u = new JsonObject();
            long id = ids.incrementAndGet();
            u.addProperty("colaId", String.valueOf(id));
            u.addProperty("passportId", account != null && !account.isEmpty() ? account : "p" + id);
            u.addProperty("nickName", "user" + id);
            u.addProperty("city", "");
            u.addProperty("authCookie", k);
            return u;
        });
        String deviceId = r.param("deviceId");
        sessions.put(authCookie, deviceId != null ? deviceId : "");
        return ok(user);
    }

    /** Whether the request carries a live sign-in: an authCookie the passport has not logged out, where one signs players in. */
    public boolean signedIn(Request r) {
        return passport == null || (r.sentCookie != null && passport.cookies.containsKey(r.sentCookie));
    }

    /** A visitor's login: known by its device only, with no colaId and no session. */
    private Reply visitor(Request r) {
        String deviceId = r.param("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return error("E02010", "authCookie is empty");
        }
        return ok(visitors.computeIfAbsent(deviceId, k -> {
            JsonObject v = new JsonObject();
            v.addProperty("deviceId", k);
            v.addProperty("nickName", "游客");
            return v;
        }));
    }

    /** Resumes the session of a user who logged in before with this authCookie; unknown cookies are not logged in. */
    private Reply relogin(Request r) {
        String authCookie = r.param("authCookie");
        JsonObject user = authCookie == null ? null : users.get(authCookie);
        if (user == null) {
            return error("E02002", "未登录");
        }
        String deviceId = r.param("deviceId");
        sessions.put(authCookie, deviceId != null ? deviceId : "");
        return ok(user);
    }

    /** Stores the profile the user edited: nickname, sex, birthday, city, and a built-in portrait chosen by index. */
    private Reply updateUserInfo(Request r) {
        String authCookie = r.param("authCookie");
        JsonObject user = authCookie == null ? null : users.get(authCookie);
        if (user == null) {
            return error("E02002", "未登录");
        }
        String nickName = r.param("nickName");
        if (nickName == null || nickName.isEmpty()) {
            return error("E00001", "nickName is empty");
        }
        user.addProperty("nickName", nickName);
        user.addProperty("sex", Integer.parseInt(r.param("sex")));
        user.addProperty("birthday", r.param("birthday"));
        if (r.param("location") != null) {
            user.addProperty("city", r.param("location"));
        }
        String icon = r.param("systemUserIconId");
        if (icon != null && !icon.isEmpty()) {
            int index = Integer.parseInt(icon);
            if (index < 0 || index >= systemUserIcons.size()) {
                return error("E00001", "no such icon");
            }
            user.addProperty("userIcon", systemUserIcons.get(index));
        }
        return ok(user);
    }

    /** The signed-in user's new nickname. */
    private Reply updateNickName(Request r) {
        JsonObject user = r.param("authCookie") == null ? null : users.get(r.param("authCookie"));
        if (user == null) {
            return error("E02002", "未登录");
        }
        String nickName = r.param("nickName");
        if (nickName == null || nickName.isEmpty()) {
            return error("E00001", "nickName is empty");
        }
        user.addProperty("nickName", nickName);
        return ok(true);
    }

    /** The signed-in user's own picture (imageFile), held here and made the user's icon. */
    private Reply uploadUserIcon(Request r) {
        JsonObject user = r.param("authCookie") == null ? null : users.get(r.param("authCookie"));
        if (user == null) {
            return error("E02002", "未登录");
        }
        byte[] image = r.files.get("imageFile");
        if (image == null || image.length == 0) {
            return error("E00001", "imageFile is empty");
        }
        String url = serve("/icon/" + ids.incrementAndGet() + ".jpg", image, "image/jpeg", "https://images.example");
        user.addProperty("userIcon", url);
        return ok(user);
    }

    private Reply addLog(Request r) {
        Map<String, Object> entry = new LinkedHashMap<>(r.form);
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            entry.put(f.getKey() + ".fileName", r.fileNames.get(f.getKey()));
            entry.put(f.getKey() + ".size", f.getValue().length);
        }
        long id = ids.incrementAndGet();
        entry.put("id", id);
        logs.add(entry);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        return ok(data);
    }

    private Reply userFeedback(Request r) {
        String text = r.param("feedbackText");
        if (text == null || text.isEmpty()) {
            return error("E00001", "feedbackText is empty");
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("feedbackText", text);
        entry.put("colaId", r.param("colaId"));
        entry.put("host", r.host);
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            entry.put("fileName", r.fileNames.get(f.getKey()));
            entry.put("size", f.getValue().length);
        }
        feedbacks.add(entry);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", feedbacks.size());
        return ok(data);
    }

    private Reply pingback(Request r) {
        Map<String, String> entry = new LinkedHashMap<>(r.query);
        entry.putAll(r.form);
        entry.put("_path", r.path);
        pingbacks.add(entry);
        return new Reply(200, "", "text/plain");
    }

    /** A permission the player granted (isOpen 1) or refused (0) on the phone, by type (1 microphone, 3 camera...). */
    private Reply authChange(Request r) {
        Map<String, Integer> granted = permissions.computeIfAbsent(String.valueOf(r.param("colaId")), k -> new ConcurrentHashMap<>());
        granted.put(r.param("type"), Integer.parseInt(r.param("isOpen")));
        return ok(granted);
    }

    /** Publishes a patch for an app key (the app's channel, sent as app_k). */
    public Patch publishPatch(String appKey, String id, String version, byte[] content) {
        Patch p = new Patch(appKey, id, version, content);
        patches.put(id, p);
        return p;
    }

    /** The patches published for the asking app's key, each with its MD5 and where to download it. */
    private Reply patchQuery(Request r) {
        String appKey = r.param("app_k");
        List<Map<String, String>> list = new ArrayList<>();
        for (Patch p : patches.values()) {
            if (p.appKey.equals(appKey)) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", p.id);
                item.put("version", p.version);
                item.put("sig", p.md5);
                item.put("download", (https ? "https://" : "http://") + r.host + "/hotfix/patch?id=" + p.id);
                list.add(item);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("patches", list);
        return new Reply(200, GSON.toJson(out), "application/json; charset=UTF-8");
    }

    private Reply patchFile(Request r) {
        Patch p = patches.get(String.valueOf(r.param("id")));
        if (p == null) {
            return new Reply(404, "no patch " + r.param("id"), "text/plain");
        }
        p.downloads.incrementAndGet();
        return new Reply(200, p.content, "application/zip");
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pingbacks received whose parameter name has the given value. */
    public List<Map<String, String>> pingbacksWith(String name, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : pingbacks) {
            if (value.equals(p.get(name))) {
                out.add(p);
            }
        }
        return Collections.unmodifiableList(out);
    }

    // --- plumbing ---

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            Request r = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath());
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                try {
                    parseQuery(new String(body, StandardCharsets.UTF_8), r.form);
                } catch (IllegalArgumentException e) {
                    // a file posted with no type of its own (HttpURLConnection names it a form: the call stats' logs)
                    r.form.clear();
                }
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, body, r);
            }
            reply = dispatch(r);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e), "text/plain");
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.getResponseHeaders().putAll(reply.headers);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Reply dispatch(Request r) throws IOException {
        r.sentCookie = r.param("authCookie");
        // A later login's cookie is read as the one its player is kept by: every part knows the player by it.
        String player = playerCookies.get(String.valueOf(r.param("authCookie")));
        if (player != null) {
            (r.query.containsKey("authCookie") ? r.query : r.form).put("authCookie", player);
        }
        // A device whose player has since logged in on another device is kicked out.
        if (r.path.startsWith("/v1/") && !r.path.equals("/v1/user/login")) {
            String authCookie = r.param("authCookie");
            String deviceId = r.param("deviceId");
            if (authCookie != null && !authCookie.isEmpty() && deviceId != null) {
                String current = sessions.get(authCookie);
                if (current != null && !current.equals(deviceId)) {
                    kicked.incrementAndGet();
                    return error("E01016", "logged in on another device");
                }
            }
        }
        Handler h = routes.get(r.path);
        if (h == null) {
            return new Reply(404, "no stand-in for " + r.method + " " + r.path, "text/plain");
        }
        return h.handle(r);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(String type, byte[] body, Request r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, fileName);
                } else {
                    r.form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String needle = " " + key + "=\"";
        int i = headers.indexOf(needle);
        if (i < 0) {
            needle = ";" + key + "=\"";
            i = headers.indexOf(needle);
        }
        if (i < 0) {
            return null;
        }
        int s = i + needle.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
