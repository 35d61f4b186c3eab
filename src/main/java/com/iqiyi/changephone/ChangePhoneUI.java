/*
 * Lets the user change the bound phone number, first trying to verify a carrier-provided number
 * before falling back to a manual SMS form. Start-up flags come from the host's extra data on
 * first creation and from the saved state on recreation. When the
 * is_bind_phoneNum_equals_mobile_num flag is set, the manual form opens at once. Otherwise a
 * masked number that was passed in, or one obtained from operator authorization, is sent to a
 * device login request. Its failure codes decide between the secure-phone view, the forbidden view
 * and an error dialog that leads back to the manual form.
 */
package com.iqiyi.changephone;

import android.content.DialogInterface;
import com.iqiyi.passport.util.PBUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.inspection.AccountVerifier;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.ResultListener2;
import com.iqiyi.pui.phone.BasePhoneSmsUI;
import com.iqiyi.pui.util.LoginTypeMapper;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * 换绑手机页面
 */
public class ChangePhoneUI extends BasePhoneSmsUI implements View.OnClickListener {

    private View normalVerifyLayout;
    private ViewStub forbiddenStub;
    private View mobileVerifyLayout;
    private TextView tipsText;
    private TextView securePhoneText;
    private TextView onKeyVerifyText, protocolText;
    private TextView changeAccountText;

    /**
     * This class only reports this flag through isDeviceChangePhone and saves it; it does not
     * branch on it.
     */
    private boolean mdeviceChangePhone;
    /**
     * Switches the submit button from sending an SMS code to starting AccountVerifier
     * verification, and changes the button's label.
     */
    private boolean inspectFlag2;
    private int pageActionCode;

    // 绑定手机号是否与本机号码一致
    private boolean phoneNumEqualsMobile;

    // 授权认证登录获取到的部分手机号码
    private String hiddenPhoneNum;

    // 一键登录
    private PhoneBindHelper verifyController;

    @Override
    protected String getPageName() {
        return "PhoneNumberChangeUI";
    }

    @Override
    protected String getRpage() {
        return "change_phone";
    }

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_bind_phone_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Without a saved state, the flags and the masked number come from the host's extra data.
        // After recreation only the four flags are restored, so hiddenPhoneNum is null and
        // operator authorization runs again.
        if (savedInstanceState == null) {
            readSavedState();
        } else {
            mdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            inspectFlag2 = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            pageActionCode = savedInstanceState.getInt("page_action_vcode");
            phoneNumEqualsMobile = savedInstanceState.getBoolean("is_bind_phoneNum_equals_mobile_num");
        }
        verifyController = new PhoneBindHelper();
        initViews();
        initPage();
        if(phoneNumEqualsMobile) {
            showChangePhoneView();
        }else{
            getRequestType();
        }

    }

    private void getRequestType() {
        // A masked number that was passed in skips the operator-authorization round trip.
        if (!TextUtils.isEmpty(hiddenPhoneNum)) {
            verifyPhone(hostActivity, hiddenPhoneNum);
        } else {
            getPageAction();
        }
    }

    private void getPageAction() {
        hostActivity.showLoading(null);
        // The loading dialog shown here stays up on success; verifyPhone shows it again, and its
        // callbacks dismiss it.
        verifyController.checkOperatorAuth(hostActivity, new ResultListener2() {
            @Override
            public void onSuccess(String hiddenPhoneNum) {
                ChangePhoneUI.this.hiddenPhoneNum = hiddenPhoneNum;
                verifyPhone(hostActivity, hiddenPhoneNum);
            }

            @Override
            public void onFailed(String code, String msg) {
                hostActivity.dismissLoadingDialog();
                // Authorization failure is not reported to the user, who just gets the manual
                // form.
                showChangePhoneView();
            }
        });
    }

    private void verifyPhone(final AnimatableBaseActivity activity, final String phoneNumber) {
        activity.showLoading(activity.getString(AccountResources.string.psdk_loading_wait));
        String s = LoginHelper.getInstance().getSessionId();
        // The login scene is mapped from getPageActionCode, which returns 7 for this page, and
        // sent along with the current session id and refresh token.
        int losScene = LoginTypeMapper.mapLoginType(getPageActionCode());
        LoginHelper.getInstance().requestLoginWithDevice(LoginHelper.getInstance().getRefreshToken(), phoneNumber, "", "", s,losScene,  new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // Success moves straight on to the bind check with an empty first argument; this
                // page shows no view of its own.
                AccountVerifier.checkAndBindPhone(activity, "", false);
            }

            @Override
            public void onFailed(String code, String msg) {
                activity.dismissLoadingDialog();
                // Every failure code is sent as a pingback before it is handled.
                PassportPingback.sendPsprtEvent(getRpage(), new String[]{code});
                PassportHelper.isFacebookInstalled(activity);
                // For P00223 with a check-env result, auth type 10 opens the secure-phone view and
                // type 3 the forbidden view. Any other type returns with only the loading dialog
                // dismissed. Without a result, or for any other code, the server message is shown.
                if ("P00223".equals(code)) {
                    CheckEnvResult result = LoginManager.getInstance().getCheckEnvResult();
                    if (result != null) {
                        if (result.getAuthType() == 10) {
                            showSecurePhone(phoneNumber);
                        } else if (result.getAuthType() == 3) {
                            showForbiddenView();
                        }
                        return;
                    }
                }
                showVerifyFailed(msg);
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingDialog();
                // Network errors pass an empty message, so the default text is shown.
                showVerifyFailed("");
            }
        });
    }

    private void readSavedState() {
        // If the extra data is not a Bundle, every field keeps its default: false, 0 or null.
        Object object = hostActivity.getExtraData();
        if (object instanceof Bundle) {
            Bundle data = (Bundle) object;
            mdeviceChangePhone = data.getBoolean("isMdeviceChangePhone");
            inspectFlag2 = data.getBoolean("KEY_INSPECT_FLAG");
            pageActionCode = data.getInt("page_action_vcode");
            hiddenPhoneNum = data.getString("psdk_hidden_phoneNum");
            phoneNumEqualsMobile = data.getBoolean("is_bind_phoneNum_equals_mobile_num");
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        normalVerifyLayout = rootView.findViewById(AccountResources.id.psdk_normal_verify_layout);
        mobileVerifyLayout = rootView.findViewById(AccountResources.id.psdk_mobile_verify_layout);
        forbiddenStub = (ViewStub) rootView.findViewById(AccountResources.id.psdk_forbidden_layout);

        mobileVerifyLayout = rootView.findViewById(AccountResources.id.psdk_mobile_verify_layout);
        tipsText = (TextView) rootView.findViewById(AccountResources.id.psdk_tips);
        securePhoneText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_secure_phonenum);
        onKeyVerifyText = (TextView) rootView.findViewById(AccountResources.id.psdk_on_key_verify);
        protocolText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        changeAccountText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_change_accout);

        // Both verify layouts stay hidden until the verification flow picks one of them.
        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.GONE);

    }


    private void showChangePhoneView() {
        normalVerifyLayout.setVisibility(View.VISIBLE);
        mobileVerifyLayout.setVisibility(View.GONE);
        // Once the stub has been inflated, ViewStub.setVisibility applies to the inflated view, so
        // this also hides the forbidden view.
        forbiddenStub.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportPingback.sendEvent("btn_change_phone", getRpage());
                // With inspectFlag2 set, the entered number, area code and page action code go to
                // AccountVerifier; otherwise the base class sends an SMS code.
                if (inspectFlag2) {
                    AccountVerifier.startVerification(hostActivity, "", getPhoneNumber(), areaCode, getPageActionCode(), true, getRpage());
                } else {
                    resendSmsCode();
                }
            }
        });

        initRegion();

        PassportHelper.showKeyboard(phoneInput, hostActivity);

        if (inspectFlag2) {
            submitButton.setText(AccountResources.string.psdk_inspect_change_phone);
        }
    }

    private void showSecurePhone(final String phoneNum) {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);
        tipsText.setText(AccountResources.string.psdk_bind_phone_number_reason_bindphone);
        securePhoneText.setText(phoneNum);
        // Both buttons are handled in onClick: one leads to one-key verification, the other back
        // to the manual form.
        onKeyVerifyText.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        verifyController.setProtocolText(hostActivity, protocolText);

    }

    private void showForbiddenView() {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);
        View inflate = null;
        // A ViewStub can be inflated only once and then has no parent. Later calls therefore
        // return below without rebinding the button.
        if (forbiddenStub.getParent() != null) {
            inflate = forbiddenStub.inflate();
        }
        if (inflate == null) {
            return;
        }
        inflate.findViewById(AccountResources.id.psdk_forbid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity closes the whole flow, not just this page.
                hostActivity.finish();
            }
        });
    }

    private void verifyOnKey() {
        hostActivity.showLoading(null);
        verifyController.requestOneKeyLogin(hostActivity, 4, new ResultListener2() {
            @Override
            public void onSuccess(String hiddenPhoneNum) {
                // On success, the number verified is the hiddenPhoneNum field, not the value
                // passed to this callback.
                verifyPhone(hostActivity, ChangePhoneUI.this.hiddenPhoneNum);
            }

            @Override
            public void onFailed(String code, String msg) {
                hostActivity.dismissLoadingDialog();
                showVerifyFailed(msg);
            }
        });
    }

    // 无错误信息时显示默认提示，关闭后回到换绑手机页面
    private void showVerifyFailed(String msg) {
        String message;
        // Both null and empty count as no message.
        if (PBUtils.isNullOrEmpty(msg)) {
            message = hostActivity.getString(AccountResources.string.psdk_mobile_verify_failed_and_enter_change_phone);
        } else {
            message = msg;
        }
        ConfirmDialog.showErrorDialog(hostActivity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showChangePhoneView();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // hiddenPhoneNum is not saved, so a recreated page goes back to operator authorization.
        outState.putBoolean("KEY_INSPECT_FLAG", this.inspectFlag2);
        outState.putBoolean("isMdeviceChangePhone", mdeviceChangePhone);
        outState.putInt("page_action_vcode", pageActionCode);
        outState.putBoolean("is_bind_phoneNum_equals_mobile_num",phoneNumEqualsMobile);
    }

    @Override
    protected void initRegion() {
        // A non-empty areaCode shows the stored regionName instead of running the base class's
        // default region setup.
        if (!TextUtils.isEmpty(areaCode)) {
            regionText.setText(regionName);
        } else {
            super.initRegion();
        }
    }

    @Override
    protected int getAreaType() {
        return 3;
    }

    @Override
    protected int getPageActionCode() {
        return 7;
    }

    @Override
    protected boolean isDeviceChangePhone() {
        return mdeviceChangePhone;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two secure-phone buttons are registered with this listener; any other id does
        // nothing.
        if (id == AccountResources.id.psdk_tv_change_accout) {
            showChangePhoneView();

        } else if (id == AccountResources.id.psdk_on_key_verify) {
            verifyOnKey();

        }

    }

}
