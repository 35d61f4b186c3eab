// Stand-in for the app API's version check (GET /v1/app/checkVersion?channelId=). install(server) adds it to an
// AppApiServer. A test publishes the newest version with publish(...); the answer is the published version,
// its APK url, its change lines and its updateType (1 optional, 2 forced), or updateType 0 when nothing is
// published or the request's "version" parameter is already that version or newer.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateRoutes {

    public volatile String version;
    public volatile String url;
    public volatile String[] changes = new String[0];
    public volatile int updateType;
    /** channelId of each check received, oldest first. */
    public final List<String> checks = new CopyOnWriteArrayList<>();

    public UpdateRoutes publish(String version, String url, boolean force, String... changes) {
        this.version = version;
        this.url = url;
        this.updateType = force ? 2 : 1;
        this.changes = changes;
        return this;
    }

    public UpdateRoutes install(AppApiServer server) {
        server.route("/v1/app/checkVersion", this::checkVersion);
        return this;
    }

    private AppApiServer.Reply checkVersion(AppApiServer.Request r) {
        String channelId = r.param("channelId");
        if (channelId == null || channelId.isEmpty()) {
            return AppApiServer.error("E00001", "channelId missing");
        }
        checks.add(channelId);
        String current = r.param("version");
        boolean newer = version != null && (current == null || compare(version, current) > 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", newer ? version : current);
        data.put("url", newer ? url : "");
        data.put("contextList", newer ? changes : new String[0]);
        data.put("updateType", newer ? updateType : 0);
        return AppApiServer.ok(data);
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
