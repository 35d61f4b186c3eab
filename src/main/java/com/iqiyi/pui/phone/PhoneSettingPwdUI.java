/*
 * Lets the user choose a password after phone verification, either to finish registration
 * (pageAction 1) or to bind the phone to the account with that password (any other action,
 * including code login). readArguments fills the phone data and pageAction before the views are
 * set up, because initViews and getRpage branch on pageAction. Each edit recomputes the password
 * strength and enables submit for 1 to 20 characters. Submit checks the length and
 * validatePassword, then calls requestSetPassword or bindPhone; both show a loading dialog, and
 * their callbacks return early once the fragment is detached. Back, and Skip, which goes through
 * it, finishes the flow without a new password: registration and code login go straight to the
 * success path, while binding retries bindPhone with an empty password unless finishOnBack is set.
 */
package com.iqiyi.pui.phone;

import org.velreren.android.video.ui.account.helper.PassportHelper;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.register.PasswordStrengthChecker;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.helper.RequestCallback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.modifypwd.PwdStrengthBaseUI;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;

/**
 * Strength bars, tips, setStrength, validatePassword, rootView and hostActivity are inherited, not
 * declared here.
 */
public class PhoneSettingPwdUI extends PwdStrengthBaseUI {
    private EditText passwordInput;
     private ImageView deleteButton;
     private CheckBox showPasswordBox;
     private TextView submitButton;
     private TextView skipButton;
     private TextView setPwdText;
     // 1: registration, 9: verification-code login, anything else: phone binding
     private int pageAction;
     /**
      * Read from the input only on submit, or forced to "" on Back before binding; both requests
      * use this field, not the live input text.
      */
     private String password;
     /**
      * authCode, areaCode and phoneNumber come only from the arguments Bundle and are used only by
      * bindPhone; they stay null if the extra data was not a Bundle.
      */
     private String authCode;
     /**
      * Never reset, so after one Skip no later Back sends the back pingback either.
      */
     private boolean skipClicked = false;
     /**
      * Becomes true only when a bind fails with code P00183, and each new request resets it to
      * false; while true, Back on a binding page closes the host instead of retrying the bind.
      */
     private boolean finishOnBack = false;
     /**
      * Strength of the current text as last computed in the TextWatcher; on set-password success,
      * 1, 2 and 3 pick the weak, medium and strong pingbacks, and any other value sends none.
      */
     private int passwordStrength = 0;
     private String areaCode;
     private String phoneNumber;
     /**
      * Defaults to false; together with the edit-personal-info pref it decides whether success
      * opens EDIT_PERSONAL_INFO.
      */
     private boolean isBaseLine;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_set_passwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Must run before initViews, which picks the title and Skip visibility from pageAction;
        // without it pageAction stays 0 and the page acts as a binding page.
        readArguments();
        initViews();
        bindListeners();
        PassportHelper.showKeyboard(passwordInput, hostActivity);
        initPage();
    }

    private void initViews() {
        super.bindStrengthViews();
        setPwdText = rootView.findViewById(AccountResources.id.tv_setPwd_text);
        passwordInput = rootView.findViewById(AccountResources.id.et_passwd);
        submitButton = rootView.findViewById(AccountResources.id.tv_submit);
        skipButton = rootView.findViewById(AccountResources.id.tv_skip);
        showPasswordBox = rootView.findViewById(AccountResources.id.cb_show_passwd);
        deleteButton = rootView.findViewById(AccountResources.id.img_delete_b);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which hides this button, disables
                // submit and hides the strength views.
                passwordInput.setText(null);
            }
        });

        // On registration Skip stays only when the client config allows skipping; every other
        // action hides Skip and shows the bind text.
        if (pageAction == 1) {
            setPwdText.setText(AccountResources.string.psdk_phone_my_account_reg_success);
            if (!PassportClient.getSdkSettings().getClientConfig().isSkipSetPwdEnabled()) {
                skipButton.setVisibility(View.GONE);
            }
        } else {
            setPwdText.setText(AccountResources.string.psdk_phone_my_account_bind_success);
            skipButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Uses the input's whole text, so strength and the bars are refreshed on every
                    // keystroke.
                    passwordStrength = PasswordStrengthChecker.getStrength(passwordInput.getText().toString());
                    setStrength(passwordStrength, false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && s.length() > 0) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }

                    // The delete button is already updated above, so a null Editable only skips
                    // the submit and strength-view updates.
                    if(s == null) {
                        return;
                    }

                    // Enabled for lengths 1 to 20: 21 characters disable submit, while 7
                    // characters keep it enabled and the click handler then rejects them with a
                    // toast.
                    boolean buttonStatus = (s.toString().length() > 0 && s.toString().length() < 21);

                    submitButton.setEnabled(buttonStatus);
                    boolean visible = (s.toString().length() > 0);
                    setButtonsVisible(visible);

                }
            });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString();
                // Empty text gets a dialog and 1 to 7 characters get a toast; both send the same
                // pingback, and neither sends a request.
                if (TextUtils.isEmpty(password)) {
                    PassportPingback.sendClick("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                    ConfirmDialog.showDismissableDialog(hostActivity,
                                        hostActivity.getString(AccountResources.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "", null);
                    return;
                }
                if (password.length() < 8) {
                    PassportPingback.sendClick("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                    ToastUtils.showToast(hostActivity, getString(AccountResources.string.psdk_modify_pwd_apply_pwd_length));
                    return;
                }

                // The base class's check returns a message to show, or null when the password is
                // accepted.
                String errorStr = validatePassword(password);
                if (errorStr != null) {
                    ConfirmDialog.showDismissableDialog(hostActivity, errorStr, null, "", null);
                    return;
                }
                // Action 9 also ends in bindPhone, which tells the request it is code login.
                if (pageAction == 1) {
                    requestSetPassword();
                } else {
                    bindPhone();
                }

            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendClick("skipsetpwd", getRpage());
                // Skip goes through Back (handleKeyEvent); it is marked first so that Back sends no
                // back pingback.
                skipClicked = true;
                hostActivity.handleBackPressed();
            }
        });

        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PassportPingback.sendClick("psprt_swvisi", getRpage());
                    // Changing the input type moves the caret, so the selection is put back at the
                    // end of the text.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(passwordInput.length());
                // Saved so the next visit restores the same choice through the code below.
                PassportPrefs.setPasswordVisible(isChecked);
            }
        });

        // Restores the saved visibility; if setChecked changes the box state, the listener above
        // runs, sends the visibility pingback and saves the same value again.
        boolean winputShow = PassportPrefs.isPasswordVisible();
        if (winputShow) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPasswordBox.setChecked(winputShow);
    }

    /**
     * Toggles the strength bars and tips; INVISIBLE keeps their space so the layout does not shift
     * as the first character is typed or the last is removed.
     */
    private void setButtonsVisible(boolean visible) {
        if (visible) {
            strengthBar1.setVisibility(View.VISIBLE);
            strengthBar2.setVisibility(View.VISIBLE);
            strengthBar3.setVisibility(View.VISIBLE);
            strengthTips.setVisibility(View.VISIBLE);
        } else {
            strengthBar1.setVisibility(View.INVISIBLE);
            strengthBar2.setVisibility(View.INVISIBLE);
            strengthBar3.setVisibility(View.INVISIBLE);
            strengthTips.setVisibility(View.INVISIBLE);
        }
    }

    private void requestSetPassword() {
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        // Clears any P00183 state from an earlier bind so Back during or after this request
        // follows the normal path.
        setFinishOnBack(false);
        RegisterManager.getInstance().setPassword(password, false, new RequestCallback() {
            @Override
            public void onSuccess() {
                // Saved before the isAdded check, so it is recorded even when the fragment has
                // already been detached.
                PassportPrefs.saveLastLoginPage("LoginByPhoneUI");
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // Case 3 needs no break since it is last; strength 0 sends nothing.
                switch (passwordStrength) {
                    case 1:
                        PassportPingback.sendClick("setpwd_weak", getRpage());
                        break;
                    case 2:
                        PassportPingback.sendClick("setpwd_medium", getRpage());
                        break;
                    case 3:
                        PassportPingback.sendClick("setpwd_strong", getRpage());
                }
                onSetPasswordSuccess();
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendErrorCodes(getRpage(), new String[]{code});
                ConfirmDialog.showDismissableDialog(hostActivity, msg, code, getRpage(), null);
                // After the error dialog, P00148 also sends a show pingback whose name depends on
                // the login type, checked online first, then al.
                if ("P00148".equals(code)) {
                    if (LoginManager.getInstance().isOnlineLogin()) {
                        PassportPingback.sendShow("ol_verification_setrskpwd");
                    } else if (LoginManager.getInstance().isAlLogin()) {
                        PassportPingback.sendShow("al_verification_setrskpwd");
                    } else {
                        PassportPingback.sendShow("set_pwd_rsk");
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendClick("psprt_timeout", getRpage());
                ToastUtils.showToastRes(hostActivity,
                                    AccountResources.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void onSetPasswordSuccess() {
        UserInfoHelper.setStatus(0);
        // The festival hook and toast run only when the intent's registerid extra equals 1; a
        // missing extra reads as 0.
        if (PBUtils.getIntExtra(hostActivity.getIntent(), "registerid", 0) == 1) {
            PassportClient.getSdkSettings().onFestivalRegister(hostActivity);
            ToastUtils.showToastRes(hostActivity,
                                    AccountResources.string.psdk_phone_my_account_vip_festival);
        }
        PassportHelper.hideKeyboard(hostActivity);
        // EDIT_PERSONAL_INFO opens only when isBaseLine and the pref are both true, so the Bundle
        // always carries true; otherwise the flow ends through finishOrShowUnderLogin.
        if (!isBaseLine || !PassportPrefs.isEditPersonalInfoEnabled()) {
            finishOrShowUnderLogin();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBaseLine", isBaseLine);
            hostActivity.showPageWithDataMode(AccountPage.EDIT_PERSONAL_INFO.ordinal(), true, bundle);
        }
    }

    private void finishOrShowUnderLogin() {
        // A login action of -2 goes to the UNDERLOGIN page instead of closing the hostActivity.
        if (LoginManager.getInstance().getActionId() == -2) {
            hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
        } else {
            hostActivity.finish();
        }
    }

    private void bindPhone() {
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_tips_binding));
        setFinishOnBack(false);
        // The first argument is true only for action 9; password is "" when this call comes from
        // Back.
        RegisterManager.getInstance().bindPhone(pageAction == 9,
                     areaCode,
                     phoneNumber,
                     authCode,
                     password,
                     new RequestCallback() {
                         @Override
                         public void onSuccess() {
                             if (!isAdded()) {
                                 return;
                             }
                             hostActivity.dismissLoadingDialog();
                             ToastUtils.showToastRes(hostActivity,
                                                 AccountResources.string.psdk_phone_my_account_bind_success);
                             PassportHelper.hideKeyboard(hostActivity);
                             finishOrShowUnderLogin();
                         }

                         @Override
                         public void onFailed(String code, String msg) {
                             if (!isAdded()) {
                                 return;
                             }
                             hostActivity.dismissLoadingDialog();
                             PassportPingback.sendErrorCodes(getRpage(), new String[]{code});
                             // With a message, P00183 shows an error dialog and sets finishOnBack
                             // so the next Back closes the host instead of binding again; other
                             // codes get a dismissable dialog. An empty message falls back to the
                             // generic bind-fail text.
                             if (!PBUtils.isNullOrEmpty(msg)) {
                                 if("P00183".equals(code)){
                                     ConfirmDialog.showErrorDialog(hostActivity,msg,null);
                                     setFinishOnBack(true);
                                 }else {
                                     ConfirmDialog.showDismissableDialog(hostActivity, msg, code, getRpage(), null);
                                 }
                             } else {
                                 ConfirmDialog.showDismissableDialog(hostActivity,
                                                         hostActivity.getString(AccountResources.string.psdk_phone_my_account_bind_fail), code, getRpage(), null);
                             }
                             // Unlike requestSetPassword, both bind failure paths also hide the
                             // keyboard.
                             PassportHelper.hideKeyboard(hostActivity);
                         }

                         @Override
                         public void onNetworkError() {
                             if (!isAdded()) {
                                 return;
                             }
                             hostActivity.dismissLoadingDialog();
                             ToastUtils.showToastRes(hostActivity,
                                                 AccountResources.string.psdk_phone_my_account_bind_fail);
                             PassportPingback.sendClick("psprt_timeout", getRpage());
                             PassportHelper.hideKeyboard(hostActivity);
                         }
                     });
    }

    private void setFinishOnBack(boolean isFinish) {
        this.finishOnBack = isFinish;
    }

    @Override
    protected String getPageName() {
        return "PhoneSettingPwdUI";
    }

    @Override
    protected String getRpage() {
        // Page name sent with every pingback; action 9 is split by login type, and any other
        // value, including 0 when no Bundle was given, gives "bn_set_pwd".
        if (pageAction == 1) {
            return "set_pwd";
        } else if (pageAction == 9) {
            if (LoginManager.getInstance().isOnlineLogin()) {
                return "ol_verification_setpwd";
            } else if (LoginManager.getInstance().isAlLogin()) {
                return "al_verification_setpwd";
            } else {
                return "verification_setpwd";
            }

        } else {
            return "bn_set_pwd";
        }
    }

    private void readArguments() {
        Object argument = hostActivity.getExtraData();
        // For any other extra data every field keeps its default: pageAction 0, strings null,
        // isBaseLine false. A missing key in the Bundle also yields 0 or false.
        if (argument instanceof Bundle) {
            Bundle bundle = (Bundle) argument;
            authCode = bundle.getString("authCode");
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
            isBaseLine = bundle.getBoolean("isBaseLine");
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!skipClicked) {
                PassportPingback.sendClick("psprt_back", getRpage());
            }
            // Binding pages close or retry the bind without a password; registration and code
            // login are treated as success with no new password.
            if (pageAction != 1 &&
                    pageAction != 9) {
                if (finishOnBack) {
                    hostActivity.finish();
                } else {
                    // bind the phone without a password
                    password = "";
                    bindPhone();
                }
            } else {
                onSetPasswordSuccess();
            }
            // Back is always consumed here, so the host does not run its own back handling.
            return true;
        }

        // Other keys are left to the caller.
        return false;
    }
}
