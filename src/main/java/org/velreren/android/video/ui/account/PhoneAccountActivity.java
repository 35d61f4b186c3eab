/*
 * Runs the account and login flow as one activity that swaps registered page fragments inside a
 * shared container and picks the first page from intent extras. For each incoming intent,
 * onNewIntent reads the action id and related extras, lets the controller and an optional reg_key
 * JSON change that id, and stores tracking extras in LoginManager. It then hands off to
 * routeLoggedIn or routeNotLoggedIn, depending on PassportCore's login state. When no explicit
 * page fits a logged-out user, routing falls back to SMS, mobile or password login, sometimes
 * after a one-key phone prefetch raced against a three-second timer. onPageSwitch keeps the title
 * bar in step with the page, while finish and onDestroy settle the activity result and clear
 * shared login state.
 */
package org.velreren.android.video.ui.account;

import android.content.Context;
import com.iqiyi.passport.util.PBUtils;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.h.interflow.InterflowHelper;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.pui.DefaultPhoneAccountController;
import com.iqiyi.pui.PhoneAccountController;
import com.iqiyi.pui.phone.BindPhoneNumberUI;
import com.iqiyi.pui.phone.PhoneSettingPwdUI;
import com.iqiyi.pui.phone.ThirdPartyBindUI;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI;
import com.iqiyi.pui.login.LoginByMobileUI;
import com.iqiyi.pui.login.LoginByPhoneUI;
import com.iqiyi.pui.login.LoginBySmsFragment;
import com.iqiyi.pui.login.QrLoginFragment;
import com.iqiyi.pui.login.ResmsLoginFragment;
import com.iqiyi.pui.login.ResnsLoginFragment;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.modifypwd.ModifyPwdApplyFragment;
import com.iqiyi.pui.modifypwd.ModifyPwdEmailUI;
import com.iqiyi.pui.modifypwd.ModifyPwdEntranceUI;
import com.iqiyi.pui.modifypwd.ModifyPwdPhoneUI;
import com.iqiyi.pui.modifypwd.ModifyPwdSentUI;
import com.iqiyi.pui.sns.PhoneSnsLoginPage;
import com.iqiyi.pui.util.ErrorCodeMapper;
import com.iqiyi.pui.util.SmsCountdownTimer;
import com.iqiyi.pui.login2.VerificationPhoneEntranceUi;
import com.iqiyi.pui.login2.SetPasswordUI;
import com.iqiyi.pui.deviceverify.NewDeviceVerifyUI;
import com.iqiyi.pui.deviceverify.PhoneVerifyCode;
import com.iqiyi.pui.deviceverify.PhoneVerifyDeviceUI;
import com.iqiyi.pui.deviceverify.PhoneVerifyEmailCodeUi;
import com.iqiyi.pui.deviceverify.PhoneVerifyQrCodeUi;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.basecore.widget.CircleLoadingView;

import psdk.v.OWV;
import psdk.view.PRL;
import psdk.view.PTB;

/**
 * Page ids passed to showPage, registerPage and the showPageWithData variants are AccountPage
 * ordinals, so the enum order and the registrations in registerPages must agree.
 */
public class PhoneAccountActivity extends PuiPresenterActivity {

    private static final String TAG = "AccountBaseActivity";
    ViewGroup mainContainer;
    private PTB titleBar = null;
    private TextView titleCenterView;
    private TextView titleRightView;
    private ImageView titleRightImageView;
    private TextView titleBackView;
    /**
     * Defaults to 1 when the intent carries no "actionid". For a logged-in user, 1 shows the
     * already-logged-in toast and finishes; for a logged-out user it reaches the default branch
     * and routeByLoginState.
     */
    private int actionId = 1;
    /**
     * Read only when building the SNS login-failure toast in showLoginFailToast.
     */
    private int loginType = -1;
    /**
     * Chooses the path through routeByLoginState: when true, the failure toast and SMS routing run
     * and the last-page checks are skipped.
     */
    private boolean toastLoginFailed = false;
    /**
     * Passed on unchanged as page data to VERIFY_SMS_CODE (action 36), LOGIN_RESMS and the
     * security page opened for action 44.
     */
    private Bundle keyBundle;
    private PRL loadingLayout;
    /**
     * Created anew for every intent that gets past the controller checks, and released in
     * onDestroy; it stays null if no intent ever got that far.
     */
    private OWV otherWayView;
    /**
     * -1 means no saved page. onCreate restores it from "current_page_id", and routeLoggedIn reads
     * it in case 2 and in its default branch.
     */
    private int currentPageId = -1;
    /**
     * Built lazily by getController and kept for the life of this activity.
     */
    private PhoneAccountController controller;
    /**
     * The timer sets prefetchTimeout and the prefetch callbacks set prefetchFinished. Each side
     * checks the other's flag, so only whichever finishes first routes to a page.
     */
    private boolean prefetchTimeout = false;  // 预取手机号超时标记位
    private boolean prefetchFinished = false;  // 预取手机号是否完毕

    /**
     * With saved state, the interflow check is skipped and the saved page id is restored before
     * initActivity, so routeLoggedIn can reopen that page. On a fresh launch, initActivity runs
     * only when the interflow callback reports it did not complete a login; when it did, this
     * method opens no page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentPageId = savedInstanceState.getInt("current_page_id", -1);
            initActivity();
        } else {
            InterflowHelper.checkInterflowLogin(this, new InterflowActivity.LoginCheckCallback() {
                @Override
                public void onResult(boolean done) {
                    if (!done) {
                        initActivity();
                    }
                }
            });
        }
    }

    /**
     * Resets fingerprint state and window appearance, then feeds the launch intent through
     * onNewIntent. The first page is therefore chosen by the same code that handles later intents.
     * The router is bound only after that first routing.
     */
    private void initActivity() {
        FingerprintLoginHelper.setFingerKeystoreEnabled(false);
        // 重置指纹状态
        FingerLoginHelper.resetFingerState();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        DeviceIdentity.init();

        onNewIntent(getIntent());

        PassportCore.getInstance().getRouter().bindActivity(this);
    }

    /**
     * The layout and title views are inflated once, on the first intent; later intents reuse them.
     * initTitleViews must run before any routing, because routing touches titleBar and
     * loadingLayout.
     */
    @Override
    protected void onNewIntent(Intent receivedIntent) {
        super.onNewIntent(receivedIntent);
        if (mainContainer == null) {
            setContentView(AccountResources.layout.psdk_main_phone_user_root);
            initTitleViews();
            mainContainer = (ViewGroup) findViewById(AccountResources.id.mainContainer);
            attachContainer(mainContainer);
        }

        // 要重置User的登录状态
        LoginManager.getInstance().setLoginSuccess(false);

        // Missing extras fall back to actionid 1, loginType -1 and toastLoginFailed false.
        actionId = PBUtils.getIntExtra(receivedIntent, "actionid", 1);
        loginType = PBUtils.getIntExtra(receivedIntent, "loginType", -1);
        toastLoginFailed = PBUtils.getBooleanExtra(receivedIntent, "toastLoginFailed", false);
        keyBundle = PBUtils.getBundleExtra(receivedIntent, "key_bundle");

        // Actions 17 and 30 keep any login task already held by LoginManager; every other action
        // clears it before routing.
        if (actionId != 17 && actionId != 30) {
            LoginManager.getInstance().setTask(null);
        }

        // The controller inspects the intent twice, first by result code and then by request code.
        // STATE_LOGIN returns at once and skips the tracking extras, reg_key and routing.
        // STATE_REGISTER rewrites actionId to 7, which neither routing switch lists: a logged-out
        // user then goes through routeByLoginState, and a logged-in user gets the saved page or
        // UNDERLOGIN.
        int state = getController().getResultCode(receivedIntent);
        if (state == PhoneAccountController.STATE_LOGIN) {
            return;
        }
        if (state == PhoneAccountController.STATE_REGISTER) {
            actionId = 7;
        }

        state = getController().getRequestCode(receivedIntent);
        if (state == PhoneAccountController.STATE_LOGIN) {
            return;
        }
        if (state == PhoneAccountController.STATE_REGISTER) {
            actionId = 7;
        }

        // These tracking extras are stored only once both controller checks have let the intent
        // through.
        LoginManager.getInstance().setRpage(PBUtils.getStringExtra(receivedIntent, "rpage"));
        LoginManager.getInstance().setBlock(PBUtils.getStringExtra(receivedIntent, "block"));
        LoginManager.getInstance().setRseat(PBUtils.getStringExtra(receivedIntent, "rseat"));
        LoginManager.getInstance().setPlug(PBUtils.getStringExtra(receivedIntent, "plug"));
        LoginManager.getInstance().setRequestCode(PBUtils.getIntExtra(receivedIntent, "requestCode", 0));

        // parseRegKey runs after the controller override, so a usable biz_sub_id can replace even
        // the forced 7. setActionId then records the final value, and onDestroy resets it to -1.
        parseRegKey(receivedIntent);
        LoginManager.getInstance().setActionId(actionId);
        otherWayView = new OWV(this);

        // Login state is read at routing time, so the same action id can lead to different pages.
        // For example, 15 opens the password entrance in both switches, but 2 is handled only when
        // logged in.
        if (PassportCore.isLoggedIn()) {
            routeLoggedIn(actionId);
        } else {
            routeNotLoggedIn(receivedIntent, actionId);
        }
    }

    /**
     * Maps an action id to a page or flow for a user who is not logged in. Ids 11, 12 and 13 all
     * open the QR login page and differ only in the login source recorded in LoginManager.
     */
    private void routeNotLoggedIn(Intent intent, int action) {
        switch (action) {
            case 3:
                showPageWithDataMode(AccountPage.BIND_PHONE_NUMBER.ordinal(), true, null);
                break;
            case 4:
                // Action 4 sets login mode 3 and enters the third-party flow with the register
                // flag on. It ends on LOGIN_MOBILE, REGISTER or LOGIN_SMS, depending on how the
                // phone prefetch goes.
                LoginManager.getInstance().setLoginMode(3);
                onThirdPartyClick(true);
                break;
            case 6:
                showPage(AccountPage.BAIDU_LOGIN.ordinal());
                break;
            case 9:
                showPage(AccountPage.VERIFY_DEVICE.ordinal());
                break;
            case 10:
                LogBuffer.log(TAG, "SMS_LOGIN");
                showPage(AccountPage.LOGIN_SMS.ordinal());
                break;
            case 11:
                LoginManager.getInstance().setLoginSource("qr_login");
                showPage(AccountPage.LOGIN_QR_CODE.ordinal());
                break;
            case 12:
                LoginManager.getInstance().setLoginSource("accguard_unprodevlogin_QR");
                showPage(AccountPage.LOGIN_QR_CODE.ordinal());
                break;
            case 13:
                LoginManager.getInstance().setLoginSource("accguard_loggedout_QR");
                showPage(AccountPage.LOGIN_QR_CODE.ordinal());
                break;
            case 15:
                // Actions 15 and 48 open the same password entrance page, one with
                // ModifyPwdCall.from(0) and the other with ModifyPwdCall.from(6).
                LoginHelper.getInstance().setModifyPwdCall(ModifyPwdCall.from(0));
                showPage(AccountPage.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                handleAction(intent);
                break;
            case 23:
                showPageWithDataDefault(AccountPage.LOGIN_PHONE.ordinal(), null);
                break;
            case 24:
            case 30:
            case 41:
                showPageWithDataDefault(AccountPage.LOGIN_PHONE.ordinal(), null);
                break;
            case 27:
                // The activity finishes right after starting the WeChat login, while the QQ login
                // in case 28 leaves it open.
                otherWayView.loginWithWechat(this, false);
                finish();
                break;
            case 28:
                otherWayView.loginWithQq(this);
                break;
            case 29:
                showPage(AccountPage.VERIFY_DEVICE_H5.ordinal());
                break;
            case 33:
                LogBuffer.log(TAG, "LOGIN_MOBILE");
                showPage(AccountPage.LOGIN_MOBILE.ordinal());
                break;
            case 38:
                // The web page opens, and the activity finishes, only when privacy has been
                // accepted; otherwise this case shows no page.
                openCancelAccountPage();
                break;
            case 44:
                // Opens the QR verification page through launchSecurityPage with useMode false, so
                // the mode argument is dropped and keyBundle goes in as data.
                launchSecurityPage(false, false, keyBundle);
                break;
            case 48:
                LoginHelper.getInstance().setModifyPwdCall(ModifyPwdCall.from(6));
                showPage(AccountPage.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            default:
                // Reached by every unlisted id, including the default 1 and the 7 forced by
                // STATE_REGISTER.
                routeByLoginState();
                break;
        }
    }

    /**
     * showLoginFailToast routes only when toastLoginFailed is true, and the block below runs only
     * when it is false, so exactly one routing path runs. Its order: a last page named
     * "LoginByQRCodeUI" gives QR login; otherwise an existing resns session gives RESNS login;
     * otherwise the third-party flow runs without the register flag.
     */
    private void routeByLoginState() {
        showLoginFailToast();

        if (!toastLoginFailed) {
            if ("LoginByQRCodeUI".equals(DeviceUtils.getCurrentPageName())) {
                showPage(AccountPage.LOGIN_QR_CODE.ordinal());
            } else if (DeviceUtils.hasResnsSession()) {
                showPage(AccountPage.LOGIN_RESNS.ordinal());
            } else {
                onThirdPartyClick(false);
            }
        }
    }

    /**
     * Both LoginManager flags are cleared first, so a fromVerification value set by an earlier
     * intent does not carry over. Only the boolean extra keyed "AccountBaseActivity" turns it back
     * on.
     */
    private void handleAction(Intent receivedIntent) {
        LoginManager.getInstance().setFromVerification(false);
        LoginManager.getInstance().setSkipFlag(false);
        boolean have = receivedIntent.getBooleanExtra("AccountBaseActivity", false);
        if (have) {
            LoginManager.getInstance().setFromVerification(true);
        }

        showPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    /** On back from the title bar: a user who is logged in by now is reported as RESULT_OK. */
    private void routeLoggedInBack() {
        if (PassportCore.isLoggedIn()) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Maps an action id to a page for a user who is already logged in.
     */
    private void routeLoggedIn(int action) {
        switch (action) {
            case -2:
                showPage(AccountPage.UNDERLOGIN.ordinal());
                break;
            case 1:
                ToastUtils.showToast(this,
                        getString(AccountResources.string.psdk_phone_my_account_has_login));
                finish();
                break;
            case 2:
                // The title bar is hidden here only when a saved page id exists, which is the
                // state-restore case.
                if (currentPageId != -1) {
                    titleBar.setVisibility(View.GONE);
                }
                // This overload passes the action id itself, not a Bundle, as the page data.
                showPageWithData(AccountPage.EDIT_PERSONAL_INFO.ordinal(), actionId);
                break;
            case 3:
                openSafeInspectEmail();
                break;
            case 8:
                showPage(AccountPage.BIND_PHONE_H5.ordinal());
                break;
            case 14:
                // ACCOUNT_PROTECT and TRUST_DEVICE (case 31) both receive isNeedRefreshData true.
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isNeedRefreshData", true);
                showPageWithData(AccountPage.ACCOUNT_PROTECT.ordinal(), bundle2);
                break;
            case 15:
                LoginHelper.getInstance().setModifyPwdCall(ModifyPwdCall.from(0));
                showPage(AccountPage.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                LoginManager.getInstance().setFromVerification(false);
                LoginManager.getInstance().setSkipFlag(false);
                showPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal());
                break;
            case 18:
                openSafeInspectPhone();
                break;
            case 19:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMdeviceChangePhone", true);
                showPageWithData(AccountPage.CHANGE_PHONE.ordinal(), bundle);
                break;
            case 20:
                // Actions 20 and 43 open their pages through the controller: onResume the phone-number
                // page, onDestroy the primary-device page once account_mdevice_info answers.
                getController().onResume();
                break;
            case 22:
                // The modify-password flag is set in LoginManager before the apply page opens.
                LoginManager.getInstance().setModifyPwdFlag(true);
                showPage(AccountPage.MODIFY_PWD_APPLY.ordinal());
                break;
            case 31:
                Bundle bun = new Bundle();
                bun.putBoolean("isNeedRefreshData", true);
                showPageWithData(AccountPage.TRUST_DEVICE.ordinal(), bun);
                break;
            case 36:
                showPageWithData(AccountPage.VERIFY_SMS_CODE.ordinal(), keyBundle);
                break;
            case 37:
                openDeleteAccountPage();
                break;
            case 38:
                openCancelAccountPage();
                break;
            case 41:
                showPageWithDataDefault(AccountPage.LOGIN_PHONE.ordinal(), null);
                break;
            case 43:
                getController().onDestroy();
                break;
            case 45:
                showPage(AccountPage.PENDANT_UI_PAGE.ordinal());
                break;
            case 48:
                LoginHelper.getInstance().setModifyPwdCall(ModifyPwdCall.from(6));
                showPage(AccountPage.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            default:
                // A saved page is reopened only when the action id lands here. A restore whose
                // intent still carries id 1 is handled by case 1 instead. EDIT_PERSONAL_INFO also
                // hides the title bar here, as case 2 does, and when nothing was saved UNDERLOGIN
                // opens.
                if (currentPageId != -1) {
                    showPage(currentPageId);
                    if (currentPageId == AccountPage.EDIT_PERSONAL_INFO.ordinal()) {
                        titleBar.setVisibility(View.GONE);
                    }
                } else {
                    showPage(AccountPage.UNDERLOGIN.ordinal());
                }
                break;
        }
    }

    /**
     * Gives the inspection page the user's email with page_action_vcode 2. openSafeInspectPhone
     * sends the same page phone, area code and email with 12.
     */
    private void openSafeInspectEmail() {
        Bundle bundle = new Bundle();
        bundle.putString("email", VipUtils.getUserEmail());
        bundle.putInt("page_action_vcode", 2);
        showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void openSafeInspectPhone() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", VipUtils.getUserPhone());
        bundle.putString("areaCode", VipUtils.getUserAreaCode());
        bundle.putString("email", VipUtils.getUserEmail());
        bundle.putInt("page_action_vcode", 12);
        showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * The query-and-cancel URL takes lang=tw or lang=cn from the SDK language. The activity
     * finishes after handing the URL to the SDK's page opener.
     */
    private void openCancelAccountPage() {
        if (PassportPrefs.isPrivacyAccepted()) {
            openWebView(isTraditionalChinese()
                    ? "https://m.video.example/m/security/queryAndCancel?lang=tw&fc=baselineandroid&isHideNav=1"
                    : "https://m.video.example/m/security/queryAndCancel?lang=cn&fc=baselineandroid&isHideNav=1");
            finish();
        }
    }

    /**
     * The literal goes on the left of equals, so a null language gives false and the "cn" URLs are
     * used. Only the exact value "zh_TW" picks "tw".
     */
    private boolean isTraditionalChinese() {
        return "zh_TW".equals(PassportClient.getSdkConfig().getLanguage());
    }

    /**
     * Builds a "webview" action bundle with a null title and the URL, and lets the SDK settings
     * object open it. Callers finish this activity afterwards.
     */
    private void openWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        PassportCore.getSdkSettings().openPage(bundle);
    }

    /**
     * Same flow as openCancelAccountPage with the delete-account URL: the page opens and the
     * activity finishes only when privacy has been accepted.
     */
    private void openDeleteAccountPage() {
        if (PassportPrefs.isPrivacyAccepted()) {
            openWebView(isTraditionalChinese()
                    ? "https://m.video.example/m/security/deleteAccount?redirect=&lang=tw&fc=baselineandroid&isHideNav=1"
                    : "https://m.video.example/m/security/deleteAccount?redirect=&lang=cn&fc=baselineandroid&isHideNav=1");
            finish();
        }
    }

    /**
     * Shows the SMS-code verification page with the caller's mode and bundle.
     */
    @Override
    public void launchPage(Context context, int page, boolean mode,
            Bundle bundle) {
        showPageWithDataMode(AccountPage.VERIFY_SMS_CODE.ordinal(), mode, bundle);
    }

    /**
     * 根据号码，判断是短信登录or再次登录
     */
    private void routeSmsLogin() {

        // Both the last username and the area code must be non-empty before the relogin choice is
        // made. A stored username with an empty area code goes to routeDefaultLogin instead.
        UserInfo userInfo = PassportCore.getUserInfo();
        if (PBUtils.isNullOrEmpty(userInfo.getLastUname())
                || PBUtils.isNullOrEmpty(userInfo.getAreaCode())) {

            routeDefaultLogin();
        } else {
            String pageType = DeviceUtils.getCurrentPageName();
            //上次登录的页面是短信登录或者指纹验证的页面时，显示短信再次登录页面，否则显示短信登录页面
            if ("LoginBySMSUI".equals(pageType)
                    || "login_last_by_finger".equals(pageType)) {
                showPageWithData(AccountPage.LOGIN_RESMS.ordinal(), keyBundle);
            } else {
                showPage(AccountPage.LOGIN_SMS.ordinal());
            }
        }
    }

    /**
     * Picks SMS login when PassportHelper reports SIM support, and the phone/password page
     * otherwise.
     */
    private void routeDefaultLogin() {
        if (PassportHelper.isSimSupported()) {
            showPage(AccountPage.LOGIN_SMS.ordinal());
        } else {
            showPage(AccountPage.LOGIN_PHONE.ordinal());
        }
    }

    /**
     * The toast names the SNS provider resolved from loginType. SMS routing then runs, and
     * routeByLoginState adds no other page for this intent.
     */
    private void showLoginFailToast() {
        if (toastLoginFailed) {
            ToastUtils.showToast(this,
                    getString(AccountResources.string.psdk_sns_login_fail,
                    getString(PassportHelper.getSnsTitleRes(loginType))));
            routeSmsLogin();
        }
    }

    /**
     * Sends the "psprt_thirdbtn" pingback on every call. With the flag on, the outcomes are
     * register-style pages (LOGIN_MOBILE, REGISTER or LOGIN_SMS); with it off, they are login
     * pages.
     */
    public void onThirdPartyClick(boolean isRegisterTab2Sms) {
        PassportPingback.sendPopPingback("psprt_thirdbtn");

        if (PassportHelper.isOneKeyLoginAvailable(this)) {
            prefetchPhone(isRegisterTab2Sms);
        } else {
            if (isRegisterTab2Sms) {
                showPage(AccountPage.REGISTER.ordinal());
            } else {
                routeSmsLogin();
            }
        }
    }

    private void prefetchPhone(final boolean isRegisterTab2Sms) {
        // A still-valid earlier prefetch routes at once, without showing the loader or starting
        // the timer.
        if (PassportHelper.isPrefetchValid()) {
            routeAfterPrefetch(isRegisterTab2Sms);
            return;
        }

        // Both flags are reset before the timer starts, so values left by an earlier attempt
        // cannot block this one.
        loadingLayout.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        prefetchTimeout = false;
        prefetchFinished = false;
        startPrefetchTimer(isRegisterTab2Sms);

        PassportHelper.prefetchPhoneNumber(this, new org.velreren.video.module.icommunication.Callback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                // 超时后不再处理
                if (!prefetchTimeout && obj instanceof String) {
                    // Only a String result counts as success. Any other object leaves
                    // prefetchFinished false, and the timer takes over after three seconds.
                    prefetchFinished = true;
                    LogBuffer.logFormat(TAG, "prefetch phone success time is %d", System.currentTimeMillis() - startTime);
                    loadingLayout.setVisibility(View.GONE);
                    routeAfterPrefetch(isRegisterTab2Sms);
                }
            }

            @Override
            public void onFail(Object data) {
                // 超时后不再处理
                if (!prefetchTimeout) {
                    prefetchFinished = true;
                    LogBuffer.logFormat(TAG, "prefetch phone fail time is %d", System.currentTimeMillis() - startTime);
                    loadingLayout.setVisibility(View.GONE);

                    // If this failure comes before the timeout, the register flag opens REGISTER
                    // and otherwise SMS routing runs. When the timer fires later, it sees
                    // prefetchFinished and only sets the timeout flag.
                    if (isRegisterTab2Sms) {
                        showPage(AccountPage.REGISTER.ordinal());
                    } else {
                        routeSmsLogin();
                    }
                }
            }
        });
    }

    /**
     * With the register flag on, LOGIN_MOBILE opens whatever account was used last. Without it,
     * the page depends on the last username saved in UserInfo.
     */
    private void routeAfterPrefetch(boolean isRegisterTab2Sms) {

        if (isRegisterTab2Sms) {
            showPageWithData(AccountPage.LOGIN_MOBILE.ordinal(), null);
        } else {
            UserInfo userInfo = PassportCore.getUserInfo();
            String authCookie = userInfo.getLastUname();
            // When no username was saved before, the mobile login page opens directly.
            if (PBUtils.isNullOrEmpty(authCookie)) {
                showPageWithData(AccountPage.LOGIN_MOBILE.ordinal(), null);
            } else {
                // The saved username is masked with its area code and compared with LoginManager's
                // last login phone. A match, or a username containing "@", leads to LOGIN_MOBILE;
                // for example, "name@mail" opens it whatever the phone comparison gives.
                String maskedPhoneNum = LoginUiHelper.maskPhone(userInfo.getAreaCode(), authCookie);
                String lastLoginPhone = LoginManager.getInstance().getLastLoginPhone();
                // 没有免密登录过会显示短信登录页面
                if (maskedPhoneNum.equals(lastLoginPhone) || (!TextUtils.isEmpty(authCookie) && authCookie.contains("@"))) {
                    showPageWithData(AccountPage.LOGIN_MOBILE.ordinal(), null);
                } else {
                    if (!maskedPhoneNum.equals(lastLoginPhone)) {
                        // On this fall-through, LoginManager's last fail code is sent as a
                        // statistic under "A7", and then SMS routing runs.
                        PassportPingback.sendStatistic(String.valueOf(LoginManager.getInstance().getLastFailCode()), "A7");
                    }
                    routeSmsLogin();
                }
            }
        }
    }

    // 3秒内没预取到手机号时，改走短信登录
    private void startPrefetchTimer(final boolean isRegisterTab2Sms) {
        // Runs for 3000 ms with 1000 ms steps; only the finish callback is used.
        SmsCountdownTimer timer = new SmsCountdownTimer(3000, 1000);
        timer.setListener(new SmsCountdownTimer.CountdownFinishListener() {
            @Override
            public void onCountdownFinished() {
                // The timeout flag is set even when the prefetch already finished, so a callback
                // arriving later is ignored.
                prefetchTimeout = true;
                if (!prefetchFinished) {
                    PassportPingback.sendPopPingback("quick_getphoneex");
                    loadingLayout.setVisibility(View.GONE);
                    LogBuffer.log(TAG, "prefetch phone is over 2s");
                    // After a timeout the register flag leads to LOGIN_SMS, while a failed
                    // prefetch leads to REGISTER. registerPages maps both ids to
                    // LoginBySmsFragment, and onPageSwitch gives both the same title.
                    if (isRegisterTab2Sms) {
                        showPage(AccountPage.LOGIN_SMS.ordinal());
                    } else {
                        routeSmsLogin();
                    }
                }
            }
        });
        timer.start();
    }

    /**
     * Expects a reg_key extra such as {"biz_params":{"biz_sub_id":"..."}}. An empty extra, invalid
     * JSON, a missing biz_params object or an empty biz_sub_id each leave actionId unchanged.
     * Otherwise ErrorCodeMapper gets the whole biz_params object, the sub id and the current
     * actionId.
     */
    private void parseRegKey(Intent data) {
        String regKey = PBUtils.getStringExtra(data, "reg_key");
        if (TextUtils.isEmpty(regKey)) {
            return;
        }
        JSONObject regKeyObject = null;
        try {
            regKeyObject = new JSONObject(regKey);
        } catch (JSONException e) {
            LogBuffer.logFormat(TAG, "new JSONObject(reg_key):%s", e.getMessage());
        }

        if (regKeyObject != null) {
            JSONObject bizParams = regKeyObject.optJSONObject("biz_params");
            if (bizParams != null) {
                String subId = bizParams.optString("biz_sub_id");
                if (!TextUtils.isEmpty(subId)) {
                    actionId = ErrorCodeMapper.mapErrorCode(bizParams, subId, actionId);
                }
            }
        }

    }

    /**
     * Every activity result goes to the controller after the superclass has handled it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getController().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page registration happens in this callback rather than in onCreate.
     */
    @Override
    public void onAfterCreate() {
        registerPages();
    }

    /**
     * The key matches the one onCreate reads, so a recreated activity can reopen the page that was
     * showing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page_id", getCurrentPage());
    }

    /**
     * Keeps references to the title bar's child views for onPageSwitch and the public getters. It
     * also finds the loading overlay that prefetchPhone shows and hides.
     */
    private void initTitleViews() {
        titleBar = (PTB) findViewById(AccountResources.id.phoneTitleLayout);
        titleRightView = titleBar.getRightTv();
        titleRightImageView = titleBar.getRightImageView();
        titleCenterView = titleBar.getCenterTv();
        titleBackView = titleBar.getLeftBackImgView();
        // Back applies the logged-in back routing first, so its result is set before the activity
        // finishes.
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeLoggedInBack();
                PassportHelper.exitActivity(PhoneAccountActivity.this);
            }
        });
        loadingLayout = (PRL) findViewById(AccountResources.id.pr_on_loading);

        CircleLoadingView view = (CircleLoadingView) findViewById(AccountResources.id.loading_view);
        // The spinner color comes from the current theme's accent color string, parsed by
        // NetworkUtils.
        view.setLoadingColor(NetworkUtils.parseColor(ThemeManager.getInstance().getTheme().colorAccent));
    }

    /**
     * Several ids share a fragment class: LOGIN_PHONE, LOGIN_MAIL and LOGIN_REPWD use
     * LoginByPhoneUI, LOGIN_SMS and REGISTER use LoginBySmsFragment, and both SMS-code ids use
     * PhoneVerifyCode. The id decides the title and the routing.
     */
    private void registerPages() {
        registerPage(AccountPage.LOGIN_PHONE.ordinal(), LoginByPhoneUI.class);
        registerPage(AccountPage.LOGIN_MAIL.ordinal(), LoginByPhoneUI.class);
        registerPage(AccountPage.LOGIN_SMS.ordinal(), LoginBySmsFragment.class);
        registerPage(AccountPage.LOGIN_REPWD.ordinal(), LoginByPhoneUI.class);
        registerPage(AccountPage.LOGIN_RESMS.ordinal(), ResmsLoginFragment.class);
        registerPage(AccountPage.LOGIN_RESNS.ordinal(), ResnsLoginFragment.class);
        registerPage(AccountPage.LOGIN_QR_CODE.ordinal(), QrLoginFragment.class);
        registerPage(AccountPage.LOGIN_MOBILE.ordinal(), LoginByMobileUI.class);
        registerPage(AccountPage.VERIFY_QR_CODE.ordinal(), PhoneVerifyQrCodeUi.class);
        registerPage(AccountPage.SNSLOGIN.ordinal(), PhoneSnsLoginPage.class);
        registerPage(AccountPage.REGISTER.ordinal(), LoginBySmsFragment.class);
        registerPage(AccountPage.BIND_PHONE_NUMBER.ordinal(), BindPhoneNumberUI.class);
        registerPage(AccountPage.VERIFY_DEVICE.ordinal(), PhoneVerifyDeviceUI.class);
        registerPage(AccountPage.VERIFY_SMS_CODE.ordinal(), PhoneVerifyCode.class);
        registerPage(AccountPage.VERIFY_SMS_CODE2.ordinal(), PhoneVerifyCode.class);
        registerPage(AccountPage.VERIFY_DEVICE_H5.ordinal(), NewDeviceVerifyUI.class);
        registerPage(AccountPage.BIND_PHONE_H5.ordinal(), ThirdPartyBindUI.class);
        registerPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal(), VerificationPhoneEntranceUi.class);
        registerPage(AccountPage.INSPECT_SAFE_PAGE.ordinal(), PhoneSafetyInspectionUI.class);
        registerPage(AccountPage.VERIFY_EMAIL_CODE.ordinal(), PhoneVerifyEmailCodeUi.class);
        registerPage(AccountPage.SETTING_PWD.ordinal(), PhoneSettingPwdUI.class);
        registerPage(AccountPage.MODIFY_PWD_ENTRANCE.ordinal(), ModifyPwdEntranceUI.class);
        registerPage(AccountPage.MODIFY_PWD_APPLY.ordinal(), ModifyPwdApplyFragment.class);
        registerPage(AccountPage.MODIFY_PWD_EMAIL.ordinal(), ModifyPwdEmailUI.class);
        registerPage(AccountPage.MODIFY_PWD_PHONE.ordinal(), ModifyPwdPhoneUI.class);
        registerPage(AccountPage.MODIFY_PWD_SENT.ordinal(), ModifyPwdSentUI.class);
        registerPage(AccountPage.VERIFICATION_PHONE_SETPWD.ordinal(), SetPasswordUI.class);

        // The controller's onCreate is called only after every page above is registered.
        getController().onCreate();
    }

    /**
     * The static factory is checked only on the first call. Once a controller exists, setting the
     * factory later has no effect on this activity.
     */
    private PhoneAccountController getController() {
        if (controller == null) {
            if (PhoneAccountController.factory == null) {
                controller = new DefaultPhoneAccountController(this);
            } else {
                controller = PhoneAccountController.factory.create(this);
            }
        }

        return controller;
    }

    @Override
    protected int getPageType() {
        return 2;
    }

    /**
     * Both right-hand title views are hidden and made unclickable on every switch, so a page that
     * needs them must show them again through the getters. In the chain below, the first matching
     * branch wins.
     */
    @Override
    public void onPageSwitch(int pageId) {
        titleRightView.setVisibility(View.GONE);
        titleRightView.setClickable(false);

        titleRightImageView.setVisibility(View.GONE);
        titleRightImageView.setClickable(false);

        if (pageId == AccountPage.LOGIN_PHONE.ordinal() || pageId == AccountPage.LOGIN_MAIL.ordinal()) {
            setTitleRes(AccountResources.string.psdk_phonelogintitle);
        } else if (pageId == AccountPage.LOGIN_SMS.ordinal() || pageId == AccountPage.REGISTER.ordinal()) {
            setTitleRes(AccountResources.string.psdk_login_or_register);
        } else if (pageId == AccountPage.LOGIN_RESMS.ordinal()) {
            setTitleRes(AccountResources.string.psdk_phone_my_account_login_sms);
        } else if (pageId == AccountPage.LOGIN_RESNS.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_my_account_relogin);
        } else if (pageId == AccountPage.LOGIN_QR_CODE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_my_account_scan_login);
        } else if (pageId == AccountPage.LOGIN_MOBILE.ordinal() || pageId == AccountPage.LOGIN_REPWD.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_my_account_mobile_login);
        } else if (pageId == AccountPage.VERIFY_QR_CODE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_my_account_device_grant);
        } else if (pageId == AccountPage.UNDERLOGIN.ordinal()) {
            setTitleRes(AccountResources.string.psdk_phone_my_setting_account_management);
        } else if (pageId == AccountPage.SNSLOGIN.ordinal()) {
            // A title resource of 0 clears the text and hides the whole title bar, as for the SNS,
            // Baidu, H5 and pendant pages.
            setTitleRes(0);
        }  else if (pageId == AccountPage.BAIDU_LOGIN.ordinal()) {
            setTitleRes(0);
        } else if (pageId == AccountPage.VERIFY_DEVICE_H5.ordinal()) {
            setTitleRes(0);
        } else if (pageId == AccountPage.BIND_PHONE_H5.ordinal()) {
            setTitleRes(0);
        } else if (pageId == AccountPage.BIND_PHONE_NUMBER.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_bind_phone_number);
        } else if (pageId == AccountPage.VERIFY_DEVICE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_my_account_device_grant);
        } else if (pageId == AccountPage.PRIMARYDEVICE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_bind_phone_number_primarydevice);
        } else if (pageId == AccountPage.PHONENUMBER.ordinal()) {
            setTitleRes(AccountResources.string.psdk_phone_my_account_primarydevice_phone);
        } else if (pageId == AccountPage.EDIT_PERSONAL_INFO.ordinal()) {
            setTitleRes(AccountResources.string.psdk_personal_edit_info);
        } else if (pageId == AccountPage.EDIT_NICKNAME_INFO_PAGE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_editinfo_set_nickname);
        } else if (pageId == AccountPage.EDIT_SELFINTRO_PAGE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_editinfo_set_intro);
        } else if (pageId == AccountPage.VERIFY_SMS_CODE.ordinal()
                || pageId == AccountPage.VERIFY_SMS_CODE2.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_verify_phone);
        } else if (pageId == AccountPage.SETTING_PWD.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_setting_pwd);
        } else if (pageId == AccountPage.CHANGE_PHONE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_change_phone);
        } else if (pageId == AccountPage.ACCOUNT_PROTECT.ordinal()) {
            setTitleRes(AccountResources.string.psdk_login_device_protect);
        } else if (pageId == AccountPage.MODIFY_PWD_ENTRANCE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_modify_pwd_title);
        } else if (pageId == AccountPage.MODIFY_PWD_APPLY.ordinal()) {
            setTitleRes(AccountResources.string.psdk_modify_pwd_title);
        } else if (pageId == AccountPage.MODIFY_PWD_EMAIL.ordinal()
                || pageId == AccountPage.MODIFY_PWD_PHONE.ordinal()
                || pageId == AccountPage.MODIFY_PWD_SENT.ordinal()
                || pageId == AccountPage.VERIFY_EMAIL_CODE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_modify_pwd_title);
        } else if (pageId == AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_verification_phone_entrance_title);
        } else if (pageId == AccountPage.VERIFICATION_PHONE_SETPWD.ordinal()) {
            setTitleRes(AccountResources.string.psdk_login_success);
        } else if (pageId == AccountPage.TRUST_DEVICE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_device__protect_text);
        } else if (pageId == AccountPage.VERIFY_PHONE_NUM.ordinal()) {
            setTitleRes(AccountResources.string.psdk_modify_phone_num_title);
        } else if (pageId == AccountPage.INSPECT_SAFE_PAGE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_title_my_account_safety_inspection);
        } else if (pageId == AccountPage.VERIFY_EMAIL_CODE.ordinal()) {
            setTitleRes(AccountResources.string.psdk_inspect_enter_email_code);
        } else if (pageId == AccountPage.PENDANT_UI_PAGE.ordinal()) {
            setTitleRes(0);
        }
        // The superclass is notified only after the title has been updated.
        super.onPageSwitch(pageId);
    }

    /**
     * Public, so pages can replace the title. 0 means no title and hides the bar; any other value
     * is loaded with getString and shows it.
     */
    public void setTitleRes(int resId) {
        if (resId == 0) {
            titleCenterView.setText(null);
            titleBar.setVisibility(View.GONE);
        } else {
            titleCenterView.setText(getString(resId));
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result code 6001 opens device verification with isSetPrimaryDevice false; every other code
     * goes to the superclass unchanged.
     */
    @Override
    public void handleResultCode(int resultCode, boolean fromReg,
            boolean isSetPrimaryDeviceLogined, Bundle bundle) {
        if (resultCode == 6001) {
            openVerifyDeviceNotPrimary();
        } else {
            super.handleResultCode(resultCode, fromReg,
                    isSetPrimaryDeviceLogined, bundle);
        }
    }

    private void openVerifyDeviceNotPrimary() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        showPageWithData(AccountPage.VERIFY_DEVICE.ordinal(), bundle);
    }

    /**
     * The controller is notified before the result is decided, and setResult has to come before
     * super.finish for the caller to receive it.
     */
    @Override
    public void finish() {
        getController().onFinish();
        // A login task that ended in a logged-in state is reported as RESULT_OK, before the result
        // goes to the caller.
        if (LoginManager.getInstance().getTask() instanceof ThrottledTask &&
                PassportCore.isLoggedIn()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * The action id is reset to -1 so that LoginManager no longer holds the value from onNewIntent
     * once this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().setActionId(-1);
        clearTextLineCache();
        ThemeHelper.resetThemeChangeCount();

        // A login task that ended in a logged-in state is cleared (finish reported it as RESULT_OK).
        if (LoginManager.getInstance().getTask() instanceof ThrottledTask &&
                PassportCore.isLoggedIn()) {
            LoginManager.getInstance().setTask(null);
        }

        // The shared login presenter is released on every destroy, whether or not a login
        // happened.
        PassportHelper.releaseLoginPresenter();

        // Null when no intent ever reached the point in onNewIntent where this view is created.
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    /**
     * 通过反射清空 android.text.TextLine 的静态缓存
     */
    private void clearTextLineCache() {
        Class<?> textLineClazz = null;
        Field textLineCached = null;
        Object textLineObj;
        try {
            textLineClazz = Class.forName("android.text.TextLine");
            textLineCached = textLineClazz.getDeclaredField("sCached");
            textLineCached.setAccessible(true);
        } catch (Exception e) {
            LogBuffer.log(TAG, e.getMessage());
        }

        if (textLineCached == null) {
            return;
        }

        textLineObj = null;
        try {
            // The field is static, so it is read with a null receiver.
            textLineObj = textLineCached.get(null);
        } catch (Exception e) {
            LogBuffer.logFormat(TAG, "textLineCached.get:%s", e.getMessage());
        }

        if (textLineObj != null) {
            // Each slot is set to null through java.lang.reflect.Array, so the array's element
            // type is never named; the length is read once before the loop.
            for (int i = 0, length = Array.getLength(textLineObj); i < length; i++) {
                Array.set(textLineObj, i, null);
            }
        }
    }

    /**
     * Exposed so pages can use the title bar's right text, right image and back views.
     * onPageSwitch hides both right views on every switch.
     */
    public TextView getRightTextView() {
        return titleRightView;
    }

    public ImageView getRightImageView() {
        return titleRightImageView;
    }

    public TextView getLeftBackView() {
        return titleBackView;
    }

    /**
     * In this method and each one below, useMode true passes mode to showPageWithDataMode, while
     * useMode false calls showPageWithData and drops mode. This one targets the SMS-code
     * verification page.
     */
    @Override
    public void onVerifyStep6003(boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.VERIFY_SMS_CODE.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.VERIFY_SMS_CODE.ordinal(), bundle);
        }
    }

    /**
     * Goes to the verification phone entrance page with the caller's bundle.
     */
    @Override
    public void onVerifySuccess(int code, boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal(), bundle);
        }
    }

    /**
     * Goes to the password setting page.
     */
    @Override
    public void onVerifyStep6005(boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.SETTING_PWD.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.SETTING_PWD.ordinal(), bundle);
        }
    }

    /**
     * Goes to the account management page (UNDERLOGIN).
     */
    @Override
    public void launchPageNegative(boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.UNDERLOGIN.ordinal(), bundle);
        }
    }

    /**
     * Goes to the personal info editing page.
     */
    @Override
    public void launchPageTwo(boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.EDIT_PERSONAL_INFO.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.EDIT_PERSONAL_INFO.ordinal(), bundle);
        }
    }

    /**
     * Goes to the device verification page, carrying the caller's bundle.
     */
    @Override
    public void finishSetPrimaryDevice(int code, boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.VERIFY_DEVICE.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.VERIFY_DEVICE.ordinal(), bundle);
        }
    }

    /**
     * Goes to the safety inspection page.
     */
    @Override
    public void onVerifyStep6008(boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.INSPECT_SAFE_PAGE.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
        }
    }

    /**
     * Goes to the primary device page.
     */
    @Override
    public void onVerifyStep6009(boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.PRIMARYDEVICE.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.PRIMARYDEVICE.ordinal(), bundle);
        }
    }

    /**
     * Goes to the QR verification page. Action 44 in routeNotLoggedIn calls this with useMode
     * false and keyBundle.
     */
    @Override
    public void launchSecurityPage(boolean useMode, boolean mode, Bundle bundle) {
        if (useMode) {
            showPageWithDataMode(AccountPage.VERIFY_QR_CODE.ordinal(), mode, bundle);
        } else {
            showPageWithData(AccountPage.VERIFY_QR_CODE.ordinal(), bundle);
        }
    }
}
