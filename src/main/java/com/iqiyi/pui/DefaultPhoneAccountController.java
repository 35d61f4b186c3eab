/*
 * A do-nothing PhoneAccountController. It keeps the activity it is given, ignores every lifecycle
 * and result callback, and reports STATE_DEFAULT (0) as both the result code and the request code,
 * whatever the intent holds.
 */
package com.iqiyi.pui;

import android.content.Intent;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

public class DefaultPhoneAccountController extends PhoneAccountController {

    public DefaultPhoneAccountController(PhoneAccountActivity activity) {
        // Fills the protected field inherited from PhoneAccountController, which subclasses use to
        // reach their activity.
        this.activity = activity;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public int getResultCode(Intent intent) {
        // The intent is never read, so a null intent also yields 0.
        return PhoneAccountController.STATE_DEFAULT;
    }

    @Override
    public int getRequestCode(Intent intent) {
        return PhoneAccountController.STATE_DEFAULT;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
