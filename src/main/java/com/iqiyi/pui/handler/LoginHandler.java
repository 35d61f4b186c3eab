package com.iqiyi.pui.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.passportsdk.util.ToastUtils;

import org.velreren.android.video.ui.account.R;

/**
 * Xiaomi account login for OWV (login way 4). Xiaomi's account SDK is not part of this build, so
 * start() reports the Xiaomi login as failed. The view removes pending messages on release.
 */
public class LoginHandler extends Handler {

    private final Activity activity;

    public LoginHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    public void start(Activity activity) {
        ToastUtils.showToast(activity, activity.getString(R.string.psdk_sns_login_fail,
                activity.getString(R.string.psdk_sns_title_xiaomi)));
    }
}
