/*
 * Builds the device, configuration and session fields shared by passport requests, in two forms: a
 * URL query string (buildQuery, used by signUrl for GET) and entries in a sorted map
 * (putCommonParams, used by the addCommonParams variants). Both forms go to RequestSigner only
 * after the fields are added, so the signature covers them. buildTauthUrl wraps a callback URL in
 * an auth-cookie exchange request for a few host suffixes. The remaining helpers append
 * app_version and copy map entries.
 */
package com.iqiyi.passportsdk.network;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.sign.RequestSigner;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passport.util.PBUtils;

import java.util.Map;
import java.util.TreeMap;

public class CommonParams
{
    /**
     * The order matters: the common query is appended first, then app_version only if absent, and
     * signing comes last so it covers every appended field. buildUrlQuery passes true, so QC005 is
     * included.
     */
    public static String signUrl(String url)
    {
        String query = buildUrlQuery(url);
        url = PBUtils.appendQueryParam(url, query);
        url = appendAppVersion(url);
        return RequestSigner.signUrl(url);
    }

    /**
     * An empty requestUrl means the ptid override in buildQuery can never apply here.
     */
    public static String buildCommonQuery(boolean needQc005)
    {
        return buildQuery("", needQc005);
    }
    
    public static String buildUrlQuery(String requestUrl)
    {
        return buildQuery(requestUrl, true);
    }

    public static String buildQuery(String requestUrl, boolean needQc005)
    {
        String ptid = PassportClient.getSdkConfig().getPtid();
        // The configured ptid is replaced only when all four conditions hold; lite mode then picks
        // between two fixed values.
        if (PBUtils.isQiyiVideoPackage(PassportClient.getContext())
                && !PassportClient.getSdkSettings().isPtidLocked()
                && !PBUtils.isNullOrEmpty(requestUrl)
                && requestUrl.contains("passport.iqiyi.com/apis/user/info.action"))
        {
            if(PassportClient.getSdkSettings().isLiteMode()) {
                ptid = "02022001010010000000";
            } else {
                ptid = "02022001010000000000";
            }
        }
        // location.first and location.second are read directly, so getLocation must return a non-null pair.
        Pair<String, String> location = PassportClient.getSdkConfig().getLocation();
        StringBuilder sb = new StringBuilder();
        sb.append("agenttype").append("=").append(PBUtils.urlEncode(PassportClient.getSdkConfig().getAgentType())).append("&");
        sb.append("lang").append("=").append(PBUtils.urlEncode(PassportClient.getSdkConfig().getLang())).append("&");
        sb.append("app_lm").append("=").append(PBUtils.urlEncode(PassportClient.getSdkConfig().getAppLm())).append("&");
        sb.append("device_id").append("=").append(PBUtils.urlEncode(PassportClient.getSdkConfig().getDeviceId())).append("&");
        sb.append("hfvc").append("=").append(PBUtils.urlEncode("95")).append("&");
        sb.append("device_name").append("=").append(PBUtils.urlEncode(PBUtils.getDeviceName())).append("&");
        sb.append("device_type").append("=").append(PBUtils.urlEncode(PBUtils.getDeviceModel())).append("&");
        sb.append("qyidv2").append("=").append(PBUtils.urlEncode(PassportClient.getSdkConfig().getQyidv2())).append("&");
        sb.append("ptid").append("=").append(PBUtils.urlEncode(ptid)).append("&");
        sb.append("s2").append("=").append(PBUtils.urlEncode(DeviceInfo.getInstance().getS2())).append("&");
        sb.append("s3").append("=").append(PBUtils.urlEncode(DeviceInfo.getInstance().getS3())).append("&");
        sb.append("s4").append("=").append(PBUtils.urlEncode(DeviceInfo.getInstance().getS4())).append("&");
        sb.append("dfp").append("=").append(PBUtils.urlEncode(DeviceIdentity.getDfp())).append("&");
        sb.append("lat").append("=").append(PBUtils.urlEncode(location.first)).append("&");
        sb.append("lon").append("=").append(PBUtils.urlEncode(location.second)).append("&");
        sb.append("fromSDK").append("=").append(PBUtils.urlEncode(PBUtils.getPlatformId())).append("&");
        // No trailing '&' is needed because sdk_version is the last fixed field, so QC005 adds its
        // own separator, giving "...&sdk_version=10.7.0&QC005=<session id>".
        sb.append("sdk_version").append("=").append("10.7.0");

        if (needQc005)
        {
            sb.append("&");
            sb.append("QC005").append("=").append(LoginManager.getInstance().getSessionId());
        }
        return sb.toString();
    }

    /**
     * put overwrites any caller entry with a common key (app_version aside), then the whole map,
     * caller keys included, is signed.
     */
    public static void addCommonParams(TreeMap<String, String> params)
    {
        putCommonParams(params);
        RequestSigner.signParams(params);
    }

    /**
     * Unlike buildQuery, this always adds QC005 and app_version and never applies the ptid
     * override; values go in unencoded.
     */
    private static void putCommonParams(TreeMap<String, String> params)
    {
        params.put("agenttype", PassportClient.getSdkConfig().getAgentType());
        params.put("device_id", PassportClient.getSdkConfig().getDeviceId());
        params.put("hfvc", "95");
        params.put("device_name", PBUtils.getDeviceName());
        params.put("device_type", PBUtils.getDeviceModel());
        params.put("lang", PassportClient.getSdkConfig().getLang());
        params.put("app_lm", PassportClient.getSdkConfig().getAppLm());
        params.put("qyidv2", PassportClient.getSdkConfig().getQyidv2());
        params.put("ptid", PassportClient.getSdkConfig().getPtid());
        params.put("s2", DeviceInfo.getInstance().getS2());
        params.put("s3", DeviceInfo.getInstance().getS3());
        params.put("s4", DeviceInfo.getInstance().getS4());
        params.put("dfp", DeviceIdentity.getDfp());
        params.put("QC005", LoginManager.getInstance().getSessionId());
        Pair<String, String> location = PassportClient.getSdkConfig().getLocation();
        params.put("lat", location.first);
        params.put("lon", location.second);
        // 已有的app_version不覆盖
        if (!params.containsKey("app_version"))
        {
            params.put("app_version", PBUtils.getVersionName(PassportClient.getContext()));
        }
        params.put("sdk_version", "10.7.0");
        params.put("fromSDK", PBUtils.getPlatformId());
    }


    public static void addCommonParamsWithEc(TreeMap<String, String> params) {
        putCommonParams(params);
        // qd_ec is put in before signing so the signature covers it.
        params.put("qd_ec", "qiyisec_add");
        RequestSigner.signParamsWithCache(params);
    }

    /**
     * Returns cbUrl unchanged when it is empty, its host lacks one of the three listed suffixes,
     * there is no user id or there is no dfp. A bare host equal to a suffix without its leading
     * dot does not match.
     */
    public static String buildTauthUrl(String cbUrl)
    {
        if (TextUtils.isEmpty(cbUrl))
        {
            return cbUrl;
        }
        Uri uri;
        String host;
        uri = Uri.parse(cbUrl);
        host = uri.getHost();
        if (!TextUtils.isEmpty(host)
                && (host.endsWith(".iqiyi.com") || host.endsWith(".pps.tv") || host.endsWith(".ptqy.gitv.tv"))) {
            // The value from UserInfoHelper.getUserId is what gets sent as authcookie.
            String authCookie = UserInfoHelper.getUserId();
            if (TextUtils.isEmpty(authCookie))
            {
                return cbUrl;
            }
            String dfp = DeviceIdentity.getDfp();
            if (TextUtils.isEmpty(dfp))
            {
                return cbUrl;
            }
            // Only cb_url is URL-encoded; every other value is appended to the fixed endpoint as
            // it is.
            StringBuilder sb = new StringBuilder();
            sb.append("https://passport.iqiyi.com:443/apis/reglogin/generate_tauthcookie.action?");
            sb.append("authcookie=").append(authCookie).append("&");
            sb.append("agenttype=").append(PassportClient.getSdkConfig().getAgentType()).append("&");
            sb.append("device_id=").append(PassportClient.getSdkConfig().getDeviceId()).append("&");
            sb.append("hfvc=").append("95").append("&");
            sb.append("ptid=").append(PassportClient.getSdkConfig().getPtid()).append("&");
            sb.append("dfp=").append(dfp).append("&");
            sb.append("sdk_version=").append("10.7.0").append("&");
            sb.append("app_version=").append(PBUtils.getVersionName(PassportClient.getContext())).append("&");
            sb.append("cb_url=").append(PBUtils.urlEncode(cbUrl));
            return sb.toString();
        }
        return cbUrl;
    }

    /**
     * The check is a plain substring test, so any URL already containing "app_version=" is left
     * alone; a null or empty URL is returned as is.
     */
    public static String appendAppVersion(String url)
    {
        if (!TextUtils.isEmpty(url) && !url.contains("app_version="))
        {
            url = PBUtils.appendQueryParam(url, "app_version=" + PBUtils.getVersionName(PassportClient.getContext()));
        }
        return url;
    }

    /**
     * Null keys are skipped because a naturally ordered TreeMap throws NullPointerException on
     * them; null values are copied, and fromParams must be non-null.
     */
    public static void copyParams(TreeMap<String, String> toParams, Map<String, String> fromParams)
    {
        for (Map.Entry<String, String> entry : fromParams.entrySet())
        {
            if (entry.getKey() == null)
            {
                continue;
            }
            toParams.put(entry.getKey(), entry.getValue());
        }
    }
}
