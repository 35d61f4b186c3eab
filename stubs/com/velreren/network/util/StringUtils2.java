// Stand-in for the vendor string utils (com.velreren.network.util.StringUtils2), not served by any registry.
package com.velreren.network.util;

import java.net.URI;

public class StringUtils2 {

    /** The host of a URL, or "" when it has none. */
    public static String getHost(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        try {
            String host = new URI(url.trim()).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }
}
