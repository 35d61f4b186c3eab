/*
 * Collects a new password twice, rates its strength as the user types, and submits it through one
 * of three LoginHelper calls chosen by inspectFlag and pageAction; all three report to the single
 * PhoneReplaceCallback held in callback. The page inputs come from the host activity's extra data
 * on first creation and from the saved Bundle after recreation, under the keys onSaveInstanceState
 * writes. The callback's outcome picks the next page. Success routes by the modify-password call
 * value. P00915 opens secure verification with request code 2, and onActivityResult turns that
 * result into changePassword via verifyTokenAndModify. P00223 and P00159 lead toward safety
 * inspection.
 */
package com.iqiyi.pui.modifypwd;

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
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.bean.CardInfo;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.PasswordStrength;
import com.iqiyi.passportsdk.helper.PhoneReplaceCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Strength bars, their painting and the three-rule password check come from PwdStrengthBaseUI;
 * this subclass adds the two inputs, the submit flow and the server callbacks.
 */
public class ModifyPwdApplyFragment extends PwdStrengthBaseUI {
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView submitButton;
    /**
     * True only while the password text is 1 to 20 characters long; the submit button is enabled
     * only while this and hasConfirm are both true.
     */
    private boolean hasPassword;
    private boolean hasConfirm;
    private TextView lowLevelTip;
    private TextView pwdHint;
    private ImageView clearPasswordView;
    private ImageView clearConfirmView;
    /**
     * Chooses the submit path: when true, pageAction selects a reset call; when false,
     * modifyPwdDirect runs. On P00159 it also selects the inspection screen over a dismissable
     * dialog.
     */
    private boolean inspectFlag;
    private String phoneNumber;
    private String areaCode;
    /**
     * Only 11 and 8 have their own branches on submit and in goToInspectSafe. With inspectFlag
     * true, any other value means submit does nothing after validation. The value is also passed
     * to LoginTypeMapper when secure verification opens.
     */
    private int pageAction;
    private String email;
    private String hiddenPhone;
    private View strengthLayout = null;
    private boolean fromMobileVerify;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_modifypwd_apply;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // bindViews and bindStrengthViews look their views up through rootView, so it is assigned
        // before they run.
        this.rootView = rootView;

        if (savedInstanceState == null) {
            // new page 从页面数据中获取
            restoreArguments();
        } else {
            // old page 从saveExtras里面取
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            pageAction = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            hiddenPhone = savedInstanceState.getString("psdk_hidden_phoneNum");
            fromMobileVerify = savedInstanceState.getBoolean("is_from_mobile_verify");
        }

        // Views must be bound before listeners are attached, because every listener dereferences
        // these fields; showKeyboard needs passwordInput to exist.
        bindViews();
        bindListeners();
        PassportHelper.showKeyboard(passwordInput, hostActivity);
        initPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onViewCreated and restoreArguments, or a
        // recreated page loses its phone, action and flags.
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putInt("page_action_vcode", pageAction);
        outState.putString("email", email);
        outState.putString("psdk_hidden_phoneNum", hiddenPhone);
        outState.putBoolean("is_from_mobile_verify", fromMobileVerify);
    }

    private void restoreArguments() {
        // If the extra data is not a Bundle (null included), every field keeps its default: false,
        // null or 0. With pageAction 0 and inspectFlag false, submit falls through to
        // modifyPwdDirect.
        Object obj = hostActivity.getExtraData();
        if (obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
            pageAction = bundle.getInt("page_action_vcode");
            email = bundle.getString("email");
            hiddenPhone = bundle.getString("psdk_hidden_phoneNum");
            fromMobileVerify = bundle.getBoolean("is_from_mobile_verify");
        }
    }

    private void bindViews() {
        // The base class binds the three strength bars and the tip text that showStrength later
        // paints.
        super.bindStrengthViews();
        strengthLayout = rootView.findViewById(AccountResources.id.registerStrengthLayout);
        passwordInput = rootView.findViewById(AccountResources.id.et_passwd);
        confirmInput = rootView.findViewById(AccountResources.id.et_passwd2);
        submitButton = rootView.findViewById(AccountResources.id.tv_submit);
        lowLevelTip = rootView.findViewById(AccountResources.id.tv_pwd_level_low_tip);
        pwdHint = rootView.findViewById(AccountResources.id.tv_pwd_hint);
        clearPasswordView = rootView.findViewById(AccountResources.id.img_delete_t);
        clearConfirmView = rootView.findViewById(AccountResources.id.img_delete_b);
    }

    /**
     * Last strength computed from the password input. onSuccess reads it to choose the weak,
     * medium or strong pingback, and any value other than 1 to 3 sends an empty event name.
     */
    private int pwdLevel = 0;

    private void bindListeners() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The level is recomputed from the whole current text on every edit, so it always
                // describes what submit will send.
                pwdLevel = PasswordStrength.calculateStrength(passwordInput.getText().toString());

                showStrength(pwdLevel);
                // INVISIBLE rather than GONE keeps the tip's space reserved, so the layout does
                // not jump when the level crosses 1.
                if (pwdLevel == 1) {
                    lowLevelTip.setVisibility(View.VISIBLE);
                } else {
                    lowLevelTip.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearPasswordView.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordView.setVisibility(View.GONE);
                }
                if (s == null) {
                    return;
                }
                // An empty field shows the plain hint; any text swaps it for the strength bars.
                if (s.toString().length() > 0) {
                    pwdHint.setVisibility(View.GONE);
                    strengthLayout.setVisibility(View.VISIBLE);
                } else {
                    strengthLayout.setVisibility(View.GONE);
                    pwdHint.setVisibility(View.VISIBLE);
                }
                // For example, a 21-character password makes this false and disables submit even
                // with the confirm field filled, while 20 characters keep it true.
                hasPassword = s.toString().length() > 0 && s.toString().length() < 21;
                submitButton.setEnabled(hasPassword && hasConfirm);
            }
        });
        confirmInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearConfirmView.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmView.setVisibility(View.GONE);
                }
                if (s == null) {
                    return;
                }
                // The confirm field only has to be non-empty here; whether it equals the password
                // is checked on submit.
                hasConfirm = s.toString().length() > 0;
                submitButton.setEnabled(hasPassword && hasConfirm);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: mismatch first, then fewer than 8 characters as a
                // toast, then validatePassword as a dialog. For example, "abc" typed twice passes
                // equality and stops at the length toast.
                String pwd = passwordInput.getText().toString();
                String confirm = confirmInput.getText().toString();
                PassportHelper.hideKeyboard(hostActivity);

                if (!pwd.equals(confirm)) {
                    PassportPingback.sendEvent("psprt_liangcimimashurubuyiyang", getRpage());
                    ConfirmDialog.showInfoDialog(hostActivity,
                            getString(AccountResources.string.psdk_modify_pwd_apply_notequals), null, "");
                    return;
                }

                // 8-位
                if (pwd.length() < 8) {
                    PassportPingback.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                    ToastUtils.showToast(hostActivity, getString(AccountResources.string.psdk_modify_pwd_apply_pwd_length));
                    return;
                }
                // 合法字符， 长度， 字母数字
                String errorTips = validatePassword(pwd);
                if (errorTips != null) {
                    ConfirmDialog.showInfoDialog(hostActivity, errorTips, null, "");
                } else {
                    // With inspectFlag set, pageAction 11 resets by code and 8 resets by phone;
                    // without the flag, the password is changed directly.
                    if (inspectFlag) {
                        if (pageAction == 11) {
                            resetPwdByCode(pwd);
                        } else if (pageAction == 8) {
                            resetPwdByPhone(pwd);
                        }
                    } else {
                        modifyPwdDirect(pwd);
                    }
                }
            }

        });
        clearPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty value, which hides the
                // clear icon and disables submit.
                passwordInput.setText(null);
            }
        });
        clearConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmInput.setText(null);
            }
        });
    }

    private void resetPwdByPhone(String pwd) {
        // Loading is shown before the request, and each callback branch dismisses it.
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        String phoneNumberretryMailLogin;
        // When the modify-password call value is 3, the email is sent as the account; otherwise
        // the phone number is sent.
        if (LoginHelper.getInstance().getModifyPwdCall().value == 3) {
            phoneNumberretryMailLogin = email;
        } else {
            phoneNumberretryMailLogin = phoneNumber;
        }
        LoginHelper.getInstance().requestDeviceAuth(hiddenPhone,
                phoneNumberretryMailLogin,
                LoginHelper.getInstance().getRefreshToken(),
                pwd,
                LoginTypeMapper.mapLoginType(8),
                callback);
    }

    private void resetPwdByCode(String pwd) {
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        // Unlike resetPwdByPhone, no account string is sent; only the hidden phone, the password
        // and the refresh token are passed.
        LoginHelper.getInstance().requestDeviceRegistration(hiddenPhone,
                pwd,
                LoginHelper.getInstance().getRefreshToken(),
                LoginTypeMapper.mapLoginType(11),
            callback);
    }

    private void modifyPwdDirect(String pwd) {
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        // The direct path passes only the new password; if the server needs extra verification it
        // answers through onRedirect.
        LoginHelper.getInstance().startAuthentication(pwd, callback);
    }

    /**
     * Shared by all three submit paths. Each method returns early when the fragment is no longer
     * added, so a late response does not call getString or hostActivity on a detached fragment.
     */
    PhoneReplaceCallback callback = new PhoneReplaceCallback() {

        @Override
        public void onSuccess() {

            if (!isAdded()) {
                return;
            }

            hostActivity.dismissLoadingDialog();

            ToastUtils.showToast(hostActivity, getString(AccountResources.string.psdk_modify_pwd_apply_success));
            final String level;
            // pwdLevel still holds the level of the submitted password, because the input was not
            // edited after submit.
            switch (pwdLevel) {
                case 1:
                    level = "setpwd_weak";
                    break;
                case 2:
                    level = "setpwd_medium";
                    break;
                case 3:
                    level = "setpwd_strong";
                    break;
                default:
                    level = "";
            }
            PassportPingback.sendEvent(level, getRpage());
            navigateAfterModify();
        }

        @Override
        public void onRedirect() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_P00915", getRpage());
            // Request code 2 here is the one onActivityResult waits for. The page goes with the
            // token the P00915 answer left (startAuthentication keeps it as the email).
            PassportHelper.startSecureVerification(hostActivity, ModifyPwdApplyFragment.this, 2,
                    LoginHelper.getInstance().getEmail(), LoginTypeMapper.mapLoginType(pageAction));
        }

        @Override
        public void onFailed(final String code, final String message) {
            if (!isAdded()) {
                return;
            }

            // Every failure code is reported before the branch-specific handling.
            PassportPingback.sendPsprtEvent(getRpage(), code);

            // With inspectFlag set, P00159 opens the phone inspection screen. Otherwise a dialog
            // is shown, and dismissing it returns to the modify-password entrance page.
            if ("P00159".equals(code)) {
                hostActivity.dismissLoadingDialog();
                if (inspectFlag) {
                    PhoneSafetyInspectionUI.launch(hostActivity);
                } else {
                    ConfirmDialog.showDismissableDialog(hostActivity, message, null, null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PassportPingback.sendEvent("psprt_P00159_1/1", getRpage());
                            hostActivity.showPageWithDataMode(AccountPage.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
                        }
                    });
                }
            } else if ("P00223".equals(code)) {
                // The verification-centre request is made only when the environment check holds a
                // non-empty token; otherwise the flow goes straight to the inspect-safe page. The
                // loading dialog stays up until that request answers.
                if (LoginManager.getInstance().getCheckEnvResult() != null
                        && !PBUtils.isNullOrEmpty(LoginManager.getInstance().getCheckEnvResult().getToken())) {
                    PassportNetApi.verifyCenterInit(phoneNumber, areaCode, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleInitResult((CardInfo) result);
                        }

                        public void handleInitResult(CardInfo cardInfo) {

                            if (!isAdded()) {
                                return;
                            }

                            // Only the A00000 answer stores the card info and auth token. Both
                            // branches end on the inspect-safe page.
                            if ("A00000".equals(cardInfo.getName())) {
                                hostActivity.dismissLoadingDialog();
                                LoginHelper.getInstance().setAccountInfo(cardInfo);
                                CheckEnvResult checkEnvResult = LoginManager.getInstance().getCheckEnvResult();
                                // The auth token comes from the card's icon URL when the
                                // environment level is 2 and the auth type is 3, and from its url
                                // in every other case.
                                if (checkEnvResult.getLevel() == 2 && checkEnvResult.getAuthType() == 3) {
                                    LoginHelper.getInstance().setAuthToken(cardInfo.getIconUrl());
                                } else {
                                    LoginHelper.getInstance().setAuthToken(cardInfo.getUrl());
                                }
                                LoginHelper.getInstance().setFingerprintKey(null);
                                goToInspectSafe();
                            } else {
                                hostActivity.dismissLoadingDialog();
                                goToInspectSafe();
                            }
                        }

                        @Override
                        public void onFailed(Object object) {
                            if (!isAdded()) {
                                return;
                            }
                            hostActivity.dismissLoadingDialog();
                            // The dialog shows the message and code of the original P00223
                            // failure, not anything from this second request.
                            ConfirmDialog.showInfoDialog(hostActivity, message, code, getRpage());
                        }
                    });
                } else {
                    hostActivity.dismissLoadingDialog();
                    goToInspectSafe();
                }
            } else {
                hostActivity.dismissLoadingDialog();
                // P00148 gets one extra pingback, chosen by whether the login is msdev; the dialog
                // below is then shown as for every other code.
                if ("P00148".equals(code)) {
                    if (LoginManager.getInstance().isMsdevLogin()) {
                        PassportPingback.sendPingback("al_findpwd_mstdev_setrskpwd");
                    } else {
                        PassportPingback.sendPingback("al_findpwd_phone_setrskpwd");
                    }
                }

                ConfirmDialog.showInfoDialog(hostActivity, message, code, getRpage());
            }

        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_timeout", getRpage());
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
        }
    };

    /**
     * Carries the page inputs to the inspect-safe page. UI_ACTION is 200 for action 11 and 201 for
     * action 8, and it is left out for any other action.
     */
    private void goToInspectSafe() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("email", email);
        bundle.putInt("page_action_vcode", pageAction);
        if (pageAction == 11) {
            bundle.putInt("UI_ACTION", 200);
        } else if (pageAction == 8) {
            bundle.putInt("UI_ACTION", 201);
        }
        hostActivity.showPageWithDataMode(AccountPage.INSPECT_SAFE_PAGE.ordinal(), true, bundle);
    }

    /**
     * The password is read again from the input because onActivityResult supplies only the token.
     * Every outcome ends on the UNDERLOGIN page.
     */
    private void verifyTokenAndModify(String bindAccessToken) {
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));

        String pwd = passwordInput.getText().toString();
        LoginHelper.getInstance().changePassword(pwd, bindAccessToken, new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                hostActivity.showPage(AccountPage.UNDERLOGIN.ordinal());
                ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_modify_pwd_apply_success);
            }

            @Override
            public void onFailed(String code, String message) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendPsprtEvent(getRpage(), code);
                hostActivity.showPage(AccountPage.UNDERLOGIN.ordinal());
                ToastUtils.showToast(hostActivity, message);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                PassportPingback.sendEvent("psprt_timeout", getRpage());
                hostActivity.showPage(AccountPage.UNDERLOGIN.ordinal());
                ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void navigateAfterModify() {
        // In lite mode, action 4 shows UNDERLOGIN and every other action closes the activity.
        // Otherwise 1, 2 and 3 open the phone, re-password and mail login pages, and any other
        // value closes the activity.
        int action = LoginHelper.getInstance().getModifyPwdCall().value;
        if (PassportCore.getSdkSettings().isLiteMode()) {
            if (action != 4) {
                hostActivity.finish();
            } else {
                hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
            }
        } else {
            switch (action) {
                case 1:
                    hostActivity.showPageWithDataMode(AccountPage.LOGIN_PHONE.ordinal(), true, null);
                    break;
                case 2:
                    hostActivity.showPageWithDataMode(AccountPage.LOGIN_REPWD.ordinal(), true, null);
                    break;
                case 3:
                    hostActivity.showPageWithDataMode(AccountPage.LOGIN_MAIL.ordinal(), true, null);
                    break;
                case 6:
                    hostActivity.finish();
                    break;
                default:
                    hostActivity.finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one onRedirect starts verification with. RESULT_OK without data
        // still calls verifyTokenAndModify, with a null token. Any other result for code 2 returns
        // to UNDERLOGIN with a failure toast, and other request codes are ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String bindAccessToken = null;
            if (data != null) {
                bindAccessToken = data.getStringExtra("token");
            }
            verifyTokenAndModify(bindAccessToken);
        } else if (requestCode == 2) {
            hostActivity.showPage(AccountPage.UNDERLOGIN.ordinal());
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_modify_pwd_apply_fail);
        }
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdApplyUI";
    }

    @Override
    protected String getRpage() {
        // Used as the rpage for every pingback and info dialog on this page.
        if (LoginManager.getInstance().isMsdevLogin()) {
            return "al_findpwd_mstdev";
        }
        return "al_findpwd_phoneok";
    }
}
