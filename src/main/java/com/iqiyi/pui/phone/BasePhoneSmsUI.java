/*
 * Base screen where the user enters a phone number with a region code and requests an SMS
 * verification code. Subclasses supply the page action through getPageActionCode. initViews wires
 * the region picker, the phone field and the clear icon, and initRegion fills areaCode from saved
 * values or from defaults. sendSmsCode first asks the server whether the account exists and
 * records the answer in verifyFailed. requestSmsCode then sends the request through the shared
 * smsCallback, which opens a code-entry page on success. verifyFailed is read later by
 * getPageAction, so the check must finish before the request type is computed.
 */
package com.iqiyi.pui.phone;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.SmsCallback;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passport.api2.PassportRequests;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;
import com.iqiyi.pui.page.PhoneBasePageFragment;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public abstract class BasePhoneSmsUI extends PhoneBasePageFragment {

    protected TextView submitButton;
    protected TextView regionText;
    protected EditText phoneInput;
    protected ImageView deleteImage;

    /**
     * Last region returned by the picker. It stays null until the picker returns a region, and a
     * null result leaves the previous one in place.
     */
    protected Region selectedRegion;
    /**
     * Dialing code without a plus sign, such as "86". It picks the length rule in isPhoneValid and
     * is sent with every SMS request.
     */
    protected String areaCode;
    protected String regionName;
    protected String phoneNumber;
    /**
     * Forwarded to the code page under KEY_INSPECT_FLAG when the SMS request succeeds.
     */
    protected boolean inspectFlag;

    // set when the account pre-check returns false; the sms request then uses page action 1
    protected boolean verifyFailed;

    /**
     * Action code for this page. getPageAction replaces it with 1 when verifyFailed is set, and
     * LoginTypeMapper turns the result into the request type.
     */
    protected abstract int getPageActionCode();

    /**
     * Hook for subclasses that need more input before submit is allowed. Its result is ANDed with
     * isPhoneValid wherever the submit button is re-enabled after an edit or a region change.
     */
    protected boolean isExtraValid() {
        return true;
    }

    /**
     * Forwarded to the code page as isMdeviceChangePhone.
     */
    protected boolean isDeviceChangePhone() {
        return false;
    }

    /**
     * Forwarded to the code page as isBaseLine.
     */
    protected boolean isBaseLine() {
        return false;
    }

    /**
     * Requires rootView to be set first, because every view is looked up through it. deleteImage
     * is bound after the TextWatcher is attached, which works because the watcher only runs on
     * later edits.
     */
    protected void initViews() {
        submitButton = (TextView) rootView.findViewById(AccountResources.id.tv_submit);

        regionText = (TextView) rootView.findViewById(AccountResources.id.phone_my_account_region_choice);
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendEvent("psprt_region", getRpage());
                PassportHelper.hideKeyboard(hostActivity);
                Intent intent = new Intent(hostActivity, AreaCodeListActivity.class);
                intent.putExtra("KEY_AREA_TYPE", getAreaType());
                // Request code 0 is the one onActivityResult matches to read the chosen region.
                startActivityForResult(intent, 0);
            }
        });

        phoneInput = (EditText) rootView.findViewById(AccountResources.id.et_phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field holds text.
                if (s != null && s.length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
                // Submit is re-checked on every edit. With area "86", ten digits keeps it disabled
                // and the eleventh digit enables it.
                submitButton.setEnabled(isPhoneValid() && isExtraValid());
            }
        });
        deleteImage = (ImageView) rootView.findViewById(AccountResources.id.img_delete_t);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged, which hides the icon and disables
                // submit.
                phoneInput.setText(null);
            }
        });
    }

    /**
     * A saved code and name are used only as a pair. If either one is null or empty, both fall
     * back to the platform default.
     */
    protected void initRegion() {
        String savedAreaCode = DeviceUtils.getSavedAreaCode();
        String savedRegionName = DeviceUtils.getSavedRegionName();

        if (PBUtils.isNullOrEmpty(savedAreaCode) || PBUtils.isNullOrEmpty(savedRegionName)) {

            // getString needs the fragment attached. When it is detached, areaCode and the region
            // label stay unset.
            if (!isAdded()) return;

            boolean isTaiwan = PassportCore.getSdkSettings().isTaiwan();
            regionName = isTaiwan ?
                    getString(AccountResources.string.psdk_phone_my_setting_region_taiwan) :
                    getString(AccountResources.string.psdk_phone_my_setting_region_mainland);
            regionText.setText(regionName);
            // "886" for Taiwan and "86" otherwise. These are the two codes that get fixed length
            // rules in isPhoneValid.
            areaCode = isTaiwan ? "886" : "86";
        } else {
            areaCode = savedAreaCode;
            regionName = savedRegionName;
            regionText.setText(regionName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            selectedRegion = (Region) data.getParcelableExtra("region");
            if (selectedRegion != null) {
                areaCode = selectedRegion.code;
                regionText.setText(selectedRegion.name);
                submitButton.setEnabled(isPhoneValid() && isExtraValid());
                // The choice is persisted so the next initRegion starts from it.
                DeviceUtils.setSavedAreaCode(areaCode);
                DeviceUtils.setSavedRegionName(selectedRegion.name);
            }
        } else if ((requestCode == 2 || requestCode == 3)
                && resultCode == Activity.RESULT_OK) {
            hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
            phoneNumber = getPhoneNumber();
            // Without result data the token is null and the request is made without one.
            String token = data != null ? data.getStringExtra("token") : null;
            LoginHelper.getInstance().requestLoginWithExtra(getRequestType(), phoneNumber, areaCode, token, smsCallback);
        }
    }

    /**
     * Shared by requestSmsCode and the token path in onActivityResult. Each method returns early
     * when the fragment is detached, since it needs hostActivity and string resources.
     */
    private SmsCallback smsCallback = new SmsCallback() {

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            setSubmitEnabled(true);
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_phone_email_register_vcodesuccess);

            PassportHelper.hideKeyboard(hostActivity);

            Bundle params = new Bundle();
            params.putString("phoneNumber", phoneNumber);
            params.putString("areaCode", areaCode);
            params.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
            params.putBoolean("isBaseLine", isBaseLine());
            params.putBoolean("isMdeviceChangePhone", isDeviceChangePhone());
            // This reflects verifyFailed, so it is 1 after a failed account check and the subclass
            // code otherwise.
            params.putInt("page_action_vcode", getPageAction());

            LoginManager.getInstance().setSmsPending(false);

            // The page name decides which of the two code-entry pages opens.
            if ("PhoneVerifyPhoneNum".equals(getPageName())) {
                hostActivity.showPageWithData(AccountPage.VERIFY_SMS_CODE2.ordinal(), params);
            } else {
                hostActivity.showPageWithData(AccountPage.VERIFY_SMS_CODE.ordinal(), params);
            }
        }

        @Override
        public void onError(String code, String errorMsg) {
            if (!isAdded()) {
                return;
            }
            submitButton.setEnabled(true);
            hostActivity.dismissLoadingDialog();

            PassportPingback.sendErrorCodes(getRpage(), new String[]{code});
            switch (code) {
                case "P00223":
                    CheckEnvResult env = LoginManager.getInstance().getCheckEnvResult();
                    // Level 3 only shows an info dialog. Any other level opens a verify page with
                    // request code 3 and the environment token, and its result comes back to
                    // onActivityResult, which retries with a token.
                    if (env.getLevel() == 3) {
                        ConfirmDialog.showInfoDialog(hostActivity, errorMsg, code, getRpage());
                    } else {
                        PassportHelper.startVerifyPage(hostActivity, BasePhoneSmsUI.this, 3, env.getToken(), LoginTypeMapper.mapLoginType(getPageActionCode()));
                    }
                    break;

                // Error limits for this number. Each one shows a message dialog, and its button
                // click sends its own event.
                case "P00422":
                    ConfirmDialog.showMessageDialog(hostActivity, errorMsg, getString(AccountResources.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("psprt_P00422_1/1", getRpage());
                        }
                    });
                    PassportPingback.sendPingback("ver_vercounttop");
                    break;

                case "P00421":
                    ConfirmDialog.showMessageDialog(hostActivity, errorMsg, getString(AccountResources.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("psprt_P00421_1/1", getRpage());
                        }
                    });

                    PassportPingback.sendPingback("ver_versmstop");
                    break;

                default:
                    ConfirmDialog.showInfoDialog(hostActivity, errorMsg, code, getRpage());
                    break;
            }
        }

        @Override
        public void onTimeout() {
            if (!isAdded()) {
                return;
            }

            setSubmitEnabled(true);
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_timeout", getRpage());
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onOverLimit() {
            // Like the other callbacks, this returns early when the fragment is detached.
            if (!isAdded()) {
                return;
            }

            setSubmitEnabled(true);
            hostActivity.dismissLoadingDialog();

            PassportPingback.sendEvent("psprt_P00174", getRpage());
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_sms_over_limit_tips);
            // The extra pingback is sent only from the page named VerificationPhoneEntranceUI.
            if ("VerificationPhoneEntranceUI".equals(getPageName())) {
                PassportPingback.sendPingback("ver_smstop");
            }
        }
    };

    /**
     * Disables submit and shows loading, then checks whether the account exists. The loading
     * dialog stays up into requestSmsCode(false), which does not show it again.
     */
    protected void sendSmsCode() {
        DeviceUtils.recordLastLogin("LoginBySMSUI");

        setSubmitEnabled(false);
        phoneNumber = getPhoneNumber();

        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));

        PassportRequests.checkAccountExists(areaCode, phoneNumber, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success data is cast to Boolean. True continues to the SMS request, and
                // false shows the retry dialog.
                handleCheckResult((Boolean) data);
            }

            @Override
            public void onFailed(Object data) {
                setSubmitEnabled(true);
                if (data instanceof String) {
                    String errorCode = (String) data;
                    // P00159 goes on to request the code anyway and leaves verifyFailed as it was.
                    if ("P00159".equals(errorCode)) {
                        requestSmsCode(false);
                    } else {
                        hostActivity.dismissLoadingDialog();
                        // Any other string is shown as the error dialog text.
                        ConfirmDialog.showErrorDialog((Activity) hostActivity, (String) data, (DialogInterface.OnDismissListener) null);
                    }

                } else {
                    // A failure without a string code is reported as a network failure.
                    hostActivity.dismissLoadingDialog();
                    ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
                }
            }

            public void handleCheckResult(Boolean accountExists) {
                if (accountExists) {
                    // Reset before requestSmsCode reads it, so the request type and the code page
                    // both use this page's action, not the value left by the previous check.
                    verifyFailed = false;
                    requestSmsCode(false);
                } else {
                    // From here on, getPageAction returns 1 for this page, including for the
                    // resend below.
                    verifyFailed = true;

                    hostActivity.dismissLoadingDialog();
                    // The first listener only re-enables submit. The second resends with
                    // forceRequest, which shows loading again because it was dismissed above.
                    ConfirmDialog.showRetryDialog((BaseAccountActivity) hostActivity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setSubmitEnabled(true);
                                }
                            },
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendSmsCode();
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks for null so callers can run before initViews has bound the button.
     */
    protected void setSubmitEnabled(boolean enabled) {
        if (submitButton != null) {
            submitButton.setEnabled(enabled);
        }
    }

    /**
     * Skips the account check and always shows the loading dialog.
     */
    protected void resendSmsCode() {
        setSubmitEnabled(false);
        requestSmsCode(true);
    }

    /**
     * When forceRequest is false, the caller is expected to have the loading dialog showing
     * already. The phone number is re-read from the field so an edit made meanwhile is used.
     */
    protected void requestSmsCode(boolean forceRequest) {
        PassportHelper.hideKeyboard(getActivity());
        if (forceRequest) {
            hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        }
        phoneNumber = getPhoneNumber();

        LoginHelper.getInstance().requestLogin(getRequestType(), phoneNumber, areaCode, smsCallback);
    }

    /**
     * Rules by area code: "86" needs exactly 11 characters, "886" needs exactly 10, and any other
     * code needs at least one. For example, "852" with "1" passes.
     */
    protected boolean isPhoneValid() {
        boolean valid = true;
        if ("86".equals(areaCode)) {
            if (getPhoneNumber().length() != 11) {
                valid = false;
            }
        } else if ("886".equals(areaCode)) {
            if (getPhoneNumber().length() != 10) {
                valid = false;
            }
        } else {
            if (getPhoneNumber().length() == 0) {
                valid = false;
            }
        }
        return valid;
    }

    private int getRequestType() {
        return LoginTypeMapper.mapLoginType(getPageAction());
    }

    /**
     * For example, BindPhoneNumberUI gets 2 normally and 1 once an account check has returned
     * false.
     */
    private int getPageAction() {
        return verifyFailed ? 1 : getPageActionCode();
    }

    /**
     * Sent to the region picker as KEY_AREA_TYPE. BindPhoneNumberUI overrides it with 3.
     */
    protected int getAreaType() {
        return 1;
    }

    /**
     * Raw field text with no trimming, so spaces count toward the length rules.
     */
    protected String getPhoneNumber() {
        return phoneInput.getText().toString();
    }

}
