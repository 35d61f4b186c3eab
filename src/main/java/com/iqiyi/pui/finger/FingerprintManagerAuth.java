/*
 * Implements fingerprint login on API 23 to 27 with FingerprintManager and the in-app
 * FingerprintDialogFragment. authenticate2 only shows the dialog; the scan follows the dialog's
 * lifecycle. onResumed starts scanning, onPaused cancels and drops the signal, and dismissal
 * cancels any live signal. The cancelled flag is set whenever this class cancels, so the error
 * that cancelling produces is not reported as a failure. Results come back through AuthCallback,
 * which updates the dialog text and calls the stored Callback2.
 */
package com.iqiyi.pui.finger;

import android.annotation.SuppressLint;
import com.iqiyi.passport.util.PBUtils;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;

public class FingerprintManagerAuth implements FingerprintAuthenticator {

    /**
     * The dialog listener, doAuthenticate and cancelAuthentication all share this signal. It is
     * recreated when null, because a cancelled signal cannot be reused.
     */
    private CancellationSignal cancelSignal;
    private FingerprintManager fingerprintManager;
    private Activity activity;
    private FingerprintAuthHelper.Callback2 callback;
    private FingerprintManager.AuthenticationCallback authCallback = new AuthCallback();
    private FingerprintDialogFragment dialog;

    /**
     * True when this class cancelled the scan itself, which keeps onAuthenticationError silent.
     * Reset to false at each start.
     */
    private boolean cancelled;

    public FingerprintManagerAuth(Activity activity) {
        this.activity = activity;
        fingerprintManager = getFingerprintManager(activity);
    }

    @Override
    public void authenticate2(CancellationSignal cancelSignal, FingerprintAuthHelper.Callback2 callback) {
        this.callback = callback;
        dialog = FingerprintDialogFragment.create();
        dialog.setListener(new FingerprintDialogFragment.Listener() {
            @Override
            public void onDismissed() {
                if (FingerprintManagerAuth.this.cancelSignal != null && !FingerprintManagerAuth.this.cancelSignal.isCanceled()) {
                    FingerprintManagerAuth.this.cancelled = true;
                    FingerprintManagerAuth.this.cancelSignal.cancel();
                }
            }

            @Override
            public void onCancelClicked() {
                if (FingerprintManagerAuth.this.callback != null) {
                    FingerprintManagerAuth.this.callback.onDialogCancel();
                }
            }

            @Override
            public void onResumed() {
                doAuthenticate();
            }

            @Override
            public void onPaused() {
                cancelAuthentication();
            }
        });
        // show commits the fragment asynchronously, so the signal stored on the next line is in
        // place before onResumed calls doAuthenticate.
        dialog.show(activity.getFragmentManager(), "BiometricPromptApi23");
        this.cancelSignal = cancelSignal;
    }

    @SuppressLint("MissingPermission")
    private void doAuthenticate() {
        cancelled = false;
        if (cancelSignal == null) {
            cancelSignal = new CancellationSignal();
        }
        try {
            // With no crypto object, success only confirms an enrolled fingerprint. With a null
            // handler, callbacks arrive on the main looper.
            getFingerprintManager(activity).authenticate(null, cancelSignal, 0, authCallback, null);
        } catch (Exception e) {
            LogBuffer.log("BiometricPromptApi23", e.getMessage());
            // A start failure is logged, and only on the finger login screen is the activity
            // closed.
            if (activity instanceof PassportFingerLoginActivity) {
                activity.finish();
            }
        }
    }

    private void cancelAuthentication() {
        if (cancelSignal != null && !cancelSignal.isCanceled()) {
            cancelSignal.cancel();
            // Nulling the signal makes doAuthenticate create a fresh one on the next resume, for
            // example when the app returns from the background.
            cancelSignal = null;
            cancelled = true;
        }
    }

    private FingerprintManager getFingerprintManager(Context context) {
        if (fingerprintManager == null) {
            // The manager is looked up once and cached; the constructor's call fills the cache.
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager;
    }

    private class AuthCallback extends FingerprintManager.AuthenticationCallback {
        /**
         * Set by onAuthenticationHelp, then used and cleared by the next onAuthenticationFailed.
         */
        private String helpText;

        @Override
        public void onAuthenticationError(int errorcode, CharSequence errString) {
            super.onAuthenticationError(errorcode, errString);

            // Errors caused by this class's own cancel (pause or dismiss) are ignored. Any other
            // error closes the dialog with failure text and reports onError.
            if (!cancelled) {
                dialog.showState(FingerprintDialogFragment.STATE_ERROR_FINISH, activity.getString(AccountResources.string.psdk_auth_finger_failed));
                callback.onError(errorcode, String.valueOf(errString));
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();

            // The generic retry text is used unless the last help message was "too fast". For
            // example, a TOO_FAST help followed by a failure shows the system's help string once.
            // The next failure reverts to the generic text.
            if (PBUtils.isNullOrEmpty(helpText)) {
                helpText = activity.getString(AccountResources.string.psdk_finger_auth_failed_once_again);
            }
            dialog.showState(FingerprintDialogFragment.STATE_ERROR, helpText);
            helpText = "";
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);

            helpText = "";
            // Only the too-fast hint is kept; any other help message clears it.
            if (helpMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST) {
                helpText = String.valueOf(helpString);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // Success closes the dialog, and the resulting onDismissed cancels the still-open
            // signal and sets cancelled, so a later error is not reported.
            dialog.showState(FingerprintDialogFragment.STATE_SUCCESS, activity.getString(AccountResources.string.psdk_finger_auth_success));
            callback.onSuccess();
        }
    }
}
