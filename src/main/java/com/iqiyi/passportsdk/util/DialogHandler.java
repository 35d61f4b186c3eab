/*
 * Contract the SDK uses to hand dialog display and title-plus-message prompts to the host.
 */
package com.iqiyi.passportsdk.util;

import android.app.Activity;
import android.content.DialogInterface;

public interface DialogHandler {

    void showDialog(Activity activity, String message, DialogInterface.OnDismissListener listener);

    void showMessage(final String title, final String msg);

}
