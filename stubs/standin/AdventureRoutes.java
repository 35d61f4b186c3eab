// Stand-in for the app API endpoints of adventures (dares tied to a game): /v1/adventure/generate (text,
// photo or audio), gameList, preview, publish, manage/list and manage/del. install(server) adds them to an AppApiServer. Adventures are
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
    /** The games an adventure can be played in: gameId, gameName, gameIcon. */
    public final List<Map<String, Object>> games = new CopyOnWriteArrayList<>();
    /** The uploaded photos and recordings, by the address an adventure's content names. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public String ruleText = "选择一款游戏，赢了对方就要完成你的大冒险";

    public void game(String gameId, String gameName, String gameIcon) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("gameId", gameId);
        g.put("gameName", gameName);
        g.put("gameIcon", gameIcon);
        games.add(g);
    }

    /** What the game server records once the adventure's game has been played: the game and how to win it. */
    public void played(int adventureId, String gameId) {
        Map<String, Object> a = find(adventureId);
        for (Map<String, Object> g : games) {
            if (g.get("gameId").equals(gameId)) {
                a.put("gameIcon", g.get("gameIcon"));
                a.put("condition", "在" + g.get("gameName") + "中赢过我");
            }
        }
    }

    private Map<String, Object> find(int adventureId) {
        for (List<Map<String, Object>> list : adventures.values()) {
            for (Map<String, Object> a : list) {
                if (((Integer) a.get("adventureId")) == adventureId) {
                    return a;
                }
            }
        }
        return null;
    }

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
        server.route("/v1/adventure/gameList", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("gameList", new ArrayList<>(games));
            m.put("ruleText", ruleText);
            return AppApiServer.ok(m);
        });
        server.route("/v1/adventure/preview", r -> {
            Map<String, Object> a = find(parse(r.param("adventureId"), -1));
            return a == null ? AppApiServer.error("E02009", "冒险不存在") : AppApiServer.ok(a);
        });
        // Only an adventure whose game has been played can be published.
        server.route("/v1/adventure/publish", r -> {
            Map<String, Object> a = find(parse(r.param("adventureId"), -1));
            if (a == null) {
                return AppApiServer.error("E02009", "冒险不存在");
            }
            if (String.valueOf(a.get("gameIcon")).isEmpty()) {
                return AppApiServer.error("E02011", "请先完成一局游戏");
            }
            a.put("published", true);
            return AppApiServer.ok(new LinkedHashMap<>());
        });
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
            uploads.put(content, r.files.values().iterator().next());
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
