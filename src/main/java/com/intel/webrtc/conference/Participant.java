package com.intel.webrtc.conference;

import com.intel.webrtc.base.ConferenceException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A user in the conference room, from the server's user object: {id (connection id), name (user
 * id), role, deviceId, attributes}.
 */
public class Participant {
    /**
     * The user's attributes: name/value pairs; "scenarios" maps a subscription id to its scenario
     * ("liveShow"...).
     */
    public static class Attributes {
        private final Map<String, String> values = new HashMap<>();
        private final Map<String, String> scenarios = new HashMap<>();

        Attributes(JSONObject json) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("scenarios".equals(key) && json.optJSONObject(key) != null) {
                    JSONObject sc = json.optJSONObject(key);
                    Iterator<String> ids = sc.keys();
                    while (ids.hasNext()) {
                        String id = ids.next();
                        scenarios.put(id, sc.optString(id));
                    }
                } else {
                    values.put(key, json.optString(key));
                }
            }
        }

        public Map<String, String> getScenarios() { return scenarios; }
        public Map<String, String> toMap() { return values; }
    }

    private final String id;
    private final String name;
    private final String role;
    private final String deviceId;
    private final Attributes attributes;

    /** A user object without an "id" is refused. */
    public Participant(JSONObject user) throws ConferenceException {
        if (user == null || !user.has("id")) {
            throw new ConferenceException("Invalid participant: " + user);
        }
        this.id = user.optString("id");
        this.name = user.optString("name", "");
        this.role = user.optString("role", "");
        this.deviceId = user.optString("deviceId", "");
        JSONObject attrs = user.optJSONObject("attributes");
        this.attributes = attrs == null ? null : new Attributes(attrs);
    }

    /** Null when the user has none. */
    public Attributes getAttributes() { return attributes; }

    /** The connection (client) id. */
    public String getId() { return id; }
    /** The user id the participant joined with. */
    public String getName() { return name; }
    public String getRole() { return role; }
    public String getDeviceId() { return deviceId; }

    @Override
    public String toString() {
        return "Participant[" + id + ", " + name + ", " + role + "]";
    }
}
