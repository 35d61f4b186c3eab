// Stand-in for the push service's device endpoints on push.example (/apis/push/token.action, where
// PushTokenReporter reports a vendor token, and /apis/push/pingback.action, where PushMessageDispatcher
// reports a clicked message). install(server) adds them to an AppApiServer (the http one: the code names
// http://push.example). Tokens are kept in memory by device, channel field and app; pingbacks as sent.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushRoutes {

    /** The channel fields a token report names its token by, as the push service knows them. */
    private static final String[] TOKEN_FIELDS = {"xiaoMiPushUserID", "huaweiPushUserID", "oppoPushUserID", "vivoPushUserID"};

    /** Current token by "app_id/device_id/field". */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Every token report accepted, with all its params. */
    public final List<Map<String, String>> tokenReports = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> pingbacks = new CopyOnWriteArrayList<>();

    public PushRoutes install(AppApiServer server) {
        server.route("/apis/push/token.action", this::token);
        server.route("/apis/push/pingback.action", r -> {
            pingbacks.add(new LinkedHashMap<>(r.query));
            return AppApiServer.ok(null);
        });
        return this;
    }

    private AppApiServer.Reply token(AppApiServer.Request r) {
        String app = r.param("app_id");
        String device = r.param("device_id");
        if (app == null || app.isEmpty() || device == null || device.isEmpty()) {
            return new AppApiServer.Reply(400, "{\"code\":\"E00001\",\"msg\":\"app_id and device_id are required\"}",
                    "application/json; charset=UTF-8");
        }
        String field = null;
        for (String f : TOKEN_FIELDS) {
            String v = r.param(f);
            if (v != null && !v.isEmpty()) {
                field = f;
                tokens.put(app + "/" + device + "/" + f, v);
            }
        }
        if (field == null) {
            return new AppApiServer.Reply(400, "{\"code\":\"E00002\",\"msg\":\"no token\"}",
                    "application/json; charset=UTF-8");
        }
        tokenReports.add(new LinkedHashMap<>(r.query));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("field", field);
        data.put("push_type", r.param("push_type"));
        return AppApiServer.ok(data);
    }

    /** The token stored for this app, device and channel field, or null. */
    public String token(String appId, String deviceId, String field) {
        return tokens.get(appId + "/" + deviceId + "/" + field);
    }
}
