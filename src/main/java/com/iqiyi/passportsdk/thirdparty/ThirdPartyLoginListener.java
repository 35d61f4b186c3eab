package com.iqiyi.passportsdk.thirdparty;

/**
 * Outcomes of a third-party login. handleResult calls one of these per final response. Only
 * saveThirdPartyLogin calls onStart, once per attempt.
 *
 * Some pages name the outcomes differently (the sns pages); each outcome also reaches those
 * names, which do nothing unless overridden: P00807 onPasswordRequired reaches the H5 device
 * verification, P00801 onMobileRequired the phone verification, P00803 onVerifyRequired the
 * device verification, P00908 onPendingAction the masked-phone or register step, P00180/P00182
 * onError the device login guard and P01118 onWarning the message dialog.
 */
public interface ThirdPartyLoginListener {
    /**
     * Called before the request is sent
     */
    default void onStart() {
        onShowLoading();
    }

    /**
     * Login succeeded
     */
    default void onSuccess() {
    }

    /**
     * Fail to login
     */
    default void onFailure() {
    }

    /**
     * enter password
     */
    default void onPasswordRequired() {
        onVerifyDeviceH5();
        onDeviceVerifyH5();
    }

    /**
     * enter Mobile
     */
    default void onMobileRequired() {
        onVerifyPhone();
    }

    /**
     * verification required
     */
    default void onVerifyRequired() {
        onVerifyDevice();
        onDeviceVerify();
    }

    default void onPendingAction(String userName) {
        onMaskedPhone(userName, null);
        onRegisterRequired(null, userName);
    }

    default void onError(String code, String message) {
        onDeviceLoginGuard(message);
        onGuard(message);
    }

    default void onWarning(String code, String message) {
        onShowMessage(code, message);
        onErrorInfo(code, message);
    }

    // ---- the names the sns pages override ----

    default void onShowLoading() {
    }

    default void onVerifyDevice() {
    }

    default void onDeviceVerify() {
    }

    default void onVerifyDeviceH5() {
    }

    default void onDeviceVerifyH5() {
    }

    default void onDeviceLoginGuard(String token) {
    }

    default void onGuard(String message) {
    }

    default void onVerifyPhone() {
    }

    default void onShowMessage(String code, String message) {
    }

    default void onErrorInfo(String code, String message) {
    }

    default void onMaskedPhone(String phoneMasked, String token) {
    }

    default void onRegisterRequired(String code, String message) {
    }

    /** The user left the third-party login. */
    default void onCancel() {
    }
}
