/*
 * A one-tap login page that signs in with a phone number already known to the login manager.
 * onViewCreated builds a presenter around the inner loginView, binds the views and fills the
 * avatar, number and protocol text. It then lets the client's intent handler process the
 * activity's intent, prepares login with the current action id and token, and offers fingerprint
 * login. The submit click starts the presenter's mobileLogin, and the presenter's results come
 * back through loginView to this page's callbacks. Those callbacks finish on success, route to a
 * register, SMS or phone-password page on failure, and open device or phone verification pages
 * when asked.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import com.iqiyi.passport.util.PBUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.finger.FingerLoginHelper;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.LoginDialogPresenter;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.v.OWV;
import psdk.view.PDV;

public class LoginByMobileUI extends BaseLoginFragment implements View.OnClickListener, ThirdPartyLogin.ThirdLoginCallback {
    /**
     * 用户头像
     */
    private PDV avatarView;
    /**
     * Shows the prefetched phone string, set in updateUserInfo.
     */
    private TextView reloginNameText;
    /**
     * Created in onViewCreated and used by the submit click to run mobile login.
     */
    private LoginDialogPresenter loginDialog;
    private TextView protocolText;

    /**
     * Found in initViews; receives activity results and is released in onDestroyView.
     */
    private OWV otherWayView;

    @Override
    protected int getLayoutId() {
        // Records the page name as a side effect of the base class asking for the layout.
        LoginManager.getInstance().setPageName("LoginByMobileUI");
        return AccountResources.layout.psdk_login_mobile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews finds every child through this field, so it must be assigned first.
        this.view = view;
        // Field initializers run at construction, so loginView is already set here even though it
        // is declared further down.
        loginDialog = new LoginDialogPresenter(loginView);
        initViews();
        // Depends on initViews having found avatarView, reloginNameText and protocolText;
        // reversing the two calls would dereference null fields.
        updateUserInfo();
        PassportCore.getClient().getIntentHandler().handleIntent(
                activity.getIntent(),
                LoginManager.getInstance().getLoginConfig()
        );
        initLoginViews();

        int actionId = LoginManager.getInstance().getActionId();
        String loginToken = LoginManager.getInstance().getLoginToken();

        // The zero and the two nulls are passed through as given; only the action id and token
        // come from the login manager.
        PassportCore.getClient().getLoginHandler().prepareLogin(
            activity,
            actionId,
            loginToken,
            0,
            null,
            null);

        openPhoneAccountPage(activity);
    }

    private void openPhoneAccountPage(PhoneAccountActivity phoneAccountActivity) {
        FingerLoginHelper.showFingerLoginIfAvailable(phoneAccountActivity, true);
    }

    /**
     * 更新用户信息，包括名字，图片，协议
     */
    private void updateUserInfo() {
        UserInfo userInfo = PassportCore.getUserInfo();
        String areaCode = userInfo.getAreaCode();
        String phone = userInfo.getLastUname();
        String reloginPhone = LoginUiHelper.maskPhone(areaCode, phone);
        String currentPhone = LoginManager.getInstance().getPrefetchPhone();
        // The avatar is used only when the masked last user name equals the prefetched string
        // exactly; a null prefetched value makes equals return false and the default image is
        // shown.
        if (reloginPhone.equals(currentPhone)) {
            if (!PBUtils.isNullOrEmpty(userInfo.getAvatarUrl())) {
                avatarView.setImageURI(Uri.parse(userInfo.getAvatarUrl()));
            } else {
                avatarView.setImageResource(AccountResources.drawable.psdk_my_main_login_img);
            }
        } else {
            avatarView.setImageResource(AccountResources.drawable.psdk_my_main_login_img);
        }
        // The name text always shows the prefetched value, even when the avatar fell back to the
        // default image.
        reloginNameText.setText(currentPhone);
        PassportHelper.setMobileProtocolText(activity, protocolText);
    }

    /**
     * 初始化页面控件
     */
    public void initViews() {

        avatarView = (PDV) view.findViewById(AccountResources.id.phone_avatar_icon);
        reloginNameText = (TextView) view.findViewById(AccountResources.id.tv_relogin_name);

        TextView submitTextView = (TextView) view.findViewById(AccountResources.id.tv_submit);
        TextView changeLoginTextView = (TextView) view.findViewById(AccountResources.id.tv_chg_login);
        protocolText = (TextView) view.findViewById(AccountResources.id.psdk_tv_protocol);

        submitTextView.setOnClickListener(this);
        // Enabled at once with no input check, since there is nothing to type on this page.
        submitTextView.setEnabled(true);
        changeLoginTextView.setOnClickListener(this);

        otherWayView = (OWV) view.findViewById(AccountResources.id.other_way_view);
        otherWayView.setFragment(this);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back sets mobile login action 1 (submit sets 0), reports the A6 statistic, then leaves
        // for the SMS or phone-password page. Returning true consumes the key; any other key
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.setMobileLoginAction(1);
            reportClickPingback();
            if (PassportHelper.isSmsLoginFirst()) {
                // Guarded because the key event may arrive when the fragment has no activity.
                if (activity != null) {
                    activity.showPageWithDataMode(AccountPage.LOGIN_SMS.ordinal(), true, null);
                }
            } else {
                if (activity != null) {
                    activity.showPageWithDataMode(AccountPage.LOGIN_PHONE.ordinal(), true, null);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The one listener serves both the submit view and the change-login view, told apart by
        // id.
        if (i == AccountResources.id.tv_submit) {
            PassportPingback.setMobileLoginAction(0);
            loginDialog.mobileLogin(activity);

        } else if (i == AccountResources.id.tv_chg_login) {//其他方式登录
            // Sends the event with the current rpage, navigates like the back key but sets no
            // mobile login action, and reports A6 after switching pages.
            PassportPingback.sendEvent("psprt_other", getRpage());

            if (PassportHelper.isSmsLoginFirst()) {
                activity.showPageWithDataMode(AccountPage.LOGIN_SMS.ordinal(), true, null);
            } else {
                activity.showPageWithDataMode(AccountPage.LOGIN_PHONE.ordinal(), true, null);
            }
            reportClickPingback();
        }
    }

    private void reportClickPingback() {
        // The action id is sent as its decimal string, for example 5 becomes "5".
        PassportPingback.sendStatistic(String.valueOf(LoginManager.getInstance().getActionId()), "A6");
    }

    protected void onBackPressed() {
        // A missing actionid extra defaults to 1, so only an explicit -2 goes to the under-login
        // page; every other value registers fingerprint and finishes.
        if (activity.getIntent().getIntExtra("actionid", 1) == -2) {
            activity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.registerFingerAndFinish(activity);
        }
    }

    @Override
    protected String getRpage() {
        // Maps the mobile login type to the rpage: 1 gives quick_login2, 2 gives quick_login3, 3
        // gives quick_login4, and any other value, such as 0, gives quick_login1.
        if (LoginManager.getInstance().getMobileLoginType() == 1) {
            return "quick_login2";
        } else if (LoginManager.getInstance().getMobileLoginType() == 2) {
            return "quick_login3";
        } else if (LoginManager.getInstance().getMobileLoginType() == 3) {
            return "quick_login4";
        }
        return "quick_login1";
    }

    @Override
    protected String getPageName() {
        return "LoginByMobileUI";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null-checked because the view is only set once initViews has run.
        if (otherWayView != null) {
            otherWayView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    /** The presenter reports to a LoginView; its calls go to this page's own callbacks. */
    private final ThirdPartyLogin.LoginView loginView = new ThirdPartyLogin.LoginView() {
        @Override
        public void showLoading() {
            // Qualified with the outer class because an unqualified showLoading here would call
            // this anonymous method itself and recurse.
            LoginByMobileUI.this.showLoading();
        }

        @Override
        public void hideLoading() {
            dismissLoading();
        }

        @Override
        public void onLoginFailed(int type) {
            onThirdLoginFailed(type);
        }

        @Override
        public void onLoginSuccess(int type) {
            // Qualified for the same reason as showLoading: the inner method has the same name and
            // signature.
            LoginByMobileUI.this.onLoginSuccess(type);
        }

        @Override
        public void onVerifyDevice() {
            showVerifyDevice();
        }

        @Override
        public void onVerifyDeviceH5() {
            showVerifyDeviceH5();
        }

        @Override
        public void onDeviceLoginGuard(String data) {
            // The guard data string is shown as the text of an error dialog.
            showError(data);
        }

        @Override
        public void onVerificationPhone() {
            gotoVerificationPhone();
        }
    };

    @Override
    public void showLoading() {
        activity.showLoading(this.getString(AccountResources.string.psdk_loading_login));
    }

    @Override
    public void dismissLoading() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onThirdLoginFailed(int errorCode) {
        // Type 3 sends the user to the register page; other types go to SMS or phone-password
        // login depending on the SMS-first setting.
        LogBuffer.log("LoginByMobileUI", "onThirdLoginFailed");
        ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_mobile_login_failed));
        if (LoginManager.getInstance().getMobileLoginType() == 3) {
            activity.showPageWithDataMode(AccountPage.REGISTER.ordinal(), true, null);
        } else {
            if (PassportHelper.isSmsLoginFirst()) {
                activity.showPageWithDataMode(AccountPage.LOGIN_SMS.ordinal(), true, null);
            } else {
                activity.showPageWithDataMode(AccountPage.LOGIN_PHONE.ordinal(), true, null);
            }
        }
    }

    @Override
    public void onLoginSuccess(int loginSource) {
        // The source is stored in the login helper and recorded as a string before the toast and
        // the fingerprint registration and finish.
        LoginHelper.getInstance().setLoginType(loginSource);
        DeviceUtils.recordLoginType(String.valueOf(loginSource));
        ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_login_success));
        FingerLoginHelper.registerFingerAndFinish(activity);
    }

    /**
     * 跳转到设备校验界面
     */
    @Override
    public void showVerifyDevice() {
        Bundle bundle = new Bundle();
        // Opens device verification with the primary-device flag off.
        bundle.putBoolean("isSetPrimaryDevice", false);
        activity.showPageWithData(AccountPage.VERIFY_DEVICE.ordinal(), bundle);
    }

    /**
     * 跳转到设备校验H5界面
     */
    @Override
    public void showVerifyDeviceH5() {
        activity.showPage(AccountPage.VERIFY_DEVICE_H5.ordinal());
    }

    @Override
    public void showError(String msg) {
        ConfirmDialog.showDismissableDialog(activity, msg, null, getRpage(), null);
    }

    @Override
    public void gotoVerificationPhone() {
        // Both manager flags are set before the entrance page is shown.
        LoginManager.getInstance().setPhoneVerifyPending(true);
        LoginManager.getInstance().setBindPhoneMode(false);
        activity.showPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void showMessageDialog(String code, String content) {
        // Only the content is shown; the code argument is not used here.
        ConfirmDialog.showErrorDialog(activity, content, null);
    }

    @Override
    public void onPhoneNumberError(String msg, String rSeat) {
        // Shows the fixed phone-number error dialog whatever message and seat are passed.
        ConfirmDialog.showPhoneNumberError(activity);
    }

}
