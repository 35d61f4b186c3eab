/*
 * Nested holders group the ids by resource kind, so a page refers to, for example,
 * PsdkResources.Strings.psdk_auth_ok or PsdkResources.Id.tv_authorization_ok. Each field takes the
 * value of the R field of the same name, so an id that is renamed or removed in R stops this file
 * from compiling.
 */
package com.iqiyi.psdk.login;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class PsdkResources {
    /**
     * Private, so the class serves only as a namespace and is never instantiated.
     */
    private PsdkResources() {
    }

    public static final class Drawable {
        public static final int psdk_login_authorization_pc = R.drawable.psdk_login_authorization_pc;
        public static final int psdk_login_authorization_phone = R.drawable.psdk_login_authorization_phone;
        public static final int psdk_login_authorization_tv = R.drawable.psdk_login_authorization_tv;
    }

    /**
     * phoneTitleLayout here and in com.iqiyi.psdk.webview.PassportResources.Id both take
     * R.id.phoneTitleLayout, so the two constants are equal.
     */
    public static final class Id {
        public static final int iv_icon_authorization = R.id.iv_icon_authorization;
        public static final int phoneTitleLayout = R.id.phoneTitleLayout;
        public static final int tv_authorization_cancel = R.id.tv_authorization_cancel;
        public static final int tv_authorization_name = R.id.tv_authorization_name;
        public static final int tv_authorization_ok = R.id.tv_authorization_ok;
    }

    public static final class Layout {
        public static final int psdk_authorization = R.layout.psdk_authorization;
    }

    /**
     * The string ids sit in a holder named Strings; the field names keep the exact resource names,
     * mixed case such as psdk_btn_OK included.
     */
    public static final class Strings {
        public static final int psdk_auth_err = R.string.psdk_auth_err;
        public static final int psdk_auth_ok = R.string.psdk_auth_ok;
        public static final int psdk_btn_OK = R.string.psdk_btn_OK;
        public static final int psdk_frequent_operation_tip = R.string.psdk_frequent_operation_tip;
        public static final int psdk_loading_login = R.string.psdk_loading_login;
        public static final int psdk_loading_wait = R.string.psdk_loading_wait;
        public static final int psdk_login_authorization_newdevice = R.string.psdk_login_authorization_newdevice;
        public static final int psdk_login_authorization_phoneweb = R.string.psdk_login_authorization_phoneweb;
        public static final int psdk_tips_network_fail_and_try = R.string.psdk_tips_network_fail_and_try;
    }
}
