/*
 * Shows a QR code page for main and secondary device checks, built on QrLoginFragment with login
 * type 2. Area code, area name, phone number, the security flag and the account to verify come
 * from the host's extra data on a first start, or from the saved bundle after recreation. The
 * account shown is always read again from LoginManager. The security flag sets the title, tip and
 * visible rows. It also decides where the SMS switch link leads: SMS login with the phone fields,
 * or device verification.
 */
package com.iqiyi.pui.deviceverify;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.login.QrLoginFragment;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * 主副设备扫码校验页
 */
public class PhoneVerifyQrCodeUi extends QrLoginFragment implements View.OnClickListener {

    private String areaCode;
    private String areaName;
    private String phoneNumber;
    /**
     * When true, the page shows the security title and tip and hides the where and what rows and
     * their lines, and the SMS link opens LOGIN_SMS.
     */
    private boolean security;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_verify_qr;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fields are set before initViews runs, because it reads security and account.
        rootView = view;
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            security = savedInstanceState.getBoolean("security");
            savedAccount = savedInstanceState.getString("to_verify_account");
        } else {
            // On a first start the call below loads the same fields from the host's extra data
            // that the restore branch reads from the saved bundle.
            showRefreshAnimation();
        }
        // Read from LoginManager on every creation, not from saved state.
        account = LoginManager.getInstance().getAccount();
        userAccount = LoginManager.getInstance().getUserName();

        initViews();
        onViewReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("areaName", areaName);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("security", security);
        // These are the same keys the restore branch of onViewCreated reads.
        outState.putString("to_verify_account", savedAccount);
    }

    private void showRefreshAnimation() {
        Object data = hostActivity.getExtraData();
        // Null or non-Bundle data leaves every field at its default, so security is false and the
        // non-security layout is used.
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            areaCode = bundle.getString("areaCode");
            areaName = bundle.getString("areaName");
            phoneNumber = bundle.getString("phoneNumber");
            security = bundle.getBoolean("security");
            savedAccount = bundle.getString("to_verify_account");
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        TextView infoTv = rootView.findViewById(AccountResources.id.tv_qrverify_text);
        if ("".equals(Build.MANUFACTURER + "-" + Build.MODEL)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoTv.getLayoutParams();
            params.topMargin = 90;
            infoTv.setLayoutParams(params);
        }
        if (security) {
            // The title changes only when the host is a PhoneAccountActivity; the tip text and
            // hidden rows apply with any host.
            if (hostActivity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) hostActivity).setTitleRes(AccountResources.string.psdk_verify_security_title);
            }
            infoTv.setText(AccountResources.string.psdk_verify_security_tip_qr);
            rootView.findViewById(AccountResources.id.tv_qrverify_where).setVisibility(View.GONE);
            rootView.findViewById(AccountResources.id.tv_qrverify_what).setVisibility(View.GONE);
            rootView.findViewById(AccountResources.id.line_qrverify_where).setVisibility(View.GONE);
            rootView.findViewById(AccountResources.id.line_qrverify_what).setVisibility(View.GONE);
        } else {
            // Non-security mode puts the account read from LoginManager into the formatted tip.
            infoTv.setText(String.format(getString(AccountResources.string.psdk_account_verify_qr_login_text), account));
        }
        TextView swithTv = rootView.findViewById(AccountResources.id.tv_qrverify_smslogin);
        swithTv.setOnClickListener(this);

        rootView.findViewById(AccountResources.id.tv_qrverify_what).setOnClickListener(this);
        rootView.findViewById(AccountResources.id.tv_qrverify_help).setOnClickListener(this);
        rootView.findViewById(AccountResources.id.tv_qrverify_where).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Every link except the SMS link in security mode sends a pingback with getRpage before
        // acting.
        int id = v.getId();
        if (id == AccountResources.id.tv_qrverify_what) {
            PassportPingback.sendEvent("psprt_whtsmasterdev", getRpage());
            PassportHelper.openSystemWebview("");

        } else if (id == AccountResources.id.tv_qrverify_help) {
            PassportPingback.sendEvent("", getRpage());
            PassportCore.getInstance().showHelp(hostActivity);

        } else if (id == AccountResources.id.tv_qrverify_where) {
            PassportPingback.sendEvent("", getRpage());
            PassportHelper.openSystemWebview("");

        } else if (id == AccountResources.id.tv_qrverify_smslogin) {
            // Security mode passes the phone fields to SMS login; otherwise device verification
            // opens with isSetPrimaryDevice set to false.
            if (security) {
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("areaName", areaName);
                bundle.putString("phoneNumber", phoneNumber);
                hostActivity.showPageWithData(AccountPage.LOGIN_SMS.ordinal(), bundle);
            } else {
                PassportPingback.sendEvent("", getRpage());
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSetPrimaryDevice", false);
                hostActivity.showPageWithData(AccountPage.VERIFY_DEVICE.ordinal(), bundle);
            }
        }
    }


    @Override
    protected int getLoginType() {
        // This value is handed to QrLoginFragment through this override.
        return 2;
    }

    @Override
    protected String getPageName() {
        return "PhoneVerifyQRCodeUI";
    }

    @Override
    public String getRpage() {
        return "";
    }

}
