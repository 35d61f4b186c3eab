// Stand-in for the app API endpoints of adventures (dares tied to a game): /v1/adventure/generate (text,
// photo or audio), manage/list and manage/del. install(server) adds them to an AppApiServer. Adventures are
// kept in memory by authCookie (requests without one share the "guest" list); answers are built from that
// state and from the request.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdventureRoutes {

    /** The adventures of each player, oldest first, as MyAdventureItem fields. */
    public final Map<String, List<Map<String, Object>>> adventures = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);

    public List<Map<String, Object>> of(String authCookie) {
        return adventures.computeIfAbsent(authCookie == null || authCookie.isEmpty() ? "guest" : authCookie,
                k -> new CopyOnWriteArrayList<>());
    }

    /** Adds an adventure as if the player had made and published it; returns its id. */
    public int add(String authCookie, int type, String content, String condition) {
        Map<String, Object> a = new LinkedHashMap<>();
        int id = ids.incrementAndGet();
        a.put("adventureId", id);
        a.put("adventureType", type);
        a.put("audioSeconds", 0);
        a.put("content", content);
        a.put("condition", condition);
        a.put("gameIcon", "");
        a.put("publishTime", "刚刚");
        of(authCookie).add(a);
        return id;
    }

    public AdventureRoutes install(AppApiServer server) {
        server.route("/v1/adventure/generate", this::generate);
        server.route("/v1/adventure/manage/list", this::list);
        server.route("/v1/adventure/manage/del", this::delete);
        return this;
    }

    /** adventureType 0 is text (txtContent), 2 a photo and 1 audio (a file part each). */
    private AppApiServer.Reply generate(AppApiServer.Request r) {
        String type = String.valueOf(r.param("adventureType"));
        String content;
        if ("0".equals(type)) {
            content = r.param("txtContent");
            if (content == null || content.trim().isEmpty()) {
                return AppApiServer.error("E00001", "txtContent is empty");
            }
        } else if ("1".equals(type) || "2".equals(type)) {
            if (r.files.isEmpty()) {
                return AppApiServer.error("E00001", "no file");
            }
            String name = r.fileNames.values().iterator().next();
            content = "https://api.example/adventure/" + ids.get() + "/" + name;
        } else {
            return AppApiServer.error("E00001", "unknown adventureType " + type);
        }
        int id = add(r.param("authCookie"), Integer.parseInt(type), content, "");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("adventureId", id);
        return AppApiServer.ok(m);
    }

    private AppApiServer.Reply list(AppApiServer.Request r) {
        List<Map<String, Object>> all = of(r.param("authCookie"));
        int pageNo = parse(r.param("pageNo"), 1);
        int pageSize = parse(r.param("pageSize"), 10);
        int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("adventureList", new ArrayList<>(all.subList(from, to)));
        m.put("last", to >= all.size());
        return AppApiServer.ok(m);
    }

    private AppApiServer.Reply delete(AppApiServer.Request r) {
        List<Map<String, Object>> all = of(r.param("authCookie"));
        int id = parse(r.param("adventureId"), -1);
        for (Map<String, Object> a : all) {
            if (((Integer) a.get("adventureId")) == id) {
                all.remove(a);
                return AppApiServer.ok(new LinkedHashMap<>());
            }
        }
        return AppApiServer.error("E02009", "冒险不存在");
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
