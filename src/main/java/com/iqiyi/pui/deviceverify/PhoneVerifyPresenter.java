/*
 * Drives a phone verification page that shows one of three layouts: phone input, a one-key verify
 * panel showing a number, or a forbidden panel. wrapView binds the views, copies the launch Bundle
 * into the shared model and creates the two senders. It then calls dispatchLoginState(false) when
 * the from_second_inspect flag is set, or checkAccount otherwise. checkAccount and verifyAccount
 * chain operator auth and token login, keeping the returned number in phoneNumber; a failure coded
 * G00000 hands control to dispatchLoginState, which branches on LoginManager's environment check
 * level. wrapView must run first, since the view fields and senders stay null until it does.
 */
package com.iqiyi.pui.deviceverify;

import org.velreren.android.video.ui.account.helper.PassportHelper;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.login.sms.PhoneVerifyDialog;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.view.PageHost;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passport.res.PassportResources;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.login2.DefaultSendCallback;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.PhoneVerifyFlow;
import com.iqiyi.pui.login2.ResultListener2;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.CircleLoadingView;

/**
 * Controller for the phone input, one-key verify and forbidden states
 * shown during inspection.
 */
public class PhoneVerifyPresenter implements View.OnClickListener, PageHost {
    /**
     * Holds the number returned by operator auth and token login. It is read by the one-key panel
     * (auth type 10) and by checkVerifyCode, and stays null if checkAccount never succeeded.
     */
    private String phoneNumber;
    private LiteAccountActivity activity;
    private PhoneVerifyDialog model;
    /**
     * showEditState, showPhoneNumber and showForbidden switch these three layouts, and each of
     * them leaves exactly one visible.
     */
    private ViewGroup phoneEditLayout;
    private ViewGroup inspectVerifyLayout;
    private TextView securePhoneText;
    private TextView protocolText;
    private ViewGroup forbiddenLayout;
    /**
     * Both are created in wrapView. smsSender sends phone-verify requests and takes activity
     * results; loginSender runs the operator, token and code logins and the binds.
     */
    private PhoneVerifyFlow smsSender;
    private PhoneBindHelper loginSender;


    /**
     * Only stores the two references; no view is bound and no request starts until wrapView is
     * called.
     */
    public PhoneVerifyPresenter(LiteAccountActivity activity, PhoneVerifyDialog model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * Branches on the level of the current environment check result. Level 1 continues the flow: a
     * one-key request when inspect is true, a code login otherwise. Level 2 chooses by auth type,
     * level 3 shows the forbidden panel, and any other level does nothing, leaving the loading
     * dialog as it is. LoginManager must already hold a result here.
     */
    private void dispatchLoginState(boolean inspect) {
        CheckEnvResult checkEnvResult = LoginManager.getInstance().getCheckEnvResult();
        switch (checkEnvResult.getLevel()) {
            case 1:
                proceedVerify(inspect);
                break;
            case 2:
                handleStatusCode(checkEnvResult.getAuthType());
                break;
            case 3:
                activity.dismissLoadingDialog();
                showForbidden();
                break;
            default:
        }
    }

    private void proceedVerify(boolean verify) {
        if (verify) {
            requestVerifyCode();
        } else {
            reset();
        }
    }

    /**
     * Auth type 10 shows the one-key panel with phoneNumber, and 8 shows the forbidden panel at
     * once. Any other value first sends a phone-verify request with the model's country code,
     * phone and getOffset, and shows the forbidden panel only when that request completes; for
     * example, auth type 5 sends the request, then dismisses loading and shows the forbidden
     * panel.
     */
    private void handleStatusCode(int statusCode) {
        if (statusCode == 10) {
            showPhoneNumber(phoneNumber);
            return;
        }
        if (statusCode != 8) {
            smsSender.requestPhoneVerify(model.countryCode, model.phone, "", getOffset(), new DefaultSendCallback() {
                @Override
                public void onComplete() {
                    activity.dismissLoadingDialog();
                    showForbidden();
                }
            });
        } else {
            activity.dismissLoadingDialog();
            showForbidden();
        }
    }

    /*
     * Checks the account state before verifying.
     */
    private void checkAccount() {
        activity.showLoading(null);
        // Loading stays up across the chained operator auth and token login; only a failure here
        // dismisses it and falls back to manual phone input.
        loginSender.checkOperatorAuth(activity, new ResultListener2() {
            @Override
            public void onSuccess(String number) {
                phoneNumber = number;
                verifyAccount(number);
            }

            @Override
            public void onFailed(String code, String message) {
                activity.dismissLoadingDialog();
                showEditState();
            }
        });
    }

    /**
     * Logs in with the number from operator auth, and on success the login's own returned value
     * replaces phoneNumber before binding. A G00000 failure re-enters dispatchLoginState with
     * inspect true, so a level 1 result leads to a one-key request; any other failure returns to
     * the input layout.
     */
    private void verifyAccount(String number) {
        loginSender.loginByToken(number, new ResultListener2() {
            @Override
            public void onSuccess(String value) {
                phoneNumber = value;
                loginSender.bindAccount(activity, phoneNumber);
            }

            @Override
            public void onFailed(String code, String message) {
                activity.dismissLoadingDialog();
                if ("G00000".equals(code)) {
                    dispatchLoginState(true);
                } else {
                    showEditState();
                }
            }
        });
    }

    /**
     * Shows the one-key panel with the number after a fixed +86 prefix, and has PassportHelper
     * fill in the operator protocol text.
     */
    private void showPhoneNumber(String number) {
        LoginUiHelper.setupActivity(activity);
        phoneEditLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.VISIBLE);
        securePhoneText.setText("+86" + " " + number);
        PassportHelper.setOperatorProtocolText(activity, protocolText);
    }

    /**
     * Returns to manual input; initViews receives the model's phone EditText, so wrapView must
     * have bound it first.
     */
    private void showEditState() {
        LoginUiHelper.initViews(model.phoneInput, activity);
        phoneEditLayout.setVisibility(View.VISIBLE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up the inner icon in the forbidden layout on every call and sets it to the level 3
     * drawable.
     */
    private void showForbidden() {
        phoneEditLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.VISIBLE);
        ImageView inner = (ImageView) forbiddenLayout.findViewById(AccountResources.Id.iv_inspecting_inner);
        inner.setImageResource(AccountResources.Drawable.psdk_icon_inspect_level3);
    }

    /**
     * Fixed offset passed to requestPhoneVerify in handleStatusCode.
     */
    @Override
    public int getOffset() {
        return 9;
    }

    /**
     * Runs a code login with the model's country code and phone, and on success binds that same
     * pair. A G00000 failure re-enters dispatchLoginState with inspect false and leaves loading up
     * for the next step. A non-empty code shows the server message in an error dialog, and an
     * empty code shows the network-failure toast.
     */
    @Override
    public void reset() {
        activity.showLoading(null);
        // Copied from the input first, when it has text, so the login, the bind and any later
        // requestPhoneVerify all use the current text.
        if (!TextUtils.isEmpty(model.getPhoneText())) {
            model.phone = model.getPhoneText();
        }
        loginSender.loginWithCode(model.countryCode, model.phone, new ResultListener2() {
            @Override
            public void onSuccess(String value) {
                loginSender.bindAccountWith(activity, model.countryCode, model.phone);
            }

            @Override
            public void onFailed(String code, String message) {
                if ("G00000".equals(code)) {
                    dispatchLoginState(false);
                } else if (!TextUtils.isEmpty(code)) {
                    activity.dismissLoadingDialog();
                    ConfirmDialog.showErrorDialog((Activity) activity, message, (DialogInterface.OnDismissListener) null);
                } else {
                    activity.dismissLoadingDialog();
                    ToastUtils.showToastRes(activity, AccountResources.Strings.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Binds views into both this presenter and the model, then starts the flow. The order matters:
     * readArguments sets model.smsOnly before it is tested, and both senders must exist before
     * dispatchLoginState or checkAccount use them.
     */
    @Override
    public View wrapView(View view) {
        phoneEditLayout = (ViewGroup) view.findViewById(AccountResources.Id.phone_my_account_edit_phone_layout);
        inspectVerifyLayout = (ViewGroup) view.findViewById(AccountResources.Id.psdk_inspect_verify_layout);
        forbiddenLayout = (ViewGroup) view.findViewById(AccountResources.Id.psdk_rl_forbidden);
        view.findViewById(AccountResources.Id.psdk_on_key_verify).setOnClickListener(this);
        view.findViewById(AccountResources.Id.psdk_tv_change_accout).setOnClickListener(this);
        securePhoneText = (TextView) view.findViewById(AccountResources.Id.psdk_tv_secure_phonenum);
        protocolText = (TextView) view.findViewById(AccountResources.Id.psdk_tv_protocol);
        model.loadingView = (CircleLoadingView) view.findViewById(AccountResources.Id.loading_view);
        model.applyLoadingColor(model.loadingView);
        model.regionView = view.findViewById(AccountResources.Id.rl_btl);
        model.loadingText = (TextView) view.findViewById(AccountResources.Id.tv_submit2);
        model.nextButton = (TextView) view.findViewById(AccountResources.Id.tv_submit);
        model.regionCodeText = (TextView) view.findViewById(AccountResources.Id.phone_my_account_region_choice);
        // Opens the area code list with fixed style and type extras, started through the model
        // with request code 0.
        view.findViewById(AccountResources.Id.phone_my_account_region_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackBase.sendEvent("psprt_region", model.getRseat());

                model.hideKeyboard(model.phoneInput);
                Intent i = new Intent(activity, AreaCodeListActivity.class);
                i.putExtra("KEY_STYLE", 1);
                i.putExtra("KEY_AREA_TYPE", 4);
                model.startActivityForResult(i, 0);
            }
        });
        model.phoneInput = (EditText) view.findViewById(AccountResources.Id.et_phone);

        // 为手机号框添加输入监听
        model.phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Recomputed after every edit, so both controls follow the model's validity check on
            // the current text.
            @Override
            public void afterTextChanged(Editable editable) {
                model.nextButton.setEnabled(model.isPhoneValid());
                model.regionView.setEnabled(model.isPhoneValid());
            }
        });
        // The region view shares the model's next-step click handler, so it is enabled and
        // disabled together with the next button.
        model.regionView.setOnClickListener(model.onNextClick);
        // 默认不可点击
        model.nextButton.setEnabled(false);
        model.regionView.setEnabled(false);
        // Close sends a pingback, hides the keyboard and finishes the whole activity.
        view.findViewById(AccountResources.Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackBase.sendEvent("psprt_close", model.getRseat());

                model.hideKeyboard(model.phoneInput);
                activity.finish();
            }
        });
        readArguments();
        smsSender = new PhoneVerifyFlow(activity, model);
        // Login data is cleared right after the verify flow is created and before any login
        // request below starts.
        smsSender.clearLoginData();
        loginSender = new PhoneBindHelper();
        if (model.smsOnly) {
            dispatchLoginState(false);
        } else {
            checkAccount();
        }
        model.getHeaderHeight();
        ThemeHelper.refreshView(view);
        return view;
    }


    /**
     * Requests a one-key login. On success, checkVerifyCode is queued through post on the SDK
     * account store instead of running inline; on failure, loading is dismissed and the error
     * dialog leads back to input.
     */
    private void requestVerifyCode() {
        activity.showLoading(null);
        loginSender.requestOneKeyLogin(activity, 26, new ResultListener2() {
            @Override
            public void onSuccess(String value) {
                PassportClient.getSdkAccountStore().post(new Runnable() {
                    @Override
                    public void run() {
                        checkVerifyCode();
                    }
                });
            }

            @Override
            public void onFailed(String code, String message) {
                activity.dismissLoadingDialog();
                showVerifyError(message);
            }
        });
    }

    /**
     * Compares the clicked id with the change-account and one-key verify ids: the first returns to
     * input, the second starts requestVerifyCode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PassportResources.Id.psdk_tv_change_accout) {
            showEditState();
        } else if (id == PassportResources.Id.psdk_on_key_verify) {
            requestVerifyCode();
        }
    }


    /**
     * Runs a token login with the stored phoneNumber and binds the same number on success; a
     * failure shows the verify error dialog.
     */
    private void checkVerifyCode() {
        activity.showLoading(null);
        loginSender.loginByToken(phoneNumber, new ResultListener2() {
            @Override
            public void onSuccess(String value) {
                loginSender.bindAccount(activity, phoneNumber);
            }

            @Override
            public void onFailed(String code, String message) {
                activity.dismissLoadingDialog();
                showVerifyError(message);
            }
        });
    }

    /**
     * A null or empty message falls back to the change-phone hint string. Dismissing the dialog in
     * any way returns to the input layout.
     */
    private void showVerifyError(String message) {
        final String msg = PBUtils.isNullOrEmpty(message) ? activity.getString(AccountResources.Strings.psdk_mobile_verify_failed_and_enter_change_phone) : message;
        ConfirmDialog.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showEditState();
            }
        });
    }

    /**
     * Without a Bundle the four model fields stay untouched. With one, absent keys yield false for
     * the flag and null for the strings, overwriting earlier values.
     */
    private void readArguments() {
        Bundle bundle = model.getArguments();
        if (bundle != null) {
            model.smsOnly = bundle.getBoolean("from_second_inspect");
            model.phone = bundle.getString("phoneNumber");
            model.countryCode = bundle.getString("areaCode");
            model.regionName = bundle.getString("areaName");
        }
    }


    /**
     * PageHost hook that passes the intent and request code to the verify flow's result handling
     * and shows the forbidden panel when that completes.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        smsSender.handleActivityResult(intent, requestCode, new DefaultSendCallback() {
            @Override
            public void onComplete() {
                showForbidden();
            }
        });
    }
}
