package org.velreren.video.router.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * UTF-8 URL decoding; a value that does not decode is kept as it is.
 */
public class UrlCodec {
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
