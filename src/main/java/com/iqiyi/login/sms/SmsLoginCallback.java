package com.iqiyi.login.sms;

import android.view.View;

/**
 * What the SMS code boxes (SmsCodeViewHolder) report to the page that shows them.
 */
public interface SmsLoginCallback {
    /** A code box was selected; the page shows the keyboard for it. */
    void showKeyboard(View focusedView);

    /** All six boxes are filled: the page verifies the code. */
    void onVerifyClick();

    /** The send/resend button was pressed. */
    void onResendClick();
}
