/*
 * Routes activity results for request codes 2016 and 2015 to one pending callback, held in a
 * lazily created singleton. `RESULT_OK` hands the callback to the plugin proxy's
 * `checkActivityResult`. Cancel and any other result code answer with a fixed number: 103 or 104
 * for 2016, and 105 or 106 for 2015.
 */
package com.iqiyi.passportsdk.thirdparty.result;

import android.app.Activity;
import com.iqiyi.passportsdk.PassportCore;

//页面跳转回来之后，根据请求码，回调交由此类处理
public class ActivityResultHandler {
    /**
     * Created on the first `getInstance` call, which is synchronized, so the constructor runs once
     * per process.
     */
    private static ActivityResultHandler instance = null;

    private ActivityCallback pendingCallback;

    public static synchronized ActivityResultHandler getInstance() {
        if (instance == null) {
            instance = new ActivityResultHandler();
        }
        return instance;
    }

    /**
     * The plugin proxy is prepared once, when the singleton is first created.
     */
    private ActivityResultHandler() {
        PassportCore.getClient().getPluginProxy().prepareActivityResult();
    }

    /**
     * Nothing happens without a pending callback, and request codes other than 2016 and 2015 are
     * ignored.
     */
    public void onActivityResult(int requestCode, final int resultCode) {
        if (pendingCallback == null) {
            return;
        }

        if (requestCode == 2016) {
            if (resultCode == Activity.RESULT_OK) {//成功
                PassportCore.getClient().getPluginProxy().checkActivityResult(pendingCallback);
            } else if (resultCode == Activity.RESULT_CANCELED) {//失败
                pendingCallback.onResult(103);

            } else {

                pendingCallback.onResult(104);

            }

        } else if (requestCode == 2015) {
            if (resultCode == Activity.RESULT_OK) {//成功

                PassportCore.getClient().getPluginProxy().checkActivityResult(pendingCallback);


            } else if (resultCode == Activity.RESULT_CANCELED) {//失败

                pendingCallback.onResult(105);

            } else {
                pendingCallback.onResult(106);
            }

        }
    }
}
