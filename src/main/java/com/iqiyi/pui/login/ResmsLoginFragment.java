/*
 * Quick re-login page for a returning phone user. It shows their avatar and masked number, sends
 * an SMS code on submit, and offers fingerprint login, help and other login methods. onViewCreated
 * runs in a fixed order: getRequestType reads whether the launch came from fingerprint, initViews
 * binds the views, and getPageAction fills the avatar, phoneNumber and areaCode. Only then does
 * openLogin use phoneNumber for fingerprint login. phoneNumber, areaCode, submitButton and
 * sendSmsCode are inherited.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import com.iqiyi.passport.util.PBUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.phone.BasePhoneSmsUI;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;

import psdk.v.OWV;
import psdk.view.PDV;

/**
 * 验证码登录UI：用户快速登录或切换登录方式
 */

public class ResmsLoginFragment extends BasePhoneSmsUI implements View.OnClickListener {

    private PDV avatarView;
    private TextView reloginNameView;
    private TextView changeLoginView;
    protected TextView helpView;

    private OWV otherWayView;

    /**
     * Set from the launch extras before the views are built; selects direct fingerprint login in
     * openLogin.
     */
    private boolean fromFingerprint = false;

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setPageName("LoginByResmsUI");
        return AccountResources.layout.psdk_login_resms;
    }

    @Override
    public void onViewCreated(View rView, Bundle savedInstanceState) {
        super.onViewCreated(rView, savedInstanceState);
        rootView = rView;
        getRequestType();
        initViews();
        getPageAction();
        PassportCore.getInstance().getLoginModule().handleIntent(hostActivity.getIntent(), getRpage());
        initPage();
        openLogin(hostActivity);
    }

    /**
     * With fromFingerprint, the phoneNumber from getPageAction goes straight to fingerprint login,
     * and the activity is cast to BaseAccountActivity. Otherwise FingerLoginHelper only tries
     * fingerprint login.
     */
    protected void openLogin(AnimatableBaseActivity activity) {
        if (fromFingerprint) {
            FingerLoginHelper.loginWithFinger((BaseAccountActivity) activity, phoneNumber);
        } else {
            FingerLoginHelper.tryFingerLogin(activity);
        }
    }

    private void getRequestType() {
        // Extras that are not a Bundle leave fromFingerprint false. A Bundle counts only when
        // KEY_FINGER_FROM equals 30002.
        Object extra = hostActivity.getExtraData();
        if (extra instanceof Bundle) {
            fromFingerprint = ((Bundle) extra).getInt("KEY_FINGER_FROM") == 30002;
        }
    }

    private void getPageAction() {
        UserInfo userInfo = PassportClient.getUserInfo();
        // Falls back to the default image when there is no user or the avatar URL is empty.
        if (userInfo != null && !PBUtils.isNullOrEmpty(userInfo.getAvatarUrl())) {
            avatarView.setImageURI(Uri.parse(userInfo.getAvatarUrl()));
        } else {
            avatarView.setImageResource(AccountResources.drawable.psdk_my_main_login_img);
        }
        // A non-empty secondary cookie value becomes the phone number; otherwise the user's uid is
        // used. The user name fills areaCode, and maskPhone builds the label from both.
        String secondaryCookies = VipUtils.getCookieSecondary();
        if (!TextUtils.isEmpty(secondaryCookies)) {
            phoneNumber = secondaryCookies;
        } else {
            phoneNumber = userInfo.getUid();
        }
        areaCode = userInfo.getUname();
        reloginNameView.setText(getDisplayText());

    }

    private String getDisplayText() {
        return LoginUiHelper.maskPhone(areaCode, phoneNumber);
    }

    @Override
    public void initViews() {
        TextView tvProtocol = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        LoginUiHelper.setProtocolText(hostActivity, tvProtocol);

        avatarView = rootView.findViewById(AccountResources.id.phone_avatar_icon);
        reloginNameView = rootView.findViewById(AccountResources.id.tv_relogin_name);
        submitButton = rootView.findViewById(AccountResources.id.tv_submit);
        changeLoginView = rootView.findViewById(AccountResources.id.tv_chg_login);
        helpView = rootView.findViewById(AccountResources.id.tv_help);
        submitButton.setOnClickListener(this);
        changeLoginView.setOnClickListener(this);
        // When help is disabled, the help link and its divider line are hidden together.
        if (PassportCore.getConfig().isHelpEnabled()) {
            helpView.setOnClickListener(this);
        } else {
            rootView.findViewById(AccountResources.id.line_help).setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }
        otherWayView = rootView.findViewById(AccountResources.id.other_way_view);
        otherWayView.setFragment(this);
        setupRegisterLink();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Submit requests an SMS code for getPhoneNumber through the inherited sendSmsCode;
        // tv_chg_login goes to gotoLoginPage.
        if (viewId == AccountResources.id.tv_submit) {
            PassportPingback.sendEvent("sl_login", getRpage());
            sendSmsCode();
        } else if (viewId == AccountResources.id.tv_chg_login) {
            PassportPingback.sendEvent("", getRpage());
            gotoLoginPage();
        } else if (viewId == AccountResources.id.tv_help) {
            PassportPingback.sendEvent("", getRpage());
            PassportCore.getInstance().openHelp(hostActivity);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-enables submit each time the page becomes visible again.
        if (!hidden) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the other-login view handle results from login screens it opened.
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

    @Override
    protected int getPageActionCode() {
        return 5;
    }

    @Override
    protected String getPageName() {
        return "LoginByResmsUI";
    }

    @Override
    protected String getRpage() {
        return "re_sms_login";
    }

    /**
     * The SMS code goes to the number chosen in getPageAction.
     */
    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }
}
