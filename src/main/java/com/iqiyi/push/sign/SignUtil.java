package com.iqiyi.push.sign;

import java.util.Map;
import java.util.TreeMap;

public class SignUtil {
    /**
     * The text to sign: the parameters sorted by name as "k=v" joined with "&", then the key.
     * The caller hashes it (MessageHasher.hash).
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append(key);
        return sb.toString();
    }
}
