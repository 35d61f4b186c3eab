/*
 * Provides one process-wide AccountUiManager that forwards each AccountUi call to whatever
 * implementation is stored in its public static instance field. While that field is null, void
 * calls do nothing and boolean queries return false, so callers can use the manager before any UI
 * is registered. The field is read on every call, so swapping it takes effect on the next call
 * with no need to fetch the manager again.
 */
package com.iqiyi.pui;

import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.PhoneReplaceCallback;

import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class AccountUiManager implements AccountUi{
    /**
     * The object all calls are forwarded to. It is set from outside this class, and it is null
     * until then.
     */
    public static AccountUi instance;

    /**
     * Holder-class idiom: the JVM creates the manager when getInstance first touches this class
     * and runs that step only once, even across threads.
     */
    private static class InstanceHolder {
        private static AccountUiManager instance = new AccountUiManager();
    }

    public static AccountUiManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private AccountUiManager() {

    }

    @Override
    public void setAutoLogin(boolean autoLogin) {
        // The same null check guards every method below. Without it, calling before registration
        // would throw a NullPointerException.
        if(instance != null){
            instance.setAutoLogin(autoLogin);
        }
    }

    @Override
    public boolean isActive() {
        if(instance != null){
            return instance.isActive();
        }
        // A false here can mean either that the delegate reports inactive or that no delegate
        // exists; callers cannot tell which.
        return false;
    }

    @Override
    public void openLiteAccount(LiteAccountActivity activity) {
        if(instance != null){
            instance.openLiteAccount(activity);
        }
    }

    @Override
    public void closeLiteAccount(LiteAccountActivity activity) {
        if(instance != null){
            instance.closeLiteAccount(activity);
        }
    }

    @Override
    public boolean isLoggedIn() {
        if(instance != null){
            return instance.isLoggedIn();
        }
        return false;
    }

    @Override
    public void verifyCode(int target, String areaCode, String token, String authCode, ResultCallback<Void> callback) {
        if(instance != null){
            instance.verifyCode(target, areaCode, token, authCode, callback);
        }
    }

    @Override
    public void submitPhoneInfo(String authCode, String phoneNumber, String token, ResultCallback<Void> callback) {
        if(instance != null){
            instance.submitPhoneInfo(authCode, phoneNumber, token, callback);
        }
    }

    @Override
    public void onAccountSelected(PuiPresenterActivity activity) {
        if(instance != null){
            instance.onAccountSelected(activity);
        }
    }

    @Override
    public void startLogin(PuiPresenterActivity activity, DeviceCallback callback, String serviceCode, String loginName, int loginType) {
        if(instance != null){
            instance.startLogin(activity, callback, serviceCode, loginName, loginType);
        }
    }

    @Override
    public void resumeLogin(PuiPresenterActivity activity, DeviceCallback callback, String serviceCode, String loginName, int loginType) {
        if(instance != null){
            instance.resumeLogin(activity, callback, serviceCode, loginName, loginType);
        }
    }

    @Override
    public void requestLogin(boolean finishLogin, String token, String authCode, String phoneNumber, PhoneReplaceCallback callback) {
        if(instance != null){
            instance.requestLogin(finishLogin, token, authCode, phoneNumber, callback);
        }
    }

    @Override
    public void showUserDialog(PuiPresenterActivity activity, String title, String message) {
        if(instance != null){
            instance.showUserDialog(activity, title, message);
        }
    }

    @Override
    public void showAccountDialog(AnimatableBaseActivity activity, String title, String message) {
        if(instance != null){
            instance.showAccountDialog(activity, title, message);
        }
    }

    @Override
    public void showDialog(String activityName, DeviceCallback callback) {
        if(instance != null){
            instance.showDialog(activityName, callback);
        }
    }

    @Override
    public boolean isMasterDeviceEnabled() {
        if(instance != null){
            return instance.isMasterDeviceEnabled();
        }
        return false;
    }

    @Override
    public boolean isDeviceProtectionEnabled() {
        if(instance != null){
            return instance.isDeviceProtectionEnabled();
        }
        return false;
    }

    @Override
    public boolean handleResult(BaseAccountActivity activity, int requestCode, String message) {
        if(instance != null){
            // Without a delegate, this returns false for any requestCode.
            return instance.handleResult(activity, requestCode, message);
        }
        return false;
    }

}
