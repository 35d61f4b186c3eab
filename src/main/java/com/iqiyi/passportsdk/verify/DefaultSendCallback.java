package com.iqiyi.passportsdk.verify;

/**
 * The answer of a verify-center SMS request (PassportNetApi.verifyCenterSendSms): sent, another
 * verification step first, refused with code and message, or no answer.
 */
public interface DefaultSendCallback {
    void onSuccess();

    void onVerifyRequired();

    void onFailure(String code, String msg);

    void onError();
}
