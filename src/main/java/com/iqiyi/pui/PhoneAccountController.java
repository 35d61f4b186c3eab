/*
 * Base for the controllers a PhoneAccountActivity hands its lifecycle and activity-result events
 * to, along with reading result and request codes from intents. The static factory lets the host
 * code decide which subclass is built for each activity. STATE_DEFAULT, STATE_LOGIN and
 * STATE_REGISTER are the codes that getResultCode and getRequestCode return.
 */
package com.iqiyi.pui;

import android.content.Intent;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

public abstract class PhoneAccountController {
    public static int STATE_DEFAULT = 0;
    public static int STATE_LOGIN = 1;
    public static int STATE_REGISTER = 2;

    /**
     * Request code 101 is shared by all controllers.
     */
    public static int REQUEST_CODE = 101;

    /**
     * Null until assigned; nothing in this class sets it.
     */
    public static ControllerFactory factory;

    protected PhoneAccountActivity activity;

    protected boolean finished;

    public abstract void onCreate();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract int getResultCode(Intent intent);

    public abstract int getRequestCode(Intent intent);


    public interface ControllerFactory {
        PhoneAccountController create(PhoneAccountActivity activity);
    }

    // Used by PhoneAccountActivity.finish: told before the activity finishes; nothing by default.
    public void onFinish() {
    }
}
