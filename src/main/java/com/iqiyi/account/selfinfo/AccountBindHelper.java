/*
 * Runs the account-settings flows that bind or unbind a phone number or a third-party login, and
 * falls back to SMS verification when the server reports false. Each public bind or unbind method
 * makes one PassportAccountApi call with a callback from createBindCallback. On true, that
 * callback shows a toast, updates the SelectableItem selection for the type and refreshes the
 * fragment's buttons; on false, it calls sendVerifyCode. SMS requests go through LoginHelper with
 * a VcodeCallback, whose success opens page 36 carrying the phone number, area code and page
 * action. AuthCallback receives a third-party authorization Bundle and passes it to
 * bindThirdParty.
 */
package com.iqiyi.account.selfinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.iqiyi.account.primarydevice.PhoneUnderLoginUI;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.SelectableItem;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.SmsCallback;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import java.lang.ref.SoftReference;

public class AccountBindHelper {
    /**
     * Requests an SMS code for the mobile number and area code stored by VipUtils, with the report
     * tag fixed to "setting_account"; value becomes the VcodeCallback page action. When called
     * from createBindCallback, type gets the state (50 or 51) and value gets the reason (18 to
     * 21).
     */
    public static void sendVerifyCode(int type, int value, PuiPresenterActivity page) {
        String phoneNumber = VipUtils.getMobile();
        String areaCode = VipUtils.getAreaCode();
        LoginHelper.getInstance().requestLogin(type, phoneNumber, areaCode, new VcodeCallback(page, phoneNumber, areaCode, type, value, "setting_account"));
    }

    /**
     * Works like sendVerifyCode but for a caller-supplied phone number and report tag, with an
     * extra token passed to requestLoginWithExtra; reasonType becomes the page action, and the
     * area code still comes from VipUtils.
     */
    public static void sendVerifyCodeTo(BaseAccountActivity page, String phoneNumber, String token, int requestType, int reasonType, String tag) {
        String areaCode = VipUtils.getAreaCode();
        LoginHelper.getInstance().requestLoginWithExtra(requestType, phoneNumber, areaCode, token, new VcodeCallback(page, phoneNumber, areaCode, requestType, reasonType, tag));
    }

    public static void bindPhone(String phoneNumber, PuiPresenterActivity page, PhoneUnderLoginUI fragment) {
        // Uses type 29, state 50 and reason 18; the three empty strings fill the slots where
        // bindThirdParty passes uid, token and expiry, and the phone number goes in the last
        // argument.
        PassportAccountApi.verifyBindCode(29, "", "", "", phoneNumber, createBindCallback(page, fragment, 29, 50, 18));
    }

    public static void bindThirdParty(Bundle bundle, PuiPresenterActivity page, PhoneUnderLoginUI fragment) {
        // Reads uid, access_token and expires_in from the authorization Bundle, where a missing
        // key gives null from getString; uses type 4, state 50 and reason 19, with an empty phone
        // number.
        PassportAccountApi.verifyBindCode(4, bundle.getString("uid"), bundle.getString("access_token"), bundle.getString("expires_in"), "", createBindCallback(page, fragment, 4, 50, 19));
    }

    public static void unbindPhone(PuiPresenterActivity page, PhoneUnderLoginUI fragment) {
        // Unbinding starts with queryBindStatus rather than a verify call; state 51 and reason 20
        // make the callback show the unbind texts and set the selection for type 29 to false.
        PassportAccountApi.queryBindStatus(29, createBindCallback(page, fragment, 29, 51, 20));
    }

    public static void unbindThirdParty(PuiPresenterActivity page, PhoneUnderLoginUI fragment) {
        // Same flow as unbindPhone, for type 4 with reason 21.
        PassportAccountApi.queryBindStatus(4, createBindCallback(page, fragment, 4, 51, 21));
    }

    /**
     * Builds the shared result handler. Reason 18 or 19 picks the bind texts and any other reason
     * picks the unbind texts; state 50 marks the item selected and any other state unmarks it. The
     * page is captured directly, so it is null only if the caller passed null.
     */
    private static ResultCallback<Boolean> createBindCallback(final PuiPresenterActivity page, final PhoneUnderLoginUI fragment, final int type, final int state, final int reason) {
        return new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isBinded) {
                if (page == null) {
                    return;
                }
                page.dismissLoadingDialog();
                // True finishes the operation here. False sends the flow to SMS verification, with
                // state as the request type and reason as the page action; for example, a false
                // result for unbindPhone calls sendVerifyCode(51, 20, page).
                if (isBinded) {
                    //verify success,So bind selected state item
                    if (reason == 18 || reason == 19) {
                        ToastUtils.showToastRes(page, R.string.psdk_phone_my_account_bind_success);
                    } else {
                        ToastUtils.showToastRes(page, R.string.psdk_phone_my_account_unbind_success);
                    }
                    SelectableItem.setSelectedById(type, state == 50 ? true : false);
                    // Skips the refresh when no fragment was given or the fragment is no longer
                    // added.
                    if(fragment != null && fragment.isAdded()){
                        fragment.updateSnsButtons();
                    }
                } else {
                    //verify fail,send SMS code
                    sendVerifyCode(state, reason, page);
                }
            }

            @Override
            public void onFailure(Object o) {
                if (page == null) {
                    return;
                }
                page.dismissLoadingDialog();
                // A String payload is shown as the message of a dialog titled with the bind-fail
                // or unbind-fail text, chosen by reason; any other payload, including null, gets
                // the generic network-failure toast.
                if (o instanceof String) {
                    String title;
                    if (reason == 18 || reason == 19) {
                        title = page.getString(R.string.psdk_phone_my_account_bind_fail);
                    } else {
                        title = page.getString(R.string.psdk_phone_my_account_unbind_fail);
                    }
                    ConfirmDialog.showTitledDialog((Activity) page, title, (String) o, (DialogInterface.OnDismissListener) null);
                } else {
                    ToastUtils.showToastRes(page, R.string.psdk_tips_network_fail_and_try);
                }
            }
        };
    }

    /**
     * Holds what is needed after an SMS request: the number and area code go to the verify page,
     * pageAction also forms the security-verify code, and reportTag labels the over-limit
     * pingback. Each handler returns early on a null activity and dismisses the loading dialog
     * before anything else.
     */
    private static class VcodeCallback implements SmsCallback {
        BaseAccountActivity activity;
        String phoneNumber;
        String areaCode;
        int requestType;
        int pageAction;
        String reportTag;

        private VcodeCallback(BaseAccountActivity activity, String phoneNumber, String areaCode, int requestType, int pageAction, String reportTag) {
            this.activity = activity;
            this.phoneNumber = phoneNumber;
            this.areaCode = areaCode;
            this.requestType = requestType;
            this.pageAction = pageAction;
            this.reportTag = reportTag;
        }

        @Override
        public void onSuccess() {
            if (activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
            ToastUtils.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            PassportHelper.hideKeyboard(activity);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            bundle.putInt("page_action_vcode", pageAction);
            activity.launchPage(activity, 36, true, bundle);
        }

        @Override
        public void onError(String code, String message) {
            if (activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
            CheckEnvResult result = DeviceInfo.getInstance().getCheckEnvResult();
            // Error "P00223" goes to security verification unless the environment check level is
            // 3; the code passed is pageAction + 3456 (for example, reason 18 gives 3474),
            // together with the check token and requestType. Any other error shows the server
            // message as a toast.
            if ("P00223".equals(code) && result.getLevel() != 3) {
                PassportHelper.startSecurityVerify(activity, null, pageAction + 3456, result.getToken(), requestType);
            } else {
                ToastUtils.showToast(activity, message);
            }
        }


        @Override
        public void onNetworkError() {
            if (activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
            ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onOverLimit() {
            if (activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
            // The pingback uses the tag given at construction, which is "setting_account" when the
            // request came from sendVerifyCode.
            PassportPingback.sendEvent("psprt_P00174", reportTag);
            ToastUtils.showToastRes(activity, R.string.psdk_sms_over_limit_tips);
        }
    }

    /**
     * Handles the third-party authorization result. Page and fragment are held through
     * SoftReferences, so either may be cleared before the callback fires. A cleared page ends
     * handling, while a cleared fragment reaches bindThirdParty as null, which createBindCallback
     * checks before use.
     */
    public static class AuthCallback implements ResultCallback {
        public AuthCallback(PuiPresenterActivity page, PhoneUnderLoginUI fragment) {
            pageRef = new SoftReference<>(page);
            fragmentRef = new SoftReference<>(fragment);
        }

        private SoftReference<PuiPresenterActivity> pageRef;
        private SoftReference<PhoneUnderLoginUI> fragmentRef;

        public void onAuthResult(Bundle bundle) {
            PuiPresenterActivity page = pageRef.get();
            if (page == null) {
                return;
            }
            // A null Bundle closes the dialog and shows the auth-error toast; otherwise the bind
            // continues, and its callback later closes the dialog.
            if (bundle == null) {
                page.dismissLoadingDialog();
                ToastUtils.showToastRes(page, com.iqiyi.psdk.base.R.string.psdk_auth_err);
            } else {
                AccountBindHelper.bindThirdParty(bundle, page, fragmentRef.get());
            }
        }

        @Override
        public void onSuccess(Object o) {
            // The payload is cast to Bundle, so a payload of another type throws
            // ClassCastException here.
            onAuthResult((Bundle) o);
        }

        @Override
        public void onFailure(Object o) {
            BaseAccountActivity activity = pageRef.get();
            if (activity == null) {
                return;
            }
            // Failure only dismisses the loading dialog and shows no message.
            activity.dismissLoadingDialog();
        }
    }
}
