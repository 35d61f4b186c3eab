/*
 * Adds behaviour shared by the phone account pages on top of BasePageFragment: theme refresh and
 * page reporting at init, a back-key event, a register link on the host's right text view and the
 * choice of login page. Subclasses name their report page through getRpage, and the host must be a
 * PhoneAccountActivity for the link and login helpers.
 */
package com.iqiyi.pui.page;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.dialog2.ThemeHelper;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * 添加通用逻辑
 * 1. 发送页面访问Pingback
 * 2. 发送部分点击事件Pingback
 */
public abstract class PhoneBasePageFragment extends BasePageFragment {

    protected View rootView = null;

    protected void initPage() {
        ThemeHelper.refreshActivity(hostActivity);
        PassportPingback.sendPingback(getRpage());
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.sendEvent("psprt_back", getRpage());
        }
        // Returns false after reporting so the navigator still handles the back key itself.
        return false;
    }

    protected abstract String getRpage();

    protected abstract String getPageName();

    protected void setupRegisterLink() {
        final PhoneAccountActivity activity = (PhoneAccountActivity)hostActivity;
        TextView tv = activity.getRightTextView();
        tv.setVisibility(View.VISIBLE);
        tv.setText(AccountResources.string.psdk_phone_register);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.isFacebookInstalled(activity);
                // Tapping opens the register page with no data.
                activity.showPageWithData(AccountPage.REGISTER.ordinal(), null);
            }
        });
    }

    public void gotoLoginPage() {
        final PhoneAccountActivity activity = (PhoneAccountActivity)hostActivity;
        String loginUi = LoginManager.getInstance().getCurrentPage();
        // The mobile login page is chosen only when the current login UI is not LoginByMobileUI
        // and PassportHelper reports its prefetch as valid; every other case goes to the SMS login
        // page.
        if("LoginByMobileUI".equals(loginUi)) {
            activity.showPage(AccountPage.LOGIN_SMS.ordinal());
        } else {
            if(PassportHelper.isPrefetchValid()) {
                activity.showPage(AccountPage.LOGIN_MOBILE.ordinal());
            } else {
                activity.showPage(AccountPage.LOGIN_SMS.ordinal());
            }
        }
    }
}
