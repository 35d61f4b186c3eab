/*
 * Shows the login-protection switch and the list of trusted devices, and lets the user turn
 * protection on or off. Shared state lives in the MdeviceState singleton: the protect level, where
 * only 1 is treated as on, plus cached online devices, trusted devices and add-trust devices. The
 * fragment also keeps its own copy of the trusted-device info. Data flows from network requests
 * into that cache, and refreshDeviceState then redraws the page from it. Request callbacks check
 * isAdded before touching the host activity, and the protect-level changes made after open or
 * close feed back into the same redraw path.
 */
package com.iqiyi.account.primarydevice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.psdk.ui.R;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.page.PhoneBasePageFragment;

import org.velreren.basecore.widget.ptr.layout.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

/**
 * 可信设备开关的页面
 */
public class TrustDeviceUI extends PhoneBasePageFragment {

    /**
     * Extra-data key; when it is true, the page reloads device info from the network instead of
     * drawing from the cache.
     */
    private static final String STATE_KEY_REFRESH = "isNeedRefreshData";

    private View errorLayout;
    private View contentLayout;
    private PtrSimpleRecyclerView onlineDeviceList;
    private TextView onlineDeviceTip;
    private TextView loginProtectText;
    private TextView protectStatusText;
    private ImageView arrowImage;
    private TextView openProtectTip;

    private OnlineDeviceAdapter deviceAdapter;
    private OnlineDeviceInfo onlineDeviceInfo;
    /**
     * Set at each redraw from whether the protect level is 1; the switch click reads it to choose
     * between closing, which needs confirmation, and opening.
     */
    private boolean protectEnabled;
    /**
     * Read once from the host's extra data; it stays false when the extra data is not a Bundle or
     * lacks the key.
     */
    private boolean needRefreshData;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_protect;
    }

    @Override
    protected String getPageName() {
        return "PhoneTrustDeviceUI";
    }

    @Override
    protected String getRpage() {
        // The pingback page name follows the shared protect level, so it changes as soon as open
        // or close succeeds. Any level other than 1 reports as closed.
        if (MdeviceState.getInstance().getProtectLevel() != 1) {
            return "prot_cls";
        }
        return "prot_ok";
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstancedState) {
        super.onViewCreated(rootView, savedInstancedState);
        this.rootView = rootView;
        readArguments();
        findViews();
        // A fresh load first asks whether protection is on before listing devices. Otherwise the
        // cached trust devices are drawn, falling back to a request when that cache is empty.
        if (needRefreshData) {
            loadDeviceInfo();
        } else {
            refreshDeviceState();
        }
        initListeners();
        initPage();
    }

    private void findViews() {
        errorLayout = this.rootView.findViewById(R.id.rl_error_layout);
        contentLayout = this.rootView.findViewById(R.id.rl_content_layout);
        onlineDeviceList = this.rootView.findViewById(R.id.rcv_online_device);
        onlineDeviceTip = this.rootView.findViewById(R.id.tv_online_device);
        loginProtectText = this.rootView.findViewById(R.id.tv_login_protct);
        protectStatusText = this.rootView.findViewById(R.id.tv_protect_status);
        openProtectTip = this.rootView.findViewById(R.id.txt_open_tip);
        arrowImage = this.rootView.findViewById(R.id.arrow);
        onlineDeviceList.setLayoutManager(new LinearLayoutManager(hostActivity));
        deviceAdapter = new OnlineDeviceAdapter(hostActivity,
                1, "", this);
        onlineDeviceList.setAdapter(deviceAdapter);
    }

    private void refreshDeviceState() {
        // Redraws the page from MdeviceState. With no cached trust devices it requests them and
        // returns. That request stores them in the cache before calling back here, so the second
        // pass draws instead of requesting again.
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        protectStatusText.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        // Padding is in raw pixels and is applied again on every redraw.
        loginProtectText.setPadding(24, 0, 24, 0);
        onlineDeviceInfo = MdeviceState.getInstance().getTrustDevices();
        if (onlineDeviceInfo == null) {
            requestDeviceList(false);
            return;
        } else if (onlineDeviceInfo.numItem != null) {
            //更改提示内容
            String tipShow = String.format(getString(R.string.psdk_open_protect_tip), onlineDeviceInfo.numItem.onlineNum, onlineDeviceInfo.numItem.trustNum, onlineDeviceInfo.numItem.maxNum);
            // The tip shows the online, trusted and maximum counts in that order. Without numItem,
            // the tip keeps whatever text it had before.
            openProtectTip.setText(tipShow);
        }
        // Level 1 shows the switch on and fills the trusted-device list. Any other level shows it
        // off and hides the list, leaving the adapter's old data in place.
        if (MdeviceState.getInstance().getProtectLevel() == 1) {
            protectEnabled = true;
            loginProtectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.psdk_switch_selected, 0);
            onlineDeviceTip.setVisibility(View.VISIBLE);
            onlineDeviceTip.setText(getString(R.string.psdk_granted_device));
            onlineDeviceList.setVisibility(View.VISIBLE);
            deviceAdapter.setDevices(onlineDeviceInfo.deviceList);
        } else {
            loginProtectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.psdk_switch_not_selected, 0);
            protectEnabled = false;
            onlineDeviceTip.setVisibility(View.GONE);
            onlineDeviceList.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        loginProtectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch acts on protectEnabled from the last redraw, not on the live level.
                // Closing asks for confirmation in a dialog, where cancelling only sends a
                // pingback; opening starts immediately.
                if (protectEnabled) {
                    PassportPingback.sendEvent("prot_swhclse", getRpage());
                    PassportPingback.sendPingback("prot_confcls");
                    ConfirmDialog.createConfirmDialog(hostActivity,
                            getString(R.string.psdk_close_login_protect_tip),
                            getString(R.string.psdk_phone_my_account_user_closeprotect_text_left),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PassportPingback.sendEvent("prot_clseok", "prot_confcls");
                                    closeProtect();
                                }
                            },
                            getString(R.string.psdk_phone_my_account_user_closeprotect_text_right),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PassportPingback.sendEvent("prot_clsfail", "prot_confcls");
                                }
                            }
                    );
                } else {
                    PassportPingback.sendEvent("prot_swlopn", getRpage());
                    openProtect();
                }
            }
        });
        // Only pull-to-refresh is used: load-more is disabled and its callback does nothing.
        onlineDeviceList.setPullLoadEnable(false);
        onlineDeviceList.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh mode skips the loading dialog and ends in finishRefresh instead of a
                // full redraw.
                requestDeviceList(true);
            }

            @Override
            public void onLoadMore() {
            }
        });

    }

    /**
     * Stops the pull spinner. On success (true), it also replaces the list with the fragment's
     * current trusted devices, or passes null if none are held. Failures pass false, so the old
     * list stays.
     */
    private void finishRefresh(boolean refresh) {
        onlineDeviceList.stopRefresh();
        if (refresh) {
            deviceAdapter.setDevices(onlineDeviceInfo != null ? onlineDeviceInfo.deviceList : null);
        }
    }

    // 请求当前设备信息
    private void loadDeviceInfo() {
        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        // Online devices are fetched only when they are not cached. The cache is filled even if
        // the page was detached in the meantime, because setOnlineDevices runs before the isAdded
        // check.
        if (MdeviceState.getInstance().getOnlineDevices() == null) {
            MdeviceRequests.getOnlineDevices(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleDeviceInfo((OnlineDeviceInfo) result);
                }

                public void handleDeviceInfo(OnlineDeviceInfo onlineDeviceInfo) {
                    // A null result is handled like a failure: a toast is shown and the cache is
                    // not updated.
                    if (onlineDeviceInfo == null) {
                        onFailed(null);
                        return;
                    }
                    MdeviceState.getInstance().setOnlineDevices(onlineDeviceInfo);
                    if (!isAdded()) {
                        return;
                    }
                    hostActivity.dismissLoadingDialog();
                    checkDeviceStatus();
                }

                @Override
                public void onFailed(Object error) {
                    if (!isAdded()) {
                        return;
                    }
                    hostActivity.dismissLoadingDialog();
                    ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                }
            });
        } else {
            hostActivity.dismissLoadingDialog();
            checkDeviceStatus();
        }
    }

    // 查看设备状态
    private void checkDeviceStatus() {
        // Turns the openProtect flag into a protect level. On becomes 1 and loads the trusted
        // list; off becomes 3 and redraws the switch right away. Both callers make sure
        // getOnlineDevices is non-null before this runs.
        if (MdeviceState.getInstance().getOnlineDevices().openProtect) {
            MdeviceState.getInstance().setProtectLevel(1);
            requestDeviceList(false);
        } else {
            MdeviceState.getInstance().setProtectLevel(3);
            refreshDeviceState();
        }
    }

    // 请求可信设备列表，refresh 为下拉刷新时不显示加载框
    public void requestDeviceList(final boolean refresh) {
        // Pull-to-refresh passes true, so no loading dialog is shown; refresh is also forwarded to
        // fetchDeviceInfo and decides how the page is updated at the end.
        if (!refresh) {
            hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        }
        MdeviceRequests.listTrustDevices(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDeviceInfo((OnlineDeviceInfo) result);
            }

            public void handleDeviceInfo(OnlineDeviceInfo onlineDeviceInfo) {
                if (onlineDeviceInfo == null) {
                    onFailed(null);
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // Stored both in the field, which finishRefresh reads, and in the shared cache,
                // which refreshDeviceState reads. Nothing is stored if the page was detached.
                TrustDeviceUI.this.onlineDeviceInfo = onlineDeviceInfo;
                MdeviceState.getInstance().setTrustDevices(TrustDeviceUI.this.onlineDeviceInfo);
                // The trusted list is followed by a second request, and the page is redrawn only
                // after that one finishes.
                fetchDeviceInfo(refresh);
            }

            @Override
            public void onFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                // Only a pull-to-refresh has a spinner to stop; false keeps the current list.
                if (refresh) {
                    finishRefresh(false);
                }
            }
        });
    }

    // 保护状态处理
    private void handleDeviceLoaded(boolean refresh) {
        // Pull-to-refresh only swaps the list contents, while a normal load redraws the whole
        // switch area.
        if (refresh) {
            finishRefresh(true);
        } else {
            refreshDeviceState();
        }
    }

    private void closeProtect() {
        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        MdeviceRequests.closeDeviceProtect(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            public void handleSuccess(Void aVoid) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // Any level other than 1 counts as off, so the redraw shows the switch off and
                // hides the list.
                MdeviceState.getInstance().setProtectLevel(2);

                //刷新保护状态
                refreshDeviceState();
            }

            @Override
            public void onFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void openProtect() {
        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        MdeviceRequests.openDeviceProtect(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            public void handleSuccess(Void aVoid) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // Setting level 1 before listing makes the final redraw show the switch on.
                MdeviceState.getInstance().setProtectLevel(1);

                // 获取设备信息
                requestDeviceList(false);
            }

            @Override
            public void onFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void readArguments() {
        // Anything other than a Bundle leaves needRefreshData at false.
        Object object = hostActivity.getExtraData();
        if (object instanceof Bundle) {
            Bundle args = (Bundle) object;
            needRefreshData = args.getBoolean(STATE_KEY_REFRESH, false);
        }
    }

    private void fetchDeviceInfo(final boolean refresh) {
        // Loads devices for the add-trust list into MdeviceState; this class only stores them. Its
        // loading dialog replaces the one requestDeviceList has just dismissed.
        if (!refresh) {
            hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        }
        MdeviceRequests.getOnlineDevicesForAddTrustList(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDeviceInfo((OnlineDeviceInfo) result);
            }

            public void handleDeviceInfo(OnlineDeviceInfo onlineDeviceInfo) {
                if (onlineDeviceInfo == null) {
                    onFailed(null);
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                MdeviceState.getInstance().setAddTrustDevices(onlineDeviceInfo);
                // Stored before the isAdded check fails nothing: a detached page returns earlier,
                // so the cache is only updated while attached.
                handleDeviceLoaded(refresh);
            }

            @Override
            public void onFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                if (refresh) {
                    finishRefresh(false);
                }
            }
        });
    }
}
