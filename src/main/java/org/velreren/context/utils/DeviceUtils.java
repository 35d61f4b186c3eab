package org.velreren.context.utils;

import android.content.Context;

import org.velreren.context.QyContext;

/**
 * Device ids of this install, as the context library hands them out.
 */
public class DeviceUtils {
    /** The second-generation qiyi id, "" when none can be read. */
    public static String getQyIdV2(Context context) {
        String id = QyContext.getQiyiIdV2(context);
        return id == null ? "" : id;
    }
}
