/*
 * Sends the outcome of a patch: report reads the fields of the subclass's ReportParams by
 * reflection and passes them, with the patch name, the fixed extra map and the result code, to the
 * subclass's send.
 */
package com.iqiyi.hotfix.patchreporter;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseReporter {
    private final String patchName;
    private final Map<String, String> extraParams;

    public BaseReporter(String patchName, Map<String, String> extraParams) {
        this.patchName = patchName;
        this.extraParams = extraParams;
    }

    public void report(PatchResult2 code) throws IllegalAccessException {
        send(patchName, extraParams, collectParams(), code);
    }

    protected abstract void send(String patchName, Map<String, String> extraParams, Map<String, String> reportParams, PatchResult2 code);

    // Collects every non-empty String field of the params object, keyed by field name
    private Map<String, String> collectParams() throws IllegalAccessException {
        Map<String, String> map = new HashMap<>();
        ReportParams params = getParams();
        Field[] fields = params.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            // Each declared field must hold a String or null, otherwise this cast throws
            // ClassCastException; null and empty values are left out of the map.
            String value = (String) field.get(params);
            if (!TextUtils.isEmpty(value)) {
                map.put(field.getName(), value);
            }
        }
        return map;
    }

    protected abstract ReportParams getParams();
}
