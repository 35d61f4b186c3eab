/*
 * Decides whether an account activity should hand login over to InterflowActivity, backed by
 * another running app, and reports the decision through the callback. The checks run in order:
 * whether the current app is that app itself, the skipInterflow extra or an existing login, the
 * actionid extra, whether the other app's process is running, and finally the user info it
 * returns. An early rejection reports false at once; once user info is requested, the result comes
 * from that listener instead. On acceptance it starts InterflowActivity, finishes the current
 * activity without animation and reports true.
 */
package com.iqiyi.h.interflow;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.interflow.IqiyiApp;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.callback.InterflowInfoListener;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;

public class InterflowHelper {
    public static void checkInterflowLogin(final BaseAccountActivity baseAccountActivity, final InterflowActivity.LoginCheckCallback callback) {
        boolean interceptOuter = false;
        boolean skipInterflow = false;
        if (InterflowSdk.isIqiyiApp(baseAccountActivity)) {
            //就自己的进程，不能让自己调用自己
        } else {
            skipInterflow = PBUtils.getBooleanExtra(baseAccountActivity.getIntent(), "skipInterflow", false);
            if (skipInterflow || PassportClient.isLoggedIn()) {
                Logger.log("InterflowActivity", "skip or login");
            } else {
                // A missing actionid defaults to 1, which is one of the intercepted actions; for
                // example, actionid 7 is intercepted and 2 is not.
                int actionId = PBUtils.getIntExtra(baseAccountActivity.getIntent(), "actionid", 1);
                interceptOuter = actionId == 1 ||
                        actionId == 7 ||
                        actionId == 17 ||
                        actionId == 30
                ;
                if (interceptOuter) {
                    if (PBUtils.isProcessRunning(PassportClient.getContext(), IqiyiApp.PROCESS_NAME)) {
                        InterflowSdk.getIqiyiUserInfo(new InterflowInfoListener() {
                            public void onInfo(Bundle loginInfoBundle) {
                                boolean iqiyiLogin = loginInfoBundle.getBoolean("KEY_INFO_ISLOGIN");
                                Logger.logFormat("InterflowActivity", "isiqiyiLogin:%s", iqiyiLogin);
                                // This local shadows the outer flag; the outer one stays true, so
                                // the final check below does not report a second result.
                                boolean interceptOuter = false;
                                if (iqiyiLogin && InterflowSdk.isInterflowAvailable(baseAccountActivity)) {
                                    interceptOuter = true;
                                    String latestUserId = LoginManager.getInstance().getLatestLoginUserId();
                                    Logger.logFormat("InterflowActivity", "latestUserId:%s", latestUserId);
                                    // With no recorded latest user, any logged-in account is
                                    // accepted; otherwise its uid must equal the latest user id,
                                    // and a null uid rejects.
                                    if (!TextUtils.isEmpty(latestUserId)) {
                                        String uid = loginInfoBundle.getString("KEY_INFO_UID");
                                        Logger.logFormat("InterflowActivity", "uid:%s", uid);
                                        if (!latestUserId.equals(uid)) {
                                            interceptOuter = false;
                                        }
                                    }

                                }
                                if (interceptOuter) {
                                    InterflowActivity.start(baseAccountActivity);
                                    // Finishes with both transition animations set to 0.
                                    baseAccountActivity.finishWithTransition(0, 0);
                                    callback.onResult(true);
                                } else {
                                    callback.onResult(false);
                                }
                            }

                            public void onFail() {
                                Logger.log("InterflowActivity", "getIqiyiLoginInfo2 onFail");
                                callback.onResult(false);
                            }
                        });
                    } else {
                        // The final check below then reports false.
                        interceptOuter = false;
                        Logger.log("InterflowActivity", "iqiyi not alive");
                    }
                }
            }
        }
        // Covers every path that did not request user info.
        if (!interceptOuter) {
            Logger.log("InterflowActivity", "!interceptOuter");
            callback.onResult(false);
        }
    }
}
