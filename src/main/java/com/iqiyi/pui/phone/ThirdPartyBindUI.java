/*
 * Page that shows a ThirdPartyVerifyView filling the screen and reports the bind result with
 * toasts. onCreateView builds the view and sends a pingback. onViewCreated attaches the result
 * listener, initialises the view, then refreshes the host's theme.
 */
package com.iqiyi.pui.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyVerifyView;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.page.BasePageFragment;

import org.velreren.android.video.ui.account.AccountResources;

public class ThirdPartyBindUI extends BasePageFragment {

    private ThirdPartyVerifyView thirdPartyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PassportPingback.sendPingback("bind_number");
        // Built in code rather than inflated, with MATCH_PARENT in both directions so it fills the
        // container.
        thirdPartyView = new ThirdPartyVerifyView(hostActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        thirdPartyView.setLayoutParams(params);
        return thirdPartyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thirdPartyView.setBindResultListener(new ThirdPartyVerifyView.BindResultListener() {
            @Override
            public void onBindResult(boolean success) {
                // Success sends a pingback and shows the success toast. Failure shows only the
                // failure toast.
                if (success) {
                    PassportPingback.sendPingback("bind_successs");
                    ToastUtils.showToast(hostActivity, getString(AccountResources.string.psdk_phone_my_account_bind_success));
                } else {
                    ToastUtils.showToast(hostActivity, getString(AccountResources.string.psdk_phone_my_account_bind_fail));
                }
            }
        });

        // Called after the listener is attached.
        thirdPartyView.initView();
        ThemeHelper.refreshActivity(hostActivity);
    }
}
