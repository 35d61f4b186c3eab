/*
 * Shows the primary-device page for the bound phone: a masked phone number, a submit button whose
 * label and enabled state follow pageAction, and links to phone verification and to primary-device
 * management. pageAction, phoneNumber and areaCode come from saved instance state or from the
 * host's extra data Bundle. Actions 4 and 5 are first resolved against the primary-device info in
 * MdeviceState, which is fetched if nothing is cached yet. If the master device is enabled, the
 * page jumps to the change-phone page; otherwise the action becomes 2. Action 0 leaves the buttons
 * untouched.
 */
package com.iqiyi.account.primarydevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceHelper;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.page.BasePageFragment;
import com.iqiyi.pui.dialog2.ThemeHelper;

import org.velreren.android.video.ui.account.AccountPage;

public class PhonePrimaryDeviceFragment extends BasePageFragment {

    private View rootView = null;

    private TextView submitButton;

    /**
     * Values used here are 0 (nothing to show), 2 and 3 (submit disabled), 4 and 5 (to be
     * resolved); any other nonzero value enables the change-phone button.
     */
    private int pageAction;
    private TextView verifyPhoneButton;
    private String phoneNumber;
    private String areaCode;
    private TextView primaryDeviceHint;
    private TextView primaryDeviceManageText;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_phonenumber;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        bindViews();
        // Saved state takes precedence over the host's extra data, so a recreated fragment keeps
        // the action it had already resolved, for example 2 instead of 4.
        if (savedInstanceState != null) {
            // A missing key reads as 0, which makes updateButtons return without changes.
            pageAction = savedInstanceState.getInt("page_action_vcode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        } else {
            restoreArguments();
        }
        checkDeviceThenUpdate();

        ThemeHelper.refreshActivity(hostActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_action_vcode", pageAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Extra data is read again each time the page reappears and can replace values
            // restored from saved state. Only updateButtons runs afterwards, so 4 or 5 are not
            // resolved here and end up in the enabled branch.
            restoreArguments();
            updateButtons();
        }
    }

    private void bindViews() {
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        verifyPhoneButton = (TextView) rootView.findViewById(R.id.tv_submit2);
        primaryDeviceHint = (TextView) rootView.findViewById(R.id.tv_primarydevice_text2);
        primaryDeviceManageText = (TextView) rootView.findViewById(R.id.tv_primarydevice_text3);
    }

    private void updateButtons() {
        // Returns before any text or listener is set, so the layout's defaults remain.
        if (pageAction == 0) {
            return;
        }

        // 绑定按钮
        int loginResponseAction = pageAction;
        // Actions 2 and 3 disable submit and show an explanatory label; every other nonzero
        // action, 4 and 5 included, opens the change-phone page with the same flag used in
        // checkDeviceThenUpdate.
        if (loginResponseAction == 2) {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.psdk_phone_my_account_primarydevice_cantset);
            submitButton.setClickable(false);
        } else if (loginResponseAction == 3) {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.psdk_phone_my_account_primarydevice_danger);
            submitButton.setClickable(false);
        } else {
            submitButton.setEnabled(true);
            submitButton.setText(R.string.psdk_account_phonenumber_modify);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isMdeviceChangePhone", true);
                    hostActivity.showPageWithData(AccountPage.CHANGE_PHONE.ordinal(), bundle);
                }
            });
        }

        // The masked number comes from this page's arguments, while the verify button below sends
        // the logged-in user's values from VipUtils.
        primaryDeviceHint.setText(formatPhoneNumber(areaCode, phoneNumber));

        // set check phone number listener
        verifyPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("areaCode", VipUtils.getUserAreaCode());
                bundle.putString("phoneNumber", VipUtils.getMobile());

                hostActivity.showPageWithData(AccountPage.VERIFY_PHONE_NUM.ordinal(), bundle);
            }
        });

        // set the management of master devices
        this.primaryDeviceManageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportCore.getUiActions().openPrimaryDeviceManage(hostActivity);
            }
        });
    }

    private String formatPhoneNumber(String areaCode, String phoneNumber) {
        return LoginUiHelper.maskPhone(areaCode, phoneNumber);
    }

    private void restoreArguments() {
        Object extraData = hostActivity.getExtraData();
        // Missing keys yield null strings and action 0; extra data that is not a Bundle leaves all
        // three fields unchanged.
        if (extraData != null && extraData instanceof Bundle) {
            Bundle bundle = (Bundle) extraData;
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
        }
    }

    /**
     * Resolves the page action from the primary device info, then sets up the buttons.
     */
    private void checkDeviceThenUpdate() {
        // Any action other than 4 or 5 needs no device info and goes straight to the buttons.
        if (pageAction != 4 && pageAction != 5) {
            updateButtons();
            return;
        }
        // Info is fetched only when not yet cached. With cached info, the same rule applies without
        // a request.
        if (MdeviceState.getInstance().getMdeviceInfo() == null) {
            // request to get mdevice info first
            hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
            MdeviceRequests.getMdeviceInfo(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onMdeviceInfo((MdeviceInfo) result);
                }

                public void onMdeviceInfo(MdeviceInfo result) {
                    if (result == null) {
                        onFailed(null);
                        return;
                    }

                    MdeviceState.getInstance().setMdeviceInfo(result);
                    // The fetched info is cached before the isAdded check, so a later visit can
                    // use it without a request.
                    if (!isAdded()) {
                        return;
                    }
                    hostActivity.dismissLoadingDialog();
                    // Applies the same rule as the cached branch below, but only after the
                    // response arrives.
                    if (MdeviceHelper.isMasterDeviceEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isMdeviceChangePhone", true);
                        hostActivity.showPageWithDataMode(AccountPage.CHANGE_PHONE.ordinal(), true, bundle);
                    } else {
                        pageAction = 2;
                        updateButtons();
                    }
                }

                @Override
                public void onFailed(Object object) {
                    if (!isAdded()) {
                        return;
                    }
                    hostActivity.dismissLoadingDialog();
                    ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                    // Setting the action to 0 makes updateButtons return at once, so the toast is
                    // the only feedback.
                    pageAction = 0;
                    updateButtons();
                }
            });
            // Returns here so that the buttons are set up by the callback, not before the
            // response.
            return;
        } else if (MdeviceHelper.isMasterDeviceEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMdeviceChangePhone", true);
            hostActivity.showPageWithDataMode(AccountPage.CHANGE_PHONE.ordinal(), true, bundle);
            return;
        } else {
            // The action becomes 2 and falls through to updateButtons below, which shows the
            // "cannot set" label.
            pageAction = 2;
        }
        updateButtons();
    }
}
