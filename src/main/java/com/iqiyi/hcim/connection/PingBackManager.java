/*
 * Builds connection-status and message ping-backs and posts them from one background thread.
 * addStatusPingBack and addMessagePingBack build a PingBackInfo and pass it to addPingBackInfo.
 * That method drops out-of-range timings, then on the executor compares the record with the single
 * record persisted through ContextUtils. Repeated status failures with the same error code are
 * folded into that stored record as a count and a summed elapsed time instead of being sent. A
 * success or a different error code flushes the stored record with its average elapsed before the
 * new one goes out. init must run first, since until then the executor is null and records are
 * ignored.
 */
package com.iqiyi.hcim.connection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.client.ConnectConfig;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.IdUtil;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.TimeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PingBackManager {
    /**
     * Device id, SDK version and partner id are filled by init and added to each upload;
     * sendSinglePingBack sends nothing while any of them is empty.
     */
    private String deviceUid;
    /**
     * Null until init, so addPingBackInfo does nothing before it. Its one thread runs every
     * load-compare-save step on the persisted record in order, so two records queued here never
     * interleave on it.
     */
    private ExecutorService executor;
    private String sdkVersion;
    private String partnerId;

    private static final PingBackManager INSTANCE = new PingBackManager();

    public static PingBackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the executor and copies the ids from the SDK config. Any exception is only logged
     * and leaves some fields unset, so records are then either never queued or skipped at send
     * time.
     */
    public void init(String partnerId) {
        try {
            ConnectConfig rawConfig = ImSdk.INSTANCE.getConfig();
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "IMPingBack-single");
                }
            });
            this.partnerId = partnerId;
            this.deviceUid = rawConfig.getUniqueId();
            this.sdkVersion = rawConfig.getClientVersion();
            Logger.d("IMPingBackManager Init");
        } catch (Exception e) {
            Logger.d("IMPingBackManager Init error: " + e.getMessage());
        }
    }

    /**
     * Action 107 marks a success and 108 a failure; only 108 is accumulated by addPingBackInfo.
     * status stays -1, so no "s" key is sent, and extra later becomes a suffix on the business
     * tag.
     */
    public void addStatusPingBack(boolean success, long elapsed, String errorCode, String params, String extra) {
        PingBackInfo info = new PingBackInfo();
        info.action = success ? 107 : 108;
        info.elapsed = elapsed;
        info.errorCode = errorCode;
        info.params = params;
        info.extra = extra;
        addPingBackInfo(info);
    }

    /**
     * The caller picks the action code, and success maps to status 1 or 0. Anything thrown while
     * building or queueing is logged rather than passed to the caller.
     */
    public void addMessagePingBack(int action, String module, String id, boolean success, long elapsed, String errorCode, String params) {
        try {
            PingBackInfo info = new PingBackInfo();
            info.action = action;
            info.module = module;
            info.id = id;
            info.status = success ? 1 : 0;
            info.elapsed = elapsed;
            info.errorCode = errorCode;
            info.params = params;
            addPingBackInfo(info);
        } catch (Throwable t) {
            Logger.e("IMPingBackManager addMessagePingBack", t);
        }
    }

    public void addPingBackInfo(final PingBackInfo info) {
        // -1 is the default meaning no timing and is let through; any other negative value is
        // rejected.
        if (info.elapsed != -1 && info.elapsed < 0) {
            Logger.e("IMPingBackManager addIMPingBackInfo error, elapsed < 0: " + info.elapsed);
            return;
        }
        // Timings above 30 000 ms are dropped, e.g. 45 000 is logged and not queued.
        if (info.elapsed > TimeUnit.SECONDS.toMillis(30)) {
            Logger.e("IMPingBackManager addIMPingBackInfo error, elapsed > 30s: " + info.elapsed);
            return;
        }

        try {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // loadPingBackInfo gives null when nothing is stored, the JSON is bad or
                        // its action is 0. An empty record with action 0 then stands for "nothing
                        // stored" in shouldCollect and shouldDeliver.
                        Context context = ImSdk.INSTANCE.getAppContext();
                        PingBackInfo collected = loadPingBackInfo(context);
                        if (collected == null) collected = new PingBackInfo();

                        if (shouldCollect(collected, info)) {
                            Logger.d("IMPingBackManager addIMPingBackInfo, collect: " + collected.describe());
                            // Example: a stored count of 2 with summed elapsed 500, plus a new
                            // failure with elapsed 300, gives count 3 and sum 800. The new record
                            // replaces the stored one and is not sent now; a first failure starts
                            // at count 1 from the empty record.
                            info.count = collected.count + 1;
                            info.accumulatedElapsed = collected.accumulatedElapsed + info.elapsed;
                            ContextUtils.savePingBackInfo(context, info.toJson().toString());
                            return;
                        }
                        if (shouldDeliver(collected, info)) {
                            Logger.d("IMPingBackManager addIMPingBackInfo, deliver: " + collected.describe());
                            // The stored count is at least 1, because only the collect branch
                            // writes a non-empty record. For example, count 3 with sum 900 is sent
                            // with elapsed 300.
                            collected.elapsed = collected.accumulatedElapsed / collected.count;
                            sendSinglePingBack(collected);
                            // Clearing makes the next load return null, so the next failure starts
                            // a fresh count.
                            ContextUtils.savePingBackInfo(context, "");
                        }
                        // Reached for successes, for failures with a new error code and for every
                        // other action, after any flush, so the stored aggregate goes out before
                        // the record that ended it. A failure with a new code is sent at once
                        // rather than starting a new aggregate.
                        sendSinglePingBack(info);
                    }
                });
            }
        } catch (Throwable e) {
            Logger.e("IMPingBackManager addIMPingBackInfo", e);
        }
    }

    /**
     * 是否数据积累，返回true 不进行实时上报
     */
    private boolean shouldCollect(PingBackInfo collected, PingBackInfo info) {
        // With nothing stored, any failure starts an aggregate whatever its error code.
        if (collected.action == 0) {
            return info.action == 108;
        }
        // TextUtils.equals counts two null codes as equal, so failures with no error code
        // accumulate together.
        return info.action == 108 && TextUtils.equals(info.errorCode, collected.errorCode);
    }

    /**
     * 是否实时上报
     */
    private boolean shouldDeliver(PingBackInfo collected, PingBackInfo info) {
        // True only when an aggregate exists and the new record ends it. Other actions leave the
        // stored record untouched and are sent on their own.
        return collected.action != 0 && (info.action == 107 ||
                (info.action == 108 && !TextUtils.equals(info.errorCode, collected.errorCode)));
    }


    /**
     * Reads the persisted JSON; an empty string, malformed JSON (logged), or a missing or zero
     * action all yield null.
     */
    private PingBackInfo loadPingBackInfo(Context context) {
        try {
            String data = ContextUtils.getPingBackInfo(context);
            if (!TextUtils.isEmpty(data)) {
                return PingBackInfo.fromJson(new JSONObject(data));
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        return null;
    }

    private void sendSinglePingBack(PingBackInfo info) {
        // Action 0 is the empty placeholder and is never posted. The id checks stop sends until
        // init has filled all three.
        if (info.action == 0 || TextUtils.isEmpty(deviceUid) || TextUtils.isEmpty(sdkVersion) || TextUtils.isEmpty(partnerId)) {
            return;
        }

        try {
            ConnectConfig config = ImSdk.INSTANCE.getConfig();
            String business = config.getBusiness();
            // extra extends the business tag, e.g. business b1 with extra e1 becomes b1-e1.
            if (!TextUtils.isEmpty(info.extra)) {
                business += "-" + info.extra;
            }
            JSONObject json = info.toJson();
            json.put("du", deviceUid);
            json.put("v", sdkVersion);
            json.put("pu", partnerId);
            json.put("pf", "android");
            json.put("dev", Build.MODEL);
            json.put("bd", Build.BRAND);
            json.put("kv", "v3.1.0");
            json.put("b", business);
            json.put("local_ip", NetworkUtils.getLocalIp(ImSdk.INSTANCE.getAppContext()));
            json.put("ov", Build.VERSION.SDK_INT);
            json.put("n", NetworkUtils.getNetworkType(ImSdk.INSTANCE.getAppContext()));
            // Timestamp in whole seconds.
            json.put("d", TimeUnit.MILLISECONDS.toSeconds(TimeUtils.currentTimeMillis()));
            // don't post accumulate elapsed to server.
            json.remove("ae");
            Logger.d("IMPingBackManager sendSinglePingback, send -> " + info.describe());
            // Only failed uploads of actions above 108 are kept in PingbackStore for batch retry;
            // failed uploads of 107, 108 and lower codes are not kept.
            if (!HttpActions.uploadPingback(json) && info.action > 108) {
                PingbackStore.INSTANCE.append(json.toString());
            }
        } catch (Exception e) {
            Logger.e("IMPingBackManager sendSinglePingback", e);
        }
    }

    /**
     * Fields left at -1 (status, elapsed, firstStart), at 0 or empty count as unset and are left
     * out of the JSON. The JSON uses short keys and writes numbers as strings.
     */
    private static class PingBackInfo {
        int action;
        String module;
        String id;
        String params;
        int status = -1;
        String errorCode;
        long elapsed = -1;
        long firstStart = -1;
        String extra;
        long count;
        long accumulatedElapsed;

        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("a", String.valueOf(action));
                if (!TextUtils.isEmpty(module)) {
                    json.put("m", module);
                }
                if (!TextUtils.isEmpty(id)) {
                    json.put("i", id);
                }
                if (!TextUtils.isEmpty(params)) {
                    json.put("ps", params);
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    json.put("ec", errorCode);
                }
                if (status != -1) {
                    json.put("s", String.valueOf(status));
                }
                // An elapsed of 0 is omitted just like -1, so after fromJson it reads back as -1.
                if (elapsed > 0) {
                    json.put("e", String.valueOf(elapsed));
                }
                if (firstStart != -1) {
                    json.put("fs", String.valueOf(firstStart));
                }
                if (count != 0) {
                    json.put("ct", String.valueOf(count));
                }
                if (accumulatedElapsed != 0) {
                    json.put("ae", String.valueOf(accumulatedElapsed));
                }
            } catch (JSONException e) {
                Logger.e(e);
            }
            return json;
        }

        private static PingBackInfo fromJson(JSONObject json) {
            int action = json.optInt("a");
            // A missing or zero action means no usable record, matching the empty placeholder.
            if (action == 0) {
                return null;
            }
            PingBackInfo info = new PingBackInfo();
            info.action = action;
            if (json.has("m")) {
                info.module = json.optString("m");
            }
            if (json.has("i")) {
                info.id = json.optString("i");
            }
            if (json.has("ps")) {
                info.params = json.optString("ps");
            }
            if (json.has("s")) {
                // toJson stored numbers as strings, so they are parsed back with IdUtil.
                info.status = IdUtil.parseInt(json.optString("s"));
            }
            if (json.has("ec")) {
                info.errorCode = json.optString("ec");
            }
            if (json.has("e")) {
                info.elapsed = IdUtil.parseLong(json.optString("e"));
            }
            if (json.has("fs")) {
                info.firstStart = IdUtil.parseLong(json.optString("fs"));
            }
            if (json.has("ct")) {
                info.count = IdUtil.parseLong(json.optString("ct"));
            }
            if (json.has("ae")) {
                info.accumulatedElapsed = IdUtil.parseLong(json.optString("ae"));
            }

            return info;
        }

        private String describe() {
            // Log form, e.g. "[108] * 3 --- E1" for three failures with code E1.
            return String.format("[%s] * %s --- %s", action, count, errorCode);
        }
    }
}
