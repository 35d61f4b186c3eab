/*
 * Holds the settings for opening a chat connection, filled through setters that return the same
 * instance so calls can chain. toString writes most fields as one JSON object. fromJson builds a
 * new instance from such an object and applies only keys that are present and not null, so every
 * other field keeps its default. The key names in the two methods must match for a round trip to
 * bring a setting back. Properties, tag and sendPresenceEnabled are neither written nor read
 * there, so they come back at their defaults.
 */
package com.iqiyi.hcim.client;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.hcim.connector.ImConnector.AuthType;

/**
 * 聊天连接的配置选项
 */
public class ConnectConfig {

    // 登录业务
    private String business;
    // 目录
    private String directory;
    // 服务名
    private String serviceName;
    // 资源
    private String resource;
    // 终端版本
    private String clientVersion;
    // 唯一表示
    private String uniqueId;
    // JID domain; empty unless set, so protocol fields built from it are never null
    private String qypid = "";
    // 关键字
    private String tag;
    // 认证方式
    private AuthType authType;
    // 发送队列超时
    private long senderQueueTimeout;
    // 是否允许备份
    private boolean isAllowBackup;
    // 是否自动接收离线消息
    private boolean offlineMessagesAutoReceive = true;
    // 扩展字段
    private Map<String, String> properties;

    // 调试信息
    private boolean debuggerEnable;
    // 保持连接
    private boolean alwaysKeepAlive = true;
    // Whether the connection announces presence after login (off unless set)
    private boolean sendPresenceEnabled;

    /**
     * 获取登录业务
     *
     * @return business
     */
    public String getBusiness() {
        return business;
    }

    /**
     * 设置登录业务
     *
     * @return current setting instance
     */
    public ConnectConfig setBusiness(String business) {
        this.business = business;
        // Returning this lets calls chain, as in new
        // ConnectConfig().setBusiness(b).setResource(r).
        return this;
    }

    /**
     * 获取目录
     *
     * @return directory
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * 设置目录
     *
     * @return current instance
     */
    public ConnectConfig setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    /**
     * 获取服务名
     *
     * @return serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 设置服务名
     */
    public ConnectConfig setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    /**
     * 是否调试模式
     */
    public boolean isDebuggerEnable() {
        return debuggerEnable;
    }

    /**
     * 配置是否调试模式
     */
    public ConnectConfig setDebuggerEnable(boolean debuggerEnable) {
        this.debuggerEnable = debuggerEnable;
        return this;
    }

    /**
     * 获取登录终端
     */
    public String getResource() {
        return resource;
    }

    /**
     * 设置登录终端
     */
    public ConnectConfig setResource(String resource) {
        this.resource = resource;
        return this;
    }

    /**
     * 获取终端版本
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * 设置终端版本
     */
    public ConnectConfig setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    /**
     * 获取唯一表示
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * 设置唯一标示
     */
    public ConnectConfig setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    /**
     * A null argument replaces the empty-string default, so callers that rely on qypid never being
     * null should not pass null.
     */
    public ConnectConfig setQypid(String qypid) {
        this.qypid = qypid;
        return this;
    }

    /**
     * 获取发送队列超时时间
     */
    public long getSenderQueueTimeout() {
        // Always in milliseconds, because the setter converts before storing; it is 0 until set.
        return senderQueueTimeout;
    }

    /**
     * 设置该队列的超时时间
     */
    public ConnectConfig setSenderQueueTimeout(long senderQueueTimeout, TimeUnit timeUnit) {
        // Converts to milliseconds before storing, for example 5 with TimeUnit.SECONDS becomes
        // 5000. TimeUnit.toMillis clamps at Long.MAX_VALUE instead of overflowing, and a null
        // timeUnit throws NullPointerException.
        senderQueueTimeout = timeUnit.toMillis(senderQueueTimeout);
        this.senderQueueTimeout = senderQueueTimeout;
        return this;
    }

    /**
     * 是否保持心跳
     *
     * @return alwaysKeepAlive
     */
    public boolean isAlwaysKeepAlive() {
        return alwaysKeepAlive;
    }

    /**
     * 设置心跳保持
     */
    public ConnectConfig setAlwaysKeepAlive(boolean alwaysKeepAlive) {
        // The field defaults to true, so keep-alive stays on unless it is turned off here or
        // through fromJson.
        this.alwaysKeepAlive = alwaysKeepAlive;
        return this;
    }

    public boolean isSendPresenceEnabled() {
        return sendPresenceEnabled;
    }

    public ConnectConfig setSendPresenceEnabled(boolean sendPresenceEnabled) {
        // This flag is not part of the JSON form, so a config rebuilt by fromJson has it false.
        this.sendPresenceEnabled = sendPresenceEnabled;
        return this;
    }

    /**
     * 获取认证方式
     */
    public AuthType getAuthType() {
        return authType;
    }

    /**
     * 设置认证方式
     */
    public ConnectConfig setAuthType(AuthType authType) {
        this.authType = authType;
        return this;
    }

    /**
     * 是否自动接收离线消息
     */
    public boolean isOfflineMessagesAutoReceive() {
        return offlineMessagesAutoReceive;
    }

    /**
     * 设置自动接收离线消息
     */
    public ConnectConfig setOfflineMessagesAutoReceive(boolean offlineMessagesAutoReceive) {
        // Defaults to true; fromJson only changes it when the key is present.
        this.offlineMessagesAutoReceive = offlineMessagesAutoReceive;
        return this;
    }

    public String getQypid() {
        return qypid;
    }

    /**
     * 是否允许备份
     */
    public boolean isAllowBackup() {
        return isAllowBackup;
    }

    /**
     * 设置是否允许备份
     */
    public ConnectConfig setAllowBackup(boolean allowBackup) {
        // The field is named isAllowBackup, but toString and fromJson both use the key
        // "allowBackup".
        isAllowBackup = allowBackup;
        return this;
    }

    /**
     * 获取扩展参数
     * @return extras
     */
    public Map<String, String> getProperties() {
        // Returns the stored map itself, the same reference given to setProperties, so changes the
        // caller makes to it show through here.
        return properties;
    }

    /**
     * 设置扩展参数
     * @return instance
     */
    public ConnectConfig setProperties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // With org.json, putting a null value removes the key. Null string fields are therefore
        // left out of the output, and fromJson then leaves them unset.
        JSONObject jsonObject = new JSONObject();
        try {
            // Each key written here must match the key fromJson reads for that field.
            jsonObject.put("business", business)
                    .put("directory", directory)
                    .put("resource", resource)
                    .put("serviceName", serviceName)
                    .put("debuggerEnable", debuggerEnable)
                    .put("clientVersion", clientVersion)
                    .put("uniqueId", uniqueId)
                    .put("senderQueueTimeout", senderQueueTimeout)
                    .put("alwaysKeepAlive", alwaysKeepAlive)
                    .put("authType", authType)
                    .put("offlineMessagesAutoReceive", offlineMessagesAutoReceive)
                    .put("qypid", qypid)
                    .put("allowBackup", isAllowBackup);
        } catch (JSONException e) {
            // On failure this only prints the stack trace, and the method still returns the fields
            // put before the error.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static ConnectConfig fromJson(JSONObject jsonObject) {
        // A new instance starts with its defaults: qypid empty, keep-alive and automatic offline
        // receiving both true, and timeout 0.
        ConnectConfig connectConfig = new ConnectConfig();
        // isNull is true for a missing key and for JSON null. Either way the default stays, so a
        // missing offlineMessagesAutoReceive leaves it true.
        if (!jsonObject.isNull("senderQueueTimeout")) {
            // Read as milliseconds, the same unit toString writes, so the value comes back
            // unchanged; for example 5000 stays 5000.
            connectConfig.setSenderQueueTimeout(jsonObject.optLong("senderQueueTimeout"), TimeUnit.MILLISECONDS);
        }
        if (!jsonObject.isNull("offlineMessagesAutoReceive")) {
            connectConfig.setOfflineMessagesAutoReceive(jsonObject.optBoolean("offlineMessagesAutoReceive"));
        }
        if (!jsonObject.isNull("resource")) {
            connectConfig.setResource(jsonObject.optString("resource"));
        }
        if (!jsonObject.isNull("qypid")) {
            connectConfig.setQypid(jsonObject.optString("qypid"));
        }
        if (!jsonObject.isNull("business")) {
            connectConfig.setBusiness(jsonObject.optString("business"));
        }
        if (!jsonObject.isNull("uniqueId")) {
            connectConfig.setUniqueId(jsonObject.optString("uniqueId"));
        }
        if (!jsonObject.isNull("serviceName")) {
            connectConfig.setServiceName(jsonObject.optString("serviceName"));
        }
        if (!jsonObject.isNull("alwaysKeepAlive")) {
            connectConfig.setAlwaysKeepAlive(jsonObject.optBoolean("alwaysKeepAlive"));
        }
        if (!jsonObject.isNull("debuggerEnable")) {
            connectConfig.setDebuggerEnable(jsonObject.optBoolean("debuggerEnable"));
        }
        if (!jsonObject.isNull("directory")) {
            connectConfig.setDirectory(jsonObject.optString("directory"));
        }
        if (!jsonObject.isNull("authType") ) {
            // valueOf needs an exact AuthType constant name. Any other text throws
            // IllegalArgumentException out of fromJson, which breaks the keep-the-default handling
            // used for the other keys.
            connectConfig.setAuthType(AuthType.valueOf(jsonObject.optString("authType")));
        }
        if (!jsonObject.isNull("clientVersion")) {
            connectConfig.setClientVersion(jsonObject.optString("clientVersion"));
        }
        if (!jsonObject.isNull("allowBackup")) {
            // Reads the "allowBackup" key that toString writes for the isAllowBackup field.
            connectConfig.setAllowBackup(jsonObject.optBoolean("allowBackup"));
        }
        return connectConfig;
    }
}
