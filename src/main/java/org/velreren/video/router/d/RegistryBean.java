/*
 * Holds one parsed registry-route description: the raw strings that RegistryParser takes from the
 * JSON, plus four maps with the decoded key/value pairs of the query-string fields.
 */
package org.velreren.video.router.d;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 对应动态路由的动态参数
 */
public class RegistryBean {
    public String bizId;
    public String bizPlugin;
    public String bizSubId;
    public String bizParams;
    public String bizDynamicParams;
    public String bizExtendParams;
    public String bizStatistics;
    /**
     * Transient keeps the decoded maps out of Java serialization; each instance starts with its
     * own empty maps, which stay empty when the matching string is empty.
     */
    public transient Map<String, String> bizParamsMap = new ArrayMap<>();
    public transient Map<String, String> dynamicParamsMap = new ArrayMap<>();
    public transient Map<String, String> extendParamsMap = new ArrayMap<>();
    public transient Map<String, String> statisticsMap = new ArrayMap<>();


    /**
     * Prints only the raw strings, under their JSON key names.
     */
    @Override
    public String toString() {
        return "RegistryBean{" +
                "biz_id='" + bizId + '\'' +
                ", biz_plugin='" + bizPlugin + '\'' +
                ", biz_sub_id='" + bizSubId + '\'' +
                ", biz_params='" + bizParams + '\'' +
                ", biz_dynamic_params='" + bizDynamicParams + '\'' +
                ", biz_extend_params='" + bizExtendParams + '\'' +
                ", biz_statistics='" + bizStatistics + '\'' +
                '}';
    }
}
