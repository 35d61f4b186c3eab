/*
 * Builds and runs the signed-in account settings screen, keeping its rows in step with server
 * data. onViewCreated finishes the host when nobody is logged in; otherwise it caches views, wires
 * click handlers and calls refreshAccountInfo, which fills the profile and starts requests for
 * bind info, master-device info, device-protect state and social bindings. Several callbacks check
 * isAdded before touching views, and results are cached in the MdeviceState singleton so later
 * taps can act without reloading. An action code passed to loadDeviceInfo or loadOnlineDevices
 * replays the tap that started a load once data arrives, and protectState picks the page
 * verifyDeviceAction opens. A shared AtomicInteger lets overlapping requests share one loading
 * dialog.
 */
package com.iqiyi.account.primarydevice;

import android.content.BroadcastReceiver;
import com.iqiyi.passport.util.PBUtils;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.account.selfinfo.AccountBindHelper;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.SelectableItem;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.util.DisplayFormat;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.login.LoginConditions;
import com.iqiyi.pui.page.BasePageFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.session.listener.AbstractUserListener;

import psdk.v.OWV;
import psdk.view.PB;
import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PTV;

/**
 * The Account Setting Home Page
 * Include: user info, mdevice, email bind, finger login, ext
 */
public class PhoneUnderLoginUI extends BasePageFragment implements View.OnClickListener {

    /**
     * Kept so that findViews, setupUserInfo and the refresh methods can look up views after
     * onViewCreated; it is null before that, which bindClick checks.
     */
    private View rootView = null;

    private TextView usernameText;
    private PDV avatarView;
    private LinearLayout bindPhoneLayout;
    private TextView bindPhoneText;
    /**
     * Counts requests between showLoading and hideLoading so overlapping loads share one dialog.
     * For example, two loads start (count 2), the first finishes (count 1, dialog stays) and the
     * second finishes (count 0, dialog dismissed).
     */
    private AtomicInteger loadingCount = new AtomicInteger();

    /**
     * Read from UserInfoHelper.isAllowedByCode in onViewCreated before setupUserInfo runs. When
     * true, the profile and phone arrows are hidden and the phone row is given no edit action.
     */
    private boolean simpleMode;
    /**
     * Created by initInfoListener and unregistered and set to null by releaseInfoListener; its
     * handler finishes the host once the user is logged out.
     */
    private AbstractUserListener infoListener;
    /**
     * Social binding section and rows; loadSnsBindInfo makes them visible only after the server
     * returns a non-empty binding list.
     */
    private View infoBindLayout, wxLayout, qqLayout;
    private PB wxBindButton, qqBindButton;
    private PTV wxNameText, qqNameText;
    private View wxDivider, qqDivider;

    // Protect state that decides which page the protect items open
    private int protectState;

    /**
     * The base fragment inflates this layout. Every id looked up in findViews and setupUserInfo is
     * read from it, and ids that are absent come back as null.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.psdk_under_login_new;
    }

    /**
     * The order matters here. The login check comes first so that no view work happens for a
     * logged-out user. findViews must run before setupUserInfo and refreshAccountInfo, which read
     * the cached fields. simpleMode must be set before setupUserInfo reads it.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = rootView;

        // Without a logged-in user nothing on the page can be filled, so the host closes and no
        // views are bound.
        if (!PassportCore.isLoggedIn()) {
            hostActivity.finish();
            return;
        }

        findViews();
        // Must precede setupUserInfo and refreshAccountInfo, which both branch on it.
        simpleMode = UserInfoHelper.isAllowedByCode();
        setupUserInfo();
        setupTopRightButton();
        refreshAccountInfo();
        initInfoListener();
        PassportPingback.sendPingback(getPageTag());

        ThemeHelper.refreshActivity(hostActivity);

        // Registered on each onViewCreated and unregistered in onDestroyView, so registrations
        // pair up with the view's lifetime.
        registerFingerReceiver();
    }

    /**
     * Created lazily and then reused, so register and unregister act on the same instance.
     */
    private FingerResultReceiver fingerReceiver;

    /**
     * LocalBroadcastManager delivers only in-process intents; this filter matches the
     * finger-registration result action handled by FingerResultReceiver.
     */
    private void registerFingerReceiver() {
        if (fingerReceiver == null) {
            fingerReceiver = new FingerResultReceiver();
        }
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(fingerReceiver, new IntentFilter("IPassport.BroadCast.Finger.Register"));
    }

    /**
     * Returns early when the receiver was never created, so calling this without a prior
     * registration does nothing.
     */
    private void unregisterFingerReceiver() {
        if (fingerReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(fingerReceiver);
    }

    /**
     * When the page becomes visible again after another account page was on top, it re-wires the
     * back view and reruns the full refresh so that changes made elsewhere show up. While hidden,
     * the logout listener is dropped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setupTopRightButton();
            refreshAccountInfo();
            initInfoListener();
        } else {
            releaseInfoListener();
        }
    }

    /**
     * Releases the user listener and the finger receiver together with the view, so neither
     * outlives the views it touches.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseInfoListener();

        unregisterFingerReceiver();
    }

    /**
     * The handler finishes the host only when the user change leaves nobody logged in; changes
     * between logged-in users are ignored. Each call replaces the field with a fresh listener.
     */
    private void initInfoListener() {
        infoListener = new AbstractUserListener() {
            @Override
            protected void handleUserChange(UserInfo oldInfo, UserInfo newInfo) {
                // The check runs after the change, so a logout from any other page also closes
                // this one.
                if (!PassportCore.isLoggedIn()) {
                    hostActivity.finish();
                }
            }
        };
    }

    /**
     * Setting the field to null makes later calls do nothing until initInfoListener runs again.
     */
    private void releaseInfoListener() {
        if (infoListener != null) {
            infoListener.unregister();
            infoListener = null;
        }
    }

    /**
     * Caches view references. Several of the fields assigned here are declared further down the
     * class, next to the methods that use them.
     */
    public void findViews() {
        usernameText = (TextView) rootView.findViewById(R.id.tv_username);
        avatarView = (PDV) rootView.findViewById(R.id.iv_phone_avatar);
        bindPhoneText = (TextView) rootView.findViewById(R.id.tv_bind_phone);
        bindPhoneLayout = (LinearLayout) rootView.findViewById(R.id.bind_phone_layout);
        userPwdLayout = rootView.findViewById(R.id.ll_user_pwd);
        protectLayout = rootView.findViewById(R.id.ll_user_protect);
        bindPhoneArrow = rootView.findViewById(R.id.tv_bind_phone_arrow);
        protectStatusText = (TextView) rootView.findViewById(R.id.tv_open_protect);
        deviceLayout = rootView.findViewById(R.id.ll_user_device);
        mdeviceText = (TextView) rootView.findViewById(R.id.tv_mdset);
        emailLayout = rootView.findViewById(R.id.ll_user_email);
        emailText = (TextView) rootView.findViewById(R.id.tv_emailset);
        mdeviceDivider = rootView.findViewById(R.id.line_mdevice);
        protectDivider = rootView.findViewById(R.id.line_login_protect);
        loginProtectItem = (PLL) rootView.findViewById(R.id.ll_login_protect);
        fingerSwitch = (PLL) rootView.findViewById(R.id.ll_login_finger_switch);
        fingerText = (TextView) rootView.findViewById(R.id.ll_login_finger_text);

        infoBindLayout = rootView.findViewById(R.id.info_bind_layout);
        wxLayout = rootView.findViewById(R.id.ll_wx);
        qqLayout = rootView.findViewById(R.id.ll_qq);
        wxBindButton = (PB) rootView.findViewById(R.id.tv_wx_bind);
        qqBindButton = (PB) rootView.findViewById(R.id.tv_qq_bind);
        wxNameText = (PTV) rootView.findViewById(R.id.tv_wx_name);
        qqNameText = (PTV) rootView.findViewById(R.id.tv_qq_name);
        wxDivider = rootView.findViewById(R.id.line_wx);
        qqDivider = rootView.findViewById(R.id.line_qq);
    }

    /**
     * Shows the host's left back view and routes its click to handleBackPressed. The cast means
     * this fragment must be hosted by PhoneAccountActivity; any other host raises
     * ClassCastException here.
     */
    private void setupTopRightButton() {

        final PhoneAccountActivity activity = (PhoneAccountActivity) hostActivity;
        TextView view = activity.getLeftBackView();
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.handleBackPressed();
            }
        });
    }

    /**
     * Always returns false. In full mode the phone row is enabled and the profile row opens
     * editing; the logout row is wired only when the SDK config enables logout, and hidden
     * otherwise.
     */
    public boolean setupUserInfo() {
        if (simpleMode) {
            // arrow area
            rootView.findViewById(R.id.arrow_userinfo).setVisibility(View.GONE);
            // phone number arrow
            bindPhoneArrow.setVisibility(View.GONE);
        } else {
            // Enabled here, but its click action is set later by refreshAccountInfo or
            // updatePhoneInfo, depending on master-device support and phone state.
            bindPhoneLayout.setEnabled(true);
            bindClick(R.id.edit_info_layout);
        }

        if (PassportCore.getSdkConfig().isLogoutEnabled()) {
            bindClick(R.id.phone_my_setting_exit_login);
        } else {
            rootView.findViewById(R.id.phone_my_setting_exit_login).setVisibility(View.GONE);
        }

        return false;
    }

    /**
     * Missing ids are skipped instead of throwing. Every view wired here sends its clicks to
     * onClick, which dispatches on the id.
     */
    private void bindClick(int id) {

        if (rootView != null && rootView.findViewById(id) != null) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Handles only the views registered with this fragment as their listener: the profile row, the
     * logout row and the finger switch. Other ids fall through silently.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_info_layout) {
            PassportPingback.sendEvent("setting_account_info", getPageTag());
            // The page index is the enum ordinal, so the host resolves pages by AccountPage order.
            hostActivity.showPageWithData(AccountPage.EDIT_PERSONAL_INFO.ordinal(), 0);
        } else if (id == R.id.phone_my_setting_exit_login) {
            PassportPingback.sendEvent("settings_logout", "settings");
            logout();
        } else if (id == R.id.ll_login_finger_switch) {
            toggleFingerLogin();
        }
    }

    /**
     * Sends the pingback for the action, then branches. If master-device info is missing, it loads
     * it with the same action, and loadDeviceInfo calls back here once the info is cached.
     * Otherwise protectState picks the page. An unset protectState of 0 matches no case, so
     * nothing opens.
     */
    private void verifyDeviceAction(final int action) {
        if (action == ACTION_PROTECT_ACCOUNT) {
            PassportPingback.sendEvent("dev_admin", getPageTag());
        } else if (action == ACTION_OPEN_PROTECT) {
            PassportPingback.sendEvent("dev_protin", getPageTag());
        }

        // After a successful load the info is non-null, so the call coming back from
        // loadDeviceInfo takes the else branch and does not loop.
        if (MdeviceState.getInstance().getMdeviceInfo() == null) {
            loadDeviceInfo(action);
        } else {
            Bundle bundle = new Bundle();
            // STATE_NORMAL and STATE_NOT_PROTECT share one path: the protect-account page for
            // ACTION_PROTECT_ACCOUNT, or the trusted-device page for ACTION_OPEN_PROTECT. Both
            // pass isNeedRefreshData false because fresh data is already cached.
            switch (protectState) {
                case STATE_NORMAL:
                case STATE_NOT_PROTECT: {
                    bundle.putBoolean("isNeedRefreshData", false);
                    if (action == ACTION_PROTECT_ACCOUNT) {
                        hostActivity.showPageWithData(AccountPage.ACCOUNT_PROTECT.ordinal(), bundle);
                    } else if (action == ACTION_OPEN_PROTECT) {
                        hostActivity.showPageWithData(AccountPage.TRUST_DEVICE.ordinal(), bundle);
                    }
                    break;
                }
                case STATE_NO_PHONE: {
                    // On a rooted device only an info dialog appears, and no verification flow
                    // starts.
                    if (NetworkUtils.isRooted()) {
                        ConfirmDialog.showInfoDialog(hostActivity, getString(R.string.psdk_account_phonenumber_root), null, "");
                    } else {
                        // With a valid phone, the confirm button sets login type 1 for account
                        // protection or 5 for any other action, then opens phone verification.
                        // Without a valid phone, the user is sent to bind one.
                        if (NetworkUtils.isValidPhone(VipUtils.getUserPhone())) {
                            PassportPingback.sendPingback("dev_verify");
                            ConfirmDialog.createTwoButtonDialog(hostActivity, getString(R.string.psdk_frequent_operation_tip),
                                    getString(R.string.psdk_device_management_tip),
                                    getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportPingback.sendEvent("dev_verifycncl", "dev_verify");
                                        }
                                    }, getString(R.string.psdk_please_to_set), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportPingback.sendEvent("dev_verifygo", "dev_verify");
                                            if (action == ACTION_PROTECT_ACCOUNT) {
                                                LoginHelper.getInstance().setLoginType(1);
                                            } else {
                                                LoginHelper.getInstance().setLoginType(5);
                                            }
                                            openPhoneInspect();
                                        }
                                    });
                        } else {
                            hostActivity.showPageWithData(AccountPage.BIND_PHONE_NUMBER.ordinal(), null);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Opens the verification page for the bound phone. The inspect flag and vcode action 6 tell
     * that page which flow to run.
     */
    private void openPhoneInspect() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", VipUtils.getMobile());
        bundle.putString("areaCode", VipUtils.getUserAreaCode());
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 6);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * The ModifyPwdCall is stored on the LoginHelper singleton before navigating, so the
     * verification page opened with vcode action 11 can read it.
     */
    private void openDeviceSafeInspect() {
        LoginHelper.getInstance().setModifyPwdCall(ModifyPwdCall.withValue(4));
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", VipUtils.getMobile());
        bundle.putString("email", VipUtils.getEmail());
        bundle.putString("areaCode", VipUtils.getUserAreaCode());
        bundle.putInt("page_action_vcode", 11);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the refresh steps in order and is called from onViewCreated and each time the page is
     * unhidden. Most steps start requests whose callbacks update rows later, so the page fills in
     * asynchronously.
     */
    public void refreshAccountInfo() {
        PassportHelper.isFacebookInstalled(hostActivity);
        if (!PassportCore.isLoggedIn()) {
            hostActivity.finish();
            return;
        }

        //1.1. Show basic user info
        refreshBasicInfo();

        //1.2. Get User Bind Info
        loadUserBindInfo();

        //1.3. Get the Mdevice Info and bind it to UI data
        if (VipUtils.isMasterDeviceSupported()) {
            // With master-device support, tapping the device row opens the primary-device page
            // straight away if info is cached. Otherwise it loads the info first with
            // ACTION_PRIMARY_DEVICE, so the page opens when the load succeeds.
            deviceLayout.setVisibility(View.VISIBLE);
            mdeviceDivider.setVisibility(View.VISIBLE);
            deviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MdeviceState.getInstance().getMdeviceInfo() == null) {
                        loadDeviceInfo(ACTION_PRIMARY_DEVICE);
                    } else {
                        PrimaryDeviceFragment.openPrimaryDevice(hostActivity, MdeviceState.getInstance().getMdeviceInfo());
                    }
                }
            });

            // 0: no follow-up action after loading
            loadDeviceInfo(0);
            // The password row likewise waits for master-device info, loading with
            // ACTION_DEVICE_INSPECT when it is not cached.
            userPwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MdeviceState.getInstance().getMdeviceInfo() == null) {
                        loadDeviceInfo(ACTION_DEVICE_INSPECT);
                    } else {
                        openDeviceSafeInspect();
                    }
                }
            });
        } else {
            // Without master-device support, loadDeviceInfo is not started by this branch, so the
            // phone row is filled here directly instead of by updatePhoneInfo.
            deviceLayout.setClickable(false);
            deviceLayout.setVisibility(View.GONE);
            mdeviceDivider.setVisibility(View.GONE);

            userPwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDeviceSafeInspect();
                }
            });

            // An empty or null mobile means no phone is bound. Full mode lets the row open email
            // verification, while simple mode leaves it inert.
            if (PBUtils.isNullOrEmpty(VipUtils.getMobile())) {

                bindPhoneText.setText(hostActivity.getString(R.string.psdk_phone_my_account_user_not_bind));
                bindPhoneArrow.setVisibility(View.VISIBLE);
                if (simpleMode) {
                    //phone number already empty
                    bindPhoneLayout.setClickable(false);
                    bindPhoneArrow.setVisibility(View.GONE);
                } else {
                    bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("setting_account_phone", getPageTag());
                            openEmailInspect();
                        }
                    });
                }
            } else {
                // A bound phone is shown masked and is not editable in this branch.
                bindPhoneText.setText(maskPhone(PassportCore.getCurrentUserInfo().getAreaCode(), VipUtils.getMobile()));
                bindPhoneLayout.setClickable(false);
                bindPhoneArrow.setVisibility(View.GONE);
            }
        }

        //1.4 Device protection items
        refreshDeviceProtect();

        //1.5 Show or hide the email item
        if (PassportCore.getSdkConfig().isEmailEnabled() && PassportCore.getClient().isTaiwanMode()) {
            // The email rows appear only when email is enabled in the SDK config and the client is
            // in Taiwan mode; otherwise both the row and its divider are hidden.
            rootView.findViewById(R.id.ll_user_email).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_email).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_user_email).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_email).setVisibility(View.GONE);
        }

        // observeFingerState sets the switch's selected state asynchronously, and the click
        // toggles it through onClick.
        if (FingerprintLoginHelper.isFingerLoginEnabled()) {
            fingerSwitch.setVisibility(View.VISIBLE);
            observeFingerState();
            fingerSwitch.setOnClickListener(this);
        } else {
            fingerSwitch.setVisibility(View.GONE);
        }

        //1.6 get bind status
        loadSnsBindInfo();
    }

    /**
     * Skips the request in Taiwan mode or when no phone is bound, and also when the network is
     * down and qq is not installed. networkConnected decides whether the wx row is shown, and
     * qqInstalled decides the qq row.
     */
    private void loadSnsBindInfo() {
        if (PassportCore.getClient().isTaiwanMode()) {
            Logger.log("PhoneUnderLoginUI: ", "getSnsBindInfo isTaiwanMode");
            return;
        }

        if (PBUtils.isNullOrEmpty(VipUtils.getMobile())) {
            Logger.log("PhoneUnderLoginUI: ", "getSnsBindInfo phone null");
            return;
        }

        final boolean networkConnected = LoginConditions.isNetworkConnected(hostActivity);
        final boolean qqInstalled = OWV.isQqInstalled(hostActivity);
        if (!networkConnected
                && !qqInstalled) {
            Logger.log("PhoneUnderLoginUI: ", "getSnsBindInfo all uninst");
            return;
        }

        // Results are written to the static SelectableItem.items, which updateSnsButtons reads. A
        // null or empty list leaves the section unchanged, and failures are ignored.
        PassportAccountApi.getAccountBindings(new ResultCallback<List<SelectableItem>>() {
            @Override
            public void onSuccess(List<SelectableItem> items) {
                if (!isAdded()) {
                    return;
                }

                if (items == null || items.isEmpty()) {
                    return;
                }

                SelectableItem.items = items;
                updateSnsVisibility(networkConnected, qqInstalled);
                updateSnsButtons();
            }

            @Override
            public void onFailed(Object result) {

            }
        });
    }

    /**
     * The section container is made visible even when both rows end up hidden.
     */
    private void updateSnsVisibility(boolean isShownWx, boolean isShownQq) {
        wxLayout.setVisibility(isShownWx ? View.VISIBLE : View.GONE);
        wxDivider.setVisibility(isShownWx ? View.VISIBLE : View.GONE);
        qqLayout.setVisibility(isShownQq ? View.VISIBLE : View.GONE);
        qqDivider.setVisibility(isShownQq ? View.VISIBLE : View.GONE);

        //Even Wx Qq are both not visible, still show bind_info section
        infoBindLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the shared static list, so it must only run after that list is set. Only ids 29 and 4
     * are handled; other ids are skipped, and a later duplicate id overwrites the earlier one's
     * labels and listener. A selected item shows the unbind text with style 11, and an unselected
     * one shows the bind text with style 0.
     */
    public void updateSnsButtons() {
        for (final SelectableItem item : SelectableItem.items) {
            // 29: WeChat, 4: QQ
            if (item.itemId == 29) {
                if (item.selected) {
                    if (PBUtils.isNullOrEmpty(item.extra)) {
                        // A bound wx account with no extra name falls back to a fixed label;
                        // otherwise the name from extra is shown.
                        wxNameText.setText("已授权绑定微信");
                    } else {
                        wxNameText.setText(item.extra);
                    }
                } else {
                    wxNameText.setText("未绑定微信");
                }

                wxBindButton.setText(item.selected ? "解绑" : "绑定");
                wxBindButton.setStyle(item.selected ? 11 : 0);
                // The listener captures this item, so its selected value at render time decides
                // between unbinding and starting wx authorization. The loading dialog shown first
                // is left for AccountBindHelper or the receiver to dismiss.
                wxBindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
                        if (item.selected) {
                            AccountBindHelper.unbindPhone(hostActivity, PhoneUnderLoginUI.this);
                        } else {
                            startWxLogin();
                        }
                    }
                });
            } else if (item.itemId == 4) {

                // The qq branch mirrors the wx one: the extra name is shown when present, with
                // fixed labels for bound without a name and for unbound.
                if (item.selected) {
                    if (PBUtils.isNullOrEmpty(item.extra)) {
                        qqNameText.setText("已授权绑定QQ");
                    } else {
                        qqNameText.setText(item.extra);
                    }
                } else {
                    qqNameText.setText("未绑定QQ");
                }

                qqBindButton.setText(item.selected ? "解绑" : "绑定");
                qqBindButton.setStyle(item.selected ? 11 : 0);
                qqBindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
                        if (item.selected) {
                            AccountBindHelper.unbindThirdParty(hostActivity, PhoneUnderLoginUI.this);
                        } else {
                            // Unbound qq starts qq authorization, and
                            // AccountBindHelper.AuthCallback receives the result together with
                            // this fragment.
                            PassportCore.getClient().getQqAuth().authorize(hostActivity, new AccountBindHelper.AuthCallback(hostActivity, PhoneUnderLoginUI.this));
                        }
                    }
                });
            }
        }
    }

    // Wx Bind
    private BroadcastReceiver wxReceiver;

    /**
     * Sets login mode 2, registers a receiver for the wx code broadcast and then launches wx
     * login. The receiver unregisters itself on its first delivery, so each startWxLogin call
     * handles one result.
     */
    private void startWxLogin() {

        LoginManager.getInstance().setLoginMode(2);
        if (wxReceiver == null) {
            wxReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LocalBroadcastManager.getInstance(PassportCore.getContext()).unregisterReceiver(this);

                    String wxCode;
                    // The assignment inside the condition means wxCode is read only when the
                    // intent is non-null. A non-empty code goes on to binding; anything else
                    // dismisses the loading dialog and shows an auth-error toast.
                    if (intent != null && (!PBUtils.isNullOrEmpty(wxCode = intent.getStringExtra("code")))) {
                        AccountBindHelper.bindPhone(wxCode, hostActivity, PhoneUnderLoginUI.this);
                    } else {
                        LogBuffer.log("PhoneUnderLoginUI: ", "intent is null or wxCode is null");
                        if (hostActivity != null) {
                            hostActivity.dismissLoadingDialog();
                            ToastUtils.showToastRes(hostActivity, R.string.psdk_auth_err);
                        }
                    }
                }
            };
        }
        // Registered through the same PassportCore context that onReceive uses to unregister.
        LocalBroadcastManager.getInstance(PassportCore.getContext()).registerReceiver(wxReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        PassportHelper.loginWithWechat(hostActivity);
    }

    // Finger Login
    private void toggleFingerLogin() {
        if (!isAdded()) {
            return;
        }
        // The selected state of fingerText records whether finger login is on. Selected asks for
        // confirmation to turn it off, and unselected launches enrollment.
        if (fingerText.isSelected()) {
            // cancel
            confirmFingerLogout();
        } else {
            startFingerLogin();
        }
    }

    private void startFingerLogin() {
        // Launched with request code 1000. The success path shown here is FingerResultReceiver,
        // which selects fingerText when the broadcast reports success.
        PassportFingerLoginActivity.launch(hostActivity, 1000, true);
    }

    /**
     * Cancel does nothing. OK shows the loading dialog and closes fido; success, failure and
     * unavailable all end in onFingerLogout, so the local switch is cleared even when the server
     * call fails.
     */
    private void confirmFingerLogout() {
        if (!isAdded()) {
            return;
        }
        ConfirmDialog.createTwoButtonDialog(hostActivity, "",
                hostActivity.getString(R.string.psdk_confirm_logout_finger),
                hostActivity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                },
                hostActivity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hostActivity.showLoading((String) null);

                        LoginHelper.getInstance().closeFido(new DeviceCallback() {
                            @Override
                            public void onSuccess() {
                                // isAdded guards each callback because the dialog's request can
                                // finish after the page has left.
                                if (!isAdded()) {
                                    return;
                                }
                                // clear local info
                                onFingerLogout(hostActivity, fingerText);
                            }

                            @Override
                            public void onFailed(String code, String error) {
                                if (!isAdded()) {
                                    return;
                                }
                                // clear local info
                                onFingerLogout(hostActivity, fingerText);
                            }

                            @Override
                            public void onUnavailable() {
                                if (!isAdded()) {
                                    return;
                                }
                                // The dialog is dismissed here and again by onFingerLogout; a
                                // second dismiss is harmless when none is showing.
                                hostActivity.dismissLoadingDialog();

                                onFingerLogout(hostActivity, fingerText);
                            }
                        });
                    }
                });
    }

    /**
     * Dismisses the loading dialog, then posts the UI update to the view's message queue, which
     * runs it on the main thread whatever thread the callback used. The runnable deselects the
     * text, shows a success toast and turns the stored finger-login switch off.
     */
    private void onFingerLogout(final AnimatableBaseActivity activity, final TextView fingerText) {
        activity.dismissLoadingDialog();
        fingerText.post(new Runnable() {
            @Override
            public void run() {
                fingerText.setSelected(false);
                ToastUtils.showToast(PassportCore.getContext(), activity.getString(R.string.psdk_logout_finger_success));
                FingerprintLoginHelper.setFingerLoginSwitch(false);
            }
        });
    }

    /**
     * Success marks finger login as on, failure marks it as off, and unavailable hides the switch
     * row. None of these callbacks checks isAdded.
     */
    private void observeFingerState() {
        LoginHelper.getInstance().queryAuthType(new DeviceCallback() {
            @Override
            public void onSuccess() {
                fingerText.setSelected(true);
            }

            @Override
            public void onFailed(String code, String error) {
                fingerText.setSelected(false);
            }

            @Override
            public void onUnavailable() {
                fingerSwitch.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Assigned in findViews. The selected state of fingerText is the page's only record of whether
     * finger login is on.
     */
    private PLL fingerSwitch;
    private TextView fingerText;

    // Load User info
    private void loadUserBindInfo() {
        // Copies the server's bindType into the cached login response of the current user; no view
        // changes, and failures are ignored.
        PassportNetApi.fetchUserBindInfo(new ResultCallback<UserBindInfo>() {
            @Override
            public void onSuccess(UserBindInfo info) {
                PassportCore.getCurrentUserInfo().getLoginResponse().bindType = info.bindType;
            }

            @Override
            public void onFailed(Object result) {

            }
        });
    }

    // Load master device info
    private void loadDeviceInfo(final int action) {
        // Each load raises the loading count. The phone text stays hidden until success shows it
        // again.
        showLoading();

        bindPhoneText.setVisibility(View.GONE);
        MdeviceRequests.getMdeviceInfo(new ResultCallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo info) {
                // A null result is treated like a failure, which balances the loading count and
                // makes the phone row a retry button.
                if (info == null) {
                    onFailed(null);
                } else {
                    // Cached before the isAdded check, so the data stays available to later visits
                    // even when this page is gone.
                    MdeviceState.getInstance().setMdeviceInfo(info);
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    // 1-本机、2-非本机、3-未设置主设备
                    if (MdeviceState.getInstance().getMdeviceInfo().deviceState == 1) {
                        mdeviceText.setText(R.string.psdk_account_primarydevice_benji);
                    } else if (MdeviceState.getInstance().getMdeviceInfo().deviceState == 2) {
                        mdeviceText.setText(R.string.psdk_account_primarydevice_nobenji);
                    } else if (MdeviceState.getInstance().getMdeviceInfo().deviceState == 3) {
                        mdeviceText.setText(R.string.psdk_phone_my_account_user_set);
                    }

                    // Shows the phone text again and rebuilds the phone row from the current
                    // mobile and area code.
                    bindPhoneText.setVisibility(View.VISIBLE);
                    updatePhoneInfo();

                    // Replays the tap that started the load. For example, tapping the device row
                    // with no cached info calls loadDeviceInfo(3); on success, case
                    // ACTION_PRIMARY_DEVICE opens the primary-device page. Action 0 and
                    // ACTION_NO_NEED match no case.
                    switch (action) {
                        case ACTION_PROTECT_ACCOUNT:
                            verifyDeviceAction(ACTION_PROTECT_ACCOUNT);
                            break;
                        case ACTION_PHONE_INSPECT:
                            // After the retry load started by a failed phone row, an empty mobile
                            // leads to email verification and a bound mobile to phone-and-email
                            // verification.
                            String phone = VipUtils.getMobile();
                            if (PBUtils.isNullOrEmpty(phone)) {
                                openEmailInspect();
                            } else {
                                openPhoneEmailInspect();
                            }
                            break;
                        case ACTION_PRIMARY_DEVICE:
                            PrimaryDeviceFragment.openPrimaryDevice(hostActivity, MdeviceState.getInstance().getMdeviceInfo());
                            break;
                        case ACTION_DEVICE_INSPECT:
                            openDeviceSafeInspect();
                            break;
                        case ACTION_DEVICE_SET_PROTECT:
                            // Runs refreshDeviceProtect again, which now finds the info cached and
                            // sets up the protect rows.
                            refreshDeviceProtect();
                            break;
                        case ACTION_OPEN_PROTECT:
                            verifyDeviceAction(ACTION_OPEN_PROTECT);
                            break;
                    }
                }
            }

            @Override
            public void onFailed(Object result) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportPingback.sendEvent("setting_account_phone", getPageTag());
                        loadDeviceInfo(ACTION_PHONE_INSPECT);
                    }
                });
            }
        });
    }

    /**
     * Three outcomes. With no phone bound, full mode opens email verification and simple mode
     * leaves the row inert. With a changeable phone, the row opens phone-and-email verification.
     * With an unchangeable phone, the row is inert and its arrow hidden. Bound numbers are always
     * shown masked.
     */
    private void updatePhoneInfo() {
        String phone = VipUtils.getMobile();
        String countryCode = VipUtils.getUserAreaCode();

        if (PBUtils.isNullOrEmpty(phone)) {
            bindPhoneText.setText(hostActivity.getString(R.string.psdk_phone_my_account_user_not_bind));
            if (!simpleMode) {
                bindPhoneArrow.setVisibility(View.VISIBLE);
                bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportPingback.sendEvent("setting_account_phone", getPageTag());
                        openEmailInspect();
                    }
                });
            } else {
                //phone number already empty
                bindPhoneLayout.setClickable(false);
                bindPhoneArrow.setVisibility(View.GONE);
            }
        } else {
            bindPhoneText.setText(this.maskPhone(countryCode, phone));
            bindPhoneArrow.setVisibility(View.VISIBLE);
            if (VipUtils.canChangePhone()) {
                bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportPingback.sendEvent("setting_account_phone", getPageTag());
                        openPhoneEmailInspect();
                    }
                });
            } else {
                bindPhoneLayout.setClickable(false);
                bindPhoneArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Verification using email only, with vcode action 2; used when no phone is bound.
     */
    private void openEmailInspect() {
        Bundle bundle = new Bundle();
        bundle.putString("email", VipUtils.getEmail());
        bundle.putInt("page_action_vcode", 2);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * Verification with phone, area code and email, with vcode action 12; used when a bound phone
     * may be changed.
     */
    private void openPhoneEmailInspect() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", VipUtils.getMobile());
        bundle.putString("areaCode", VipUtils.getUserAreaCode());
        bundle.putString("email", VipUtils.getEmail());
        bundle.putInt("page_action_vcode", 12);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    // Load online devices and the protect state
    private void loadOnlineDevices(final boolean withVerify, final int action) {
        // Loads online devices. With withVerify false it only updates the protect status text and
        // protectState. With true it re-runs verifyDeviceAction for the given action, first
        // filling in the status text and protectState if protectState is still unset.
        showLoading();
        // Each call adds to the loading count. A null result is routed to onFailed, which only
        // balances the count.
        MdeviceRequests.getOnlineDevices(new ResultCallback<OnlineDeviceInfo>() {
            @Override
            public void onSuccess(OnlineDeviceInfo info) {
                if (info == null) {
                    onFailed(null);
                } else {
                    // Cached before the isAdded check so later taps can call verifyDeviceAction
                    // without reloading.
                    MdeviceState.getInstance().setOnlineDevices(info);
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    // A refresh without verification always rewrites the status. A verify call
                    // rewrites it only while protectState is still 0, so a state already set by
                    // refreshDeviceProtect, such as STATE_NO_PHONE, is kept.
                    if (!withVerify || protectState == 0) {
                        if (MdeviceState.getInstance().getOnlineDevices().openProtect) {
                            protectStatusText.setText(R.string.psdk_device_management_protect);
                            protectStatusText.setTextColor(Color.parseColor("#0bbe06"));

                            // An open protection gives protect level 1 and STATE_NORMAL; a closed
                            // one gives level 3 and STATE_NOT_PROTECT.
                            MdeviceState.getInstance().setProtectLevel(1);
                            protectState = STATE_NORMAL;
                        } else {
                            protectStatusText.setText(R.string.psdk_device_management_not_protect);
                            protectStatusText.setTextColor(Color.parseColor("#eb3f25"));

                            MdeviceState.getInstance().setProtectLevel(3);
                            protectState = STATE_NOT_PROTECT;
                        }
                    }
                    // Verification runs after protectState is set, because verifyDeviceAction
                    // chooses its page from it.
                    if (withVerify) {
                        verifyDeviceAction(action);
                    }
                }
            }

            @Override
            public void onFailed(Object result) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
            }
        });
    }

    /**
     * getAndIncrement returns the previous count, so only the call that moves it from 0 to 1 shows
     * the dialog.
     */
    private void showLoading() {
        if (loadingCount.getAndIncrement() == 0) {
            hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        }
    }

    /**
     * decrementAndGet returns the new count, so only the call that brings it back to 0 dismisses
     * the dialog; every showLoading needs a matching hideLoading.
     */
    private void hideLoading() {
        if (loadingCount.decrementAndGet() == 0) {
            hostActivity.dismissLoadingDialog();
        }
    }

    /**
     * Delegates to LoginUiHelper so this page masks numbers the same way as the other login
     * screens.
     */
    private String maskPhone(String areaCode, String phone) {
        return LoginUiHelper.maskPhone(areaCode, phone);
    }

    /**
     * The nickname is preferred, then the account's uname; if both are empty, the username text is
     * left as it was. A missing avatar URL falls back to the default drawable. With an email, the
     * row shows it masked and opens the change-email web page; without one, it shows the set label
     * and opens the bind-email web page. The two pages differ only in their f parameter.
     */
    private void refreshBasicInfo() {
        String username = VipUtils.getNickname();
        if (!PBUtils.isNullOrEmpty(username)) {
            usernameText.setText(username);
        } else if (!PBUtils.isNullOrEmpty(PassportCore.getCurrentUserInfo().getUname())) {
            usernameText.setText(PassportCore.getCurrentUserInfo().getUname());
        }

        String avatorUrl = VipUtils.getAvatarUrl();
        if (!PBUtils.isNullOrEmpty(avatorUrl)) {
            avatarView.setImageURI(Uri.parse(avatorUrl));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }

        String email = VipUtils.getEmail();
        if (!PBUtils.isNullOrEmpty(email)) {
            emailText.setText(DisplayFormat.maskEmail(email));
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.sendEvent("setting_account_mail", getPageTag());
                    PWebViewActivity.start(hostActivity, "https://m.video.example/m5/security/verifyMode.html?isHideNav=1&f=CHANGEMAIL");
                }
            });
        } else {
            emailText.setText(R.string.psdk_phone_my_account_user_set);
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.sendEvent("setting_account_mail", getPageTag());
                    PWebViewActivity.start(hostActivity, "https://m.video.example/m5/security/verifyMode.html?isHideNav=1&f=BINDMAIL");
                }
            });
        }
    }

    /**
     * Sends bean 214, with the host as its context, to the passport module. On success the host is
     * finished, the rpage and rseat values are recorded on LoginManager, and then bean 201 is
     * sent.
     */
    private void logout() {
        final ICommunication<PassportExBean> communication = ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(214);
        bean.context = hostActivity;
        communication.sendDataToModule(bean, new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                hostActivity.finish();
                LoginManager.getInstance().setRpage("wd_settings");
                LoginManager.getInstance().setRseat("settings_logout");
                communication.sendDataToModule(PassportExBean.obtain(201));
            }
        });
    }

    /**
     * 处理按键事件
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed here: a pingback is sent and the host is finished. Returning true tells
        // the caller the key was handled; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.sendEvent("settings_account_back", getPageTag());
            if (hostActivity != null) {
                hostActivity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Assigned in findViews; declared here, near refreshDeviceProtect, which uses most of them.
     */
    private TextView mdeviceText, emailText, protectStatusText;
    private View bindPhoneArrow, mdeviceDivider, protectDivider;
    private View userPwdLayout, emailLayout, deviceLayout, protectLayout;
    private PLL loginProtectItem;

    /**
     * With protection supported but no master-device info cached, it loads the info with
     * ACTION_DEVICE_SET_PROTECT, and loadDeviceInfo calls back here. Device state 2 hides every
     * protect row. Any other state shows them and wires their clicks. State 1 then loads online
     * devices to set the status. Any other state marks protection as not open, with level 2 and
     * STATE_NO_PHONE.
     */
    private void refreshDeviceProtect() {
        if (VipUtils.isDeviceProtectSupported()) {
            if (MdeviceState.getInstance().getMdeviceInfo() == null) {
                loadDeviceInfo(ACTION_DEVICE_SET_PROTECT);
            } else {
                if (MdeviceState.getInstance().getMdeviceInfo().deviceState == 2) {
                    protectLayout.setClickable(false);
                    protectLayout.setVisibility(View.GONE);

                    loginProtectItem.setClickable(false);
                    loginProtectItem.setVisibility(View.GONE);
                    protectDivider.setVisibility(View.GONE);
                } else {
                    protectLayout.setVisibility(View.VISIBLE);
                    loginProtectItem.setVisibility(View.VISIBLE);
                    protectDivider.setVisibility(View.VISIBLE);
                    protectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("setting_account_accguard", getPageTag());
                            // Without cached online devices, the tap loads them with withVerify
                            // true, which fills protectState if it is unset and then runs
                            // verifyDeviceAction.
                            if (MdeviceState.getInstance().getOnlineDevices() == null) {
                                loadOnlineDevices(true, ACTION_PROTECT_ACCOUNT);
                            } else {
                                verifyDeviceAction(ACTION_PROTECT_ACCOUNT);
                            }
                        }
                    });
                    loginProtectItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MdeviceState.getInstance().getOnlineDevices() == null) {
                                loadOnlineDevices(true, ACTION_OPEN_PROTECT);
                            } else {
                                verifyDeviceAction(ACTION_OPEN_PROTECT);
                            }
                        }
                    });
                    // Only state 1 loads online devices here, and that call does not verify, so it
                    // only sets the status text and protectState.
                    if (MdeviceState.getInstance().getMdeviceInfo().deviceState == 1) {
                        loadOnlineDevices(false, ACTION_NO_NEED);
                    } else {
                        protectStatusText.setText(R.string.psdk_device_management_not_open);
                        protectStatusText.setTextColor(Color.parseColor("#eb3f25"));

                        MdeviceState.getInstance().setProtectLevel(2);
                        protectState = STATE_NO_PHONE;
                    }
                }
            }
        } else {
            // When device protection is unsupported, both protect rows and the divider are hidden
            // and made non-clickable.
            protectLayout.setClickable(false);
            protectLayout.setVisibility(View.GONE);
            protectDivider.setVisibility(View.GONE);

            loginProtectItem.setClickable(false);
            loginProtectItem.setVisibility(View.GONE);
        }
    }

    /**
     * Values of protectState. The field's default of 0 means no state has been set yet, and both
     * loadOnlineDevices and verifyDeviceAction test for it.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_NO_PHONE = 2;
    private static final int STATE_NOT_PROTECT = 3;

    /**
     * Follow-up codes passed through loadDeviceInfo and loadOnlineDevices and matched in switch
     * statements, so they must stay distinct from each other and from 0, which refreshAccountInfo
     * uses for no follow-up.
     */
    private static final int ACTION_NO_NEED = -1;
    private static final int ACTION_PHONE_INSPECT = 2;
    private static final int ACTION_PRIMARY_DEVICE = 3;
    private static final int ACTION_DEVICE_INSPECT = 4;
    private static final int ACTION_DEVICE_SET_PROTECT = 6;
    private static final int ACTION_PROTECT_ACCOUNT = 1;
    private static final int ACTION_OPEN_PROTECT = 7;

    /**
     * Ignores broadcasts once the fragment is detached, the host is null or the intent is missing.
     * Only the exact success string selects fingerText; any other value leaves it unchanged, and
     * exceptions are logged rather than thrown.
     */
    private class FingerResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if (hostActivity == null) {
                return;
            }

            if (intent == null) {
                return;
            }

            try {
                if ("FINGER_SET_RESULT_SUCCESS".equals(intent.getStringExtra("KEY_FINGER_RESULT"))) {
                    PhoneUnderLoginUI.this.fingerText.setSelected(true);
                }
            } catch (Exception e) {
                LogBuffer.log("PhoneUnderLoginUI: ", e.getMessage());
            }
        }
    }

    /**
     * Fixed tag used as the page name in the pingbacks and events this page sends.
     */
    private String getPageTag() {
        return "setting_account";
    }
}
