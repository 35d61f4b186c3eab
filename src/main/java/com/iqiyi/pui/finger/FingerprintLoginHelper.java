/*
 * Runs one fingerprint check through FingerprintAuthHelper and turns its outcome into login data
 * for a LoginListener. On success, mode 0 reads the keystore public key and certificate chain. Any
 * other mode signs the stored register token and saves the signature as the user token.
 * Authentication errors, empty keystore results, an empty token and exceptions in the token flow
 * become onFallback; both cancel paths become onCancelled. Each notification goes through a helper
 * that skips a null listener.
 */
package com.iqiyi.pui.finger;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;

import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.thirdparty.keystore.KeystoreHelper;

public class FingerprintLoginHelper {
    /**
     * Set by create through setMode and read only when authentication succeeds, so a later setMode
     * call before success changes which flow runs.
     */
    private int mode;

    public interface LoginListener {
        void onFallback();
        void onCredentials(String key, String certificate);
        void onCancelled();
        void onVerified();
    }

    private LoginListener listener;

    /**
     * @return a login helper
     * @param loginMode 0 for the key pair flow, any other value for the token flow
     */
    public static FingerprintLoginHelper create(int loginMode, LoginListener listener) {
        FingerprintLoginHelper helper = new FingerprintLoginHelper();
        helper.setMode(loginMode);
        helper.setListener(listener);
        return helper;
    }

    public void startLogin(Activity activity) {
        // A new FingerprintAuthHelper is created on each call, so the back end is chosen again for
        // the given activity.
        FingerprintAuthHelper.create(activity).authenticate(new FingerprintAuthHelper.Callback2() {
            @Override
            public void onSuccess() {
                // mode 0 hands over the key pair, other modes sign the stored register token
                if (mode == 0) {
                    String key = KeystoreHelper.getPublicKeyString();
                    String certificate = KeystoreHelper.getCertificateChainString();
                    // Both strings must be non-empty; for example, a key with an empty certificate
                    // chain still falls back.
                    if (PBUtils.isNullOrEmpty(key) || PBUtils.isNullOrEmpty(certificate)) {
                        notifyFallback(listener);
                    } else {
                        notifyCredentials(listener, key, certificate);
                    }
                } else {
                    try {
                        String registerToken = LoginHelper.getInstance().getRegisterToken();
                        // Signing happens only for a non-empty register token; a null or empty
                        // token skips to the fallback at the end.
                        if (!PBUtils.isNullOrEmpty(registerToken)) {
                            String token = KeystoreHelper.signData(registerToken);
                            if (PBUtils.isNullOrEmpty(token)) {
                                notifyFallback(listener);
                            } else {
                                LoginHelper.getInstance().setUserToken(token);
                                // The token flow passes the signature as the key and null as the
                                // certificate, so onCredentials receives a null second argument
                                // here.
                                notifyCredentials(listener, token, null);
                            }
                            // Returning here stops the trailing fallback from also firing after a
                            // signed result or a signing fallback.
                            return;
                        }
                    } catch (Exception e) {
                        // An exception from reading or signing the token is logged and then ends
                        // in the fallback below.
                        LogBuffer.log("PsdkIqiyiFingerDialog-->", e.getMessage());
                    }
                    notifyFallback(listener);
                }
            }

            @Override
            public void onError(int errorcode, String err) {
                // The error code and text are dropped; every error, including unavailable
                // hardware, becomes a fallback.
                notifyFallback(listener);
            }

            @Override
            public void onCancel() {
                notifyCancelled(listener);
            }

            @Override
            public void onDialogCancel() {
                notifyCancelled(listener);
            }
        });
    }

    private void notifyVerified(LoginListener listener) {
        if (listener != null) {
            listener.onVerified();
        }
    }

    private void notifyFallback(LoginListener listener) {
        if (listener != null) {
            listener.onFallback();
        }
    }

    private void notifyCancelled(LoginListener listener) {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void notifyCredentials(LoginListener listener, String key, String certificate) {
        if (listener != null) {
            listener.onCredentials(key, certificate);
        }
    }

    private void setListener(LoginListener listener) {
        this.listener = listener;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }
}
