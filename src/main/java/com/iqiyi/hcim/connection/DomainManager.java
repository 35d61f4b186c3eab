/*
 * Resolves the connector, api and history hosts the SDK talks to, and keeps them in a static cache
 * shared by all callers. The getters go through resolveHosts, which picks defaults (from config
 * properties or environment hosts) or hosts restored from saved config. refreshDomains fetches
 * fresh hosts over HTTP and writes them both to saved config and to the cache. Remote and saved
 * hosts are used only when the service is HOTCHAT and backup is allowed in the config.
 */
package com.iqiyi.hcim.connection;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.api.EnvironmentHelper;
import com.iqiyi.hcim.api.ResponseParser;
import com.iqiyi.hcim.app.AppType;
import com.iqiyi.hcim.client.ConnectConfig;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.f.http.HttpUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainManager {

    /**
     * Null until the first resolve; replaced by refreshDomains when a response carries a result.
     */
    private static DomainHosts cachedHosts;
    /**
     * Config properties override the environment hosts only when all three keys have non-empty
     * values.
     */
    private static final String[] requiredKeys = new String[]{"connector", "history", "api"};

    public static DomainManager getInstance() {
        return DomainManagerHolder.instance;
    }

    /**
     * @return 解析是否成功
     */
    public boolean refreshDomains() {
        boolean response = true;
        ConnectConfig connectConfig = ImSdk.INSTANCE.getConfig();
        // Without HOTCHAT plus backup permission nothing is fetched and false is returned.
        if (!isHotChatAllowed(connectConfig.isAllowBackup())) {
            return false;
        }
        // Resolving the current connector host for the query may itself fill the cache from saved
        // config.
        String connectorHost = resolveHosts().connectorHost;
        String url = String.format("https://%s/apis/public/hosts/dc?domain=%s&ip=%s", "im-api.chat-platform.example", connectConfig.getServiceName(), connectorHost);
        Logger.d("DomainManager update, url: " + url);
        String responseStr = HttpUtils2.getString(url);
        Logger.d("DomainManager update, res: " + responseStr);
        // A null or malformed response, or any parse error, lands in the catch and yields false.
        try {
            ApiResponse hosts = ApiResponse.parse(new JSONObject(responseStr), new ResponseParser<DomainHosts>() {
                @Override
                public DomainHosts parse(String json) {
                    return parseHosts(json);
                }
            });
            if (!hosts.isSuccess()) {
                return false;
            }
            // A successful response with no result leaves both stores unchanged but still returns
            // true.
            if (hosts.getResult() != null) {
                // The raw data is persisted first, so a later resolveHosts with an empty cache can
                // rebuild the same hosts from saved config.
                ContextUtils.saveHostsConfig(ImSdk.INSTANCE.getAppContext(), hosts.getData());
                cachedHosts = (DomainHosts) hosts.getResult();
            }
        } catch (Exception e) {
            Logger.e(e);
            response = false;
        }
        return response;
    }

    public boolean isHotChat() {
        // Compares the configured service name, not the business name used by AppMode, against the
        // HOTCHAT code.
        return AppType.HOTCHAT.getCode().equals(getChatType());
    }

    String getChatType() {
        // If reading the config throws, the PAOPAO code is returned instead.
        try {
            return ImSdk.INSTANCE.getConfig().getServiceName();
        } catch (Exception e) {
            return AppType.PAOPAO.getCode();
        }
    }

    /**
     * Missing keys become empty strings through optString; empty input or invalid JSON returns
     * null, which resolveHosts replaces with defaults.
     */
    private DomainHosts parseHosts(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                final DomainHosts domainHosts = new DomainHosts();
                JSONObject jsonObject = new JSONObject(json);
                domainHosts.connectorHost = jsonObject.optString("connector");
                domainHosts.apiHost = jsonObject.optString("api");
                domainHosts.historyHost = jsonObject.optString("history");
                return domainHosts;
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        return null;
    }

    /**
     * Three outcomes in order: without HOTCHAT backup, defaults are rebuilt and cached on every
     * call; for an allowed package, defaults are returned and the cache is left alone; otherwise
     * the cache is filled once from saved config, falling back to defaults when that is absent or
     * unparsable.
     */
    private DomainHosts resolveHosts() {
        if (!isHotChatAllowed(ImSdk.INSTANCE.getConfig().isAllowBackup())) {
            cachedHosts = buildDefaultHosts();
            return cachedHosts;
        }
        final Context context = ImSdk.INSTANCE.getAppContext();
        if (EnvironmentHelper.isAllowedPackage(context)) {
            return buildDefaultHosts();
        }
        if (cachedHosts == null) {
            String json = ContextUtils.getHostsConfig(context);
            DomainHosts parsedHost = parseHosts(json);
            cachedHosts = parsedHost != null ? parsedHost : buildDefaultHosts();
        }
        return cachedHosts;
    }

    /**
     * False for a null map or for any required key that is missing or empty.
     */
    private boolean hasRequiredKeys(Map<String, String> privateProperties) {
        if (privateProperties == null) {
            return false;
        }

        for (final String key : requiredKeys) {
            if (TextUtils.isEmpty(privateProperties.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Priority: all three hosts from config properties, then the open-app environment hosts when
     * the auth type is OPEN_APP, else the standard environment hosts. A partial property set is
     * ignored entirely; for example, properties with only connector and api fall through to the
     * environment hosts.
     */
    private DomainHosts buildDefaultHosts() {
        final DomainHosts defaultHosts = new DomainHosts();
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        final Map<String, String> privateProperties = config.getProperties();
        if (hasRequiredKeys(privateProperties)) {
            defaultHosts.apiHost = privateProperties.get("api");
            defaultHosts.connectorHost = privateProperties.get("connector");
            defaultHosts.historyHost = privateProperties.get("history");
            return defaultHosts;
        }

        if (ImConnector.AuthType.OPEN_APP.equals(config.getAuthType())) {
            defaultHosts.connectorHost = EnvironmentHelper.getOpenAtHost();
            defaultHosts.historyHost = EnvironmentHelper.getOpenHistHost();
            defaultHosts.apiHost = EnvironmentHelper.getOpenExtHost();
            return defaultHosts;
        }

        defaultHosts.connectorHost = EnvironmentHelper.getImHost();
        defaultHosts.apiHost = EnvironmentHelper.getApiHost();
        defaultHosts.historyHost = EnvironmentHelper.getHistoryHost();

        return defaultHosts;
    }

    public String getConnectorHost() {
        return resolveHosts().connectorHost;
    }

    public String getApiHost() {
        return resolveHosts().apiHost;
    }

    public String getHistoryHost() {
        return resolveHosts().historyHost;
    }

    private boolean isHotChatAllowed(boolean backupEnable) {
        return isHotChat() && backupEnable;
    }

    private static class DomainManagerHolder {
        private static DomainManager instance = new DomainManager();
    }

    /**
     * Fields parsed from remote or saved JSON are not checked and may be empty strings.
     */
    private static class DomainHosts {
        private String connectorHost;
        private String apiHost;
        private String historyHost;
    }
}
