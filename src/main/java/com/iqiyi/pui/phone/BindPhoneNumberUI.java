/*
 * Screen for binding a phone number that first tries an operator check before falling back to
 * manual entry. On creation it binds views, sets the region and restores inspectMode and
 * pageActionVcode, then runs the operator check through PhoneBindHelper. A token from that check
 * is bound through requestLoginWithDevice. Depending on the outcome, the page shows the normal
 * phone-entry layout, a one-key verify layout with the secure number, or a forbidden layout. In
 * inspect mode submit goes through AccountVerifier, otherwise through the base class's SMS resend.
 */
package com.iqiyi.pui.phone;

import android.content.DialogInterface;
import com.iqiyi.passport.util.PBUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;
import com.iqiyi.pui.inspection.AccountVerifier;
import com.iqiyi.pui.inspection.VerifyCallback;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.ResultListener2;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class BindPhoneNumberUI extends BasePhoneSmsUI implements View.OnClickListener {

    private View normalVerifyLayout;
    private ViewStub forbiddenStub;
    private View mobileVerifyLayout;
    private TextView tipsText, securePhoneText;
    private TextView protocolText, changeAccountText, onKeyVerifyText;

    /**
     * Read from KEY_INSPECT_FLAG. It chooses the submit path and the submit label.
     */
    private boolean inspectMode;
    private PhoneBindHelper verifyPresenter;
    /**
     * Token from the operator check. It is reset to "" whenever the normal layout is shown, and
     * the one-key path sends it.
     */
    private String verifyToken;

    // page action passed in with the page arguments
    private int pageActionVcode;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_bind_phone_new;
    }

    @Override
    protected String getRpage() {
        return "bind_number";
    }

    @Override
    protected String getPageName() {
        return "PhoneBindPhoneNumberUI";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before bindViews, because initViews looks every view up through rootView.
        rootView = view;
        bindViews();
        initRegion();

        // On first creation the values come from the host's extra data. After recreation they come
        // from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            restoreState();
        } else {
            inspectMode = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = savedInstanceState.getInt("page_action_vcode");
        }

        initPage();

        // Created here because startMobileVerify uses it straight away.
        verifyPresenter = new PhoneBindHelper();
        startMobileVerify();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectMode);
        outState.putInt("page_action_vcode", pageActionVcode);
    }

    private void startMobileVerify() {
        // When the modify-password call value is 5, no operator check is made and no loading is
        // shown.
        int requestType = LoginHelper.getInstance().getModifyPwdCall().value;
        if (requestType != 5) {
            hostActivity.showLoading(null);
            verifyPresenter.checkOperatorAuth(hostActivity, new ResultListener2() {
                @Override
                public void onSuccess(String token) {
                    verifyToken = token;
                    // The token is passed as bindPhone's phone argument. That argument is also
                    // what showMobileVerify displays as the secure number.
                    bindPhone(hostActivity, token);
                }

                @Override
                public void onFailed(String code, String msg) {
                    hostActivity.dismissLoadingDialog();
                    showNormalVerify();
                }
            });
        }
    }

    private void showErrorDialog(String msg) {
        // An empty message falls back to the default failure text. Dismissing the dialog always
        // leads to the normal layout.
        ConfirmDialog.showErrorDialog(hostActivity, PBUtils.isNullOrEmpty(msg) ?
                hostActivity.getString(AccountResources.string.psdk_mobile_verify_failed_and_enter_bind_phone) : msg,
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNormalVerify();
            }
        });
    }

    private void bindPhone(final AnimatableBaseActivity activity, final String phone) {
        activity.showLoading(activity.getString(AccountResources.string.psdk_loading_wait));
        // Uses the session id and refresh token held by LoginHelper, with the request type mapped
        // from action code 2.
        final String code = LoginHelper.getInstance().getSessionId();
        LoginHelper.getInstance().requestLoginWithDevice(LoginHelper.getInstance().getRefreshToken(),
                phone, "", "", code, LoginTypeMapper.mapLoginType(getPageActionCode()), new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // On success, control passes to AccountVerifier.checkAndBindPhone with an empty
                // first argument.
                AccountVerifier.checkAndBindPhone(hostActivity, "", true);
            }

            @Override
            public void onError(String code, String error) {
                activity.dismissLoadingDialog();
                PassportPingback.sendErrorCodes(getRpage(), new String[]{code});
                PassportHelper.hideKeyboard(activity);
                // For P00223 with an environment result, auth type 10 shows the one-key layout and
                // 3 shows the forbidden layout. Any other type returns without changing the
                // layout. Other codes, or a null result, fall through to the normal layout.
                if ("P00223".equals(code)) {
                    CheckEnvResult loginBean = LoginManager.getInstance().getCheckEnvResult();
                    if (loginBean != null) {
                        if (loginBean.getAuthType() == 10) {
                            showMobileVerify(phone);
                        } else if (loginBean.getAuthType() == 3) {
                            showForbiddenView();
                        }
                        return;
                    }
                }
                showNormalVerify();
            }

            @Override
            public void onTimeout() {
                activity.dismissLoadingDialog();
                showNormalVerify();
            }
        });
    }

    private void showNormalVerify() {
        // Cleared first so a later one-key verify cannot send an old token.
        clearVerifyToken();
        normalVerifyLayout.setVisibility(View.VISIBLE);
        mobileVerifyLayout.setVisibility(View.GONE);
        PassportHelper.showKeyboard(phoneInput, hostActivity);
        // Only inspect mode changes the submit label. Otherwise the layout's own text stays.
        if (inspectMode) {
            submitButton.setText(AccountResources.string.psdk_inspect_bind_phone);
        }
    }

    private void clearVerifyToken() {
        verifyToken = "";
    }

    private void showMobileVerify(String phone) {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);
        tipsText.setText(AccountResources.string.psdk_bind_phone_number_reason_bindphone);
        securePhoneText.setText(phone);
        onKeyVerifyText.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        verifyPresenter.setProtocolText(hostActivity, protocolText);
    }

    private void showForbiddenView() {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);
        View forbiddenLayout = null;
        // A ViewStub loses its parent after its first inflate. A second call leaves
        // forbiddenLayout null and returns before attaching the listener again.
        if (forbiddenStub.getParent() != null) {
            forbiddenLayout = forbiddenStub.inflate();
        }

        if (forbiddenLayout == null) {
            return;
        }

        forbiddenLayout.findViewById(AccountResources.id.psdk_forbid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });
    }

    private void bindViews() {
        // Base views are bound first so submitButton exists. Both layouts start hidden until the
        // verify outcome picks one.
        super.initViews();
        submitButton.setOnClickListener(this);

        normalVerifyLayout = rootView.findViewById(AccountResources.id.psdk_normal_verify_layout);
        forbiddenStub = (ViewStub) rootView.findViewById(AccountResources.id.psdk_forbidden_layout);
        mobileVerifyLayout = rootView.findViewById(AccountResources.id.psdk_mobile_verify_layout);
        tipsText = (TextView) rootView.findViewById(AccountResources.id.psdk_tips);
        securePhoneText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_secure_phonenum);
        onKeyVerifyText = (TextView) rootView.findViewById(AccountResources.id.psdk_on_key_verify);
        protocolText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        changeAccountText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_change_accout);
        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.GONE);
    }

    private void restoreState() {
        Object data = hostActivity.getExtraData();
        // Only a Bundle is read. Any other extra leaves inspectMode false and pageActionVcode 0.
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            inspectMode = bundle.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = bundle.getInt("page_action_vcode");
        }
    }

    @Override
    protected int getPageActionCode() {
        // Mapped through LoginTypeMapper both for base SMS requests and for bindPhone.
        return 2;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountResources.id.tv_submit) {
            PassportPingback.sendEvent("ar_register", getRpage());
            if (inspectMode) {
                // Inspect mode starts verification with an empty token and action 2. Otherwise the
                // base resend sends the SMS without the account check.
                sendVerifyCode("", 2, null);
            } else {
                resendSmsCode();
            }
        } else if (id == AccountResources.id.psdk_tv_change_accout) {
            showNormalVerify();
        } else if (id == AccountResources.id.psdk_on_key_verify) {
            startOneKeyVerify();
        }
    }

    private void startOneKeyVerify() {
        hostActivity.showLoading(null);
        // On success, the stored verifyToken from the operator check is sent with action 2. On
        // failure, the error dialog leads back to the normal layout.
        verifyPresenter.requestOneKeyLogin(hostActivity, 4, new ResultListener2() {
            @Override
            public void onSuccess(String token) {
                sendVerifyCode(verifyToken, 2, null);
            }

            @Override
            public void onFailed(String code, String msg) {
                hostActivity.dismissLoadingDialog();
                onVerifyFailed(msg);
            }
        });

    }

    private void onVerifyFailed(String msg) {
        showErrorDialog(msg);
    }

    // token: verify token from the operator check, or empty

    private void sendVerifyCode(String token, int actionType, VerifyCallback callback) {
        AccountVerifier.startVerificationWithCallback(hostActivity, token, getPhoneNumber(), areaCode,
                actionType, true, getRpage(), callback);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.sendEvent("psprt_back", getRpage());
            // When the action id is -2, back opens the under-login page and consumes the key.
            // Returning false leaves any other key, or back in other states, to the host.
            if (LoginManager.getInstance().getActionId() == -2) {
                hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getAreaType() {
        // Area type 3 is sent to the region picker instead of the base value 1.
        return 3;
    }
}
