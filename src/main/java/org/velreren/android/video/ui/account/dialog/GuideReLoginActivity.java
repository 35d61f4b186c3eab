/*
 * Shows a re-login prompt carrying a message and an error code. start picks the path: an Activity
 * context gets the dialog at once, and any other context launches this activity in a new task,
 * whose onCreate builds the same dialog and finishes when it is dismissed. buildLogoutDialog sends
 * pingbacks when the dialog shows and when either button is tapped, and its re-login button opens
 * PhoneAccountActivity for code "unknow" and LiteAccountActivity for any other code. mLogoutDialog
 * is kept only so onDestroy can close the dialog without calling finish again.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.CustomDialog;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class GuideReLoginActivity extends Activity {

    /**
     * Set only on the onCreate path; the dialog shown straight over a caller Activity by start is
     * not tracked here.
     */
    private Dialog mLogoutDialog;

    public static void start(Context context, String msg, final String errorCode) {
        // A null or empty message shows nothing on either path.
        if(TextUtils.isEmpty(msg)) {
            return;
        }
        if(context == null) {
            // A null context falls back to the passport SDK's context, which then takes the intent
            // path below unless it is an Activity.
            context = PassportCore.getContext();
        }
        if(context instanceof Activity) {
            buildLogoutDialog((Activity) context, msg, errorCode);
        } else {
            // A non-Activity context cannot host the dialog, so the message and code travel as the
            // "msg" and "code" extras that onCreate reads back, and FLAG_ACTIVITY_NEW_TASK is
            // required to start an activity from such a context.
            Intent intent = new Intent(context, GuideReLoginActivity.class);
            intent.putExtra("code", errorCode);
            intent.putExtra("msg", msg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Builds, shows and returns the dialog, and the caller owns dismissing it; the code picks both
     * the pingbacks sent and the screen the re-login button opens.
     */
    private static Dialog buildLogoutDialog(final Activity activity, String msg, final String code) {
        StringBuilder logoutBuilder = new StringBuilder();
        // Both branches begin with "login_out_", and a non-empty code is appended, so code
        // "A00001" sends "login_out_A00001" while a null code sends "login_out_".
        if(PBUtils.isNullOrEmpty(code)) {
            logoutBuilder.append("login_out_");
        } else {
            logoutBuilder.append("login_out_");
            logoutBuilder.append(code);
        }
        PassportPingback.sendEvent(logoutBuilder.toString(), "");

        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setMessage(msg)
                .setNegativeButton(AccountResources.string.psdk_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel only dismisses the dialog; just the codes "A00001" and "unknow"
                        // send a cancel event, and any other code sends none.
                        if("A00001".equals(code)) {
                            PassportPingback.sendEvent("auth_expire_cancel", "auth_expire");
                        } else if("unknow".equals(code)) {
                            PassportPingback.sendEvent("accguard_loggedout_cancel", "accguard_loggedout");
                        }
                    }
                }).setPositiveButton(activity.getString(AccountResources.string.psdk_logout_relogin),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if("A00001".equals(code)) {
                                    PassportPingback.sendEvent("auth_expire_relogin", "auth_expire");
                                } else if("unknow".equals(code)) {
                                    PassportPingback.sendEvent("accguard_loggedout_relogin", "accguard_loggedout");
                                }
                                // Code "unknow" opens PhoneAccountActivity with actionid 13; every
                                // other code, null included, opens LiteAccountActivity with
                                // actionid 1.
                                if("unknow".equals(code)) {
                                    Intent toReloginIntent = new Intent(activity, PhoneAccountActivity.class);
                                    toReloginIntent.putExtra("actionid", 13);
                                    activity.startActivity(toReloginIntent);
                                } else {
                                    Intent toReloginIntent = new Intent(activity, LiteAccountActivity.class);
                                    toReloginIntent.putExtra("actionid", 1);
                                    activity.startActivity(toReloginIntent);
                                }
                            }
                });
        builder.setPositiveBold(true);
        ConfirmDialog.applyDialogColors(builder);
        CustomDialog conflictDialog = builder.show();
        // An outside tap cannot close the dialog, so the user has to choose one of the two
        // buttons.
        conflictDialog.setCanceledOnTouchOutside(false);
        // The show pingback is sent only after the dialog is up, and only for the same two codes
        // that have button events.
        if("A00001".equals(code)) {
            PassportPingback.sendPingback("auth_expire");
        } else if("unknow".equals(code)) {
            PassportPingback.sendPingback("accguard_loggedout");
        }
        return conflictDialog;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String msg = PBUtils.getStringExtra(getIntent(), "msg");
        final String code = PBUtils.getStringExtra(getIntent(), "code");
        // Started without a message, the activity closes at once instead of showing an empty
        // dialog.
        if(TextUtils.isEmpty(msg)) {
            finish();
            return;
        }
        Dialog logoutDialog = buildLogoutDialog(this, msg, code);
        mLogoutDialog = logoutDialog;
        // Any dismissal, from either button or from anywhere else, finishes this host activity.
        logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(mLogoutDialog != null && mLogoutDialog.isShowing()) {
            // The listener is removed first, so dismissing here does not call finish() on an
            // activity that is already being destroyed.
            mLogoutDialog.setOnDismissListener(null);
            mLogoutDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity with no transition behind the dialog.
        overridePendingTransition(0, 0);
    }
}
