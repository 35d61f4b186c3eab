package com.iqiyi.passport.ui;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class PassportUiResources {
    private PassportUiResources() {
    }

    public static final class StringRes {
        public static final int psdk_account_primarydevice_setsuccuss = R.string.psdk_account_primarydevice_setsuccuss;
        public static final int psdk_account_primarydevice_setsuccuss_edit = R.string.psdk_account_primarydevice_setsuccuss_edit;
        public static final int psdk_account_primarydevice_setsuccusstext = R.string.psdk_account_primarydevice_setsuccusstext;
        public static final int psdk_account_primarydevice_setsuccusstext_edit = R.string.psdk_account_primarydevice_setsuccusstext_edit;
        public static final int psdk_delete_device_success = R.string.psdk_delete_device_success;
        public static final int psdk_offline_device_success = R.string.psdk_offline_device_success;
    }
}
