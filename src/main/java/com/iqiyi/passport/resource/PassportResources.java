package com.iqiyi.passport.resource;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class PassportResources {
    private PassportResources() {
    }

    public static final class anim {
        public static final int slide_in_front_global = R.anim.slide_in_front_global;
        public static final int slide_out_right_global = R.anim.slide_out_right_global;
    }

    public static final class string {
        public static final int psdk_loading_wait = R.string.psdk_loading_wait;
    }
}
