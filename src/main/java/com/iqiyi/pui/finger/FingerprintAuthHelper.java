/*
 * Picks a fingerprint back end by API level and forwards authentication requests to it. API 28 and
 * later use BiometricPromptAuth, and API 23 to 27 use FingerprintManagerAuth. Below API 23 no
 * authenticator is set, so each authenticate call reports an error at once.
 */
package com.iqiyi.pui.finger;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class FingerprintAuthHelper {
    private Activity activity;

    private FingerprintAuthenticator authenticator;

    public static FingerprintAuthHelper create(Activity activity) {
        return new FingerprintAuthHelper(activity);
    }

    private FingerprintAuthHelper(Activity activity) {
        this.activity = activity;

        // The API 28 check must come first, because any device that passes it also passes the API
        // 23 check.
        if(isBiometricSupported()) {
            authenticator = new BiometricPromptAuth(activity);
        } else if (isFingerprintSupported()) {
            authenticator = new FingerprintManagerAuth(activity);
        }
    }

    private boolean isBiometricSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private boolean isFingerprintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void authenticate(Callback2 callback2) {
        // A new signal is made here and not handed back, so the caller keeps no handle to cancel
        // this attempt.
        authenticate(new CancellationSignal(), callback2);
    }

    public void authenticate(CancellationSignal cancelSignal, Callback2 callback2) {
        if (authenticator == null) {
            // The FingerprintManager hardware-unavailable code is reported synchronously, and
            // callback2 is dereferenced without a null check.
            callback2.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "Fingerprint authentication is not available");
            return;
        }
        authenticator.authenticate2(cancelSignal, callback2);
    }

    /**
     * onDialogCancel comes from the in-app dialog on API 23 to 27; onCancel comes from the
     * prompt's cancel button.
     */
    public interface Callback2 {
        void onSuccess();

        void onError(int errorcode, String err);

        void onCancel();

        void onDialogCancel();
    }
}
