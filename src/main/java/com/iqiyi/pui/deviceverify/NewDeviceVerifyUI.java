/*
 * Hosts a ThirdPartyVerifyView that fills the page, wires its bind result back to the host
 * activity and then starts it. On success, the intent extra "actionid" picks the next step. On
 * failure, a toast is shown and the page stays open.
 */
package com.iqiyi.pui.deviceverify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.thirdparty.ThirdPartyVerifyView;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.page.BasePageFragment;
import com.iqiyi.pui.dialog2.ThemeHelper;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.R;

/**
 * 三方auth平台新设备校验
 */
public class NewDeviceVerifyUI extends BasePageFragment {

    private ThirdPartyVerifyView verifyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code against hostActivity rather than inflated, so verifyView is
        // already set when onViewCreated uses it.
        verifyView = new ThirdPartyVerifyView(hostActivity);
        verifyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return verifyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached before start() so that any result the view reports after
        // starting reaches it.
        verifyView.setBindResultListener(new ThirdPartyVerifyView.BindResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // A missing extra defaults to 1, which takes the else branch: actionid 1 sets
                    // result 1000 and finishes, while -2 switches the host to the UNDERLOGIN page
                    // instead of closing.
                    int actionid = hostActivity.getIntent().getIntExtra("actionid", 1);
                    if (actionid == -2) {
                        hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
                    } else {
                        hostActivity.setResult(1000);
                        hostActivity.finish();
                    }
                } else {
                    ToastUtils.showToast(hostActivity, getString(R.string.psdk_phone_my_account_new_device_fail));
                }
            }
        });
        verifyView.start();
        ThemeHelper.refreshActivity(hostActivity);
    }
}
