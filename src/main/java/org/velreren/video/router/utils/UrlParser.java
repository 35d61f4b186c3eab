package org.velreren.video.router.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits route URLs and rules ("scheme://host/seg/:i{id}?k=v") into their parts. Rules hold
 * braces, which android.net.Uri does not parse, so this is done on the string.
 */
public class UrlParser {

    /**
     * "iqiyi://router/video/:i{id}?x=1" gives [iqiyi, router, video, :i{id}]; empty parts are
     * dropped.
     */
    public static List<String> parseSegments(String url) {
        List<String> segments = new ArrayList<>();
        if (url == null) {
            return segments;
        }
        String rest = stripQuery(url);
        int schemeEnd = rest.indexOf("://");
        if (schemeEnd >= 0) {
            segments.add(rest.substring(0, schemeEnd));
            rest = rest.substring(schemeEnd + 3);
        }
        for (String part : rest.split("/")) {
            if (!part.isEmpty()) {
                segments.add(part);
            }
        }
        return segments;
    }

    /**
     * The query of the URL as decoded key/value pairs, in order.
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            params.put(UrlCodec.decode(pair.substring(0, eq)), UrlCodec.decode(pair.substring(eq + 1)));
        }
        return params;
    }

    public static String stripQuery(String url) {
        int cut = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            cut = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < cut) {
            cut = h;
        }
        return url.substring(0, cut);
    }
}
