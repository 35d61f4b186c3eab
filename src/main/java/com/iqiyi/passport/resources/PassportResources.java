package com.iqiyi.passport.resources;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class PassportResources {
    private PassportResources() {
    }

    public static final class Dimen {
        public static final int psdk_area_selected_margin_left = R.dimen.psdk_area_selected_margin_left;
    }

    public static final class Id {
        public static final int content = R.id.content;
        public static final int phone_register_area_code = R.id.phone_register_area_code;
        public static final int phone_register_region = R.id.phone_register_region;
    }

    public static final class Layout {
        public static final int psdk_area_code = R.layout.psdk_area_code;
        public static final int psdk_lite_login_sms_base = R.layout.psdk_lite_login_sms_base;
    }

    public static final class Strings {
        public static final int psdk_phone_register_common_region = R.string.psdk_phone_register_common_region;
    }
}
