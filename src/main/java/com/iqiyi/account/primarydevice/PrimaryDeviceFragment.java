/*
 * Shows and drives the page for the account's primary device (the "mdevice"). A static entry
 * point, or a server reload, reduces the device and account state to one integer page action. That
 * action travels with the area code and phone number in a Bundle, and the fragment restores all
 * three from saved state or from the host's extra data. updateViewState resets every widget and
 * then applies one switch case per action. Buttons either open verification pages through the host
 * or send unbind, undo and reload requests, whose callbacks change the action and redraw the page.
 */
package com.iqiyi.account.primarydevice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.psdk.res.R;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.page.BasePageFragment;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.DeviceSettings;
import com.iqiyi.passportsdk.mdevice.MdeviceHelper;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.ToastUtils;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Views are looked up once in bindViews, and the three fields below are the only page state.
 * updateViewState reads them every time it runs, so all of them must be set before it is called.
 */
public class PrimaryDeviceFragment extends BasePageFragment {
    private View rootView = null;
    private TextView submitButton;
    private TextView phoneLabel;
    private TextView primaryText1;
    private TextView primaryText2;
    private TextView removeButton;
    private TextView tipBottomText;
    private LinearLayout unbindLayout;
    private LinearLayout canDoLayout;
    private TextView notVerifyModifyPhone;
    private TextView notVerifyModifyPwd;
    private TextView manageOnlineDevice;
    private View dividerBelowPhone;
    private View dividerBelowPwd;
    private View dividerBelowDevice;
    private TextView attentionText;
    private LinearLayout deviceActionsLayout;
    private TextView modifyPhoneText;
    private TextView modifyPwdText;
    private TextView manageDeviceText;
    private ImageView phoneIcon;
    private ImageView pwdIcon;
    private ImageView manageDeviceIcon;

    /**
     * Area code and phone number are passed on unchanged to maskPhone and to every verification
     * page this fragment opens.
     */
    private String areaCode;
    private String phoneNumber;
    /**
     * 0 means nothing to show: updateViewState stops after the help icon. 14 starts a server
     * reload, and the other handled values each select one layout in updateViewState.
     */
    private int pageAction;

    /**
     * Static entry point used by other pages. It fills the same Bundle keys that restoreState and
     * onSaveInstanceState read, so those key strings must stay in sync.
     */
    public static void openPrimaryDevice(final PuiPresenterActivity puiPresenterActivity, final MdeviceInfo mdeviceInfo) {
        // When NetworkUtils.isRooted() is true, only an info dialog is shown and the page is never
        // opened.
        if (NetworkUtils.isRooted()) {
            ConfirmDialog.showInfoDialog(puiPresenterActivity, puiPresenterActivity.getString(R.string.psdk_account_phonenumber_root), null ,"");
            return;
        }
        String phone = VipUtils.getMobile();
        // An account without a mobile number cannot use this page. The confirm button leads to
        // email verification instead, passing true as the bind flag.
        if (TextUtils.isEmpty(phone)) {
            ConfirmDialog.createConfirmDialog(puiPresenterActivity, puiPresenterActivity.getString(R.string.psdk_phone_my_account_primarydevice_onlybind), puiPresenterActivity.getString(R.string.psdk_btn_cancel), null, puiPresenterActivity.getString(R.string.psdk_phone_my_account_primarydevice_bindbtn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEmailVerify(puiPresenterActivity,true);
                }
            });
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", mdeviceInfo.areaCode);
        bundle.putString("phoneNumber", phone);
        // The action is computed here, once, from the device info. The fragment does not re-read
        // the device info unless the action is 14.
        bundle.putInt("page_action_primary", computePageAction(mdeviceInfo));
        puiPresenterActivity.showPageWithData(AccountPage.PRIMARYDEVICE.ordinal(), bundle);
    }

    /** Maps the primary device state of the account to the page action shown here. */
    private static int computePageAction(MdeviceInfo mdeviceInfo) {
        // The checks run in order and the first match wins. For example, accountInProcess.status 3
        // with deviceState 1 gives 6, and with any other deviceState gives 7. No pending process
        // and deviceState 2 gives 4. deviceState 1 with no pending process keeps the default 3.
        int pageAction = 3;
        // A pending process with status 1 gives 11 whatever the device state is. A status other
        // than 1, 2 or 3 falls through to the deviceState checks as if nothing were pending.
        if (mdeviceInfo.accountInProcess != null && mdeviceInfo.accountInProcess.status == 1) {
            pageAction = 11;
        } else if (mdeviceInfo.accountInProcess != null && mdeviceInfo.accountInProcess.status == 2) {
            pageAction = mdeviceInfo.deviceState == 1 ? 12 : 13;
        } else if (mdeviceInfo.accountInProcess != null && mdeviceInfo.accountInProcess.status == 3) {
            pageAction = mdeviceInfo.deviceState == 1 ? 6 : 7;
        } else if (mdeviceInfo.deviceState != 1) {
            if (mdeviceInfo.deviceState == 2) {
                pageAction = 4;
            } else {
                // Only these two branches have a side effect: they store "1" or "2" in LoginHelper
                // before returning 5 or 2.
                if (mdeviceInfo.accountState == 2) {
                    LoginHelper.getInstance().setAccount("1");
                    pageAction = 5;
                } else {
                    LoginHelper.getInstance().setAccount("2");
                    pageAction = 2;
                }
            }
        }
        return pageAction;
    }

    /**
     * Opens the verification page in email mode, with vcode action 2. The flag is passed on as
     * isSetPrimaryDeviceToBind.
     */
    private static void openEmailVerify(final PuiPresenterActivity puiPresenterActivity, final boolean openByReset) {
        Bundle bundle = new Bundle();
        bundle.putString("email", VipUtils.getEmail());
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("isSetPrimaryDeviceToBind", openByReset);
        puiPresenterActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    @Override
    public void onViewCreated(View rootView,Bundle savedInstanceState){
        super.onViewCreated(rootView,savedInstanceState);
        this.rootView = rootView;

        bindViews();
        // A saved instance state takes priority over the host's extra data. This way a recreated
        // fragment keeps the action it last showed, including actions changed later by callbacks,
        // such as 3 after an undo.
        if(savedInstanceState!=null){
            pageAction = savedInstanceState.getInt("page_action_primary");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        } else {
            restoreState();
        }

        updateViewState();
        // The theme is refreshed after the views have been filled in.
        ThemeHelper.refreshActivity(hostActivity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_primarydevice;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the same three keys that onViewCreated reads back.
        savedInstanceState.putInt("page_action_primary", pageAction);
        savedInstanceState.putString("phoneNumber", phoneNumber);
        savedInstanceState.putString("areaCode", areaCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page becomes visible again, the host's extra data is re-read and the whole
        // layout is rebuilt. Another page may have replaced that data in the meantime.
        if (!hidden) {
            restoreState();
            updateViewState();
        }
    }

    private void showHelpIcon() {
        // Requires the host to be a PhoneAccountActivity, because the cast fails otherwise. The
        // right-hand image is shown on every call, even when pageAction is 0.
        ImageView rightImageView = ((PhoneAccountActivity) hostActivity).getRightImageView();
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.openSystemWebview("");
            }
        });
    }

    /**
     * Must run before updateViewState or any update helper, because those helpers use these fields
     * without null checks.
     */
    private void bindViews() {
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        phoneLabel = (TextView) rootView.findViewById(R.id.tv_shoujihao);
        primaryText1 = (TextView) rootView.findViewById(R.id.tv_primarydevice_text1);
        primaryText2 = (TextView) rootView.findViewById(R.id.tv_primarydevice_text2);
        removeButton = (TextView) rootView.findViewById(R.id.tv_primarydevice_remove);
        tipBottomText = (TextView) rootView.findViewById(R.id.tv_tip_bottom);
        unbindLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_unbind_mdevice);
        canDoLayout = (LinearLayout) rootView.findViewById(R.id.ll_mdev_cando);
        notVerifyModifyPhone = (TextView) rootView.findViewById(R.id.tv_not_verify_modify_phone);
        notVerifyModifyPwd = (TextView) rootView.findViewById(R.id.tv_not_verify_modify_pwd);
        manageOnlineDevice = (TextView) rootView.findViewById(R.id.tv_manage_online_device);
        dividerBelowPhone = rootView.findViewById(R.id.divi_below_phone);
        dividerBelowPwd = rootView.findViewById(R.id.divi_below_pwd);
        dividerBelowDevice = rootView.findViewById(R.id.divi_below_device);
        deviceActionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_mdevice_cando_hide);
        modifyPhoneText = (TextView) rootView.findViewById(R.id.tv_mod_phone);
        modifyPwdText = (TextView) rootView.findViewById(R.id.tv_mod_pwd);
        manageDeviceText = (TextView) rootView.findViewById(R.id.tv_manage_device);
        phoneIcon = (ImageView) rootView.findViewById(R.id.img_phone);
        pwdIcon = (ImageView) rootView.findViewById(R.id.img_pwd);
        manageDeviceIcon = (ImageView) rootView.findViewById(R.id.ima_manage_device);
        attentionText = (TextView) rootView.findViewById(R.id.tv_attention);
    }

    /**
     * Makes every manage row and icon visible again, so that updateModifyItems, which can only
     * hide rows, starts from a full set on each redraw.
     */
    private void showManageItems() {
        deviceActionsLayout.setVisibility(View.VISIBLE);
        modifyPhoneText.setVisibility(View.VISIBLE);
        modifyPwdText.setVisibility(View.VISIBLE);
        manageDeviceText.setVisibility(View.VISIBLE);
        phoneIcon.setVisibility(View.VISIBLE);
        pwdIcon.setVisibility(View.VISIBLE);
        manageDeviceIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Without a bound phone, a bound email or security verification, the whole row is hidden.
     * Otherwise each entry is hidden when its own condition fails.
     */
    private void updateModifyItems() {
        if (!VipUtils.isPhoneBound() && !VipUtils.isEmailBound() && !VipUtils.isSecurityVerified()) {
            deviceActionsLayout.setVisibility(View.GONE);
            return;
        }
        boolean isEmailBound = true;
        boolean isShowModifyPwd = false;
        // The modify-phone entry depends on isEmailBound, not on isPhoneBound. isEmailBound
        // records whether that first entry stayed visible.
        if (!VipUtils.isEmailBound()) {
            modifyPhoneText.setVisibility(View.GONE);
            phoneIcon.setVisibility(View.GONE);
            isEmailBound = false;
        }
        if (!VipUtils.isSecurityVerified()) {
            modifyPwdText.setVisibility(View.GONE);
            pwdIcon.setVisibility(View.GONE);
        } else {
            isShowModifyPwd = true;
            // When the first entry is hidden, the password entry becomes the leftmost item, so its
            // left margin is set to 0 to keep it aligned with the edge.
            if (!isEmailBound) {
                RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) pwdIcon.getLayoutParams();
                iconLayoutParams.leftMargin = 0;
                pwdIcon.setLayoutParams(iconLayoutParams);
                RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) modifyPwdText.getLayoutParams();
                textLayoutParams.leftMargin = 0;
                modifyPwdText.setLayoutParams(textLayoutParams);
            }
        }
        if (!VipUtils.isPhoneBound()) {
            manageDeviceText.setVisibility(View.GONE);
            manageDeviceIcon.setVisibility(View.GONE);
        } else if (!isEmailBound && !isShowModifyPwd) {
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) manageDeviceIcon.getLayoutParams();
            iconLayoutParams.leftMargin = 0;
            manageDeviceIcon.setLayoutParams(iconLayoutParams);
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) manageDeviceText.getLayoutParams();
            textLayoutParams.leftMargin = 0;
            manageDeviceText.setLayoutParams(textLayoutParams);
        }
    }

    /**
     * Follows the same rules as updateModifyItems for the vertical can-do list. Each row is hidden
     * together with the divider below it, so no divider is left orphaned. Rows are only hidden
     * here, never shown again.
     */
    private void updateCanDoItems() {
        if (!VipUtils.isPhoneBound() && !VipUtils.isEmailBound() && !VipUtils.isSecurityVerified()) {
            canDoLayout.setVisibility(View.GONE);
            return;
        }
        canDoLayout.setVisibility(View.VISIBLE);
        if (!VipUtils.isEmailBound()) {
            notVerifyModifyPhone.setVisibility(View.GONE);
            dividerBelowPhone.setVisibility(View.GONE);
        }
        if (!VipUtils.isSecurityVerified()) {
            notVerifyModifyPwd.setVisibility(View.GONE);
            dividerBelowPwd.setVisibility(View.GONE);
        }
        if (!VipUtils.isPhoneBound()) {
            manageOnlineDevice.setVisibility(View.GONE);
            dividerBelowDevice.setVisibility(View.GONE);
        }
    }

    /**
     * Every widget is reset first, so each case below only has to set what differs from this
     * baseline. Without the reset, a redraw after a state change would keep texts and visibilities
     * from the previous action.
     */
    private void updateViewState() {
        showHelpIcon();
        // Returns before the reset, so with action 0 the views keep whatever they showed last.
        if (pageAction == 0) {
            return;
        }
        phoneLabel.setVisibility(View.VISIBLE);
        phoneLabel.setText(R.string.psdk_account_primarydevice_account);
        primaryText1.setVisibility(View.VISIBLE);
        primaryText1.setText(null);
        primaryText2.setVisibility(View.VISIBLE);
        primaryText2.setText(null);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(null);
        attentionText.setVisibility(View.GONE);
        canDoLayout.setVisibility(View.GONE);
        showManageItems();
        removeButton.setVisibility(View.VISIBLE);
        unbindLayout.setVisibility(View.GONE);
        switch (pageAction) {
            // This device is the primary device. The vertical can-do list replaces the horizontal
            // manage row, and the unbind area with its remove button is shown.
            case 3:
                primaryText1.setText(R.string.psdk_account_primarydevice_your_mdevice);
                phoneLabel.setText(R.string.psdk_account_primarydevice_account2);
                primaryText2.setText(maskPhone(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                deviceActionsLayout.setVisibility(View.GONE);
                updateCanDoItems();
                // A click listener is attached only when its feature flag or binding is on. The
                // row itself is hidden or shown by updateCanDoItems using VipUtils, not by these
                // flags.
                if (MdeviceHelper.isMasterDeviceEnabled()) {
                    notVerifyModifyPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChangePhoneVerify();
                        }
                    });
                }
                if (MdeviceHelper.isDeviceProtectionEnabled()) {
                    notVerifyModifyPwd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The modify-password call flag is set in LoginManager before the
                            // verification page opens.
                            LoginManager.getInstance().setModifyPwdCall(true);
                            openChangePwdVerify();
                        }
                    });
                }
                if (VipUtils.isPhoneBound()) {
                    manageOnlineDevice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOnlineDevices();
                        }
                    });
                }
                unbindLayout.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unbinding happens only after the user confirms the dialog.
                        ConfirmDialog.createConfirmDialog(hostActivity, getString(R.string.psdk_account_primarydevice_unbindtext), getString(R.string.psdk_btn_cancel), null, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unbindPrimaryDevice();
                            }
                        });
                    }
                });
                break;
            case 2:
                /**设备未设置*/
                primaryText1.setText(R.string.psdk_phone_my_account_primarydevice_notset);
                phoneLabel.setText(R.string.psdk_account_primarydevice_account2);
                primaryText2.setText(maskPhone(areaCode, phoneNumber));
                submitButton.setText(R.string.psdk_phone_my_account_primarydevice_set);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSetPrimaryVerify();
                    }
                });
                updateModifyItems();
                break;
            case 4:
                /**其他设备*/
                primaryText1.setText(R.string.psdk_account_primarydevice_device_is_other);
                // Another device is primary. The button logs out first and then opens the phone
                // login page, so the user can sign in there.
                phoneLabel.setText(R.string.psdk_account_primarydevice_please_login);
                primaryText2.setVisibility(View.GONE);
                submitButton.setText(R.string.psdk_account_primarydevice_chg_account);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportCore.logout();
                        hostActivity.showPageWithDataMode(AccountPage.LOGIN_PHONE.ordinal(), true, null);
                    }
                });
                deviceActionsLayout.setVisibility(View.GONE);
                unbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                tipBottomText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // Primary device setup is in progress (status 1). There is no action button; only the
            // manage row and the attention text are shown.
            case 11:
                primaryText1.setText(R.string.psdk_account_primarydevice_settingthis_mdevice);
                primaryText2.setText(maskPhone(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                updateModifyItems();
                attentionText.setVisibility(View.VISIBLE);
                break;
            // Action 5 is reached only when accountState is 2. Setting this device as primary goes
            // through a confirmation dialog first and then through the same verification as action
            // 2.
            case 5:
                primaryText1.setText(R.string.psdk_account_primarydevice_one_device_account);
                phoneLabel.setVisibility(View.GONE);
                primaryText2.setVisibility(View.GONE);
                submitButton.setText(R.string.psdk_account_primarydevice_otherdeivceset);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.createConfirmDialog(hostActivity, getString(R.string.psdk_account_primarydevice_otherdeivcetext), getString(R.string.psdk_btn_cancel), null, getString(R.string.psdk_account_primarydevice_otherdeivcetext_do), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSetPrimaryVerify();
                            }
                        });
                    }
                });
                updateModifyItems();
                attentionText.setVisibility(View.VISIBLE);
                break;
            // An unbind is pending on this device (status 3, deviceState 1), so the user can
            // cancel it. Action 7 is the same pending state seen from another device, and there no
            // button is offered.
            case 6:
                primaryText1.setText(R.string.psdk_account_primarydevice_unbinding_device);
                primaryText2.setText(maskPhone(areaCode, phoneNumber));
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.psdk_account_primarydevice_cancel_op);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelPrimaryDevice();
                    }
                });
                updateModifyItems();
                attentionText.setVisibility(View.VISIBLE);
                break;
            case 7:
                primaryText1.setText(R.string.psdk_account_primarydevice_unbinding_device);
                primaryText2.setText(maskPhone(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                deviceActionsLayout.setVisibility(View.GONE);
                unbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                tipBottomText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // A change of the bound device is pending (status 2). This device (action 12) can
            // cancel it. Action 13, below, only shows the notice.
            case 12:
                primaryText1.setText(R.string.psdk_account_primarydevice_chg_bind_mdevice);
                primaryText2.setText(maskPhone(areaCode, phoneNumber));
                submitButton.setText(R.string.psdk_account_primarydevice_cancel_op);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelPrimaryDevice();
                    }
                });
                deviceActionsLayout.setVisibility(View.GONE);
                unbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                tipBottomText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            case 13:
                /**换绑*/
                primaryText1.setText(R.string.psdk_account_primarydevice_chg_bind_mdevice);
                primaryText2.setText(maskPhone(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                deviceActionsLayout.setVisibility(View.GONE);
                unbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                tipBottomText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // Action 14 does not draw a layout. The page stays in the reset state until
            // loadPrimaryDevice's callback sets a new action and redraws.
            case 14:
                loadPrimaryDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Each verification launcher passes the current phone and area code with KEY_INSPECT_FLAG set.
     * They differ only in page_action_vcode (12 for change phone, 11 for change password, 6 for
     * set primary) and in the extra change-phone flag.
     */
    private void openChangePhoneVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("isMdeviceChangePhone", true);
        bundle.putInt("page_action_vcode", 12);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void openChangePwdVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 11);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void openSetPrimaryVerify() {
        // Runs the same root check as openPrimaryDevice, because this path can be reached from
        // actions 2 and 5 without passing that check.
        if (NetworkUtils.isRooted()) {
            ConfirmDialog.showInfoDialog(hostActivity, getString(R.string.psdk_account_phonenumber_root), null, "");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 6);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * A loading dialog is shown before the request, and every callback path that runs while the
     * fragment is attached dismisses it.
     */
    private void unbindPrimaryDevice() {
        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        MdeviceRequests.unbindDevice(new ResultCallback() {
            public void handleSuccess(Void result) {
                // The response can arrive after the fragment has been removed, so nothing touches
                // the host or the views unless the fragment is still added. This guard is repeated
                // in every callback below.
                if (isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    ConfirmDialog.showTitledDialog(hostActivity, getString(R.string.psdk_account_primarydevice_unbindoktitle), getString(R.string.psdk_account_primarydevice_unbindoktext), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The action changes only when the success dialog is dismissed. If a
                            // DeviceSettings callback is registered in MdeviceState, the activity
                            // is finished and "1" is reported to that callback. Otherwise the page
                            // is redrawn in the unbind-pending layout.
                            pageAction = 6;
                            DeviceSettings callback  = MdeviceState.getInstance().getDeviceSettings();
                            if (callback != null) {
                                hostActivity.finish();
                                callback.onResult("1");
                            } else {
                                updateViewState();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    // A String failure object is shown as the dialog text. Any other value,
                    // including null, shows the generic network toast.
                    if (obj instanceof String) {
                        ConfirmDialog.showInfoDialog(hostActivity, (String) obj, null ,"");
                    } else {
                        ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((Void) data);
            }
        });
    }

    private void cancelPrimaryDevice() {
        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        MdeviceRequests.undoModifyDevice(new ResultCallback() {
            public void handleSuccess(Void result) {
                if (isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    // A successful undo returns the page to action 3, this device being primary,
                    // without reloading the device state from the server.
                    pageAction = 3;
                    updateViewState();
                }
            }

            @Override
            public void onFailed(Object obj) {
                if(isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    if (obj instanceof String) {
                        ConfirmDialog.showInfoDialog(hostActivity, (String) obj, null ,"");
                    } else {
                        ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((Void) data);
            }
        });
    }

    /**
     * Masking is done by LoginUiHelper.maskPhone; this wrapper only forwards both arguments.
     */
    private String maskPhone(String areaCode, String phoneNumber) {
        return LoginUiHelper.maskPhone(areaCode, phoneNumber);
    }

    private void restoreState() {
        // Reads the same keys that openPrimaryDevice writes. If the extra data is not a Bundle,
        // all three fields keep their current values. A Bundle without page_action_primary gives
        // 0, which makes updateViewState draw nothing.
        Object obj = hostActivity.getExtraData();
        if (obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_primary");
        }
    }

    private void openOnlineDevices() {
        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        MdeviceRequests.getOnlineDevices(new ResultCallback() {
            public void handleSuccess(OnlineDeviceInfo onlineDeviceInfo) {
                // A null result is treated as a failure, so the loading dialog is still dismissed
                // and the toast is shown.
                if (onlineDeviceInfo == null) {
                    onFailed(null);
                    return;
                }
                // The list is stored in MdeviceState before the isAdded check, so it is kept even
                // when the page has gone. The protect page opened below is told to refresh its
                // data.
                MdeviceState.getInstance().setOnlineDevices(onlineDeviceInfo);
                if (isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isNeedRefreshData", true);
                    bundle.putString("areaCode", areaCode);
                    bundle.putString("phoneNumber", phoneNumber);
                    hostActivity.showPageWithData(AccountPage.ACCOUNT_PROTECT.ordinal(), bundle);
                }
            }

            @Override
            public void onFailed(Object obj) {
                if(isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    // Unlike the other callbacks, this one shows the toast from a resolved string
                    // rather than from the resource id.
                    ToastUtils.showToast(hostActivity, getString(R.string.psdk_tips_network_fail_and_try));
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((OnlineDeviceInfo) data);
            }
        });
    }

    private void loadPrimaryDevice() {
        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
        MdeviceRequests.getMdeviceInfo(new ResultCallback() {
            // Returns the page from action 14 to a concrete layout. The response is stored in
            // MdeviceState, the phone is re-read from VipUtils, and the action is recomputed with
            // the same mapping as openPrimaryDevice, which can also update LoginHelper.
            public void handleSuccess(MdeviceInfo mdeviceInfo) {
                // A null response takes the failure path, which sets action 0.
                if (mdeviceInfo == null) {
                    onFailed(null);
                    return;
                }
                MdeviceState.getInstance().setMdeviceInfo(mdeviceInfo);
                if (isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    areaCode = mdeviceInfo.areaCode;
                    phoneNumber = VipUtils.getMobile();
                    pageAction = computePageAction(mdeviceInfo);
                    updateViewState();
                }
            }

            @Override
            public void onFailed(Object obj) {
                if(isAdded()) {
                    hostActivity.dismissLoadingDialog();
                    ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                    // Action 0 keeps updateViewState from drawing a layout after the failed load.
                    // Action 14 is replaced, so the reload is not retried on this redraw.
                    pageAction = 0;
                    updateViewState();
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((MdeviceInfo) data);
            }
        });
    }
}
