/*
 * Drives fingerprint login through the platform BiometricPrompt on API 28 and later. The
 * constructor builds the system dialog once. Its cancel button reports onCancel to the current
 * callback and then cancels the active signal. authenticate2 stores the callback and signal, then
 * starts the prompt bound to a keystore signature. A failure to start is turned into onError with
 * the hardware-unavailable code. The button handler reads whatever callback and signal
 * authenticate2 stored last.
 */
package com.iqiyi.pui.finger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.thirdparty.keystore.KeystoreHelper;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;

public class BiometricPromptAuth implements FingerprintAuthenticator {

    /**
     * Built once in the constructor and reused by every authenticate2 call on this instance.
     */
    private BiometricPrompt prompt;
    private Activity activity;
    /**
     * Set by authenticate2 and read by the cancel button handler; each call replaces the previous
     * value.
     */
    private FingerprintAuthHelper.Callback2 callback;
    private CancellationSignal cancelSignal;

    public BiometricPromptAuth(Activity activity) {
        this.activity = activity;

        prompt = new BiometricPrompt.Builder(activity)
                .setTitle(this.activity.getString(AccountResources.string.psdk_login_by_finger))
                .setDescription("Touch the fingerprint sensor")
                .setSubtitle("")
                .setNegativeButton(this.activity.getString(AccountResources.string.psdk_phone_my_account_cancel), activity.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (BiometricPromptAuth.this.callback != null) {
                            BiometricPromptAuth.this.callback.onCancel();
                        }
                        // The callback is told before the signal is cancelled, so the caller sees
                        // onCancel before the prompt's own cancellation runs.
                        cancelSignal.cancel();
                    }
                })
                .build();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void authenticate2(CancellationSignal cancelSignal, FingerprintAuthHelper.Callback2 callback) {
        this.callback = callback;
        this.cancelSignal = cancelSignal;

        // A null signal from the caller is replaced with a new one, so from here on the prompt and
        // the cancel button share one non-null signal.
        if (this.cancelSignal == null) {
            this.cancelSignal = new CancellationSignal();
        }
        try {
            // 使用CryptoObject来验证
            prompt.authenticate(new BiometricPrompt.CryptoObject(KeystoreHelper.getSignature()), this.cancelSignal, activity.getMainExecutor(), new AuthCallback());
        } catch (Exception e) {
            LogBuffer.log("BiometricPromptApi28---->", e.getMessage());
            // If starting the prompt throws, the error is logged and the caller gets onError. Only
            // the finger login screen is closed; other hosts keep running.
            if (this.callback != null) {
                this.callback.onError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, e.getMessage());
            }
            if (activity instanceof PassportFingerLoginActivity) {
                activity.finish();
            }
        }
    }

    private class AuthCallback extends BiometricPrompt.AuthenticationCallback {
    }
}
