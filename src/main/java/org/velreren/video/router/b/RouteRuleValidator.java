/*
 * Checks a route-table key before it is kept: every path segment that starts with ':' must be a
 * parameter placeholder, and no placeholder may appear twice; other segments are not checked.
 */
package org.velreren.video.router.b;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.velreren.video.router.utils.LogUtils2;
import org.velreren.video.router.utils.UrlParser;

/**
 * 路由参数规则校验和构建
 */
public class RouteRuleValidator extends RouteRuleBuilder {

    /**
     * 校验路由表配置的scheme规则是否正确
     * 表达式匹配规则：
     * key不符合要求则返回false；
     * 含有相同key的scheme则返回false;
     * 其余情况返回true
     *
     * @param scheme 要校验的scheme
     * @return 参数是否有效
     */
    public static boolean isValidRule(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            LogUtils2.logError("ActivityRouteRuleBuilder is ActivityRuleValide: url is empty!");
            return false;
        }
        // Accepts ':' plus an optional type letter from i, f, l, d, s and an alphanumeric name in
        // braces, e.g. ':i{id}' or ':{name}'; ':x{id}' or ':i{my_id}' fails.
        Pattern paramPattern = Pattern.compile(":[iflds]?\\{[a-zA-Z0-9]+\\}");
        List<String> segment = UrlParser.parseSegments(scheme);
        List<String> keyList = new ArrayList<>();
        for (String currentSegment : segment) {
            if (currentSegment.startsWith(":")) {
                if (paramPattern.matcher(currentSegment).matches()) {
                    // Duplicates compare the whole segment, so ':i{id}' and ':s{id}' count as
                    // different keys.
                    if (keyList.contains(currentSegment)) {
                        LogUtils2.logError("the key is duplicated:%s", currentSegment);
                        return false;
                    } else {
                        keyList.add(currentSegment);
                    }
                } else {
                    LogUtils2.logError("the key format not match :%s", currentSegment);
                    return false;
                }

            }
        }
        return true;
    }
}
