/*
 * Shows a bottom dialog that takes a phone number and area code, checks the account and calls
 * login, then verifies the six-character code the user types and completes the login. A tap on the
 * submit button runs doNext, which either calls login at once or first shows a register-protocol
 * dialog. Typing the sixth character into areaCodeInput runs sendSmsVerification, whose success
 * passes the returned key to loginWithSms. Views are found and wired in onCreateDialog, so the
 * view fields and the cover and content getters are null until it has run. focusHandler is shared
 * by these steps: it gets message 1 from onLoginSucceeded and message 2 after each outcome of
 * loginWithSms, while onTick and onFinish set the submit button's countdown text.
 */
package com.iqiyi.login.sms;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.h.dialog.AccountDialogs;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.api2.PassportRequests;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.SmsLoginListener;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog2.ThemeHelper;

import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;

public class LiteSmsLoginDialog extends PhoneVerifyDialog implements CountDownHandler.CountdownListener {

    private View topEmptyView;
    private View bottomEmptyView;
    private ImageView clearPhoneButton;
    /**
     * Holds the code the user types: its watcher sends the text to sendSmsVerification once it is
     * exactly six characters long, and most verification failures clear it.
     */
    private EditText areaCodeInput;

    /**
     * Built with this dialog, a CountdownListener, as its argument; the code here only posts it
     * empty messages 1 and 2 and never reads its state.
     */
    private CountDownHandler focusHandler = new CountDownHandler(this);

    /**
     * Both factories show the dialog under the tag LiteSmsLoginUI; showDialog passes no arguments,
     * so readArguments leaves countryCode and regionName as they were.
     */
    public static void showDialog(FragmentActivity activity) {
        LiteSmsLoginDialog dialog = new LiteSmsLoginDialog();
        dialog.show(activity.getSupportFragmentManager(), "LiteSmsLoginUI");
    }

    public static void showDialogWithArgs(FragmentActivity activity,Bundle args) {
        LiteSmsLoginDialog dialog = newInstance(args);
        dialog.show(activity.getSupportFragmentManager(), "LiteSmsLoginUI");
    }

    /**
     * The Bundle is kept for readArguments; a null Bundle only makes that step do nothing.
     */
    public static LiteSmsLoginDialog newInstance(Bundle args) {
        LiteSmsLoginDialog dialog = new LiteSmsLoginDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View createContentView() {
        // The layout id comes from AccountFlowProxy, so every id looked up in onCreateDialog must
        // exist in whatever layout it returns.
        return View.inflate(hostActivity, AccountFlowProxy.getInstance().getLayoutId(), null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View contentView = createContentView();
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);

        // A non-empty title extra on the host activity's intent replaces the layout's title; a
        // missing or empty one leaves it as it is.
        String title = PBUtils.getStringExtra(hostActivity.getIntent(), "title");

        if (!PBUtils.isNullOrEmpty(title)) {
            titleView.setText(title);
        }

        topEmptyView = contentView.findViewById(R.id.psdk_lite_empty_view);
        bottomEmptyView = contentView.findViewById(R.id.psdk_lite_bottom_empty_view);

        clearPhoneButton = (ImageView) contentView.findViewById(R.id.psdk_phone_clear);

        clearPhoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the phone watcher below, which hides this button again
                // and re-evaluates the submit button.
                phoneInput.setText("");
            }
        });

        nextButton = (TextView) contentView.findViewById(R.id.tv_submit);

        regionCodeText = (TextView) contentView.findViewById(R.id.phone_my_account_region_choice);

        contentView.findViewById(R.id.phone_my_account_region_choice)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackBase.sendEvent("psprt_region", getRseat());
                        // The keyboard is hidden before the area-code list opens with request code
                        // 0 and both extras set to 1.
                        hideKeyboard(phoneInput);

                        Intent intent = new Intent(hostActivity, AreaCodeListActivity.class);
                        intent.putExtra("KEY_STYLE", 1);
                        intent.putExtra("KEY_AREA_TYPE", 1);
                        startActivityForResult(intent, 0);
                    }
                });

        areaCodeInput = (EditText) contentView.findViewById(R.id.et_areacode);

        areaCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the length becomes exactly six: typing 123456 verifies once, a
                // seventh character does nothing, and deleting back to six characters verifies
                // again.
                if (s.length() == 6) {
                    sendSmsVerification(String.valueOf(s));
                }
            }
        });

        phoneInput = (EditText) contentView.findViewById(R.id.et_phone);

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // String.valueOf never gives null here, so this is only an emptiness check; the
                // clear button shows for any text, while the submit button follows isPhoneValid.
                boolean hasText = !PBUtils.isNullOrEmpty(String.valueOf(s));
                clearPhoneButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                nextButton.setEnabled(isPhoneValid());
            }

        });

        // Starts disabled, so the first enable comes from the phone watcher or from onFinish.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(loginClickListener);

        // Arguments are read before getHeaderHeight and the onSetupViews hook, so a subclass's
        // onSetupViews already sees countryCode and regionName taken from the Bundle.
        readArguments();
        getHeaderHeight();
        onSetupViews();

        contentView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PingbackBase.sendEvent("psprt_close", getRseat());
                hideKeyboard(LiteSmsLoginDialog.this.phoneInput);
                // Closing finishes the whole host activity, not only this dialog.
                hostActivity.finish();
            }
        });

        ThemeHelper.refreshView(contentView);

        AccountFlowProxy.getInstance().bindView(hostActivity, contentView, thirdPartyLoginInfo, this);

        TextView tvProtocol = (TextView) contentView.findViewById(R.id.psdk_tv_protocol);
        LoginUiHelper.setProtocolText(hostActivity, tvProtocol);
        
        // The page-show pingback carries the same seat as every event sent from this dialog.
        PingbackBase.sendPingback(getRseat());

        return createBottomDialog(contentView);
    }

    /**
     * Takes areaCode and areaName only when PBUtils.isNotDigits returns false for the phoneNumber
     * argument; otherwise, or when there are no arguments, the inherited countryCode and
     * regionName keep their values. The phone number itself is not stored.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (PBUtils.isNotDigits(args.getString("phoneNumber"))) {
                return;
            }
            countryCode = args.getString("areaCode");
            regionName = args.getString("areaName");
        }
    }

    private OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doNext();
        }
    };

    @Override
    protected void doNext() {
        requestSmsCode();
    }

    /**
     * Asks the server whether the number is registered before calling login. A known account calls
     * login with both flags false; an unknown one calls it with the first flag true, but only
     * after the user accepts the register protocol. Each path that does not call login clears the
     * loading overlay through initView.
     */
    private void requestSmsCode() {
        // Paired with recordLastLogin once the SMS code was sent.
        DeviceUtils.recordEvent("LoginBySMSUI");

        phone = getPhoneText();
        showLoading();

        PassportRequests.checkAccountExists(countryCode, phone, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                if (isSuccess) {
                    login(false, false);
                } else {
                    initView();
                    hideKeyboard(phoneInput);
                    AccountDialogs.showRegisterProtocol(hostActivity, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            login(true, false);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object data) {
                if (data instanceof String) {
                    // P00159 counts as an existing account and goes straight to login; any other
                    // string is shown in an error dialog, and a non-string result is treated as a
                    // network failure.
                    if ("P00159".equals(data)) {
                        login(false, false);

                    } else {
                        initView();
                        final String message = (String) data;

                        AccountDialogs.showErrorDialog(hostActivity, message, null);
                    }
                } else {
                    initView();
                    ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    @Override
    protected void onLoginSucceeded() {
        // The null check covers a call made before onCreateDialog has found the field.
        if (areaCodeInput != null) {
            areaCodeInput.requestFocus();
        }

        focusHandler.sendEmptyMessage(1);
    }

    /**
     * 校验短信验证码并登录
     *
     * @param authcode 验证码
     */
    public void sendSmsVerification(String authcode) {
        PBUtils.hideKeyboard(areaCodeInput);
        // Each callback below except onSuccess dismisses this overlay; onSuccess leaves that to
        // loginWithSms.
        liteActivity.showLoading((String) null);
        // The phone number is read again from the input rather than reused from requestSmsCode, so
        // any edit made since then is what gets verified.
        phone = getPhoneText();

        LoginManager.getInstance().verifyAuthCode(getTopInset(), countryCode, phone,
                authcode, new SmsLoginListener() {
                    @Override
                    public void onSuccess(String authenticatkey, boolean isSina) {
                        // The second flag from the verifier becomes isRemembered in loginWithSms,
                        // where it is saved as the login flag and picks the register or login
                        // branch.
                        loginWithSms(authenticatkey, isSina);
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Callbacks can arrive after the fragment is detached; this guard keeps
                        // them from using liteActivity or calling getString, which throws on a
                        // detached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        liteActivity.dismissLoadingDialog();

                        // For these two codes the text after the first '#' is shown, so
                        // P00180#text shows text; with no '#', indexOf gives -1 and the whole
                        // message is shown. Any other failure clears the code field, so six new
                        // characters verify again, and shows the raw message as a toast.
                        if (!PBUtils.isNullOrEmpty(msg) && (msg.startsWith("P00182") || msg.startsWith("P00180"))) {
                            int pos = msg.indexOf('#');
                            AccountDialogs.showErrorDialogUnchecked(liteActivity, msg.substring(pos + 1), null);
                        } else {
                            areaCodeInput.setText("");
                            showToast(msg);
                        }
                    }

                    @Override
                    public void onVerifyRequired(String policy) {
                        if (!isAdded()) {
                            return;
                        }
                        liteActivity.dismissLoadingDialog();
                        // The verification policy goes to AccountFlowProxy together with this
                        // page's seat.
                        AccountFlowProxy.getInstance().onSelectionChanged(liteActivity, policy, getRseat());
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        liteActivity.dismissLoadingDialog();
                        showToast(getString(R.string.psdk_net_err));
                    }
                });
    }

    private void showToast(String msg) {
        ToastUtils.showToast(liteActivity, msg);
    }

    /**
     * Registers the key with PassportClient; every outcome posts message 2 to focusHandler and
     * dismisses the loading overlay started in sendSmsVerification.
     */
    private void loginWithSms(String authenticatekey, final boolean isRemembered) {

        PassportClient.registerListener(authenticatekey, new DeviceCallback() {
            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                liteActivity.dismissLoadingDialog();
                focusHandler.sendEmptyMessage(2);
                showToast(getString(R.string.psdk_net_err));
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }

                liteActivity.dismissLoadingDialog();
                focusHandler.sendEmptyMessage(2);
                showToast(msg);
            }

            @Override
            public void onSuccess() {
                // These two run before the isAdded check, so the pingback and the last-login
                // record are written even when the dialog is already gone.
                reportCodeSent();
                DeviceUtils.recordLastLogin("LoginBySMSUI");
                if (!isAdded()) {
                    return;
                }

                // isRemembered is saved whether or not the next branch finishes the activity.
                LoginPrefs.saveLoginFlag(isRemembered);
                focusHandler.sendEmptyMessage(2);
                hideKeyboard(areaCodeInput);
                liteActivity.dismissLoadingDialog();

                // With the flag set and the proxy intercepting, only the registration toast is
                // shown and the activity stays open; otherwise liteActivity is cast to
                // BaseAccountActivity, which it must be at this point, and the activity is
                // finished.
                if (isRemembered && AccountFlowProxy.getInstance().shouldIntercept(liteActivity)) {
                    ToastUtils.showToast(liteActivity, getString(R.string.psdk_phone_my_account_reg_success));

                } else {
                    ToastUtils.showToast(liteActivity, getString(R.string.psdk_login_success));
                    AccountFlowProxy.getInstance().onActivityCreated((BaseAccountActivity) liteActivity);
                    
                    finishActivity();
                }
            }

        });
    }

    @Override
    public void getHeaderHeight() {
        super.getHeaderHeight();
    }

    /**
     * Both views are assigned in onCreateDialog, so these getters return null until it has run.
     */
    @Override
    protected View getCoverView() {
        return topEmptyView;
    }

    @Override
    protected View getContentView() {
        return bottomEmptyView;
    }

    public void showLoading() {
        liteActivity.showLoading((String) null);
    }

    @Override
    public void initView() {
        liteActivity.dismissLoadingDialog();
    }

    @Override
    protected void onBackPressed() {
        // Back calls finishActivity, the same step used after a successful login, rather than only
        // dismissing the dialog.
        finishActivity();
    }

    @Override
    protected Fragment getFragment() {
        return this;
    }

    @Override
    public void onTick(int millisUntilFinished) {
        // Keeps the submit button disabled while the countdown runs and puts the given value into
        // the count string.
        nextButton.setEnabled(false);
        nextButton.setText(getString(R.string.psdk_send_count_authcode, millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // Re-enables the button without checking isPhoneValid; the next phone edit applies that
        // check again.
        nextButton.setEnabled(true);
        nextButton.setText(getString(R.string.psdk_bind_phone_number_get_msg_text));
    }

    public void reportPageShow() {
        PingbackBase.sendEvent("pssdkhf-ph-ps", getRseat());
    }

    public void reportSubmitClick() {
        PingbackBase.sendEvent("pssdkhf-ph-oc", getRseat());
    }

    public void reportFailure() {
        PingbackBase.sendEvent("pssdkhf-ph-f", getRseat());
    }

    public void reportCodeSent() {
        // Unlike the other report methods, this sends a bare pingback without the seat;
        // loginWithSms calls it on success.
        PingbackBase.sendPingback("pssdkhf-phscs");
    }

    /**
     * Empty hook that onCreateDialog calls after readArguments and getHeaderHeight.
     */
    protected void onSetupViews() {
    }

    @Override
    protected boolean isSmsFlow() {
        return true;
    }

    @Override
    protected int getExtraHeight() {
        return 4;
    }

    @Override
    protected boolean shouldOffsetDialog() {
        return true;
    }

    @Override
    public String getRseat() {
        // Passed with every sendEvent call in this dialog; each report event name starts with it.
        return "pssdkhf-ph";
    }
}
