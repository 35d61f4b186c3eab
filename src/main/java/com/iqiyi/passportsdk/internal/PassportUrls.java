package com.iqiyi.passportsdk.internal;

import android.net.Uri;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.network.CommonParams;

/**
 * URLs the passport SDK builds itself (outside the request interfaces) and the encoding of their
 * parameters.
 */
public class PassportUrls {
    private static final String VCODE_URL = "https://passport.example/apis/register/vcode.action?";

    /** A URL query value: UTF-8 encoded; null and "null" give "". */
    public static String encodeParam(String value) {
        return PBUtils.urlEncode(value);
    }

    /**
     * The picture-code (vcode) image URL with the SDK's common parameters; the flag adds the
     * device's qc005 id to them.
     */
    public static String buildVcodeUrl(boolean withQc005) {
        return VCODE_URL + CommonParams.buildCommonQuery(withQc005);
    }

    /** The URI a QR code shows for a login token URL; the token type rides along when given. */
    public static Uri buildQrCodeUri(String url, String tokenType) {
        Uri uri = Uri.parse(url);
        if (PBUtils.isNullOrEmpty(tokenType)) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter("token_type", tokenType).build();
    }
}
