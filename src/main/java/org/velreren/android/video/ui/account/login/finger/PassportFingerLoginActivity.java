/*
 * Runs one of three fingerprint flows, picked by the "key_action" extra. It can verify a recorded
 * fingerprint login, show a guide dialog that offers to turn fingerprint login on, or open
 * fingerprint settings. The launch helpers build the intent, onCreate reads the action and the
 * prefs, and each branch hands off to FingerprintLoginHelper or FingerLoginHelper. The error code
 * from a failed verification is kept in a field. The guide's open button later uses it in
 * onFingerOpenClick to choose between binding, registering and password verification. Any
 * exception thrown in onCreate finishes the activity.
 */
package org.velreren.android.video.ui.account.login.finger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iqiyi.login.sms.CountDownHandler;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.page.PhoneBasePageFragment;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;

public class PassportFingerLoginActivity extends AnimatableBaseActivity {

    /**
     * Error code from the last failed verification, or the stored code for action 1001. It stays
     * null for action 1002 and until a verification fails, and onFingerOpenClick reads it.
     */
    private String errorCode;

    /**
     * Snapshot of PassportPrefs.isFingerOpen taken in onCreate; it stays false when the intent is
     * null.
     */
    private boolean isFingerOpen = false;

    /**
     * Static, so it holds the flag from the most recent onCreate for the whole class rather than
     * per instance; the verify failure callback reads it.
     */
    private static boolean isRegDirectOpen;

    public static void launch(Context context, int action) {
        // The direct-open flag defaults to false.
        launch(context, action, false);
    }

    public static void launch(Context context, int action, boolean flag) {
        Intent intent = new Intent(context, PassportFingerLoginActivity.class);
        intent.putExtra("key_action", action);
        intent.putExtra("kEY_IS_REG_DIRECTOPEN", flag);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogBuffer.log("PassportFingerLoginActivity: ", "on create");
        try {
            Intent intent = getIntent();
            if (null != intent) {
                isFingerOpen = PassportPrefs.isFingerOpen();
                isRegDirectOpen = intent.getBooleanExtra("kEY_IS_REG_DIRECTOPEN", false);
                int action = intent.getIntExtra("key_action", 0);
                // Action 1000 verifies, 1001 shows the guide using the saved error code, and 1002
                // opens settings. Any other value, including the default 0, leaves the activity
                // open with nothing shown.
                if (action == 1000) {
                    startFingerVerify(this);
                } else if (action == 1001) {
                    errorCode = PassportPrefs.getErrorCode();
                    showRegisterGuide(this, true);
                } else if (action == 1002) {
                    openFingerSetting(this);
                }
            } else {
                finish();
                LogBuffer.log("PassportFingerLoginActivity: ", "intent is null ,so finish");
            }
        } catch (Exception e) {
            // Any exception from the branches above is logged by its message and closes the
            // activity.
            LogBuffer.log("PassportFingerLoginActivity: ", e.getMessage());
            finish();
        }

    }

    private void startFingerVerify(final AnimatableBaseActivity activity) {
        // With no recorded fingerprint login, the old state is cleared and the user goes straight
        // to the guide dialog without verifying.
        if (!FingerprintLoginHelper.isFingerLoginRecorded()) {
            FingerprintLoginHelper.clearFingerLogin();
            goDefaultLogin(activity);
            return;
        }
        activity.showLoading(activity.getString(AccountResources.string.psdk_loading_wait));
        // Verification uses the current auth cookie, and each callback first dismisses the loading
        // dialog shown just before.
        FingerprintLoginHelper.verifyFinger(VipUtils.getAuthCookie(), new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // On success the activity finishes first, then the success result is broadcast
                // with the activity as context.
                activity.finish();
                FingerLoginHelper.sendFingerResultBroadcast(activity, "FINGER_SET_RESULT_SUCCESS");
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                activity.dismissLoadingDialog();
                // Stored so that onFingerOpenClick sees it if the guide dialog opens next.
                PassportFingerLoginActivity.this.errorCode = errorCode;
                // Binding directly needs all four: the direct-open flag, this exact error code,
                // the fingerprint pref turned on, and support reported by FingerLoginHelper. If
                // any one fails, the guide dialog is shown instead.
                if (isRegDirectOpen && "P01102".equals(errorCode) && isFingerOpen && isFingerAvailable()) {
                    // finger login
                    goFingerLogin(activity);
                } else {
                    // default login
                    goDefaultLogin(activity);
                }
            }

            @Override
            public void onCancel() {
                activity.dismissLoadingDialog();
                // Cancel closes the activity without sending any broadcast.
                activity.finish();
            }
        });
    }

    private boolean isFingerAvailable() {
        return FingerLoginHelper.isFingerSupported();
    }

    private void goFingerLogin(AnimatableBaseActivity activity) {
        // Binds with an empty string and with no fragment and no countdown handler.
        FingerLoginHelper.bindFingerAccount(activity, "", null, null);
    }

    private void goDefaultLogin(AnimatableBaseActivity activity) {
        // Here "default login" only shows the guide dialog with showGuide set to false.
        showFingerGuide(activity);
    }

    private void openFingerSetting(AnimatableBaseActivity activity) {
        FingerLoginHelper.verifyFingerForSet(activity, "");
    }

    private void showFingerGuide(final AnimatableBaseActivity activity) {
        showRegisterGuide(activity, false);
    }

    private void showRegisterGuide(final AnimatableBaseActivity activity, final boolean showGuide) {
        // The registered flag is cleared before the dialog appears, so it is false whichever
        // button the user picks.
        FingerprintLoginHelper.setFingerRegistered(false);
        ConfirmDialog.createFingerprintGuideDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends a pingback and finishes. Only when opened from action 1001, where
                // showGuide is true, does it also broadcast the guide cancel and reset the
                // guide-shown flag.
                PassportPingback.sendEvent("psprt_cncl", "open_finger");
                activity.finish();

                if (showGuide) {
                    LocalBroadcastManager.getInstance(activity).
                            sendBroadcast(new Intent("PASSPORT_FINGER_REGISTER_GUIDE_CANCEL"));
                    PassportCore.setFingerGuideShown(false);
                }
                LogBuffer.log("PassportFingerLoginActivity: ", "user cancel register finger");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFingerOpenClick(activity);
            }
        });
    }

    private void onFingerOpenClick(AnimatableBaseActivity activity) {
        // This method never dismisses the loading dialog it shows here.
        activity.showLoading(activity.getString(AccountResources.string.psdk_loading_wait));
        PassportPingback.sendEvent("open_fingerbtn", "open_finger");
        // Same check as the verify failure path, but without the direct-open flag. For example,
        // errorCode "P01102" with the pref on and support present goes to binding.
        if ("P01102".equals(errorCode) && isFingerOpen && isFingerAvailable()) {
            goFingerLogin(activity);
            return;
        }

        // Status 3 with device support registers. Status 0 registers only when fingerprint login
        // is not enabled yet and the device supports it. Every other case goes to password
        // verification. For example, status 0 with enabled false and supported true calls
        // goFingerRegister, while status 0 with enabled true calls goPasswordLogin.
        int fingerStatus = PassportPrefs.getFingerStatus();
        if (fingerStatus == 3 && isFingerSupported()) {
            goFingerRegister(activity);
        } else if (fingerStatus == 0) {
            boolean fingerPrintEnabled = LoginHelper.getInstance().isFingerprintEnabled();
            boolean fingerSupported = isFingerSupported();
            if (!fingerPrintEnabled && fingerSupported) {
                goFingerRegister(activity);
            } else {
                goPasswordLogin(activity);
            }
        } else {
            goPasswordLogin(activity);
        }
    }

    private void goFingerRegister(AnimatableBaseActivity activity) {
        // The activity must be a BaseAccountActivity; otherwise the cast throws
        // ClassCastException.
        FingerLoginHelper.enableFingerLogin((BaseAccountActivity)activity, "", (PhoneBasePageFragment)null, (CountDownHandler)null);
    }

    private void goPasswordLogin(AnimatableBaseActivity activity) {
        FingerLoginHelper.verifyFingerAccount(activity, "");
    }

    private boolean isFingerSupported() {
        // This is a device-level check, separate from isFingerAvailable, which asks
        // FingerLoginHelper instead.
        return FingerprintLoginHelper.isFingerSupportedOnDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
