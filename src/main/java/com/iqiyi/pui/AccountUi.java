/*
 * Sets out what the account UI layer must provide. This covers starting and resuming login from a
 * presenter activity, checking verification codes, submitting phone info and requesting login,
 * each reporting through a callback. It also covers account, user and device dialogs, opening and
 * closing the lite account screen, handling activity results, and status queries. AccountUiManager
 * implements it by forwarding every call to a replaceable implementation.
 */
package com.iqiyi.pui;

import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.PhoneReplaceCallback;

import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public interface AccountUi {
    boolean isActive();

    /**
     * Arguments are positional; AccountUiManager names the last two strings token and authCode,
     * but they are passed on in the same order.
     */
    void verifyCode(int target, String areaCode, String authCode, String str, ResultCallback<Void> callback);

    void submitPhoneInfo(String token, String authCode, String requestCode, ResultCallback<Void> callback);

    void onAccountSelected(PuiPresenterActivity activity);

    void startLogin(PuiPresenterActivity activity, DeviceCallback handler, String context, String authCode, int requestCode);

    void resumeLogin(PuiPresenterActivity activity, DeviceCallback handler, String context, String authCode, int requestCode);

    void requestLogin(boolean isAutoLogin, String token, String authCode, String requestCode, PhoneReplaceCallback callback);

    void showUserDialog(PuiPresenterActivity activity, String title, String message);

    void showAccountDialog(AnimatableBaseActivity activity, String title, String message);

    void setAutoLogin(boolean autoLogin);

    void showDialog(String activityName, DeviceCallback callback);

    void openLiteAccount(LiteAccountActivity activity);

    void closeLiteAccount(LiteAccountActivity activity);

    /**
     * With no implementation registered, AccountUiManager answers false here and for every other
     * boolean method.
     */
    boolean handleResult(BaseAccountActivity activity, int requestCode, String message);

    boolean isLoggedIn();

    boolean isMasterDeviceEnabled();
    boolean isDeviceProtectionEnabled();
}
