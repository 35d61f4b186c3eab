/*
 * Turns the registry JSON that ActivityRouter reads from an intent's extras into a RegistryBean.
 * biz_id and biz_plugin are read from the top level and the other fields from a nested biz_params
 * object. Four of those fields are query strings that parseParams splits into the bean's maps.
 * Empty input gives null; malformed JSON throws when LogUtils2.isDebug() is true and gives null
 * otherwise.
 */
package org.velreren.video.router.d;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;
import org.velreren.video.router.utils.LogUtils2;
import org.velreren.video.router.utils.UrlCodec;

/**
 * 注册式路由json解析
 */
public class RegistryParser {

    /**
     * 解析json到RegistryBean实体
     *
     * @param registryJson 注册式路由参数
     * @return RegistryBean 实体
     */
    public static RegistryBean parse(String registryJson) {
        if (TextUtils.isEmpty(registryJson)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(registryJson);
            RegistryBean registryBean = new RegistryBean();
            // optString yields an empty string when the key is missing, so these fields are never
            // null.
            registryBean.bizId = jsonObject.optString("biz_id");
            registryBean.bizPlugin = jsonObject.optString("biz_plugin");
            JSONObject bizParams = jsonObject.optJSONObject("biz_params");
            // Without a biz_params object the nested fields stay null and the maps stay empty.
            if (bizParams != null) {
                registryBean.bizSubId = bizParams.optString("biz_sub_id");
                registryBean.bizParams = bizParams.optString("biz_params");
                parseParams(registryBean.bizParams, registryBean.bizParamsMap);
                registryBean.bizDynamicParams = bizParams.optString("biz_dynamic_params");
                parseParams(registryBean.bizDynamicParams, registryBean.dynamicParamsMap);
                registryBean.bizExtendParams = bizParams.optString("biz_extend_params");
                parseParams(registryBean.bizExtendParams, registryBean.extendParamsMap);
                registryBean.bizStatistics = bizParams.optString("biz_statistics");
                parseParams(registryBean.bizStatistics, registryBean.statisticsMap);
            }
            return registryBean;
        } catch (Exception e) {
            if (LogUtils2.isDebug()) {
                throw new RuntimeException(e);
            } else {
                LogUtils2.logError("error=%s", e.getMessage());
                return null;
            }
        }
    }

    private static void parseParams(String query, Map<String, String> map) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Example: 'a=1&&b=&c=2' skips the empty piece, splits 'b=' to just ['b'] and drops it,
        // and leaves a and c, each value passed through UrlCodec.decode.
        String[] params = query.split("&");
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                continue;
            }
            String[] keyValue = param.split("=");
            // A later duplicate key overwrites the earlier value.
            if (keyValue.length > 1 && !TextUtils.isEmpty(keyValue[0])) {
                String key = keyValue[0];
                String value = keyValue[1];
                if (TextUtils.isEmpty(value)) {
                    map.put(key, "");
                } else {
                    map.put(key, UrlCodec.decode(value));
                }
            }
        }
    }

}
