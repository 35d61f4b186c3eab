package com.iqiyi.login.sms;

import android.view.View;

/**
 * Hooks for building the SMS login view and then setting it up.
 */
public interface SmsLoginCallback {
    void createContentView();
    void onViewCreated(View view);
    void onSetupViews();
}
