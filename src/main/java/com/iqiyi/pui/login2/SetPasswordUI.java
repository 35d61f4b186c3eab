/*
 * Lets the user set a password after verification, with a live strength meter, a show-password
 * toggle, a clear button and an optional skip. The text watcher keeps passwordStrength and the
 * submit, clear and strength views in step with the input. The submit click stores the text in
 * password, checks it and calls submitPassword, which sends it to LoginHelper.checkPassword. On
 * success it records a strength pingback and leaves through goBack. Skip, the back key and success
 * all leave by goBack, and skipClicked only stops the back key from sending its own event once
 * skip was pressed.
 */
package com.iqiyi.pui.login2;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.PasswordStrength;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.modifypwd.PwdStrengthBaseUI;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class SetPasswordUI extends PwdStrengthBaseUI {

    private EditText passwordInput;

    private TextView setPwdText;

    private TextView submitView;

    private TextView skipView;

    private CheckBox showPasswordCheck;

    private View strengthLayout;

    private ImageView deleteImage;

    private int passwordStrength = 0;

    private boolean skipClicked = false;

    private String password;

    private String authCode;

    private String phoneNumber;

    private String areaCode;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_setpwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set first because initViews finds every view through it; listeners are bound
        // only after initViews since they reference those views.
        rootView = view;
        readArguments();
        initViews();
        bindListeners();
        PassportHelper.showKeyboard(passwordInput, hostActivity);
        initPage();
    }

    private void initViews() {
        // The base class's strength views are bound here, before any text change can call
        // showStrength.
        super.bindStrengthViews();
        setPwdText = (TextView) rootView.findViewById(R.id.tv_setPwd_text);
        passwordInput = (EditText) rootView.findViewById(R.id.et_passwd);
        submitView = (TextView) rootView.findViewById(R.id.tv_submit);
        skipView = (TextView) rootView.findViewById(R.id.tv_skip);
        showPasswordCheck = (CheckBox) rootView.findViewById(R.id.cb_show_passwd);
        strengthLayout = rootView.findViewById(R.id.registerStrengthLayout);
        deleteImage = (ImageView) rootView.findViewById(R.id.img_delete_b);

        // Skip stays visible unless the passport config disables it; when it is hidden,
        // skipClicked can never become true.
        if (!PassportCore.getInstance().getConfig().isSkipEnabled()) {
            skipView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // 输入密码框监听器
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strength is recomputed from the whole field on every change and kept in
                // passwordStrength, which the success callback in submitPassword later reads.
                passwordStrength = PasswordStrength.evaluate(passwordInput.getText().toString());
                showStrength(passwordStrength);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
                if (s == null)
                    return;

                // 输入长度有限制
                boolean validLength = s.toString().length() > 0 && s.toString().length() < 21;
                // Submit is enabled for 1 to 20 characters: 20 enable it, while 21 or an empty
                // field disable it. The 8-character minimum is checked only on click, so 3
                // characters still enable the button.
                submitView.setEnabled(validLength);
                if (s.toString().length() > 0) {
                    strengthLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the strength row's space in the layout
                    // while the field is empty.
                    strengthLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        submitView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 不能为空
                password = passwordInput.getText().toString();
                // password is kept in a field because submitPassword reads it from there instead
                // of taking an argument.
                if (TextUtils.isEmpty(password)) {
                    PassportPingback.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                    ConfirmDialog.showInfoDialog(hostActivity, hostActivity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "");
                    return;
                }

                // 长度不能小于8
                if (password.length() < 8) {
                    PassportPingback.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                    ToastUtils.showToast(hostActivity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
                    return;
                }

                // 校验密码规则
                String validateResult = validatePassword(password);
                // validatePassword comes from the base class: a non-null result is the message to
                // show and stops the submit, and null lets it through. A 10-character input, for
                // example, passes the two checks above and is judged here.
                if (validateResult != null) {
                    ConfirmDialog.showInfoDialog(hostActivity, validateResult, null, "");
                    return;
                }

                submitPassword();
            }
        });

        skipView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PassportPingback.sendEvent("skipsetpwd", getRpage());
                // Marking skip before goBack lets handleKeyEvent leave out its back event
                // afterwards.
                skipClicked = true;
                goBack();
            }
        });

        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {// 设置成普通文本
                    PassportPingback.sendEvent("psprt_swvisi", getRpage());
                    passwordInput.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                } else {// 设置成密文
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The cursor is put back at the end after the input type change. The choice is
                // stored through DeviceUtils so the next visit starts with the same visibility.
                passwordInput.setSelection(passwordInput.length());
                DeviceUtils.setShowPassword(isChecked);
            }
        });

        // The stored visibility is applied at bind time. setChecked comes after the listener is
        // attached, so if it changes the box's state the listener also runs, repeating the input
        // type and sending psprt_swvisi.
        boolean isShowPassword = DeviceUtils.isShowPassword();
        if (isShowPassword) {
            passwordInput.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        }
        else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPasswordCheck.setChecked(isShowPassword);

        // 密码输入框的删除按钮
        deleteImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher, which hides the clear icon, disables
                // submit and hides the strength row.
                passwordInput.setText(null);
            }
        });
    }

    private void goBack() {
        // Login type -2 switches the host to the UNDERLOGIN page; every other type closes the host
        // activity.
        if (LoginManager.getInstance().getLoginType() == -2) {
            hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
        } else {
            hostActivity.finish();
        }
    }

    private void submitPassword() {
        // The loading dialog opened here is dismissed in each callback, but only while the
        // fragment is still added.
        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
        LoginHelper.getInstance().checkPassword(password, true, new DeviceCallback() {
            @Override
            public void onSuccess() {
                // The last-login record is written before the isAdded check, so it is kept even if
                // the page is already gone.
                DeviceUtils.recordLastLogin("LoginByPhoneUI");

                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                // Strengths 1, 2 and 3 each send their own event; any other value, such as the
                // initial 0, sends none before leaving.
                switch (passwordStrength) {
                    case 1:
                        PassportPingback.sendEvent("setpwd_weak", getRpage());
                        break;
                    case 2:
                        PassportPingback.sendEvent("setpwd_medium", getRpage());
                        break;
                    case 3:
                        PassportPingback.sendEvent("setpwd_strong", getRpage());
                        break;
                }

                goBack();
            }

            @Override
            public void onFailure(String code, String msg) {
                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                PassportPingback.sendPsprtEvent(getRpage(), new String[]{code});
                ConfirmDialog.showInfoDialog(hostActivity, msg, code, getRpage());
                // For code P00148 a second pingback is chosen by login mode, online first; if
                // neither mode applies, no extra pingback is sent.
                if ("P00148".equals(code)) {
                    if (LoginManager.getInstance().isOnlineLogin())
                        PassportPingback.sendPingback("ol_verification_setrskpwd");
                    else if (LoginManager.getInstance().isAlLogin()) {
                        PassportPingback.sendPingback("al_verification_setrskpwd");
                    }
                }
            }

            @Override
            public void onTimeout() {
                if (!isAdded()) {
                    return;
                }

                // A timeout only dismisses the loading dialog and shows a network toast, so the
                // user stays on the page to retry.
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendEvent("psprt_timeout", getRpage());
                ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    @Override
    protected String getRpage() {
        // Online login is checked first, so it wins if both modes report true; the phone tag is
        // the fallback.
        if (LoginManager.getInstance().isOnlineLogin()) {
            return "ol_verification_setpwd";
        } else if (LoginManager.getInstance().isAlLogin()) {
            return "al_verification_setpwd";
        } else {
            return "verification_phone_setpwd";
        }
    }

    private void readArguments() {
        Object object = hostActivity.getExtraData();
        // authCode, areaCode and phoneNumber stay null when the extra data is not a Bundle.
        if (object != null && object instanceof Bundle) {
            Bundle bundle = (Bundle) object;

            authCode = bundle.getString("authCode");
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed and routed through goBack like skip, with psprt_back sent unless skip
        // was already pressed; other keys return false and are left to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!skipClicked)
                PassportPingback.sendEvent("psprt_back", getRpage());
            goBack();
            return true;
        }
        return false;
    }

    @Override
    protected String getPageName() {
        return "VerificationPhoneSetpwdUI";
    }
}
