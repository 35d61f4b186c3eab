// Stand-in for the host's WeChat hooks (PassportCore.getSdkClient()): the WeChat entry hands it a
// message opened from WeChat and the result codes of non-login WeChat requests.
package com.iqiyi.passportsdk.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.iqiyi.passportsdk.util.LogBuffer;

import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public class SdkClient {

    /** A message opened from WeChat carries the app link to open in messageExt. */
    public void handleWxMessage(Activity activity, String messageExt) {
        if (!TextUtils.isEmpty(messageExt)) {
            ActivityRouter.getInstance().start(activity, new QYIntent(messageExt));
        }
    }

    /** Nothing in this build waits for a non-login WeChat result; it is logged. */
    public void onWxResp(int errCode) {
        LogBuffer.log("SdkClient", "wx resp errCode = " + errCode);
    }
}
