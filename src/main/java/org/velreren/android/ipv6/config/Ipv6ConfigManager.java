/*
 * Process-wide holder for the IPv6 settings: enabled flag, connection timeout, failure rate,
 * domain set and update stamp. init supplies a store and a fetcher, then applies the JSON cached
 * under configKey. requestConfig sends a request with this object as the callback. onSuccess only
 * writes a newer response to the store and does not change the fields, so fetched values reach the
 * getters only through a later applyConfig call, such as the one loadCachedConfig makes.
 * applyConfig takes effect at most once per instance.
 */
package org.velreren.android.ipv6.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.network.util.JsonUtils;

public class Ipv6ConfigManager implements Callback2 {
    private final String logTag = "IPv6Configuration";
    private final String configKey = "key_network_configuration_info";

    private Context context;
    private PreferenceStore store;
    private Requester fetcher;

    /**
     * These defaults are what the getters return until applyConfig has stored a config.
     */
    private int connTimeout = 0;
    private double failRate = 0.0;
    private boolean ipv6Enabled = false;
    private Set<String> ipv6Domains = new HashSet<>();
    private long upstamp = 0;
    /**
     * Set together with the fields in applyConfig. Once it is true, applyConfig returns early, so
     * the fields are written at most once.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile Ipv6ConfigManager instance = null;

    private Ipv6ConfigManager() {}

    public void init(Builder builder) {
        // A non-null context marks init as done, and later builders are ignored. If the builder's
        // context was null, the guard stays open and init can run again.
        if (context != null) {
            return;
        }

        this.context = builder.context;
        if (builder.store == null) {
            // Missing builder parts are replaced with defaults that use the same context.
            store = new PreferenceStorage(context);
        } else {
            store = builder.store;
        }
        if (builder.fetcher == null) {
            fetcher = new ConfigFetcher(context);
        } else {
            fetcher = builder.fetcher;
        }

        // Apply the configuration cached by an earlier request
        loadCachedConfig();
    }

    public static Ipv6ConfigManager getInstance() {
        if (instance == null) {
            synchronized (Ipv6ConfigManager.class) {
                if (instance == null) {
                    instance = new Ipv6ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing before init, because fetcher is still null. The answer arrives through
     * onSuccess or onFailure.
     */
    public void requestConfig() {
        if (fetcher != null) {
            fetcher.request("https://config.example/fusion/3.0/https/ipv6", this);
        }
    }

    public int getConnTimeout() {
        return connTimeout;
    }

    public double getFailRate() {
        return failRate;
    }

    public boolean isIpv6Enabled() {
        return ipv6Enabled;
    }

    /**
     * Returns the field itself. It can be null after a config whose ipv6_domains array was missing
     * or empty.
     */
    public Set<String> getIpv6Domains() {
        return ipv6Domains;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = JsonUtils.optInt(jsonObject, "code", -1);
            // Only code 0 with a content.ipv6 object is considered.
            if (code == 0) {
                JSONObject content = JsonUtils.optJsonObject(jsonObject, "content");
                if (content != null) {
                    JSONObject ipv6Obj = JsonUtils.optJsonObject(content, "ipv6");
                    if (ipv6Obj != null) {
                        long stamp = JsonUtils.optLong(ipv6Obj, "upstamp", 0);
                        // The stamp is compared with the last applied one. With upstamp 100, a
                        // response stamped 120 is saved, while 100 or a missing stamp (read as 0)
                        // is ignored. The whole response is saved, not just the ipv6 part.
                        if (stamp > upstamp) {
                            saveConfig(jsonObject);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }

    public void applyConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return ;
        }

        if (loaded.get()) {
            return ;
        }

        JSONObject content = JsonUtils.optJsonObject(jsonObject, "content");
        if (content != null) {
            JSONObject ipv6Obj = JsonUtils.optJsonObject(content, "ipv6");
            if (ipv6Obj != null) {
                // Enabled only when the "ipv6" value is exactly 1. A missing value, 0 or 2 all
                // give false.
                boolean tempIpv6Enabled = 1 == JsonUtils.optInt(ipv6Obj, "ipv6", 0);
                int tempConnTimeout = JsonUtils.optInt(ipv6Obj, "ipv6_conn_timeout", 0);
                double tempFailRate = JsonUtils.optDouble(ipv6Obj, "ipv6_fail_rate", 0.0);
                Set<String> tempIpv6Domains = toStringSet(JsonUtils.optJsonArray(ipv6Obj, "ipv6_domains"));
                long tempUpstamp = JsonUtils.optLong(ipv6Obj, "upstamp", 0);

                // Values are parsed outside the lock and then assigned together under it, along
                // with the loaded flag.
                synchronized (this) {
                    ipv6Enabled = tempIpv6Enabled;
                    connTimeout = tempConnTimeout;
                    failRate = tempFailRate;
                    ipv6Domains = tempIpv6Domains;
                    upstamp = tempUpstamp;
                    loaded.set(true);
                }
            }
        }
    }

    private void saveConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return ;
        }

        if (store != null) {
            // Keeps the full response text under configKey, which is the same key loadCachedConfig
            // reads at init.
            store.put(configKey, jsonObject.toString());
        }
    }

    private void loadCachedConfig() {
        if (store != null) {
            String jsonStr = store.get(configKey);
            Logger.log(logTag, jsonStr);
            // Nothing cached means the defaults stay in effect.
            if (TextUtils.isEmpty(jsonStr)) {
                return ;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                applyConfig(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Set<String> toStringSet(JSONArray jsonArray) {
        // A missing or empty array yields null rather than an empty set. Duplicate entries
        // collapse into one.
        if (jsonArray != null && jsonArray.length() > 0) {
            Set<String> result = new HashSet<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                result.add(jsonArray.optString(i));
            }
            return result;
        }
        return null;
    }

    /**
     * init reads these fields directly. There is no build step: the builder itself is passed to
     * init.
     */
    public static class Builder {
        private PreferenceStore store = null;
        private Requester fetcher = null;
        private Context context = null;

        public Builder setStore(PreferenceStore store) {
            this.store = store;
            return this;
        }

        public Builder setFetcher(Requester fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
    }
}
