// Stand-in for the Kepler offline-push service (http://{offline_push_host}/kepler/apis/device/...): channel
// negotiation and token upload, as a route set on AppApiServer (the http one). Each app is known by its app_id with
// the key its requests are signed with (MD5 of the sorted "k=v&..." text followed by the key); devices are kept by
// their hashed id with the channel negotiated and the token uploaded, in memory.
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class KeplerRoutes {

    /** Channel bits as the push_type_codes mask names them. */
    private static final Map<String, Integer> BRAND_CHANNEL = new LinkedHashMap<>();
    static {
        BRAND_CHANNEL.put("xiaomi", 0x02);
        BRAND_CHANNEL.put("redmi", 0x02);
        BRAND_CHANNEL.put("huawei", 0x04);
        BRAND_CHANNEL.put("honor", 0x04);
        BRAND_CHANNEL.put("oppo", 0x200);
        BRAND_CHANNEL.put("vivo", 0x800);
    }

    /** The signing key by app_id. */
    public final Map<String, String> appKeys = new ConcurrentHashMap<>();
    /** Per "app_id/device_id": the negotiated channel, then the uploaded token's fields. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    public KeplerRoutes install(AppApiServer server) {
        server.route("/kepler/apis/device/channel_negotiation.action", this::negotiate);
        server.route("/kepler/apis/device/upload.action", this::upload);
        return this;
    }

    /** The device's record, or null. */
    public Map<String, String> device(String appId, String hashedDeviceId) {
        return devices.get(appId + "/" + hashedDeviceId);
    }

    private AppApiServer.Reply negotiate(AppApiServer.Request r) {
        AppApiServer.Reply refused = check(r);
        if (refused != null) {
            return refused;
        }
        int mask;
        try {
            mask = Integer.parseInt(r.param("push_type_codes"));
        } catch (NumberFormatException e) {
            return AppApiServer.error("A00002", "push_type_codes is not a number");
        }
        // The vendor channel of the device's brand when the app offers it, else the app's own channel (bit 1),
        // else the lowest channel offered.
        String brand = String.valueOf(r.param("brand")).toLowerCase(Locale.ROOT);
        Integer vendor = BRAND_CHANNEL.get(brand);
        int type;
        if (vendor != null && (mask & vendor) != 0) {
            type = vendor;
        } else if ((mask & 0x01) != 0) {
            type = 0x01;
        } else if (mask != 0) {
            type = Integer.lowestOneBit(mask);
        } else {
            return AppApiServer.error("A00003", "no channel offered");
        }
        Map<String, String> device = devices.computeIfAbsent(r.param("app_id") + "/" + r.param("device_id"),
                k -> new ConcurrentHashMap<>());
        device.put("channel", String.valueOf(type));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply upload(AppApiServer.Request r) {
        AppApiServer.Reply refused = check(r);
        if (refused != null) {
            return refused;
        }
        String token = r.param("push_token");
        if (token == null || token.isEmpty()) {
            return AppApiServer.error("A00002", "push_token is empty");
        }
        Map<String, String> device = devices.computeIfAbsent(r.param("app_id") + "/" + r.param("device_id"),
                k -> new ConcurrentHashMap<>());
        for (String f : new String[]{"push_type", "push_token", "platform", "app_version", "sys_switch", "brand"}) {
            String v = r.param(f);
            if (v != null) {
                device.put(f, v);
            }
        }
        return AppApiServer.ok(null);
    }

    /** null when the app is known and the request is signed with its key, else the refusal. */
    private AppApiServer.Reply check(AppApiServer.Request r) {
        String key = appKeys.get(String.valueOf(r.param("app_id")));
        if (key == null) {
            return AppApiServer.error("A00004", "unknown app_id");
        }
        Map<String, String> params = new TreeMap<>(r.form);
        params.putAll(r.query);
        String sign = params.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        text.append(key);
        if (!md5(text.toString()).equals(sign)) {
            return AppApiServer.error("A00001", "sign error");
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
