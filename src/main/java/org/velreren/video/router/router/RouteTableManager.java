package org.velreren.video.router.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.video.router.dynamic.DynamicConfig;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.utils.RouterLog;
import org.velreren.video.router.utils.UrlParser;

/**
 * Holds the route table (rule -> Activity class name), the mapping table (URL -> URL it stands
 * for) and the routes added at run time, and turns a URL into the Intent of the Activity whose
 * rule it matches. A rule is "scheme://host/segment/..." where a segment ":i{id}" takes any value
 * of its type (i, l, f, d, s or none = string) and hands it to the Activity as extra "id".
 */
public class RouteTableManager {
    private static final String TAG = "RouteTableManager";
    private static final Pattern PARAM_SEGMENT = Pattern.compile(":([iflds]?)\\{([a-zA-Z0-9]+)\\}");

    private final Map<String, String> mRouteTable = new ConcurrentHashMap<>();
    private final Map<String, String> mMappingTable = new ConcurrentHashMap<>();
    private final Map<String, String> mDynamicTable = new ConcurrentHashMap<>();
    private final Map<String, String> mComponentTable = new ConcurrentHashMap<>();
    private volatile boolean mComponentRoutesEnabled;

    private RouteTableManager() {
    }

    private static class Holder {
        private static final RouteTableManager INSTANCE = new RouteTableManager();
    }

    public static RouteTableManager getInstance() {
        return Holder.INSTANCE;
    }

    public Map<String, String> getRouteTable() {
        return mRouteTable;
    }

    public Map<String, String> getMappingTable() {
        return mMappingTable;
    }

    public void setComponentRoutesEnabled(boolean enabled) {
        mComponentRoutesEnabled = enabled;
    }

    public void initDynamicRoutes(Context context, List<DynamicConfig> dynamicRoutes) {
        putAll(mDynamicTable, dynamicRoutes);
    }

    public void addComponentRoutes(List<DynamicConfig> componentRoutes) {
        putAll(mComponentTable, componentRoutes);
    }

    private static void putAll(Map<String, String> table, List<DynamicConfig> routes) {
        if (routes == null) {
            return;
        }
        for (DynamicConfig config : routes) {
            if (config != null && !TextUtils.isEmpty(config.rule) && !TextUtils.isEmpty(config.target)) {
                table.put(config.rule, config.target);
            }
        }
    }

    /**
     * A QYIntent for the URL, its query parameters as string extras. A URL of the registry form
     * (ActivityRouter.DEFAULT_REGISTER with a reg_key parameter) is an extension route.
     */
    public QYIntent createIntent(Context context, String url) {
        QYIntent intent = new QYIntent(url);
        if (url == null) {
            return intent;
        }
        for (Map.Entry<String, String> param : UrlParser.parseQuery(url).entrySet()) {
            intent.withParams(param.getKey(), param.getValue());
        }
        if (url.startsWith(ActivityRouter.DEFAULT_REGISTER)
                && intent.getExtras().containsKey(ActivityRouter.REG_KEY)) {
            intent.setType(QYIntent.TYPE_EXTEND);
        }
        return intent;
    }

    /**
     * Follows the mapping table: a URL mapped to another is replaced by it, keeping the extras,
     * flags, request code and data of the original.
     */
    public QYIntent resolveIntent(Context context, QYIntent qyIntent) {
        String url = qyIntent.getUrl();
        if (url == null) {
            return qyIntent;
        }
        String mapped = mMappingTable.get(UrlParser.stripQuery(url));
        if (TextUtils.isEmpty(mapped) || mapped.equals(url)) {
            return qyIntent;
        }
        RouterLog.i(TAG, "resolveIntent, " + url + " mapped to " + mapped);
        QYIntent resolved = createIntent(context, mapped);
        resolved.merge(qyIntent);
        resolved.setStartForResult(qyIntent.isStartForResult());
        if (qyIntent.getType() == QYIntent.TYPE_EXTEND) {
            resolved.setType(QYIntent.TYPE_EXTEND);
        }
        return resolved;
    }

    /**
     * The Intent of the Activity whose rule matches the URL (route table first, then dynamic
     * routes, then component routes when enabled), or null when none does.
     */
    public Intent toActivityIntent(Context context, QYIntent qyIntent) {
        String url = qyIntent.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<String> urlSegments = UrlParser.parseSegments(url);
        Intent intent = match(context, mRouteTable, urlSegments, qyIntent);
        if (intent == null) {
            intent = match(context, mDynamicTable, urlSegments, qyIntent);
        }
        if (intent == null && mComponentRoutesEnabled) {
            intent = match(context, mComponentTable, urlSegments, qyIntent);
        }
        return intent;
    }

    private Intent match(Context context, Map<String, String> table, List<String> urlSegments, QYIntent qyIntent) {
        for (Map.Entry<String, String> route : table.entrySet()) {
            Bundle params = matchRule(UrlParser.parseSegments(route.getKey()), urlSegments);
            if (params != null) {
                Intent intent = new Intent();
                intent.setClassName(context, route.getValue());
                intent.putExtras(qyIntent.getExtras());
                intent.putExtras(params);
                if (qyIntent.getData() != null) {
                    intent.setData(qyIntent.getData());
                }
                return intent;
            }
        }
        return null;
    }

    /**
     * The values of the rule's parameter segments, or null when the URL does not fit the rule.
     */
    private static Bundle matchRule(List<String> ruleSegments, List<String> urlSegments) {
        if (ruleSegments.size() != urlSegments.size() || ruleSegments.isEmpty()) {
            return null;
        }
        Bundle params = new Bundle();
        for (int i = 0; i < ruleSegments.size(); i++) {
            String rule = ruleSegments.get(i);
            String value = urlSegments.get(i);
            Matcher matcher = PARAM_SEGMENT.matcher(rule);
            if (matcher.matches()) {
                if (!putParam(params, matcher.group(1), matcher.group(2), value)) {
                    return null;
                }
            } else if (i == 0 ? !rule.equalsIgnoreCase(value) : !rule.equals(value)) {
                return null;
            }
        }
        return params;
    }

    private static boolean putParam(Bundle params, String type, String key, String value) {
        try {
            switch (type) {
                case "i":
                    params.putInt(key, Integer.parseInt(value));
                    break;
                case "l":
                    params.putLong(key, Long.parseLong(value));
                    break;
                case "f":
                    params.putFloat(key, Float.parseFloat(value));
                    break;
                case "d":
                    params.putDouble(key, Double.parseDouble(value));
                    break;
                default:
                    params.putString(key, value);
                    break;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
