// Stand-in for the app API endpoints of the game catalogue (/v2/app/getGameIndex, /v1/app/getGameInfo,
// /v1/app/getGameDetail, /v1/app/multiGetGameInfo) and for the game zip downloads their upgradeUrl names
// (/games/<md5>.zip on the host asked). install(server) adds them to an AppApiServer. Games are published by the
// host (publishGame), the home modules with them (modules); each zip is built in memory from the files given, with the md5List.json the app checks,
// and named by its own MD5 as the app expects.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GameRoutes {

    /** One published game: its catalogue fields and its zip. */
    public static final class Game {
        public final int gameId;
        public final String gameName;
        public volatile String gameVersion;
        public final int gameType;
        public final int requiredSp;
        /** The game's icon (every size the catalogue names). */
        public volatile String icon = "";
        public volatile byte[] zip;
        public volatile String md5;
        public final AtomicInteger downloads = new AtomicInteger();
        /** The game's roles as the catalogue lists them (roleId, roleName, roleDescription, role*Image). */
        public final List<Map<String, Object>> roles = new java.util.concurrent.CopyOnWriteArrayList<>();

        /** Adds a role to the game's catalogue entry. */
        public Game addRole(int roleId, String roleName) {
            Map<String, Object> role = new LinkedHashMap<>();
            role.put("roleId", roleId);
            role.put("roleName", roleName);
            role.put("roleDescription", "");
            role.put("roleSelectImage", "");
            role.put("roleUnSelectImage", "");
            role.put("roleStageImage", "");
            roles.add(role);
            return this;
        }

        Game(int gameId, String gameName, String gameVersion, int gameType, int requiredSp) {
            this.gameId = gameId;
            this.gameName = gameName;
            this.gameVersion = gameVersion;
            this.gameType = gameType;
            this.requiredSp = requiredSp;
        }
    }

    private final Map<Integer, Game> games = new ConcurrentHashMap<>();
    private final Map<String, Game> byMd5 = new ConcurrentHashMap<>();
    /** When true, zips are served with one byte changed, so their MD5 no longer matches their name. */
    public volatile boolean corruptDownloads = false;

    private final List<AppApiServer> servers = new ArrayList<>();
    /** The home page's modules (banner, game cards, videos...) as the operator published them, served in order. */
    public final List<Map<String, Object>> modules = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Adds the catalogue endpoints, and the zip of each game published, to a server. */
    public GameRoutes install(AppApiServer server) {
        servers.add(server);
        for (Game g : games.values()) {
            server.route("/games/" + g.md5 + ".zip", this::zip);
        }
        server.route("/v2/app/getGameIndex", this::gameIndex);
        server.route("/v1/app/getGameInfo", this::gameInfo);
        server.route("/v1/app/getGameDetail", this::gameDetail);
        server.route("/v1/app/multiGetGameInfo", this::multiGameInfo);
        return this;
    }

    /**
     * Publishes a game whose zip holds {@code <gameId>/<name>} for each file given, plus {@code <gameId>/md5List.json}
     * listing them (arcname, md5), as the app's asset check reads it.
     */
    public Game publishGame(int gameId, String gameName, String gameVersion, int gameType, int requiredSp,
                            Map<String, String> files) throws IOException {
        Game g = new Game(gameId, gameName, gameVersion, gameType, requiredSp);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map.Entry<String, String> f : files.entrySet()) {
                String arcname = gameId + "/" + f.getKey();
                byte[] content = f.getValue().getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(new ZipEntry(arcname));
                zip.write(content);
                zip.closeEntry();
                Map<String, String> item = new LinkedHashMap<>();
                item.put("arcname", arcname);
                item.put("md5", AppApiServer.md5(content));
                list.add(item);
            }
            zip.putNextEntry(new ZipEntry(gameId + "/md5List.json"));
            zip.write(new com.google.gson.Gson().toJson(list).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        g.zip = bytes.toByteArray();
        g.md5 = AppApiServer.md5(g.zip);
        games.put(gameId, g);
        byMd5.put(g.md5, g);
        for (AppApiServer server : servers) {
            server.route("/games/" + g.md5 + ".zip", this::zip);
        }
        return g;
    }

    public Game game(int gameId) {
        return games.get(gameId);
    }

    /** The games published, by gameId. */
    public List<Game> games() {
        return new ArrayList<>(new java.util.TreeMap<>(games).values());
    }

    private Map<String, Object> detail(Game g, AppApiServer.Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gameId", g.gameId);
        m.put("requiredSp", g.requiredSp);
        m.put("gameName", g.gameName);
        m.put("gameMaxIcon", g.icon);
        m.put("gameMiddleIcon", g.icon);
        m.put("gameMinIcon", g.icon);
        m.put("gameSquareIcon", g.icon);
        m.put("roleInfoList", new ArrayList<>(g.roles));
        m.put("gameVersion", g.gameVersion);
        m.put("gameType", g.gameType);
        m.put("engineType", "cocos");
        m.put("indexType", new int[0]);
        m.put("playerNum", g.gameType == 1 ? 4 : 2);
        m.put("timeout", 60);
        m.put("upgradeUrl", "https://" + r.host + "/games/" + g.md5 + ".zip");
        m.put("landscape", 0);
        m.put("iconSize", 1);
        m.put("tag", "");
        m.put("tips", new String[]{g.gameName});
        return m;
    }

    private AppApiServer.Reply gameIndex(AppApiServer.Request r) {
        List<Object> home = new ArrayList<>();
        for (Game g : games.values()) {
            home.add(detail(g, r));
        }
        Map<String, Object> gameInfo = new LinkedHashMap<>();
        gameInfo.put("homeGameList", home);
        gameInfo.put("chatGameList", new ArrayList<>());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gameInfo", gameInfo);
        data.put("moduleInfo", new ArrayList<>(modules));
        return AppApiServer.ok(data);
    }

    private Game find(AppApiServer.Request r) {
        try {
            return games.get(Integer.parseInt(String.valueOf(r.param("gameId"))));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private AppApiServer.Reply gameInfo(AppApiServer.Request r) {
        Game g = find(r);
        if (g == null) {
            return AppApiServer.error("E00001", "no game " + r.param("gameId"));
        }
        return AppApiServer.ok(info(g));
    }

    private Map<String, Object> info(Game g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gameId", g.gameId);
        m.put("gameVersion", g.gameVersion);
        return m;
    }

    private AppApiServer.Reply gameDetail(AppApiServer.Request r) {
        Game g = find(r);
        if (g == null) {
            return AppApiServer.error("E00001", "no game " + r.param("gameId"));
        }
        return AppApiServer.ok(detail(g, r));
    }

    private AppApiServer.Reply multiGameInfo(AppApiServer.Request r) {
        List<Object> out = new ArrayList<>();
        for (String id : String.valueOf(r.param("gameIds")).split(",")) {
            try {
                Game g = games.get(Integer.parseInt(id.trim()));
                if (g != null) {
                    out.add(info(g));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return AppApiServer.ok(out);
    }

    private AppApiServer.Reply zip(AppApiServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Game g = name.endsWith(".zip") ? byMd5.get(name.substring(0, name.length() - 4)) : null;
        if (g == null) {
            return new AppApiServer.Reply(404, "no zip " + name, "text/plain");
        }
        g.downloads.incrementAndGet();
        byte[] out = g.zip.clone();
        if (corruptDownloads) {
            out[out.length - 1] ^= 1;
        }
        return new AppApiServer.Reply(200, out, "application/zip");
    }
}
