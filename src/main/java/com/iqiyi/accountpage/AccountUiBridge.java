/*
 * Implements the AccountUi contract by forwarding each call to the passport helpers and request
 * classes, adding the page navigation and dialogs around them. Several flows read shared
 * singletons: LoginHelper's account value picks dialog text and page actions, and MdeviceState
 * holds the selected device, cached device lists and any DeviceSettings callback. Device removal
 * calls report success by pruning the cached list and then opening the matching page, and they
 * pass failure and cancel back to the caller's callback. verifyCode and handleResult turn fixed
 * numeric action codes into bind-state and verify-code requests.
 */
package com.iqiyi.accountpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.avatar.EditInfoHelper;
import com.iqiyi.account.selfinfo.AccountBindHelper;
import com.iqiyi.account.selfinfo.SelfInfoShowHelper;
import com.iqiyi.passport.ui.PassportUiResources;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.BindTarget;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.PhoneReplaceCallback;
import com.iqiyi.passportsdk.mdevice.DeviceSettings;
import com.iqiyi.passportsdk.mdevice.MdeviceHelper;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Bridge between account UI code and the helpers it calls. It holds no state; everything lives in
 * the singletons it reads.
 */
public class AccountUiBridge implements com.iqiyi.pui.AccountUi {
    @Override
    public void setAutoLogin(boolean result) {
        // This flag is the first condition of isLoggedIn, so turning it off makes isLoggedIn false
        // whatever the session state.
        EditInfoHelper.setEnabled(result);
    }

    @Override
    public void openLiteAccount(LiteAccountActivity liteAccountActivity) {
        // Opens the self-info screen from the lite account activity.
        SelfInfoShowHelper.enterSelfInfo(liteAccountActivity);
    }

    @Override
    public void closeLiteAccount(LiteAccountActivity liteAccountActivity) {
        // Uses the other self-info entry point rather than closing the activity itself.
        SelfInfoShowHelper.enterSelfInfoForPaopao(liteAccountActivity);
    }

    @Override
    public boolean isLoggedIn() {
        // True only when the EditInfoHelper flag is on and there is either a logged-in account or
        // a pending verification, so a session awaiting verification also counts.
        return EditInfoHelper.isEnabled() && (PassportCore.getAccount().isLoggedIn() ||
                LoginHelper.getInstance().isNeedVerify());
    }

    @Override
    public boolean isActive() {
        // Same session test as isLoggedIn, but gated by EditInfoHelper's active flag instead of
        // its enabled flag.
        return EditInfoHelper.isActive() && (PassportCore.getAccount().isLoggedIn() ||
                LoginHelper.getInstance().isNeedVerify());
    }

    @Override
    public boolean isDeviceProtectionEnabled() {
        return MdeviceHelper.isDeviceProtectionEnabled();
    }

    @Override
    public boolean isMasterDeviceEnabled() {
        return MdeviceHelper.isMasterDeviceEnabled();
    }

    @Override
    public void submitPhoneInfo(String phoneNumber, String verifyCode, String areaCode, ResultCallback<Void> callback) {
        // Arguments are reordered for setDevice: verifyCode, areaCode, phoneNumber.
        MdeviceRequests.setDevice(verifyCode, areaCode, phoneNumber, callback);
    }

    @Override
    public void showUserDialog(final PuiPresenterActivity activity, final String areaCode, final String phoneNumber) {
        String title;
        String message;
        // An account value of "1" selects the "_edit" title and message strings; any other value,
        // including null, selects the plain ones.
        if ("1".equals(LoginHelper.getInstance().getAccount())) {
            title = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccuss_edit);
            message = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccuss);
            message = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccusstext);
        }
        ConfirmDialog.showTitledDialog(activity,
                title,
                message,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Bundle args = new Bundle();
                        args.putString("areaCode", areaCode);
                        args.putString("phoneNumber", phoneNumber);
                        // The account value is read again when the dialog is dismissed, not when
                        // it is built. An account value of "1" gives page_action_primary 11; any
                        // other value gives 14.
                        if ("1".equals(LoginHelper.getInstance().getAccount())) {
                            args.putInt("page_action_primary", 11);
                        } else {
                            args.putInt("page_action_primary", 14);
                        }
                        // The PRIMARYDEVICE page is opened with the flag argument true, carrying
                        // the same area code and number that were passed in.
                        activity.showPageWithDataMode(AccountPage.PRIMARYDEVICE.ordinal(), true, args);
                    }
                });
    }

    @Override
    public void requestLogin(boolean verify, String areaCode, String phoneNumber, String verifyCode, PhoneReplaceCallback callback) {
        MdeviceHelper.replacePhone(verify, areaCode, phoneNumber, verifyCode, callback);
    }

    @Override
    public void onAccountSelected(final PuiPresenterActivity activity) {
        PassportHelper.hideKeyboard(activity);
        // Hides the keyboard, switches to the multi-field edit screen and finishes the current
        // activity, so it is not left behind the new screen.
        Intent intent = new Intent(activity, MultiEditInfoActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void startLogin(final PuiPresenterActivity activity, DeviceCallback deviceCallback, final String phoneNumber, final String areaCode, final int type) {
        // Kicks the device currently selected in MdeviceState offline. The call sends the literal
        // "1" and the mapped login type as a string.
        MdeviceRequests.kickDevice(new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                PassportHelper.hideKeyboard(activity);
                ToastUtils.showToastRes(activity, PassportUiResources.StringRes.psdk_offline_device_success);
                // Login type is reset to 0 after a successful kick.
                LoginHelper.getInstance().setLoginType(0);
                Bundle args = new Bundle();
                OnlineDeviceInfo information = MdeviceState.getInstance().getOnlineDevices();
                // If the online-device list is cached, the kicked device is removed from it
                // locally and the page is told not to refresh. With no cache, isNeedRefreshData is
                // true so the page reloads the list itself.
                if (information != null) {
                    information.deviceList.remove(MdeviceState.getInstance().getSelectedDevice());
                    args.putBoolean("isNeedRefreshData", false);
                } else {
                    args.putBoolean("isNeedRefreshData", true);
                }
                activity.showPageWithDataMode(AccountPage.ACCOUNT_PROTECT.ordinal(), true, args);
            }

            @Override
            public void onFailure(String message, String exception) {
                // Failure and cancel are not handled here; they go straight to the callback the
                // caller supplied, which is only used on these two paths.
                deviceCallback.onFailure(message, exception);
            }

            @Override
            public void onCancel() {
                deviceCallback.onCancel();
            }
        }, MdeviceState.getInstance().getSelectedDevice(),
                phoneNumber, areaCode, "1",String.valueOf(LoginTypeMapper.mapLoginType(type)));
    }

    @Override
    public void resumeLogin(final PuiPresenterActivity activity, DeviceCallback deviceCallback, final String phoneNumber, final String areaCode, final int type) {
        // Mirrors startLogin, but deletes the selected trusted device, prunes the cached
        // trusted-device list and opens the TRUST_DEVICE page.
        MdeviceRequests.deleteTrustDevice(new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                PassportHelper.hideKeyboard(activity);
                ToastUtils.showToastRes(activity, PassportUiResources.StringRes.psdk_delete_device_success);
                LoginHelper.getInstance().setLoginType(0);
                Bundle args = new Bundle();
                OnlineDeviceInfo information = MdeviceState.getInstance().getTrustDevices();
                // A present cache is pruned in place and no refresh is requested; a missing cache
                // asks the page to refresh.
                if (information != null) {
                    information.deviceList.remove(MdeviceState.getInstance().getSelectedDevice());
                    args.putBoolean("isNeedRefreshData", false);
                } else {
                    args.putBoolean("isNeedRefreshData", true);
                }
                activity.showPageWithDataMode(AccountPage.TRUST_DEVICE.ordinal(), true, args);
            }

            @Override
            public void onFailure(String message, String exception) {
                // The caller's callback only sees failure and cancel; success is handled entirely
                // above.
                deviceCallback.onFailure(message, exception);
            }

            @Override
            public void onCancel() {
                deviceCallback.onCancel();
            }
        }, MdeviceState.getInstance().getSelectedDevice(),
                phoneNumber, areaCode, "1",String.valueOf(LoginTypeMapper.mapLoginType(type)));
    }

    @Override
    public void verifyCode(int bindAction, String act, String ptId, String biz, ResultCallback<Void> callback) {
        int pageAction;
        String bizVal;
        int bizType;
        // Bind actions 18 and 20 use page action 29; all others use 4.
        if (bindAction == 18 || bindAction == 20) {
            pageAction = 29;
        } else {
            pageAction = 4;
        }
        // Bind actions 18 and 19 target mobile with bizType 50; all others target email with 51.
        // So 18→(29,50,mobile), 19→(4,50,mobile), 20→(29,51,email) and 21→(4,51,email).
        if (bindAction == 18 || bindAction == 19) {
            bizType = 50;
            bizVal = BindTarget.MOBILE;
        } else {
            bizType = 51;
            bizVal = BindTarget.EMAIL;
        }
        PassportAccountApi.updateBindState(pageAction, bizType, bizVal, act, ptId, biz, callback);
    }

    @Override
    public void showDialog(String phoneNumber, DeviceCallback callback) {
        // Despite the name, no dialog is shown here; the number is passed straight to
        // MdeviceHelper.setMasterDevice.
        MdeviceHelper.setMasterDevice(phoneNumber, callback);
    }

    @Override
    public void showAccountDialog(final AnimatableBaseActivity activity, final String phoneNumber, final String areaCode) {
        showPrimaryDeviceDialog(activity, phoneNumber, areaCode);
    }

    private static void showPrimaryDeviceDialog(final AnimatableBaseActivity activity,
                                                final String phoneNumber, final String areaCode) {
        String title;
        String message;
        // The same account-value test as showUserDialog picks the "_edit" or plain strings.
        if ("1".equals(LoginHelper.getInstance().getAccount())) {
            title = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccuss_edit);
            message = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccuss);
            message = activity.getString(PassportUiResources.StringRes.psdk_account_primarydevice_setsuccusstext);
        }

        ConfirmDialog.showTitledDialog(activity,
                title,
                message,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A DeviceSettings callback registered in MdeviceState takes priority. The
                        // cached device info is cleared, the callback gets "0" and the activity
                        // finishes instead of moving on to the edit step.
                        DeviceSettings mCallback = MdeviceState.getInstance().getDeviceSettings();
                        if (mCallback != null) {
                            MdeviceState.getInstance().setMdeviceInfo(null);
                            mCallback.onResult("0");
                            activity.finish();
                        }  else {
                            // With no registered callback, dismissal continues to the
                            // primary-device edit step.
                            launchPrimaryDeviceEdit(activity, phoneNumber, areaCode);
                        }
                    }
                });
    }

    /**
     * Always uses page_action_primary 14, unlike showUserDialog, which may use 11. The data is
     * routed through handleResultCode with code 6009 instead of opening the page directly.
     */
    private static void launchPrimaryDeviceEdit(final AnimatableBaseActivity activity, String phoneNumber, String areaCode) {
        Bundle data = new Bundle();
        data.putString("areaCode", areaCode);
        data.putString("phoneNumber", phoneNumber);
        data.putInt("page_action_primary", 14);
        activity.handleResultCode(6009, true, true, data);
    }

    @Override
    public boolean handleResult(BaseAccountActivity baseAccountActivity, int resultCode, String data) {
        // Each of the four codes sends a verify code to the stored mobile, using the
        // "setting_account" source. 3474→(50,18), 3475→(50,19), 3476→(51,20) and 3477→(51,21),
        // where the pairs match verifyCode's bizType and bind action.
        switch (resultCode) {
            case 3474:
                AccountBindHelper.sendVerifyCodeTo(baseAccountActivity, VipUtils.getMobile(), data, 50, 18, "setting_account");
                return true;
            case 3475:
                AccountBindHelper.sendVerifyCodeTo(baseAccountActivity, VipUtils.getMobile(), data, 50, 19, "setting_account");
                return true;
            case 3476:
                AccountBindHelper.sendVerifyCodeTo(baseAccountActivity, VipUtils.getMobile(), data, 51, 20, "setting_account");
                return true;
            case 3477:
                AccountBindHelper.sendVerifyCodeTo(baseAccountActivity, VipUtils.getMobile(), data, 51, 21, "setting_account");
                return true;
            default:
                // Unknown codes return false so that the caller can handle them itself.
                return false;
        }
    }
}
