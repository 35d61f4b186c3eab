package com.iqiyi.psdk.res;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class PassportResources {
    private PassportResources() {
    }

    public static final class StringRes {
        public static final int psdk_default_protocol = R.string.psdk_default_protocol;
        public static final int psdk_slide_to_secure_detect = R.string.psdk_slide_to_secure_detect;
        public static final int psdk_slide_to_verify = R.string.psdk_slide_to_verify;
    }
}
