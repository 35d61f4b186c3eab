// Stand-in for the interflow SDK's listener of the other app's login info.
package com.iqiyi.passportsdk.interflow.callback;

import android.os.Bundle;

public interface InterflowInfoListener {
    /** The other app's login info (KEY_INFO_ISLOGIN, KEY_INFO_UID, KEY_INFO_UNAME, KEY_INFO_UICON). */
    void onInfo(Bundle bundle);

    void onFail();
}
