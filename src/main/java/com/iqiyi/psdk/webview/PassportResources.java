package com.iqiyi.psdk.webview;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class PassportResources {
    private PassportResources() {
    }

    public static final class Id {
        public static final int jssdkWebview = R.id.jssdkWebview;
        public static final int phoneTitleLayout = R.id.phoneTitleLayout;
        public static final int rl_wv = R.id.rl_wv;
    }

    public static final class Layout2 {
        public static final int psdk_pwebview = R.layout.psdk_pwebview;
        public static final int psdk_pwebview_lite = R.layout.psdk_pwebview_lite;
    }
}
