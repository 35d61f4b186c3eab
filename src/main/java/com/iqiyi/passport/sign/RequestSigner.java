/*
 * Adds the qd_sg seed and a qd_sc signature to outgoing requests, either by rewriting a URL or by
 * filling a caller's TreeMap, and encrypts strings with RSA. Every signing path builds a fresh
 * seed from device id, app version, current time and user id, joins the key-sorted parameters as
 * key=value pairs with "&", and passes that string to the SDK config's computeSign.
 * signParamsWithCache can instead take a cached signature and an extra qd_ec value. rsaEncrypt
 * uses a modulus from the SDK config with exponent 65537 and reports failure as an empty string.
 */
package com.iqiyi.passport.sign;

import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RequestSigner {
    // Sorts the query parameters, adds the qd_sg seed and appends a qd_sc signature.
    public static String signUrl(String url) {
        String signSeed = buildSignSeed();
        int questionIndex = url.indexOf('?');
        String target = questionIndex == -1 ? url + "?" : url.substring(0, questionIndex + 1);
        String paramStr = questionIndex == -1 ? "" : url.substring(questionIndex + 1, url.length());
        TreeMap<String, String> params2 = new TreeMap<>();
        String[] pairs = paramStr.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eqIndex = pairs[i].indexOf("=");
            int pairLength = pairs[i].length();
            if (eqIndex != -1 && eqIndex + 1 < pairLength) {
                params2.put(pairs[i].substring(0, eqIndex), pairs[i].substring(eqIndex + 1, pairLength));
            }
        }
        params2.put("qd_sg", signSeed);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params2.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.append(key).append("=").append(value).append("&");
        }
        // The builder is never empty because qd_sg is always added, so removing the trailing "&"
        // cannot fail.
        String params = builder.deleteCharAt(builder.length() - 1).toString();
        String sign = PassportClient.getSdkConfig().computeSign(PBUtils.urlDecode(params));
        builder.setLength(0);
        return builder.append(target).append(params).append("&qd_sc=").append(sign).toString();
    }

    /**
     * Mutates params in place, adding qd_sg and then qd_sc; null or empty values are signed as ""
     * but remain in the map, and any qd_sc already present is included in the signed string.
     */
    public static void signParams(TreeMap<String, String> params) {
        String signSeed = buildSignSeed();
        params.put("qd_sg", signSeed);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (PBUtils.isNullOrEmpty(value)) {
                value = "";
            }
            builder.append(key).append("=").append(value).append("&");
        }
        String preSign = builder.deleteCharAt(builder.length() - 1).toString();
        String sign = PassportClient.getSdkConfig().computeSign(preSign);
        params.put("qd_sc", sign);
    }

    // Seed format: deviceId-version-timestamp-uid
    public static String buildSignSeed() {
        String deviceId = PassportClient.getSdkConfig().getDeviceId();
        String version = PBUtils.getVersionName(PassportClient.getContext());
        String timestamp = "" + System.currentTimeMillis();
        String uid = PassportClient.getUserInfo().getLoginResponse() != null ?
                PassportClient.getUserInfo().getLoginResponse().getUid() : "";
        String format = "%s-%s-%s-%s";
        return String.format(format, deviceId, version, timestamp, uid);
    }

    // Uses a cached "sign,encks" pair when enabled, otherwise computes the signature.
    public static void signParamsWithCache(TreeMap<String, String> params) {
        String signSeed = buildSignSeed();
        params.put("qd_sg", signSeed);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (PBUtils.isNullOrEmpty(value)) {
                value = "";
            }
            builder.append(key).append("=").append(value).append("&");
        }
        String preSign = builder.deleteCharAt(builder.length() - 1).toString();
        String sign = "";
        String encks = "";
        if (isSignCacheEnabled()) {
            String cache = PassportClient.getSdkConfig().getCachedSign(preSign);
            if (!TextUtils.isEmpty(cache)) {
                String[] parts = cache.split(",");
                if (parts.length == 2) {
                    sign = parts[0];
                    encks = parts[1];
                }
            }
        }
        // An empty cached sign also falls back to computeSign, while a non-empty encks is still
        // added as qd_ec.
        params.put("qd_sc", TextUtils.isEmpty(sign) ? PassportClient.getSdkConfig().computeSign(preSign) : sign);
        if (!TextUtils.isEmpty(encks)) {
            params.put("qd_ec", encks);
        }
    }

    public static boolean isSignCacheEnabled() {
        return LoginPrefs.isSignCacheOn();
    }

    /**
     * Empty input returns ""; the configured modulus is parsed as a decimal string, and a null
     * result from the helper also becomes "".
     */
    public static String rsaEncrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String buildPeKey = rsaEncryptWithKey(str, new BigInteger(PassportClient.getSdkConfig().getRsaModulus()),
                new BigInteger("65537"));

        return TextUtils.isEmpty(buildPeKey) ? "" : buildPeKey;
    }

    /**
     * Builds an RSA key of the private-key type from the modulus and exponent, encrypts with mode
     * 1 (ENCRYPT_MODE) and no padding, and Base64-encodes with flag 2 (NO_WRAP) so the output has
     * no line breaks.
     */
    private static String rsaEncryptWithKey(String msg, BigInteger modulus, BigInteger exponent) {
        String x = null;
        try {
            byte[] msgBytes = msg.getBytes("UTF-8");
            RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus, exponent);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(1, key);
            byte[] buf = cipher.doFinal(msgBytes);
            x = new String(Base64.encode(buf, 2), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            // Each caught exception is only logged, leaving x null, which rsaEncrypt turns into
            // "".
            Logger.error("PBEncrypt--->", e.getMessage());
        } catch (InvalidKeyException e) {
            Logger.error("PBEncrypt--->", e.getMessage());
        } catch (NoSuchPaddingException e) {
            Logger.error("PBEncrypt--->", e.getMessage());
        } catch (BadPaddingException e) {
            Logger.error("PBEncrypt--->", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.error("PBEncrypt--->", e.getMessage());
        } catch (InvalidKeySpecException e) {
            Logger.error("PBEncrypt--->", e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Logger.error("PBEncrypt--->", e.getMessage());
        } catch (ArrayIndexOutOfBoundsException formatEncodeException) {
            Logger.error("PBEncrypt--->", formatEncodeException.getMessage());
        }
        return x;
    }
}
