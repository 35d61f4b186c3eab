/*
 * Entry page for changing the password; it picks a verification route. Unless the modify-password
 * call type is 5, it first asks PhoneBindHelper for operator authentication. With the hidden
 * number that returns, it asks the server for an environment check. The result selects a forbidden
 * screen, one-key mobile verification or the normal phone/email choice, and a failure at either
 * step falls back to the normal layout. With call type 5, onStart instead sends a
 * security-verified user straight to the apply page. Clicks from every layout go through the
 * single onClick, which switches on the view id.
 */
package com.iqiyi.pui.modifypwd;

import org.velreren.android.video.ui.account.helper.PassportHelper;
import android.content.DialogInterface;
import com.iqiyi.passport.util.PBUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.util.DisplayFormat;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.AccountUiManager;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.ResultListener2;
import com.iqiyi.pui.phone.BasePhoneSmsUI;
import com.iqiyi.passport.ui.LoginUiHelper;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;

/**
 * 修改密码入口页
 */
public class ModifyPwdEntranceUI extends BasePhoneSmsUI implements View.OnClickListener{
    private TextView tipsText;
    private TextView titleText;
    private TextView securePhoneText;
    private TextView onKeyVerifyButton;
    private TextView changeAccountButton;
    private TextView mailSubmitButton;
    private TextView protocolText;
    private View normalVerifyLayout;
    private View mobileVerifyLayout;
    /**
     * Masked number returned by operator authentication; it is shown on the mobile layout and
     * passed on to the apply page.
     */
    private String hiddenPhoneNumber;
    /**
     * Inflated only when the environment check forbids the change.
     */
    private ViewStub forbiddenStub;
    /**
     * Makes the operator authentication and one-key login requests.
     */
    private PhoneBindHelper verifyPresenter;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_modifypwd_entrance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The presenter and the views must exist before getRequestType, whose callbacks use both.
        verifyPresenter = new PhoneBindHelper();
        bindViews();
        initPage();
        getRequestType();
    }

    private void getRequestType() {
        // Call type 5 skips operator authentication entirely; onStart handles that case instead.
        if (LoginHelper.getInstance().getModifyPwdCall().value == 5) {
            return;
        }

        // This loading dialog stays up through both network steps and is dismissed in whichever
        // callback ends the chain.
        hostActivity.showLoading((String) null);
        verifyPresenter.checkOperatorAuth(hostActivity, new ResultListener2() {
            @Override
            public void onSuccess(String hiddenPhoneNumber) {
                // Stored in the field because handleVerifyResult needs it after the environment
                // check returns.
                ModifyPwdEntranceUI.this.hiddenPhoneNumber = hiddenPhoneNumber;
                verifyPhoneNumber(hiddenPhoneNumber);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                hostActivity.dismissLoadingDialog();
                showNormalVerify();
            }
        });
    }

    private void verifyPhoneNumber(String phoneNumber) {
        // The env check takes the hidden number as given by the operator.
        PassportNetApi.sendSmsCodeWithType(phoneNumber, "", "", LoginTypeMapper.mapLoginType(getPageActionCode()), new ResultCallback<CheckEnvResult>() {
            @Override
            public void onSuccess(CheckEnvResult checkEnvResult) {
                hostActivity.dismissLoadingDialog();
                handleVerifyResult(checkEnvResult);
            }

            @Override
            public void onFailed(Object error) {
                hostActivity.dismissLoadingDialog();
                showNormalVerify();
            }
        });
    }

    private void handleVerifyResult(CheckEnvResult checkEnvResult) {
        // Level 3 blocks the change. Any other level stores the returned token in LoginHelper for
        // later steps, and only auth type 10 enables one-key verification.
        if (checkEnvResult.getLevel() == 3) {
            showForbiddenPage();
        } else {
            LoginHelper.getInstance().setAuthToken(checkEnvResult.getToken());
            if (checkEnvResult.getAuthType() == 10) {
                showMobileVerify(hiddenPhoneNumber);
            } else {
                showNormalVerify();
            }
        }
    }

    private void showPhoneEntrance() {
        titleText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        mailSubmitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        mailSubmitButton.setOnClickListener(this);

        // phoneNumber and areaCode are inherited fields, set here so that resendSmsCode uses the
        // bound number.
        phoneNumber = VipUtils.getMobile();
        areaCode = VipUtils.getUserAreaCode();
        // The fields above are filled even when detached; getString below needs an attached
        // fragment, so the rest stops here.
        if (!isAdded()) {
            return;
        }
        String userEmail = VipUtils.getEmail();
        // Each button gets the masked number or email only when one is bound; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
            String maskedPhone = LoginUiHelper.maskPhone(areaCode, phoneNumber);
            submitButton.setText(String.format(getString(AccountResources.string.psdk_modify_pwd_entrance_phone_full),
                    maskedPhone));
        }
        if (!TextUtils.isEmpty(userEmail)) {
            String maskedEmail = DisplayFormat.maskEmail(userEmail);
            mailSubmitButton.setText(String.format(getString(AccountResources.string.psdk_modify_pwd_entrance_email_full),
                    maskedEmail));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Call type 5: a user who has passed security verification goes to the apply page at once.
        // Either way the loading is dismissed and the normal layout is set up. Because this runs
        // in onStart, it repeats whenever the page becomes visible again.
        if (LoginHelper.getInstance().getModifyPwdCall().value == 5) {
            hostActivity.showLoading(getString(AccountResources.string.psdk_loading_wait));
            if (VipUtils.isSecurityVerified()) {
                hostActivity.dismissLoadingDialog();
                hostActivity.showPageWithDataMode(AccountPage.MODIFY_PWD_APPLY.ordinal(), true, null);
            } else {
                hostActivity.dismissLoadingDialog();
            }
            showNormalVerify();
        }
    }

    private void bindViews() {
        normalVerifyLayout = rootView.findViewById(AccountResources.id.psdk_normal_verify_layout);
        submitButton = rootView.findViewById(AccountResources.id.tv_submit);
        mailSubmitButton = rootView.findViewById(AccountResources.id.tv_submit2);
        titleText = rootView.findViewById(AccountResources.id.tv_modifypwd_text);
        // Both verify layouts start hidden, so nothing shows until a route is chosen.
        normalVerifyLayout.setVisibility(View.GONE);

        mobileVerifyLayout = rootView.findViewById(AccountResources.id.psdk_mobile_verify_layout);
        tipsText = rootView.findViewById(AccountResources.id.psdk_tips);
        securePhoneText = rootView.findViewById(AccountResources.id.psdk_tv_secure_phonenum);
        onKeyVerifyButton = rootView.findViewById(AccountResources.id.psdk_on_key_verify);
        protocolText = rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        changeAccountButton = rootView.findViewById(AccountResources.id.psdk_tv_change_accout);
        mobileVerifyLayout.setVisibility(View.GONE);
        // Only the stub is looked up here; it is inflated later, when the forbidden screen is
        // needed.
        forbiddenStub = (ViewStub) rootView.findViewById(AccountResources.id.psdk_forbidden_layout);
    }

    private void showNormalVerify() {
        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.VISIBLE);
        showPhoneEntrance();
    }

    private void showMobileVerify(String phoneNumber) {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);

        tipsText.setText(AccountResources.string.psdk_modify_pwd_entrance_text);
        securePhoneText.setText(phoneNumber);
        onKeyVerifyButton.setOnClickListener(this);
        changeAccountButton.setOnClickListener(this);
        PassportHelper.setOperatorProtocolText(hostActivity, protocolText);
    }

    private void showForbiddenPage() {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);
        View forbiddenLayout = null;
        // After inflation the stub has no parent, so a second call inflates nothing and returns
        // early without wiring the button.
        if (forbiddenStub.getParent() != null) {
            forbiddenLayout = forbiddenStub.inflate();
        }
        if (forbiddenLayout == null) {
            return;
        }
        forbiddenLayout.findViewById(AccountResources.id.psdk_forbid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forbidden screen offers no other route: its button closes the host activity.
                hostActivity.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AccountResources.id.tv_submit) {
            PassportPingback.sendEvent("psprt_go2sms", getRpage());
            // SMS button: a logged-in user without a bound mobile goes to bind one. A user with
            // both mobile and area code gets the code sent directly. Everyone else opens the phone
            // input page.
            if (PassportCore.isLoggedIn() && TextUtils.isEmpty(VipUtils.getMobile())) {
                hostActivity.showPage(AccountPage.BIND_PHONE_NUMBER.ordinal());
            } else if (!TextUtils.isEmpty(VipUtils.getMobile()) && !TextUtils.isEmpty(VipUtils.getUserAreaCode())) {
                resendSmsCode();
            } else {
                hostActivity.showPage(AccountPage.MODIFY_PWD_PHONE.ordinal());
            }
        } else if (id == AccountResources.id.tv_submit2) {
            PassportPingback.sendEvent("psprt_go2mil", getRpage());
            // Email button: a logged-in user whose email is not activated gets an info dialog.
            // Otherwise the email page opens with KEY_INSPECT_FLAG true, so its send button leads
            // to the inspect-safe page.
            if (PassportCore.isLoggedIn() && !VipUtils.isEmailActivated()) {
                ConfirmDialog.showInfoDialog(hostActivity, getString(AccountResources.string.psdk_modify_pwd_entrance_noemail), null, "");
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", true);
                bundle.putInt("page_action_vcode", 8);
                hostActivity.showPageWithData(AccountPage.MODIFY_PWD_EMAIL.ordinal(), bundle);
            }
        } else if (id == AccountResources.id.psdk_tv_change_accout) {
            // Change account drops the one-key layout and returns to the normal phone/email
            // choice.
            showNormalVerify();
        } else if (id == AccountResources.id.psdk_on_key_verify) {
            startOneKeyVerify();
        }
    }

    private void startOneKeyVerify() {
        hostActivity.showLoading((String) null);
        // Success leads to the apply page; failure shows an error whose dismissal returns to the
        // normal layout.
        verifyPresenter.requestOneKeyLogin(hostActivity, LoginTypeMapper.mapLoginType(getPageActionCode()), new ResultListener2() {
            @Override
            public void onSuccess(String phoneNum) {
                hostActivity.dismissLoadingDialog();
                gotoApplyPage();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                hostActivity.dismissLoadingDialog();
                showVerifyError(errorMsg);
            }
        });
    }

    private void gotoApplyPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("is_from_mobile_verify", true);
        // The apply page gets a flag saying it was reached by mobile verification, plus the masked
        // number kept from operator authentication.
        bundle.putString("psdk_hidden_phoneNum", hiddenPhoneNumber);
        bundle.putInt("page_action_vcode", getPageActionCode());
        hostActivity.showPageWithData(AccountPage.MODIFY_PWD_APPLY.ordinal(), bundle);
    }

    private void showVerifyError(String errorMsg) {
        // An empty message from the SDK is replaced by a generic text suggesting another way to
        // verify.
        if (PBUtils.isNullOrEmpty(errorMsg)) {
            errorMsg = hostActivity.getString(AccountResources.string.psdk_mobile_verify_failed_and_change_way);
        }
        ConfirmDialog.showErrorDialog(hostActivity, errorMsg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNormalVerify();
            }
        });
    }

    @Override
    protected String getPhoneNumber() {
        return VipUtils.getMobile();
    }

    @Override
    protected int getPageActionCode() {
        // 8 is the action code this flow passes to LoginTypeMapper and on to the apply page.
        return 8;
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdEntranceUI";
    }

    @Override
    protected String getRpage() {
        return "al_findpwd";
    }
}
