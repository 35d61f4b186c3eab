/*
 * Shows the account's online devices and login-protection state, either from what the MdeviceState
 * singleton already holds or after fetching it. On view creation, the "isNeedRefreshData" flag in
 * the host's extra data decides the path. If it is true, loadDeviceInfo requests the
 * primary-device info and then the online devices in sequence. If it is false, showDeviceList
 * renders the cached state without a request. Every callback writes its result into MdeviceState
 * before checking isAdded, so a detached fragment still updates the shared state but never touches
 * views. Pull-to-refresh re-requests only the online devices, while becoming visible again after
 * being hidden reruns the full two-step load.
 */
package com.iqiyi.account.primarydevice;

import android.content.Context;
import com.iqiyi.passport.util.PBUtils;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.page.PhoneBasePageFragment;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.basecore.widget.ptr.layout.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

import psdk.view.PLL;
import psdk.view.PRL;

public class PhoneAccountProtectFragment extends PhoneBasePageFragment {

    private PtrSimpleRecyclerView onlineDeviceList;
    private TextView openTipText;
    private PLL statusLayout;
    private TextView onlineDeviceText;
    private OnlineDeviceInfo onlineDeviceInfo;
    private PRL loginProtectTips;
    private TextView toLoginButton;
    private OnlineDeviceAdapter onlineDeviceAdapter;
    private View errorLayout, contentLayout;
    /**
     * Stays false unless the host's extra data is a Bundle carrying true; false makes
     * onViewCreated show cached state without a network request.
     */
    private boolean needRefreshData;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_protect;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        // readArguments must run before the branch below because it sets needRefreshData, and
        // initViews must run before loadDeviceInfo or showDeviceList because both use the views it
        // binds.
        readArguments();
        initViews();
        if (needRefreshData) {
            loadDeviceInfo();
        } else {
            showDeviceList();
        }
        if (PassportCore.isDebug()) {
            LogBuffer.logFormat("PhoneAccountProtectUI", "%s,%s", VipUtils.getLoginId(), VipUtils.getUserId());
        }
        initPage();
    }

    private void readArguments() {
        Object extraData = hostActivity.getExtraData();
        // Extra data that is null or not a Bundle leaves needRefreshData at its current value.
        if (extraData instanceof Bundle) {
            needRefreshData = ((Bundle) extraData).getBoolean("isNeedRefreshData", false);
        }
    }

    @Override
    protected String getRpage() {
        // The order of checks matters: protect level 1 wins whatever the device info says;
        // otherwise a non-empty alertMsg gives "dev_nosugprot" and an empty one "dev_noprot"; with
        // no device info, the result is an empty string. The field is set by showDeviceList, so
        // earlier calls can only use the protect level.
        if (MdeviceState.getInstance().getProtectLevel() == 1) {
            return "dev_protd";
        } else if (onlineDeviceInfo != null) {
            if (!TextUtils.isEmpty(onlineDeviceInfo.alertMsg)) {
                return "dev_nosugprot";
            } else {
                return "dev_noprot";
            }
        } else {
            return "";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException on any other activity; hostActivity is then used for
        // loading dialogs, navigation and extra data throughout.
        hostActivity = (PhoneAccountActivity) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page is shown again, both requests run again and the loading dialog
        // appears.
        if (!hidden) {
            loadDeviceInfo();
        }
    }

    private void initViews() {
        errorLayout = rootView.findViewById(R.id.rl_error_layout);
        contentLayout = rootView.findViewById(R.id.rl_content_layout);
        RelativeLayout.LayoutParams contentLp = ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams());
        // Keeps 70dp clear below the content, converted to pixels for the screen density; for
        // example, density 2.0 gives 140px.
        contentLp.setMargins(0, 0, 0, PBUtils.dipToPx(hostActivity, 70.0F));
        contentLayout.setLayoutParams(contentLp);

        onlineDeviceList = (PtrSimpleRecyclerView) rootView.findViewById(R.id.rcv_online_device);
        openTipText = (TextView) rootView.findViewById(R.id.txt_open_tip);
        statusLayout = (PLL) rootView.findViewById(R.id.pl_status);
        onlineDeviceText = (TextView) rootView.findViewById(R.id.tv_online_device);
        loginProtectTips = (PRL) rootView.findViewById(R.id.psdk_rl_login_protect_bottom_tips);
        toLoginButton = (TextView) rootView.findViewById(R.id.psdk_to_login_protect);
        toLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoTrustDevice();
            }
        });

        // Both views start hidden, and no code in this class shows them again.
        statusLayout.setVisibility(View.GONE);
        openTipText.setVisibility(View.GONE);

        onlineDeviceList.setLayoutManager(new LinearLayoutManager(hostActivity));
        onlineDeviceList.setPullLoadEnable(false);
        onlineDeviceList.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false so no loading dialog appears; the list's own refresh indicator is
                // stopped later in reloadDeviceList.
                refreshOnlineDevices(false);
            }

            @Override
            public void onLoadMore() {
                refreshOnlineDevices(false);
            }
        });

        // Tapping the error view retries the full two-step load.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDeviceInfo();
            }
        });
    }

    private void loadDeviceInfo() {
        // Everything is hidden while loading; when the chain ends, either showDeviceList or the
        // error view brings content back.
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loginProtectTips.setVisibility(View.GONE);
        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        MdeviceRequests.getMdeviceInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onMdeviceInfo((MdeviceInfo) result);
            }

            public void onMdeviceInfo(MdeviceInfo result) {
                // A null result is handled the same way as a failed request.
                if (result == null) {
                    onFailed(null);
                    return;
                }

                // State is saved before the isAdded check, so the cache is updated even if the
                // fragment was detached while the request was in flight.
                MdeviceState.getInstance().setMdeviceInfo(result);
                if (!isAdded()) {
                    return;
                }

                // Online devices are requested only after primary-device info arrives; a failure
                // at either step leads to the error view.
                MdeviceRequests.getOnlineDevices(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onOnlineDevices((OnlineDeviceInfo) result);
                    }

                    public void onOnlineDevices(OnlineDeviceInfo result) {
                        if (result == null) {
                            onFailed(null);
                            return;
                        }
                        MdeviceState.getInstance().setOnlineDevices(result);
                        // openProtect true maps to protect level 1 and false to 3, which getRpage
                        // reads; this method never sets any other level.
                        if (result.openProtect) {
                            MdeviceState.getInstance().setProtectLevel(1);
                        } else {
                            MdeviceState.getInstance().setProtectLevel(3);
                        }
                        if (!isAdded()) {
                            return;
                        }

                        hostActivity.dismissLoadingDialog();
                        showDeviceList();
                    }

                    @Override
                    public void onFailed(Object object) {
                        if (!isAdded()) {
                            return;
                        }

                        hostActivity.dismissLoadingDialog();
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailed(Object object) {
                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showDeviceList() {
        errorLayout.setVisibility(View.GONE);
        // The protection tips are shown together with the content, whichever path leads here.
        contentLayout.setVisibility(View.VISIBLE);
        loginProtectTips.setVisibility(View.VISIBLE);
        onlineDeviceText.setText(R.string.psdk_phone_my_account_user_onlinedevice);
        // A null value from the cache gives the adapter a null device list.
        this.onlineDeviceInfo = MdeviceState.getInstance().getOnlineDevices();
        // The adapter is rebuilt on every call. getRpage reads the field assigned on the previous
        // line, so swapping the two lines would give the adapter the old page name.
        onlineDeviceAdapter = new OnlineDeviceAdapter(hostActivity, 0, getRpage(), null);
        onlineDeviceList.setAdapter(onlineDeviceAdapter);
        onlineDeviceAdapter.setDevices(onlineDeviceInfo != null ? onlineDeviceInfo.deviceList : null);
    }

    private void reloadDeviceList() {
        // Stops the pull-to-refresh indicator; the field assignment below is repeated inside
        // showDeviceList.
        onlineDeviceList.stopRefresh();
        onlineDeviceInfo = MdeviceState.getInstance().getOnlineDevices();
        showDeviceList();
    }

    private void refreshOnlineDevices(boolean isShowLoading) {
        if (isShowLoading) {
            hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        }
        MdeviceRequests.getOnlineDevices(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onOnlineDevices((OnlineDeviceInfo) result);
            }

            public void onOnlineDevices(OnlineDeviceInfo result) {
                if (result == null) {
                    onFailed(null);
                    return;
                }
                // Unlike loadDeviceInfo, this path leaves the protect level unchanged.
                MdeviceState.getInstance().setOnlineDevices(result);
                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                reloadDeviceList();
            }

            @Override
            public void onFailed(Object object) {
                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                // On failure the list is still rebuilt from the earlier cached state, so the
                // refresh indicator stops and the old entries stay visible.
                ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                reloadDeviceList();
            }
        });
    }

    private void gotoTrustDevice() {
        Bundle bundle = new Bundle();
        // Sends false under the same key this fragment reads in readArguments.
        bundle.putBoolean("isNeedRefreshData", false);
        hostActivity.showPageWithData(AccountPage.TRUST_DEVICE.ordinal(), bundle);
    }

    // 数据收集
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // A back press sends a pingback tagged with the current page name; false is returned for
        // every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.sendEvent("account_accguard_back", getRpage());
        }
        return false;
    }

    @Override
    protected String getPageName() {
        return "PhoneAccountProtectUI";
    }
}
