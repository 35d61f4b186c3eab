/*
 * Bottom-sheet dialog that collects a phone number and region code and asks LoginManager to send a
 * verification SMS. getHeaderHeight prefills the region and number, and isPhoneValid decides
 * whether the next button is enabled. login shows the loading state through onFinished and then
 * requests the code, adding the slide-verification token when verifyFlag is true. loginCallback
 * leaves the loading state through initView on every outcome. On success it opens SmsVerifyDialog
 * with the number, area code and verify action, then dismisses itself, unless isSmsFlow returns
 * true. Activity results cover region picking (request 0) and slide verification (1501), and any
 * other result is handed to verifyHelper.
 */
package com.iqiyi.login.sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.ui.StatusCodeMapper;
import com.iqiyi.passport.view.PageHost;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.util.LoginLogger;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passport.res.PassportResources.Layout2;
import com.iqiyi.passport.res.PassportResources.Strings;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.callback.VerificationCallback;
import com.iqiyi.passportsdk.util.ToastUtils;

import org.velreren.basecore.widget.CircleLoadingView;

public class PhoneVerifyDialog extends BottomDialogFragment {
    /**
     * Presenter from AccountFlowProxy, created in onCreateDialog. It wraps the content view,
     * supplies getExtraHeight through getOffset and receives forwarded activity results, so it
     * must exist before any of those run.
     */
    private PageHost verifyHelper;
    public String countryCode; // area code,  e.g.86
    public String regionName; // region name
    public String phone; // phoneNumber

    public EditText phoneInput;
    public View regionView;
    public TextView regionCodeText;

    public TextView nextButton;
    protected View contentView;
    public TextView loadingText;
    public CircleLoadingView loadingView;

    public boolean smsOnly;
    /**
     * Slide-verification token stored by onActivityResult for request 1501 and sent by
     * requestVerificationWithSource. It stays null until that result arrives.
     */
    private String token;

    protected View createContentView() {
        return View.inflate(hostActivity, Layout2.psdk_lite_verify_phone, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is built before the presenter so that wrapView has a view to wrap.
        contentView = createContentView();
        verifyHelper = AccountFlowProxy.getInstance().createPresenter(liteActivity, this);
        logPageShow();
        return createBottomDialog(verifyHelper.wrapView(contentView));
    }

    public String getPhoneText() {
        return phoneInput.getText().toString();
    }

    /**
     * Tints the spinner with the theme's accent colour. When the theme gives none, the view keeps
     * its own colour.
     */
    public void applyLoadingColor(CircleLoadingView view) {
        String color = ThemeManager.getInstance().getTheme().colorAccent;
        if (!TextUtils.isEmpty(color)) {
            view.setLoadingColor(PBUtils.parseColor(color));
        }
    }

    protected void doNext() {
        verifyHelper.reset();
    }

    protected void logPageShow() {
        PingbackBase.sendPingback(getRseat());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Region region;
        String verifyToken;
        // Request 0 returns a picked region in the region extra. The prefix, the saved region and
        // the enabled state of both views are refreshed from it, because phone validity depends on
        // the code.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            region = data.getParcelableExtra("region");
            if (region != null) {
                countryCode = region.code;
                regionName = region.name;
                regionCodeText.setText("+" + countryCode);
                nextButton.setEnabled(isPhoneValid());
                if (regionView != null) {
                    regionView.setEnabled(isPhoneValid());
                }
                LoginLogger.saveRegionCode(countryCode);
                LoginLogger.saveRegionName(region.name);
                showKeyboard(phoneInput);
            }
        } else if (requestCode == 1501 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                verifyToken = data.getStringExtra("token");
            } else {
                verifyToken = null;
            }
            token = verifyToken;
            login(true, true);
        } else {
            // Any other successful result that carries data is passed on to the presenter.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    verifyHelper.startActivityForResult(data, requestCode);
                }
            }
        }
    }

    /**
     * The region comes from the first available source: countryCode if already set, then the code
     * and name saved by LoginLogger, then the SDK's isTaiwan setting, which gives 886 or 86 with
     * the matching name string. For example, with no current code, nothing saved and isTaiwan
     * false, the field shows +86.
     */
    public void getHeaderHeight() {
        String savedCode = LoginLogger.getSavedRegionCode();
        String code = LoginLogger.getSavedRegionName();
        if (!TextUtils.isEmpty(countryCode)) {
            regionCodeText.setText("+" + countryCode);
        } else if (!TextUtils.isEmpty(savedCode)) {
            countryCode = savedCode;
            regionName = code;
            regionCodeText.setText("+" + countryCode);
        } else {
            boolean taiwan = PassportClient.getSdkSettings().isTaiwan();
            countryCode = taiwan ? "886" : "86";
            int nameId = taiwan ? Strings.psdk_phone_my_setting_region_taiwan : Strings.psdk_phone_my_setting_region_mainland;
            regionName = hostActivity.getString(nameId);
            regionCodeText.setText("+" + countryCode);
        }
        // A phone value that PBUtils.isNotDigits rejects is replaced by an empty string instead of
        // being shown. Otherwise the cursor is placed after the last character.
        if (!PBUtils.isNotDigits(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        } else {
            phone = "";
        }
    }

    /**
     * Checks length only, not digits. Code 86 needs exactly 11 characters, 886 exactly 10, and any
     * other code just a non-empty field. For example, 10 characters return false under +86 but
     * true under +886.
     */
    public boolean isPhoneValid() {
        if ("86".equals(countryCode)) {
            return phoneInput.length() == 11;
        }
        if ("886".equals(countryCode)) {
            return phoneInput.length() == 10;
        }
        return phoneInput.length() != 0;
    }

    /**
     * The phone field is read into phone here, and loginCallback later copies it into the
     * arguments for SmsVerifyDialog.
     */
    public void login(boolean showLoading, boolean verifyFlag) {
        if (showLoading) {
            onFinished();
        }
        // The embedded SMS login page reports sl_relogin; every other page reports sl_login.
        if ("LoginBySMSUI".equals(DeviceUtils.getCurrentPageName()) && getRseat().equals("sms_login_embed")) {
            PingbackBase.sendEvent("sl_relogin", getRseat());
        } else {
            PingbackBase.sendEvent("sl_login", getRseat());
        }
        phone = getPhoneText();
        if (verifyFlag) {
            LoginManager.getInstance().requestVerificationWithSource(getTopInset(), this.phone,
                    countryCode, token, loginCallback);
        } else {
            LoginManager.getInstance().requestVerification(getTopInset(), this.phone, countryCode, loginCallback);
        }
    }

    public View.OnClickListener onNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doNext();
        }
    };

    /**
     * Every branch calls initView and re-enables nextButton, which undoes the loading state that
     * login set.
     */
    private VerificationCallback loginCallback = new VerificationCallback() {

        @Override
        public void onSuccess() {
            initView();
            ToastUtils.showToastRes(hostActivity, Strings.psdk_phone_email_register_vcodesuccess);
            hideKeyboard(phoneInput);
            nextButton.setEnabled(true);
            // These keys are the ones SmsVerifyDialog.readArguments reads. page_action_vcode
            // carries the presenter's offset, which the next dialog uses as its verify action.
            Bundle args = new Bundle();
            args.putString("phoneNumber", phone);
            args.putString("areaCode", countryCode);
            args.putInt("page_action_vcode", getExtraHeight());
            DeviceInfo.getInstance().setVerifying(false);
            // With the default isSmsFlow of false, the code-entry dialog opens and this one
            // closes. A true result calls onLoginSucceeded instead and keeps this dialog.
            if (isSmsFlow()) {
                onLoginSucceeded();
            } else {
                SmsVerifyDialog.showDialog(hostActivity.getSupportFragmentManager(), "LiteSmsVerifyUI", args);
                dismiss();
            }
        }

        @Override
        public void onError(String code, String msg) {
            PingbackBase.sendEvent(getRseat(), code);
            initView();
            nextButton.setEnabled(true);
            hideKeyboard(phoneInput);
            CheckEnvResult checkEnvResult = DeviceInfo.getInstance().getCheckEnvResult();
            // Code P00223 with an environment level other than 3 starts slide verification under
            // request 1501, and its result returns to onActivityResult. Every other error only
            // shows the server message.
            if ("P00223".equals(code) && checkEnvResult.getLevel() != 3) {
                LoginUiHelper.startSlideVerify(hostActivity, getFragment(), 1501,
                        checkEnvResult.getToken(), StatusCodeMapper.mapErrorCode(getExtraHeight()));
                return;
            }
            ToastUtils.showToast(hostActivity, msg);
        }

        @Override
        public void onNetworkError() {
            initView();
            nextButton.setEnabled(true);
            PingbackBase.sendEvent("psprt_timeout", getRseat());
            ToastUtils.showToastRes(hostActivity, Strings.psdk_net_err);
        }

        // P00174: too many codes sent to this phone.
        @Override
        public void onRequireBind() {
            initView();
            nextButton.setEnabled(true);
            hideKeyboard(phoneInput);
            PingbackBase.sendEvent("psprt_P00174", getRseat());
            ToastUtils.showToast(hostActivity, getString(Strings.psdk_sms_over_limit_tips));
        }
    };

    /**
     * The fragment that receives the slide-verification result.
     */
    protected Fragment getFragment() {
        return this;
    }

    @Override
    protected int getExtraHeight() {
        return verifyHelper.getOffset();
    }

    @Override
    protected void onFinished() {
        if (regionView != null) {
            regionView.setClickable(false);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        nextButton.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        if (regionView != null) {
            regionView.setOnClickListener(onNextClick);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
        nextButton.setVisibility(View.VISIBLE);
    }

    protected boolean isSmsFlow() {
        return false;
    }

    /**
     * Called after a successful code request only when isSmsFlow returns true. It does nothing in
     * this class.
     */
    protected void onLoginSucceeded() {

    }

    @Override
    protected void onBackPressed() {
        finishActivity();
    }

    /**
     * Pingback seat for page-show and login events; login compares it with sms_login_embed.
     */
    public String getRseat() {
        return "ol_verification_phone";
    }
}
