/*
 * Sends HTTP GET and POST requests over HttpURLConnection and returns a response body, a status
 * code or a parsed JSONObject. Bundle params are encoded as UTF-8 form pairs: in the body for the
 * form POSTs, and in the query string for GET and for the JSON POST. Every public request method
 * catches any Throwable, logs it, disconnects in finally, and reports failure as null, -1 or an
 * empty JSONObject. sign produces an MD5 signature over sorted key=value pairs plus a secret key.
 */
package com.iqiyi.hcim.f.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.f.digest.Md5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpUtils2 {

    /**
     * Writes the encoded form body before returning, then closes only the output stream, so the
     * caller can still read the status and body; with null params no body is written.
     */
    private static HttpURLConnection openPostConnection(String url, Bundle params) throws IOException {
		OutputStream out = null;
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			if (params != null) {
				out = connection.getOutputStream();
				out.write(encodeParams(params).getBytes("UTF-8"));
				out.flush();
			}
			return connection;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	/**
	 * Only builds and configures the connection; no network traffic happens until the caller asks
	 * for the response code.
	 */
	private static HttpURLConnection openGetConnection(String url, Bundle params) throws IOException {
		String getUrl = url;
		if (params != null) {
			getUrl = getUrl + "?" + encodeParams(params);
		}
		URL realUrl = new URL(getUrl);
		HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
		connection.setReadTimeout(10000);
		connection.setConnectTimeout(10000);
		connection.setDoInput(true);
		return connection;
	}

	public static String getString(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = openGetConnection(url, null);
			// A non-200 status, including redirects that were not followed, yields null instead of
			// a body.
			int responseCode = connection.getResponseCode();
			Logger.log("HttpUtils doGetRequestForString, Res code: " + responseCode);
			if (responseCode != HttpURLConnection.HTTP_OK) { // 200
				return null;
			}
			in = connection.getInputStream();
			String res = IoUtils.readString(in, "UTF-8");
			in.close();
			return res;
		} catch (Throwable e) {
			Logger.logError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Returns whatever status the server sent, including error codes; -1 means an exception was
	 * thrown before any status was obtained.
	 */
	public static int postForCode(String url, Bundle params) {
		HttpURLConnection connection = null;
		try {
			connection = openPostConnection(url, params);
			int responseCode = connection.getResponseCode();
			Logger.log("HttpUtils doPostRequestCode, Res code: " + responseCode);
			return responseCode;
		} catch (Throwable e) {
			Logger.logError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return -1;
	}

	public static String postForString(String url, Bundle params) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = openPostConnection(url, params);
			int responseCode = connection.getResponseCode();
			Logger.log("HttpUtils doPostRequestForString, Res code: " + responseCode);
			// Only a 200 response is read; any other status returns null without reading the error
			// body.
			if (responseCode != HttpURLConnection.HTTP_OK) { // 200
				return null;
			}

			in = connection.getInputStream();
			String res = IoUtils.readString(in, "UTF-8");
			in.close();
			return res;
		} catch (Throwable e) {
			Logger.logError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * No status check here: for an error status getInputStream throws, and the catch turns that
	 * into null, as it also does for a null json argument.
	 */
	public static String postJsonForString(String url, Bundle params, String json) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String postUrl = url;
			if (params != null) {
				postUrl = postUrl + "?" + encodeParams(params);
			}
			URL realUrl = new URL(postUrl);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			// Declares the body as JSON; unlike the form POST, the params go into the URL and the
			// json string is the whole body.
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoInput(true);
			connection.setDoOutput(true);

			out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.flush();

			in = connection.getInputStream();
			String res = IoUtils.readString(in, "UTF-8");
			in.close();
			return res;
		} catch (Throwable e) {
			Logger.logError(e);
		} finally {
			IoUtils.closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

    /**
     * Pairs follow the Bundle's key-set iteration order, and each value is sent as its toString().
     * For example, {a:"1 2", b:null} becomes "a=1+2&b=", because URLEncoder turns a space into '+'
     * and a null value is sent as empty.
     */
    private static String encodeParams(Bundle params) throws UnsupportedEncodingException {
		StringBuilder str = new StringBuilder();
		boolean isFirst = true;

		for (String key : params.keySet()) {
			if (isFirst) {
				isFirst = false;
			} else {
				str.append("&");
			}

			str.append(URLEncoder.encode(key, "UTF-8"));
			str.append("=");
			Object value = params.get(key);
			if (value == null) {
				value = "";
			}
			str.append(URLEncoder.encode(value.toString(), "UTF-8"));
		}

		return str.toString();
	}

	/**
	 * Copying into a TreeMap sorts keys in natural String order; a null key makes the copy throw
	 * NullPointerException.
	 */
	public static String sign(Map<String, String> map, String key) {
		SortedMap<String, String> sortedParam = new TreeMap<>(map);
		// Drops any existing "sign" entry so the signature never covers itself.
		sortedParam.remove("sign");
		StringBuilder sbString = new StringBuilder();
		for (String sortedKey : sortedParam.keySet()) {
			String sortedValue = sortedParam.get(sortedKey) == null ? "" : sortedParam
					.get(sortedKey);
			sbString.append(sortedKey);
			sbString.append("=");
			sbString.append(sortedValue);
			sbString.append("|");
		}

		// For {b:"2", a:"1", sign:"x"} and key "k" the signed text is "a=1|b=2|k", with a null
		// value contributing "a=|".
		sbString.append(key);

		return Md5Utils.md5Hex(sbString.toString());
	}

    public static JSONObject postJson(String url, Bundle params,
                                      String json) {
	    // A null params throws NullPointerException here, before any request is made.
	    Logger.log("HttpUtils performPostJsonRequest, Url: " + url + "\nPARAMS: "
                + params.toString() + "\nJSON: " + json);
        String result = postJsonForString(url, params, json);
        Logger.log("HttpUtils performPostJsonRequest, Res: " + result);
        try {
            // A null result from a failed request makes this constructor throw; the catch turns it
            // into an empty JSONObject.
            return new JSONObject(result);
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return new JSONObject();
    }

	public static JSONObject post(String url, Bundle params) {
        // An empty or null URL returns an empty object without making any request.
        if (TextUtils.isEmpty(url)) {
            return new JSONObject();
        }
        // As in postJson, null params throw NullPointerException here, before the request.
        Logger.log("HttpUtils performPostRequest, Url: " + url + "\nPARAMS: "
                + params.toString());
        String result = postForString(url, params);
        Logger.log("HttpUtils performPostRequest, Res: " + result);
        // A non-200 status or a failed request gives a null result, which maps to an empty object.
        if (TextUtils.isEmpty(result)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(result);
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return new JSONObject();
    }
}
