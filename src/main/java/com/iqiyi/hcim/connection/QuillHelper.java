/*
 * Routes Quill log lines: each one is always passed to Logger with a "Q> " prefix, and is also
 * queued for file writing by QuillWriter only while isEnabled holds.
 */
package com.iqiyi.hcim.connection;

import android.content.Context;

import com.iqiyi.hcim.api.EnvironmentHelper;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.utils.Logger;

public class QuillHelper {

    public static void init(Context context) {
        try {
            if (isEnabled()) {
                QuillWriter.INSTANCE.init(context);
            }
        } catch (Exception e) {
            Logger.e("QuillHelper init", e);
        }
    }

    public static void log(String log) {
        Logger.d("Q> " + log);
        if (isEnabled()) {
            QuillWriter.INSTANCE.write(log);
        }
    }

    /**
     * Enabled for the hot-chat domain or an allowed app package; any exception counts as disabled.
     */
    private static boolean isEnabled() {
        try {
            return DomainManager.getInstance().isHotChat()
                    || EnvironmentHelper.isAllowedPackage(ImSdk.INSTANCE.getAppContext());
        } catch (Exception ignore) {
            return false;
        }
    }

}
