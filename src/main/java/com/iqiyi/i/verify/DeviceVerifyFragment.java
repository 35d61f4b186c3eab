/*
 * Shows the new-device login warning: it displays the account's masked phone number and a message
 * that the primary device must verify, and offers two actions. The submit button calls the
 * inherited resendSmsCode, while the second button sends an appeal pingback and opens a choice
 * dialog that leads to a transition or a feedback dialog. The area code and phone number come from
 * the saved state when the fragment is recreated, and otherwise from the host activity's extra
 * data. onSaveInstanceState saves them again so the masked number survives recreation. The
 * overrides near the end supply the fixed values the base SMS page reads.
 */
package com.iqiyi.i.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.pui.dialog.FeedbackDialog;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.phone.BasePhoneSmsUI;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * 新设备登录警示页
 */
public class DeviceVerifyFragment extends BasePhoneSmsUI implements View.OnClickListener{


    private TextView accountPrompt, phoneNumberPrompt;
    private TextView newDeviceMessage;

    private TextView appealButton;

    @Override
    protected int getLayoutId(){
        return AccountResources.layout.psdk_verify_device;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews looks up every view through rootView, so rootView must be set before that
        // call.
        rootView = view;

        // When the fragment is recreated, the saved keys win over the host's extra data; a key
        // missing from the saved Bundle yields null here.
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        } else {
            restoreFromArguments();
        }

        // The order matters: the phone data must be loaded and the views found before
        // getRequestType writes the masked number into them.
        findViews();
        getRequestType();
        initPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
    }

    /**
     * Fills the three prompt texts; the middle one gets the area code and number masked by
     * LoginUiHelper.
     */
    private void getRequestType() {

        accountPrompt.setText(getString(AccountResources.string.psdk_account_verify_phone));
        phoneNumberPrompt.setText(getPageAction());

        newDeviceMessage.setText(AccountResources.string.psdk_phone_my_account_primarydevice_mustverify);
    }

    private String getPageAction() {
        return LoginUiHelper.maskPhone(areaCode, phoneNumber);
    }

    private void findViews() {
        submitButton = (TextView) rootView.findViewById(AccountResources.id.tv_submit);
        appealButton = (TextView) rootView.findViewById(AccountResources.id.tv_submit2);
        newDeviceMessage = (TextView)rootView.findViewById(AccountResources.id.tv_newdevice_msg);
        accountPrompt = (TextView) rootView.findViewById(AccountResources.id.tv_prompt2);
        phoneNumberPrompt = (TextView) rootView.findViewById(AccountResources.id.tv_prompt3);

        submitButton.setOnClickListener(this);
        appealButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        if (id == AccountResources.id.tv_submit) {
            resendSmsCode();
        } else if (id == AccountResources.id.tv_submit2) {
            // getRpage returns an empty string, so this pingback and the feedback pingback both
            // carry an empty page name.
            PassportPingback.sendEvent("psprt_appeal", getRpage());
            showDeviceDialog();
        }
    }

    private void showDeviceDialog() {
        ConfirmDialog.showChoiceDialog(
                hostActivity,
                hostActivity.getString(AccountResources.string.psdk_phone_my_account_verify_device_dialog_title),
                hostActivity.getString(AccountResources.string.psdk_phone_my_account_verify_device_dialog_choice1),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First choice: when prefetch is supported the helper starts a transition;
                        // otherwise a feedback pingback is sent and a feedback dialog opens on the
                        // host activity.
                        if (PassportHelper.isPrefetchSupported()) {
                            PassportHelper.startTransition();
                        } else {
                            PassportPingback.sendEvent("psprt_go2feedback", getRpage());
                            new FeedbackDialog().showFeedbackDialog(hostActivity);
                        }
                    }
                },
                hostActivity.getString(AccountResources.string.psdk_phone_my_account_verify_device_dialog_choice2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second choice only shows an information dialog with the confirmation
                        // text and changes no state.
                        ConfirmDialog.showInfoDialog(
                                hostActivity,
                                hostActivity.getString(AccountResources.string.psdk_phone_my_account_verify_device_dialog_confirm),
                                null,
                                "");
                    }
                }
        );

    }

    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    protected int getAreaType() {
        return 4;
    }

    @Override
    protected int getPageActionCode() {
        return 12;
    }

    @Override
    protected String getPageName() {
        return "PhoneVerifyPhoneNum";
    }

    @Override
    protected String getRpage() {
        return "";
    }

    private void restoreFromArguments() {
        // Reads the values only when the host's extra data is a Bundle; any other object leaves
        // areaCode and phoneNumber as they were.
        Object hostParams = hostActivity.getExtraData();
        if (hostParams != null && hostParams instanceof Bundle) {
            Bundle bundle = ((Bundle) hostParams);
            areaCode = bundle.getString("areaCode");
            phoneNumber =bundle.getString("phoneNumber");
        }
    }
}
