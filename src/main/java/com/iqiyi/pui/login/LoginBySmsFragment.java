/*
 * Shows the SMS login page inside the host activity and starts the login flow from it.
 * onViewCreated reads the area name, area code and phone number from the host's extra Bundle,
 * builds the views, fills the region label and phone field, passes the host intent to the login
 * module and then tries fingerprint login. Clicks on submit, help and feedback all come to
 * onClick, which sends pingback events and then requests an SMS code, opens help or shows the
 * feedback dialog. The OWV found in the layout receives activity results, is released with the
 * view, and each time the page is shown again the register link is hidden and fingerprint login is
 * retried.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.pui.dialog.FeedbackDialog;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.phone.BasePhoneSmsUI;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;

import psdk.v.OWV;

/**
 * 短信登录页
 */
public class LoginBySmsFragment extends BasePhoneSmsUI implements View.OnClickListener {

    private TextView protocolText;
    private OWV otherWayView;

    private String incomingPhoneNumber;

    @Override
    protected int getLayoutId() {
        // Runs each time the layout id is requested, recording the same page name that getPageName
        // returns.
        LoginManager.getInstance().setPageName("LoginBySMSUI");
        return AccountResources.layout.psdk_login_sms;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Must run before initRegion, because initRegion reads the regionName, areaCode and
        // phoneNumber fields that this call fills.
        getRequestType();
        // initViews assigns protocolText, so it has to run before setProtocolText below uses that
        // view.
        initViews();
        initRegion();
        PassportCore.getInstance().getLoginModule().handleIntent(hostActivity.getIntent(), getRpage());
        LoginUiHelper.setProtocolText(hostActivity, protocolText);
        ((ImageView)rootView.findViewById(AccountResources.id.iv_icon_logo)).setImageDrawable(
                PassportCore.getConfig().getLogoDrawable());
        initPage();
        // The same hook is called again from onHiddenChanged whenever the page becomes visible.
        handleOtherLogin(hostActivity);
    }

    /**
     * Protected, so a subclass can replace the fingerprint attempt with another login.
     */
    protected void handleOtherLogin(AnimatableBaseActivity activity) {
        FingerLoginHelper.tryFingerLogin(activity);
    }

    /**
     * Only a Bundle extra is read; any other value leaves region, area code and phone number
     * unchanged. incomingPhoneNumber keeps the incoming number alongside phoneNumber.
     */
    private void getRequestType() {
        // A missing key makes Bundle.getString return null, and initRegion then falls back to the
        // base class's region setup.
        Object data = hostActivity.getExtraData();
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            regionName = bundle.getString("areaName");
            areaCode = bundle.getString("areaCode");
            phoneNumber = incomingPhoneNumber = bundle.getString("phoneNumber");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView tv_help = rootView.findViewById(AccountResources.id.tv_help);
        TextView tv_feedback = rootView.findViewById(AccountResources.id.tv_feedback);
        // When the config disables help, the link is hidden and gets no listener, so onClick never
        // sees tv_help.
        if (PassportCore.getConfig().isHelpEnabled()) {
            tv_help.setOnClickListener(this);
        } else {
            tv_help.setVisibility(View.GONE);
        }

        if (PassportCore.getConfig().isFeedbackEnabled()) {
            tv_feedback.setOnClickListener(this);
        } else {
            tv_feedback.setVisibility(View.GONE);
        }

        otherWayView = rootView.findViewById(AccountResources.id.other_way_view);
        // Hands this fragment to the OWV; onActivityResult later forwards results back to it.
        otherWayView.setFragment(this);

        // The submit button shares this fragment as its listener, and onClick tells the views
        // apart by their ids.
        submitButton.setOnClickListener(this);
        protocolText = rootView.findViewById(AccountResources.id.psdk_tv_protocol);

        // setupRegisterLink casts hostActivity to PhoneAccountActivity, so this page needs that
        // host type or the cast throws ClassCastException.
        setupRegisterLink();
    }

    @Override
    protected void setupRegisterLink() {
        ((PhoneAccountActivity)hostActivity)
                .getRightTextView()
                .setVisibility(View.GONE);
    }

    @Override
    protected void initRegion() {
        // Both areaCode and regionName must be non-empty: the label then shows regionName, and the
        // phone field is filled only if isValidPhone accepts the number for that code. If either
        // value is missing, the base initRegion runs instead.
        if (!PBUtils.isNullOrEmpty(areaCode) && !PBUtils.isNullOrEmpty(regionName)) {
            regionText.setText(regionName);
            if (PBUtils.isValidPhone(areaCode, phoneNumber)) {
                phoneInput.setText(phoneNumber);
            }
            return;
        }
        super.initRegion();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; a view with any other id is ignored.
        int id = v.getId();
        if (id == AccountResources.id.tv_submit) {
            //点击登录提交按钮
            PassportPingback.sendEvent("sl_login", getRpage());
            sendSmsCode();
        } else if (id == AccountResources.id.tv_help) {
            //点击帮助
            PassportPingback.sendEvent("psprt_help", getRpage());
            PassportCore.getInstance().openHelp(hostActivity);
        } else if (id == AccountResources.id.tv_feedback) {
            //点击使用遇到问题
            (new FeedbackDialog()).showFeedbackDialog(hostActivity);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Work runs only when the fragment becomes visible, since another page may have shown the
        // right text view while this one was hidden.
        if (!hidden) {
            setupRegisterLink();
            handleOtherLogin(hostActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // otherWayView is assigned only in initViews, so it stays null until the view has been
        // created.
        if (otherWayView != null) {
            otherWayView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            // Frees the OWV's resources once its view hierarchy is gone.
            otherWayView.release();
        }
    }

    @Override
    protected String getRpage() {
        // Page tag sent with every pingback event and with handleIntent in onViewCreated.
        return "sms_login";
    }

    @Override
    protected int getPageActionCode() {
        return 4;
    }

    @Override
    protected String getPageName() {
        return "LoginBySMSUI";
    }
}
