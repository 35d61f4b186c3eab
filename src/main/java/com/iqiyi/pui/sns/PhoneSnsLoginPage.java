/*
 * Runs a third-party login inside a web view for the ThirdPartyAuth object that the hosting
 * activity hands over as extra data, then sends the user to the next account page based on the
 * result. onViewCreated reads that object and finishes the activity if it is absent. Otherwise it
 * builds the header, registers thirdpartyCallback on the web view and starts the login with
 * loginInfo.expireTime. The callback's methods close the loading dialog that onStart opened and
 * pick a page, dialog or toast. They all read loginInfo, so they rely on it having been set before
 * startLogin was called.
 */
package com.iqiyi.pui.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.ThirdPartyAuth;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginListener;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.login.BaseLoginFragment;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * 第三方登录
 */

public class PhoneSnsLoginPage extends BaseLoginFragment {
    /**
     * Assigned only in the branch where loginInfo is non-null, so it stays null when the page
     * finishes at once.
     */
    private ThirdpartyWebView webView;
    /**
     * Its expireTime value is what this page passes to the web view, the title lookup, VipUtils,
     * DeviceUtils and the pingback switch.
     */
    private ThirdPartyAuth loginInfo;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_sns_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in the view field because setupHeader later looks up its widgets through it rather
        // than through a parameter.
        this.view = view;

        Object obj = activity.getExtraData();
        // instanceof is false for null as well as for any other type, so missing extra data also
        // ends in the finish below.
        if (obj instanceof ThirdPartyAuth) {
            loginInfo = (ThirdPartyAuth) obj;
        }

        if (loginInfo == null) {
            activity.finish();
        } else {
            // 初始化基本信息
            setupHeader();

            // 初始化WebView
            webView = (ThirdpartyWebView) view.findViewById(AccountResources.id.thirdpartyWebView);
            // The callback is registered before startLogin so that onStart and the result
            // callbacks reach this page's listener.
            webView.setThirdpartyLoginCallback(thirdpartyCallback);
            webView.startLogin(loginInfo.expireTime);
            ThemeHelper.refreshActivity(activity);
        }
    }

    /**
     * Reads loginInfo.expireTime for the title, so it must run only after loginInfo is set;
     * onViewCreated calls it only in the non-null branch.
     */
    public void setupHeader() {
        TextView back = (TextView) view.findViewById(AccountResources.id.phoneTopMyAccountBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra data is set to false before going back, so the previous page no longer
                // sees the auth object.
                activity.setExtraData(false);
                // If handleBackPressed throws, the activity is finished so the back button still leaves this
                // page.
                try {
                    activity.handleBackPressed();
                } catch (Exception e) {
                    activity.finish();
                }
            }
        });

        TextView title = (TextView) view.findViewById(AccountResources.id.phoneTitle);
        try {
            // If resolving the title resource for this login type throws, the message is logged
            // and the fixed text "三方登录" is shown instead.
            title.setText(activity.getString(PassportHelper.getSnsTitleRes(loginInfo.expireTime)));
        } catch (Exception e) {
            LogBuffer.logFormat("PhoneSNSLogin", "getNameByLoginType:%s", e.getMessage());
            title.setText("三方登录");
        }
    }

    /**
     * Created when the fragment is constructed, but its methods only run after startLogin and use
     * the activity and loginInfo as they are at that time.
     */
    private ThirdPartyLoginListener thirdpartyCallback = new ThirdPartyLoginListener() {
        @Override
        public void onStart() {
            // Every other callback dismisses this dialog first, except onMobileRequired, which
            // returns early and leaves it open when the fragment is no longer added.
            activity.showLoading(activity.getString(AccountResources.string.psdk_loading_login));
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onSuccess() {
            activity.dismissLoadingDialog();
            // The same type is stored twice, as an int in VipUtils and as text through
            // DeviceUtils; for example 4 is saved as "4".
            VipUtils.setLoginType(loginInfo.expireTime);
            DeviceUtils.saveLoginType(String.valueOf(loginInfo.expireTime));
            // Only the five listed values send a success pingback; any other value leaves the
            // switch without one.
            switch (loginInfo.expireTime) {
                case 4:
                    PassportPingback.sendPingback("mba3rdlgnok_QQ");
                    break;
                case 5:
                    PassportPingback.sendPingback("mba3rdlgnok_zfb");
                    break;
                case 2:
                    PassportPingback.sendPingback("mba3rdlgnok_wb");
                    break;
                case 28:
                    PassportPingback.sendPingback("mba3rdlgnok_fb");
                    break;
                case 32:
                    PassportPingback.sendPingback("mba3rdlgnok_gg");
                    break;
            }

            ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_sns_login_success,
                    activity.getString(PassportHelper.getSnsTitleRes(loginInfo.expireTime))));

            // For example, with bind-phone mode 0 and a common login type the bind-phone page
            // opens; mode 1, or any non-common type, returns to main.
            if (VipUtils.getBindPhoneMode() == 1 || !PassportHelper.isCommonLoginType()) {
                returnToMain();
            } else {
                activity.showPageWithDataMode(AccountPage.BIND_PHONE_NUMBER.ordinal(), true, null);
            }
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onFailure() {
            activity.dismissLoadingDialog();
            ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_sns_login_fail,
                    activity.getString(PassportHelper.getSnsTitleRes(loginInfo.expireTime))));
            try {
                // A failed login sends the user to the phone login page; if opening it throws, the
                // error is only logged and this page stays.
                activity.showPage(AccountPage.LOGIN_PHONE.ordinal());
            } catch (Exception e) {
                LogBuffer.logFormat("PhoneSNSLogin", "openUIPage:%s", e.getMessage());
            }
        }

        @Override
        public void onPasswordRequired() {
            activity.dismissLoadingDialog();

            Bundle bundle = new Bundle();
            // The device verification page is opened with isSetPrimaryDevice set to false.
            bundle.putBoolean("isSetPrimaryDevice", false);
            activity.showPageWithData(AccountPage.VERIFY_DEVICE.ordinal(), bundle);
        }

        @Override
        public void onVerifyRequired() {
            activity.dismissLoadingDialog();

            activity.showPage(AccountPage.VERIFY_DEVICE_H5.ordinal());
        }

        @Override
        public void onPendingAction(String token) {
            activity.dismissLoadingDialog();
            // The guard dialog gets the token from the callback and this page's rpage, which is
            // the empty string returned below.
            ConfirmDialog.showDeviceLoginGuard(activity, token, getRpage());
        }

        @Override
        public void onMobileRequired() {
            // When the fragment is detached this returns without dismissing the loading dialog or
            // touching LoginManager state.
            if (!isAdded()) return;
            activity.dismissLoadingDialog();
            // Both flags are written on the shared LoginManager before the entrance page is shown.
            LoginManager.getInstance().setNeedVerifyPhone(true);
            LoginManager.getInstance().setSecondaryVerify(false);
            activity.showPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }

        @Override
        public void onError(String msg, String biz_extend_param) {
            activity.dismissLoadingDialog();

            // The dialog is built from biz_extend_param alone; msg is not passed to it.
            ConfirmDialog.showErrorDialog(activity, biz_extend_param, null);
        }

        @Override
        public void onWarning(String phoneMasked, String islandToken) {
            activity.dismissLoadingDialog();

            // Neither the masked phone nor the token is passed on; the notice dialog receives only
            // the activity.
            ConfirmDialog.showNoticeDialog(activity);
        }
    };

    protected void launchSnsHelper() {
        FingerLoginHelper.registerFingerAndFinish((Activity) activity);
    }

    @Override
    protected String getPageName() {
        return "";
    }

    @Override
    protected String getRpage() {
        // This empty value is what onPendingAction passes to the device-login guard dialog.
        return "";
    }
}
