/*
 * Requests patch information: request reads the fields of the subclass's PatchParams by reflection
 * and passes them, with the base URL and the fixed common map, to the subclass's doRequest, which
 * returns the result or throws RequestException.
 */
package com.iqiyi.hotfix.patchrequester;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePatchRequester {
    private final String baseUrl;
    private final Map<String, String> commonParams;

    public BasePatchRequester(String baseUrl, Map<String, String> commonParams) {
        this.baseUrl = baseUrl;
        this.commonParams = commonParams;
    }

    /**
     * Final so every request goes through the same parameter collection.
     */
    public final PatchRequestResult request() throws IllegalAccessException, RequestException {
        return doRequest(baseUrl, commonParams, collectParams());
    }

    protected abstract PatchRequestResult doRequest(String url, Map<String, String> commonParams, Map<String, String> params) throws RequestException;

    // Collects every non-empty String field of the params object, keyed by field name
    private Map<String, String> collectParams() throws IllegalAccessException {
        Map<String, String> map = new HashMap<>();
        PatchParams params = getParams();
        Field[] fields = params.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            // Each declared field must hold a String or null or this cast throws
            // ClassCastException; null and empty values are skipped.
            String value = (String) field.get(params);
            if (!TextUtils.isEmpty(value)) {
                map.put(field.getName(), value);
            }
        }
        return map;
    }

    protected abstract PatchParams getParams();

    /**
     * Wraps whatever failure a doRequest implementation hits as its cause.
     */
    public static class RequestException extends Exception {
        public RequestException(Throwable cause) {
            super(cause);
        }
    }
}
