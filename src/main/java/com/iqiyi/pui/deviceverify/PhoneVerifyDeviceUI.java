/*
 * Shows the account's masked phone number and lets the user either go on to SMS verification of
 * this device or leave for an appeal path. onViewCreated restores areaCode, phoneNumber and
 * primaryDevice from saved state, or else from the host's extra data. It then finds the views,
 * fills them and runs the inherited initPage, and onSaveInstanceState writes the same three keys
 * back. The inherited SMS flow reads this page through the overridden getters. primaryDevice
 * changes both the message shown and the page action code.
 */
package com.iqiyi.pui.deviceverify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.phone.BasePhoneSmsUI;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class PhoneVerifyDeviceUI extends BasePhoneSmsUI implements OnClickListener {

    private boolean primaryDevice;

    private TextView submitTwoView;

    private TextView newDeviceMsgView;

    private TextView prompt2View;

    private TextView prompt3View;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_device;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before findViews, which looks up every view through it.
        rootView = view;
        // Saved state wins over the arguments so a recreated page keeps the values it had; both
        // sources use the same three keys.
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            primaryDevice = savedInstanceState.getBoolean("isSetPrimaryDevice");
        } else {
            readArguments();
        }

        // findViews must run before bindData, because bindData writes into the prompt and message
        // views it finds.
        findViews();
        bindData();

        initPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("isSetPrimaryDevice", primaryDevice);
    }

    /**
     * Empty or missing values fall back to what LoginManager holds, so the masked number can still
     * be built when neither the arguments nor the saved state carried them.
     */
    private void bindData() {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = LoginManager.getInstance().getPhone();
        }
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = LoginManager.getInstance().getAreaCode();
        }

        prompt2View.setText(getString(R.string.psdk_account_verify_phone));
        prompt3View.setText(getMaskedPhone());
        // Only the primary-device case replaces the message text; otherwise the layout's own text
        // stays.
        if (primaryDevice) {
            newDeviceMsgView.setText(R.string.psdk_phone_my_account_primarydevice_mustverify);
        }
    }

    private String getMaskedPhone() {
        return LoginUiHelper.maskPhone(areaCode, phoneNumber);
    }

    private void findViews() {
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        submitTwoView = (TextView) rootView.findViewById(R.id.tv_submit2);
        newDeviceMsgView = (TextView) rootView.findViewById(R.id.tv_newdevice_msg);
        prompt2View = (TextView) rootView.findViewById(R.id.tv_prompt2);
        prompt3View = (TextView) rootView.findViewById(R.id.tv_prompt3);
        submitButton.setOnClickListener(this);
        submitTwoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) { //go to sms code
            PassportPingback.sendEvent("xsb_yzsjh_yz", getRpage());
            // Over the SMS limit, the user gets a toast, an extra pingback is sent and no code is
            // requested; otherwise the inherited resendSmsCode starts the SMS step.
            if (LoginManager.getInstance().isSmsOverLimit()) {
                PassportPingback.sendPingback("psprt_xsbgo2upsms");
                ToastUtils.showToast(hostActivity, getString(R.string.psdk_sms_over_limit_tips));
            } else {
                resendSmsCode();
            }
        } else if (id == R.id.tv_submit2) { //go to feedback
            PassportPingback.sendEvent("psprt_appeal", getRpage());
            // The error dialog appears only when the InterflowSdk app check returns false and no
            // network is available; its dismiss listener does nothing, so the user stays on this
            // page.
            if (!InterflowSdk.isIqiyiApp(hostActivity) && !NetworkUtils.isNetworkAvailable(hostActivity)) {
                ConfirmDialog.showErrorDialog(hostActivity, getString(R.string.psdk_phone_my_account_no_sms_tip), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            } else if (PassportHelper.isPrefetchSupported()) {
                // When prefetch is supported, the appeal goes through
                // PassportHelper.startTransition, and the help page below is not opened.
                PassportHelper.startTransition();
            } else {
                // 跳转到反馈页面。The host has no feedback page of its own: its help page takes it.
                PassportPingback.sendEvent("psprt_go2feedback", getRpage());
                PassportCore.getInstance().openHelp(hostActivity);
            }
        }
    }

    @Override
    protected int getPageActionCode() {
        // The inherited SMS flow gets 6 for the primary-device case and 3 otherwise.
        return primaryDevice ? 6 : 3;
    }

    private void readArguments() {
        // Anything other than a Bundle, including null, leaves the three fields at their defaults;
        // bindData then fills the phone and area code from LoginManager.
        Object object = hostActivity.getExtraData();
        if (object != null && object instanceof Bundle) {
            Bundle bundle = (Bundle) object;

            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            primaryDevice = bundle.getBoolean("isSetPrimaryDevice");
        }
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
    protected String getPageName() {
        return "PhoneVerifyDeviceUI";
    }

    @Override
    protected String getRpage() {
        return "xsb_yzsjh";
    }
}
