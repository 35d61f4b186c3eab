/*
 * init installs two static hooks: a PassportLoginUiImpl as the account-flow delegate, and a
 * DialogHandler that the passport client uses for messages and error dialogs. Each call to init
 * replaces both hooks with new objects.
 */
package com.iqiyi.pui;

import android.app.Activity;
import android.content.DialogInterface;

import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passportsdk.util.DialogHandler;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;

public class PuiInitializer {

    public static void init() {
        AccountFlowProxy.delegate = new PassportLoginUiImpl();
        PassportClient.eventBus = new DialogHandler() {

            @Override
            public void showMessage(String title, String content) {
                // The title and content strings reach GuideReLoginActivity.start in the order
                // given here, with null as the first argument.
                GuideReLoginActivity.start(null, content, title);
            }

            @Override
            public void showDialog(Activity activity, String errorMessage, DialogInterface.OnDismissListener listener) {
                // The dismiss listener is passed through, so the caller hears when the error
                // dialog closes.
                ConfirmDialog.showErrorDialog(activity, errorMessage, listener);
            }
        };
    }
}
