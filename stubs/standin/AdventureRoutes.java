// Stand-in for the app API endpoints of adventures (dares tied to a game): /v1/adventure/generate (text,
// photo or audio), gameList (the games of the server's game catalogue), preview, publish, manage/list and manage/del.
// install(server) adds them to an AppApiServer. Adventures are
// kept in memory by authCookie (requests without one share the "guest" list); answers are built from that
// state and from the request. An adventure's game once played (played: the host joins the game server's end of the
// game its match made) gives it its game's icon and the condition to win, and only then can it be published.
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
    /** The game catalogue, whose games an adventure can be played in. */
    private final GameRoutes games;
    /** The uploaded photos and recordings, by the address an adventure's content names. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public String ruleText = "选择一款游戏，赢了对方就要完成你的大冒险";

    public AdventureRoutes(GameRoutes games) {
        this.games = games;
    }

    /** What the game server records once the adventure's game has been played: the game and how to win it. */
    public void played(int adventureId, int gameId) {
        Map<String, Object> a = find(adventureId);
        GameRoutes.Game g = games.game(gameId);
        if (a != null && g != null) {
            a.put("gameIcon", g.icon);
            a.put("condition", "在" + g.gameName + "中赢过我");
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
            List<Map<String, Object>> list = new ArrayList<>();
            for (GameRoutes.Game g : games.games()) {
                Map<String, Object> game = new LinkedHashMap<>();
                game.put("gameId", String.valueOf(g.gameId));
                game.put("gameName", g.gameName);
                game.put("gameIcon", g.icon);
                list.add(game);
            }
            m.put("gameList", list);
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
