/*
 * Hosts passport prompts selected by an int "which" extra: a loading dialog, a phone-verification
 * or frequent-operation dialog, a toast, or a jump to lite login. handleIntent runs on both
 * onCreate and onNewIntent, calls showDialog, and then adds dismiss listeners so that closing the
 * verify dialog, or cancelling the loading dialog, finishes the activity. loadingDismissed marks a
 * dismissal made by dismissLoading, so that this one keeps the activity open. onDestroy dismisses
 * any dialogs still showing and clears the fields.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.iqiyi.h.dialog.LoadingProgressDialog;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class VerificationPhoneActivity extends Activity {

    /**
     * Created once, then reused by later type-0 intents until dismissLoading or onDestroy sets it
     * to null.
     */
    private LoadingProgressDialog loadingDialog;
    private Dialog verifyDialog;
    private String message;
    /**
     * Set by dismissLoading just before it dismisses, then read and reset by the loading dialog's
     * dismiss listener, which tells a dismissal made by code apart from a user cancel.
     */
    private boolean loadingDismissed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing "which" reads as -1 and closes the activity; "msg" is stored first so that
        // type 4 can show it.
        int which = NetworkUtils.getIntExtra(intent, "which", -1);
        message = PBUtils.getStringExtra(intent, "msg");
        if(which == -1) {
            finish();
            return;
        }
        showDialog(VerificationPhoneActivity.this, which);
        // Listeners go onto whichever dialog fields are set once showDialog returns, and this
        // includes a verifyDialog left over from an earlier intent.
        if(verifyDialog != null) {
            verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        if(loadingDialog != null) {
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // For example, a type-1 intent runs dismissLoading, which sets the flag, so
                    // the activity stays open; a back-key cancel leaves the flag false, so the
                    // activity finishes.
                    if(!loadingDismissed) {
                        finish();
                    }
                    loadingDismissed = false;
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        verifyDialog = null;
        loadingDialog = null;
        message = null;
    }

    /**
     * @param type 0: show loading, 1: dismiss loading, 2: verify phone dialog,
     * 3: frequent operation dialog, 4: message toast, 5: finish, 6: open lite login
     */
    public void showDialog(final Activity activity, int type) {
        // Reuses any existing loading dialog, which can be cancelled with the back key but not by
        // an outside tap; an exception while showing it is logged and not thrown.
        if(type == 0) {
            String loadingstr = activity.getString(AccountResources.string.psdk_loading_wait);
            try {
                if(loadingDialog == null) {
                    loadingDialog = new LoadingProgressDialog(activity);
                }
                loadingDialog.getWindow().setGravity(Gravity.CENTER);

                loadingDialog.setMessage(loadingstr);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
                if (!PBUtils.isNullOrEmpty(loadingstr)) {
                    loadingDialog.setMessage(loadingstr);
                }
                loadingDialog.show();
            } catch (Exception e) {
                LogBuffer.log("VerificationPhonectivity", e.toString());
            }

        } else if (1 == type) {
            dismissLoading();
        } else if (2 == type) {
            // The verify button sets the login status to false with 0 and opens the account
            // activity with 16; the dialog is kept in verifyDialog so that its dismissal finishes
            // the activity.
            verifyDialog = ConfirmDialog.createOptionalDialog(activity,
                activity.getString(AccountResources.string.psdk_verification_phone_entrance_title),
                activity.getString(AccountResources.string.psdk_verify_phone_by_law),
                activity.getString(AccountResources.string.psdk_phone_my_account_cancel),
                activity.getString(AccountResources.string.psdk_please_verify_phone),
                new View.OnClickListener() {

                    public void onClick(View view) {
                        LoginManager.getInstance().setLoginStatus(false, 0);
                        PassportHelper.toAccountActivity(activity, 16, false, -1);
                    }
                }, true);
        } else if (3 == type) {
            // Only an OK button is given, with no click action.
            verifyDialog = ConfirmDialog.createOptionalDialog(activity,
                activity.getString(AccountResources.string.psdk_frequent_operation_tip),
                activity.getString(AccountResources.string.psdk_frequent_operation_try_later),
                activity.getString(AccountResources.string.psdk_btn_OK),
                null, null, false);
        } else if (4 == type) {
            // Shows the intent's message, or the network-error text when no message was given, and
            // then closes.
            if (message != null) {
                ToastUtils.showToast(activity, message);
            } else {
                ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_net_err));
            }
            finish();
        } else if (5 == type) {
            finish();
        } else if (6 == type) {
            // Opens lite login with 16, then closes this activity.
            LiteAccountActivity.start(this, 16);
            finish();
        }
    }

    private void dismissLoading() {
        // Acts only on a dialog that is showing; clearing the field makes the next type-0 intent
        // build a new dialog.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDismissed = true;
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
