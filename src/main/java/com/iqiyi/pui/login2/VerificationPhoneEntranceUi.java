/*
 * Entrance page for phone verification that switches among three panels: normal SMS entry, a
 * one-key inspect panel showing a phone, and a forbid panel. On creation it resets the shared
 * login state and fills the phone from activity extras. For login type 0 it first tries operator
 * auth and token login; otherwise, or when that fails, it shows normal entry. A "G00000" login
 * failure goes to handleVerifyState, which uses the check-env level to retry, dispatch on auth
 * type or forbid. Auth types other than 10 and 8 go to PhoneVerifyFlow, whose activity results
 * this page forwards.
 */
package com.iqiyi.pui.login2;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.phone.BasePhoneSmsUI;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class VerificationPhoneEntranceUi extends BasePhoneSmsUI implements View.OnClickListener {

    private LinearLayout normalVerifyLayout;

    private PhoneVerifyFlow verifyFlow;
    private RelativeLayout inspectVerifyLayout;
    private TextView securePhoneText;
    private RelativeLayout forbidLayout;
    /**
     * Holds the operator secure token and later the token returned by loginByToken; verifyByToken
     * and the inspect panel both read it.
     */
    private String verifyToken;
    /**
     * Updated only from the activity extras when the page becomes visible again.
     */
    private boolean fromSecondInspect = false;
    private PhoneBindHelper phoneVerifyPresenter;
    private TextView protocolText;


    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_phone_entrance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before initViews2, which finds every view through it.
        rootView = view;
        verifyFlow = new PhoneVerifyFlow(hostActivity, this);
        verifyFlow.clearLoginData();
        phoneVerifyPresenter = new PhoneBindHelper();
        initViews2();
        fillPhoneNumber();
        initPage();
        // Login type 0 tries the operator path first; any other type goes straight to manual
        // entry.
        if (getRequestType()) {
            getPageAction();
        } else {
            showNormalVerify();
        }
    }

    /**
     * Also decides in submitPhoneCode whether to resend the SMS code or log in with it.
     */
    private boolean getRequestType() {
        return LoginHelper.getInstance().getLoginType() == 0;
    }

    private void getPageAction() {
        hostActivity.showLoading(null);
        phoneVerifyPresenter.checkOperatorAuth(hostActivity, new ResultListener2() {
            @Override
            public void onSuccess(String secureToken) {
                verifyToken = secureToken;
                verifySecureToken(secureToken);
            }

            @Override
            public void onFailed(String code, String msg) {
                hostActivity.dismissLoadingDialog();
                showNormalVerify();
            }
        });
    }

    /**
     * The loading dialog stays shown while the account binds. A "G00000" code calls
     * handleVerifyState(true), so a level-1 retry goes through verifyByToken. Any other failure
     * falls back to normal entry.
     */
    private void verifySecureToken(String secureToken) {
        phoneVerifyPresenter.loginByToken(secureToken, new ResultListener2() {
            @Override
            public void onSuccess(String token) {
                verifyToken = token;
                phoneVerifyPresenter.bindAccount(hostActivity, verifyToken);
            }

            @Override
            public void onFailed(String code, String msg) {
                if ("G00000".equals(code)) {
                    handleVerifyState(true);
                } else {
                    hostActivity.dismissLoadingDialog();
                    showNormalVerify();
                }
            }
        });
    }

    private void showNormalVerify() {
        initRegion();
        PassportHelper.showKeyboard(phoneInput, hostActivity);
        normalVerifyLayout.setVisibility(View.VISIBLE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.GONE);
    }

    /**
     * dispatchAccountState passes verifyToken as the phone, and the text always gets the "+86 "
     * prefix.
     */
    private void showInspectVerify(String phone) {
        PassportHelper.hideKeyboard(hostActivity);

        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.VISIBLE);
        forbidLayout.setVisibility(View.GONE);

        securePhoneText.setText("+86 " + phone);
        phoneVerifyPresenter.setProtocolText(hostActivity, protocolText);

    }

    private void showForbidVerify() {
        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.VISIBLE);
    }

    private void initViews2() {
        // The base initViews runs first because submitButton is used here without being looked up
        // in this class.
        super.initViews();
        normalVerifyLayout = (LinearLayout) rootView.findViewById(R.id.psdk_normal_verify_layout);

        submitButton.setOnClickListener(this);

        inspectVerifyLayout = (RelativeLayout) rootView.findViewById(R.id.psdk_inspect_verify_layout);
        securePhoneText = (TextView) rootView.findViewById(R.id.psdk_tv_secure_phonenum);

        forbidLayout = (RelativeLayout) rootView.findViewById(R.id.psdk_rv_forbid);

        rootView.findViewById(R.id.psdk_forbid_btn).setOnClickListener(this);


        TextView verifyTv = (TextView) rootView.findViewById(R.id.psdk_on_key_verify);
        verifyTv.setOnClickListener(this);

        verifyTv = (TextView) rootView.findViewById(R.id.psdk_tv_change_accout);
        verifyTv.setOnClickListener(this);

        protocolText = (TextView) rootView.findViewById(R.id.psdk_tv_protocol);

        //隐藏登录框
        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            PassportPingback.sendStatistic("get_sms", getRpage());
            submitPhoneCode();
        } else if (v.getId() == R.id.psdk_on_key_verify) {
            onKeyVerifyClick();
        } else if (v.getId() == R.id.psdk_tv_change_accout) {
            // Swaps panels directly, so unlike showNormalVerify it neither calls initRegion nor
            // opens the keyboard.
            inspectVerifyLayout.setVisibility(View.GONE);
            normalVerifyLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.psdk_forbid_btn) {
            hostActivity.finish();
        }
    }


    /**
     * For a login type other than 0 it only resends the SMS code through the base class. Otherwise
     * a "G00000" failure calls handleVerifyState(false), so a level-1 retry comes back here. Other
     * failures show an exit dialog when there is a code, or a network toast when the code is
     * empty.
     */
    private void submitPhoneCode() {
        if (!getRequestType()) {
            PassportPingback.sendStatistic("get_sms", getRpage());
            resendSmsCode();
            return;
        }
        hostActivity.showLoading(null);
        phoneVerifyPresenter.loginWithCode(areaCode, getPhoneNumber(), new ResultListener2() {
            @Override
            public void onSuccess(String data) {
                phoneVerifyPresenter.bindAccountWith(hostActivity, areaCode, getPhoneNumber());
            }

            @Override
            public void onFailed(String code, String msg) {
                if ("G00000".equals(code)) {
                    handleVerifyState(false);
                } else {
                    if (!TextUtils.isEmpty(code)) {
                        hostActivity.dismissLoadingDialog();
                        ConfirmDialog.showExitDialog((Activity) hostActivity, msg, (DialogInterface.OnDismissListener) null);
                    } else {
                        hostActivity.dismissLoadingDialog();
                        ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }


    private void onKeyVerifyClick() {
        hostActivity.showLoading(null);
        // On success the token login is posted to PassportCore's executor instead of running
        // inside this callback.
        phoneVerifyPresenter.requestOneKeyLogin(hostActivity, 26, new ResultListener2() {
            @Override
            public void onSuccess(String data) {
                PassportCore.getExecutor().post(new Runnable() {
                    @Override
                    public void run() {
                        verifyByToken();
                    }
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                hostActivity.dismissLoadingDialog();
                showVerifyError(msg);
            }
        });
    }

    /**
     * A null or empty message is replaced by the default change-phone text, and closing the dialog
     * always returns to normal entry.
     */
    private void showVerifyError(String msg) {
        if (PBUtils.isNullOrEmpty(msg)) {
            msg = hostActivity.getString(R.string.psdk_mobile_verify_failed_and_enter_change_phone);
        }
        ConfirmDialog.showExitDialog(hostActivity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNormalVerify();
            }
        });
    }

    /**
     * Reuses the verifyToken field rather than the one-key result. Every failure, including
     * "G00000", ends in the error dialog.
     */
    private void verifyByToken() {
        phoneVerifyPresenter.loginByToken(verifyToken, new ResultListener2() {
            @Override
            public void onSuccess(String data) {
                phoneVerifyPresenter.bindAccount(hostActivity, verifyToken);
            }

            @Override
            public void onFailed(String code, String msg) {
                hostActivity.dismissLoadingDialog();
                showVerifyError(msg);
            }
        });
    }


    /**
     * The flag chooses the retry path for level 1: true goes through verifyByToken, false goes
     * through submitPhoneCode. Level 2 dispatches on auth type, level 3 shows the forbid panel,
     * and any other level does nothing and leaves the loading dialog shown.
     */
    private void handleVerifyState(boolean showLoadingDialog) {
        CheckEnvResult result = LoginManager.getInstance().getCheckEnvResult();
        switch (result.getLevel()) {
            case 1:
                retryVerify(showLoadingDialog);
                break;
            case 2:
                dispatchAccountState(result.getAuthType());
                break;
            case 3:
                hostActivity.dismissLoadingDialog();
                showForbidVerify();
                break;
        }

    }

    private void retryVerify(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            verifyByToken();
        } else {
            submitPhoneCode();
        }
    }

    /**
     * Auth type 10 shows the inspect panel and 8 shows forbid. Anything else runs PhoneVerifyFlow
     * with an empty email and page code 9; inside the flow the callback fires only for auth type
     * 8, and then this page shows forbid. Page code 9 is what lets request code 100 run the
     * second-inspect SMS check.
     */
    private void dispatchAccountState(int accountState) {
        if (accountState == 10) {
            hostActivity.dismissLoadingDialog();
            showInspectVerify(verifyToken);
        } else if (accountState == 8) {
            hostActivity.dismissLoadingDialog();
            showForbidVerify();
        } else {
            verifyFlow.requestPhoneVerify(areaCode, getPhoneNumber(), "", getPageActionCode(), new DefaultSendCallback() {
                @Override
                public void onComplete() {
                    hostActivity.dismissLoadingDialog();
                    showForbidVerify();
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Returning from a second inspect re-reads the check-env state through the submitPhoneCode
        // retry path.
        if (!hidden) {//进入当前页
            readFromSecondInspect();
            if (fromSecondInspect) {
                handleVerifyState(false);
            }
        }
    }

    @Override
    protected String getRpage() {
        // Online login is checked first, so it wins when both flags are set.
        if (LoginManager.getInstance().isOnlineLogin()) {
            return "ol_verification_phone";
        } else if (LoginManager.getInstance().isAlLogin()) {
            return "al_verification_phone";
        }
        return "verification_phone";
    }

    private void fillPhoneNumber() {
        Object envs = hostActivity.getExtraData();
        if (envs instanceof Bundle) {
            String phoneNumber = ((Bundle) envs).getString("phoneNumber", "");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneInput.setText(phoneNumber);
                // Moves the cursor to the end of the prefilled number.
                phoneInput.setSelection(phoneNumber.length());
            }
        }
    }


    private void readFromSecondInspect() {
        Object envs = hostActivity.getExtraData();
        if (envs instanceof Bundle) {
            // getBoolean returns false when the key is absent. Extras that are not a Bundle leave
            // the previous value in place.
            fromSecondInspect = ((Bundle) envs).getBoolean("from_second_inspect");
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the flow. Its completion shows forbid without dismissing
        // the loading dialog here.
        if (resultCode == Activity.RESULT_OK) {
            verifyFlow.handleActivityResult(data, requestCode, new DefaultSendCallback() {

                @Override
                public void onComplete() {
                    showForbidVerify();
                }
            });
        }
    }

    @Override
    protected int getAreaType() {
        return 2;
    }

    @Override
    protected int getPageActionCode() {
        // dispatchAccountState passes this code to PhoneVerifyFlow, whose second-inspect step only
        // continues for 9.
        return 9;
    }

    @Override
    protected String getPageName() {
        return "VerificationPhoneEntranceUI";
    }
}
