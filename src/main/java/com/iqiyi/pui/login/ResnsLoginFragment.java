/*
 * Re-login page for a user whose last login used a third-party account. It shows the avatar and
 * last user name, labels the submit button with that provider, and starts the provider's login on
 * tap. initUserInfoAndLoginType maps the numeric device type from DeviceUtils to a provider,
 * stores a Byte tag on submitView and sets the label. onSubmitClicked reads that tag back and
 * calls the matching OWV login method. If no provider matches, or the one found is unavailable,
 * the page switches to SMS login, which is why initViews must run before the mapping.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.page.PhoneBasePageFragment;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.AccountResources;

import psdk.v.OWV;
import psdk.view.PDV;

/**
 * 第三方账号重新登录UI：用户快速登录或切换登录方式
 */

public class ResnsLoginFragment extends PhoneBasePageFragment {

    private PDV avatarView;
    private TextView nameView;
    private TextView loginTypeView;
    private View submitView;

    private OWV otherWayView;

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setPageName("LoginByResnsUI");
        return AccountResources.layout.psdk_login_resns;
    }

    @Override
    public void onViewCreated(View rView, Bundle savedInstanceState) {
        super.onViewCreated(rView, savedInstanceState);
        rootView = rView;
        initViews();
        initUserInfoAndLoginType();
        PassportCore.getInstance().getLoginModule().handleIntent(hostActivity.getIntent(), getRpage());
        initPage();
    }

    protected void jumpToPhoneAccount(Activity activity) {
        // The activity must be a PhoneAccountActivity; any other type makes the cast throw
        // ClassCastException.
        FingerLoginHelper.registerFingerAndFinish((PhoneAccountActivity) activity);
    }

    private void initUserInfoAndLoginType() {
        UserInfo userInfo = PassportClient.getUserInfo();

        if (PBUtils.isNullOrEmpty(userInfo.getAvatarUrl())) {
            avatarView.setImageResource(AccountResources.drawable.psdk_my_main_login_img);
        } else {
            // A URL avatar is drawn as a circle. A hierarchy is built only if the view has none;
            // then the rounding params are applied and the hierarchy is set back.
            RoundingParams params = new RoundingParams();
            params.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
            if(hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
            }
            hierarchy.setRoundingParams(params);
            avatarView.setHierarchy(hierarchy);
            avatarView.setImageURI(Uri.parse(userInfo.getAvatarUrl()));
        }
        nameView.setText(userInfo.getLastUname());
        String type = DeviceUtils.getDeviceType();
        boolean jumpToSms = false;

        // A non-digit type skips the switch and goes to SMS. A digit string too large for int
        // fails to parse, leaves typeNumber at 0, reaches default and also goes to SMS.
        if (NetworkUtils.isDigits(type)) {
            int typeNumber = 0;
            try {
                typeNumber = Integer.parseInt(type);
            } catch (Exception e) {
            }

            // 标签值对应 onSubmitClicked 中的登录方式
            switch (typeNumber) {
                // Example: type "4" with QQ enabled stores tag 2, which onSubmitClicked maps to
                // loginWithQq; with QQ disabled the page moves to SMS.
                case 4:
                    if (otherWayView.isQqLoginEnabled()) {
                        submitView.setTag((byte) 2);
                        loginTypeView.setText(AccountResources.string.psdk_resns_qq);
                        loginTypeView.setCompoundDrawablesWithIntrinsicBounds(AccountResources.drawable.psdk_icon_resns_qq,
                                0, 0, 0);
                    } else {
                        jumpToSms = true;
                    }
                    break;
                // Type 1 has no availability check and always stores tag 4, which maps to
                // loginWithBaidu.
                case 1:
                    submitView.setTag((byte) 4);
                    loginTypeView.setText(AccountResources.string.psdk_resns_bd);
                    loginTypeView.setCompoundDrawablesWithIntrinsicBounds(AccountResources.drawable.psdk_icon_resns_bd,
                            0, 0, 0);
                    break;
                // Type 29 stores tag 1, which maps to loginWithWechat, only when
                // LoginConditions.canLoginWithSms allows it.
                case 29:
                    if (LoginConditions.canLoginWithSms(hostActivity, false)) {
                        submitView.setTag((byte) 1);
                        loginTypeView.setText(AccountResources.string.psdk_resns_wx);
                        loginTypeView.setCompoundDrawablesWithIntrinsicBounds(AccountResources.drawable.psdk_icon_resns_wx,
                                0, 0, 0);
                    } else {
                        jumpToSms = true;
                    }
                    break;
                // Type 2 stores tag 3, which maps to loginWithSnsEntry, only when otherWayView
                // reports weibo login enabled.
                case 2:
                    if (otherWayView.isWeiboLoginEnabled()) {
                        submitView.setTag((byte) 3);
                        loginTypeView.setText(AccountResources.string.psdk_resns_wb);
                        loginTypeView.setCompoundDrawablesWithIntrinsicBounds(AccountResources.drawable.psdk_icon_resns_wb,
                                0, 0, 0);
                    } else {
                        jumpToSms = true;
                    }
                    break;
                default:
                    jumpToSms = true;
            }
        } else {
            jumpToSms = true;
        }

        // On this path submitView gets no tag, so a tap on it does nothing.
        if (jumpToSms) {
            hostActivity.showPageWithDataMode(AccountPage.LOGIN_SMS.ordinal(), true, null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the register link each time the page becomes visible again.
        if (!hidden) {
            setupRegisterLink();
        }
    }

    public void initViews() {
        TextView tvProtocol = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        LoginUiHelper.setProtocolText(hostActivity, tvProtocol);
        avatarView = rootView.findViewById(AccountResources.id.phone_avatar_icon);
        nameView = rootView.findViewById(AccountResources.id.tv_relogin_name);
        loginTypeView = rootView.findViewById(AccountResources.id.tv_submit);
        submitView = rootView.findViewById(AccountResources.id.rl_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClicked();
            }
        });

        otherWayView = rootView.findViewById(AccountResources.id.other_way_view);
        otherWayView.setFragment(this);
        setupRegisterLink();
    }

    private void onSubmitClicked() {
        Object tag = submitView.getTag();
        // Only Byte tags are acted on. The (byte) casts above autobox to Byte; an int tag would be
        // an Integer and be ignored, and an untagged button does nothing.
        if (tag instanceof Byte) {
            byte type = (Byte) tag;

            switch (type) {
                case 1:
                    otherWayView.loginWithWechat(hostActivity, false);
                    break;
                case 2:
                    otherWayView.loginWithQq((Activity) hostActivity);
                    break;
                case 3:
                    otherWayView.loginWithSnsEntry(hostActivity);
                    break;
                case 4:
                    otherWayView.loginWithBaidu(hostActivity);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the other-login view handle results from the provider logins it started.
        if (otherWayView != null) {
            otherWayView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    protected String getPageName() {
        return "LoginByResnsUI";
    }

    @Override
    protected String getRpage() {
        return "";
    }

}
