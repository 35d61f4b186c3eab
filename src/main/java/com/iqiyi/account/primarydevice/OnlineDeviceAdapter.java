/*
 * Backs a RecyclerView that lists the account's devices in one of two modes and adds one footer
 * row after them. In mode 0 each row shows login time and location with an offline button; in any
 * other mode it shows the formatted add time and platform with a delete button. In both modes the
 * first row gets a label with no action. Each action is confirmed in a dialog and then sent
 * through MdeviceRequests; on success the device is removed from the shared list and the rows
 * redraw, while code P00159 offers phone verification instead. The footer holds a tip text in mode
 * 0, and otherwise an add-trusted-device entry or a limit notice built from the cached state in
 * MdeviceState.
 */
package com.iqiyi.account.primarydevice;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.i.device.AddTrustDeviceDialog;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.util.DisplayFormat;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.psdk.base.R;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.basecore.widget.ptr.layout.PtrAbstractLayout;

import java.util.ArrayList;
import java.util.List;

import psdk.view.PLL;

/**
 * Holders are reused across positions, so every bind sets text, colour and click listener again
 * rather than relying on what the view last showed.
 */
public class OnlineDeviceAdapter extends RecyclerView.Adapter {

    /**
     * Cast from the constructor's Context, so the adapter works only inside a
     * PuiPresenterActivity; it is used for inflation, strings, loading dialogs and page
     * navigation.
     */
    private PuiPresenterActivity activity;
    /**
     * Starts as an empty list so the count works before data arrives; the same list object is
     * later changed in place after a successful logout or delete.
     */
    private List<OnlineDeviceInfo.Device> devices;
    /**
     * 0 selects the online-device rows and the tip footer; any other value selects the
     * trust-device rows and the add-device footer.
     */
    private int mode = 0;
    /**
     * Sent as the second argument of the dev_logout pingback event.
     */
    private String source;
    /**
     * Asked to reload the device list after a successful delete; may be null.
     */
    private TrustDeviceUI listener;

    public OnlineDeviceAdapter(Context activity, int mode, String source, TrustDeviceUI listener) {
        this.activity = (PuiPresenterActivity) activity;
        this.devices = new ArrayList<OnlineDeviceInfo.Device>();
        this.mode = mode;
        this.source = source;
        this.listener = listener;
    }

    /**
     * The reference is replaced even for null, but the view is refreshed only for a non-null list.
     */
    public void setDevices(List<OnlineDeviceInfo.Device> devices) {
        this.devices = devices;
        if(devices != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createDeviceViewHolder(viewGroup, viewType);
    }

    /**
     * View type 1 is the footer: a bare PLL container that bindFooter fills later; every other
     * type inflates the device row layout.
     */
    public OnlineDeviceViewHolder createDeviceViewHolder(ViewGroup viewGroup, int viewType) {
        OnlineDeviceViewHolder viewHolder;
        if (viewType != 1) {
            View itemView = LayoutInflater.from(this.activity).inflate(R.layout.psdk_online_device_item, viewGroup, false);
            viewHolder = new OnlineDeviceViewHolder(itemView, false);
        } else {
            PLL view = new PLL(this.activity);
            viewHolder = new OnlineDeviceViewHolder(view, true);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindDeviceViewHolder((OnlineDeviceViewHolder) holder, position);
    }

    /**
     * A position equal to the list size is the extra footer slot added by getItemCount; for
     * example, with 3 devices positions 0 to 2 are rows and position 3 is the footer.
     */
    public void bindDeviceViewHolder(OnlineDeviceViewHolder holder, int position) {
        if (position == this.devices.size()) {
            bindFooter(holder.footerView);
        } else {
            final OnlineDeviceInfo.Device device = this.devices.get(position);
            // Type 2 gets the phone icon and 3 the pad icon; any other code, including an unknown
            // one, gets the PC icon.
            switch (device.deviceType) {
                case "2":
                    holder.platformIcon.setImageResource(R.drawable.psdk_online_device_phone);
                    break;
                case "3":
                    holder.platformIcon.setImageResource(R.drawable.psdk_online_device_pad);
                    break;
                default:
                    holder.platformIcon.setImageResource(R.drawable.psdk_online_device_pc);
                    break;
            }
            String name = device.deviceName;
            // Falls back to the platform text when the device has no name.
            if (TextUtils.isEmpty(name)) {
                name = device.platform;
            }
            holder.nameText.setText(name);
            if ("1".equals(device.isPlaying)) {
                holder.playingText.setVisibility(View.VISIBLE);
            } else {
                holder.playingText.setVisibility(View.GONE);
            }
            // Mode 0: the subtitle is login time and location, separated by two spaces.
            if (mode == 0) {
                holder.platformText.setText(String.format("%s  %s", device.loginTime, device.location));
                // The first row is drawn grey with the psdk_account_primarydevice_benji label and
                // no listener. Clearing the listener matters because a recycled holder may still
                // carry one from another row.
                if (position == 0) {
                    holder.offlineButton.setText(R.string.psdk_account_primarydevice_benji);
                    holder.offlineButton.setTextColor(Color.parseColor("#999999"));
                    holder.offlineButton.setOnClickListener(null);
                } else {
                    holder.offlineButton.setText(R.string.psdk_offline);
                    holder.offlineButton.setTextColor(Color.parseColor("#e32024"));
                    // Nothing is sent to the server until the user confirms in the two-button
                    // dialog; the cancel button only records a pingback.
                    holder.offlineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("dev_logout", source);
                            PassportPingback.sendPingback("dev_offline");
                            ConfirmDialog.createTwoButtonDialog(activity,
                                    activity.getString(R.string.psdk_offline_device),
                                    activity.getString(R.string.psdk_offline_device_tip),
                                    activity.getString(R.string.psdk_btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportPingback.sendEvent("dev_logcncl", "dev_offline");
                                        }
                                    }, activity.getString(R.string.psdk_offline_device)
                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportPingback.sendEvent("dev_logoutok", "dev_offline");
                                            // device is the final local captured in this bind, so
                                            // the confirmation acts on the row that was tapped
                                            // even if the holder is rebound meanwhile.
                                            logoutDevice(device);
                                        }
                                    });
                        }
                    });
                }
            } else {
                // Other modes show the formatted add time with the platform instead of the login
                // data.
                String time = DisplayFormat.formatTime(device.addTime);
                holder.platformText.setText(String.format("%s  %s", time, device.platform));
                // The delete colour is set before the position check so a recycled grey first row
                // does not keep its grey; position 0 then sets grey again.
                holder.offlineButton.setTextColor(Color.parseColor("#eb3f25"));
                if (position == 0) {
                    holder.offlineButton.setText(R.string.psdk_account_primarydevice_benji);
                    holder.offlineButton.setTextColor(Color.parseColor("#999999"));
                    holder.offlineButton.setOnClickListener(null);
                } else {
                    holder.offlineButton.setText(R.string.psdk_delete);
                    // Deletion also waits for confirmation, here in a dialog that has a message
                    // but no title.
                    holder.offlineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("prot_deldev", "prot_ok");
                            PassportPingback.sendPingback("prot_confdel");
                            ConfirmDialog.createConfirmDialog(activity,
                                    activity.getString(R.string.psdk_delete_device_tip),
                                    activity.getString(R.string.psdk_btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportPingback.sendEvent("prot_delcncl", "prot_confdel");
                                        }
                                    }, activity.getString(R.string.psdk_delete_device)
                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportPingback.sendEvent("prot_delok", "prot_confdel");
                                            deleteDevice(device);
                                        }
                                    });

                        }
                    });

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero items, so no footer appears either; otherwise one extra
        // item is counted for the footer.
        if (this.devices != null && this.devices.size() > 0) {
            return this.devices.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the footer test in bindDeviceViewHolder so that the footer slot is
        // created as a PLL.
        if (position == this.devices.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A holder has either the row views or only footerView, never both; the fields of the other
     * kind stay null.
     */
    public class OnlineDeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView platformIcon;
        public TextView nameText;
        public TextView platformText;
        public TextView offlineButton;
        public TextView playingText;
        public PLL footerView;

        public OnlineDeviceViewHolder(View view, boolean isFooter) {
            super(view);
            if (!isFooter) {
                this.platformIcon = (ImageView) view.findViewById(R.id.iv_device_platform);
                this.nameText = (TextView) view.findViewById(R.id.tv_device_name);
                this.platformText = (TextView) view.findViewById(R.id.tv_device_platform);
                this.offlineButton = (TextView) view.findViewById(R.id.tv_offline);
                this.playingText = (TextView) view.findViewById(R.id.psdk_tv_playing);
            } else {
                this.footerView = (PLL) view;
            }
        }
    }

    /**
     * 踢设备
     */
    private void logoutDevice(final OnlineDeviceInfo.Device device) {
        // The loading dialog is shown before the request, and each callback path dismisses it
        // first.
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        MdeviceRequests.kickDevice(new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // Removes the device from the shared list in place, then sets the list again to
                // trigger a refresh; once the last device is gone the count drops to 0 and the
                // footer disappears too.
                devices.remove(device);
                setDevices(devices);
                ToastUtils.showToastRes(activity, R.string.psdk_offline_device_success);
            }

            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoadingDialog();
                // For code P00159 the user is offered phone verification instead of a failure
                // toast; any other code gets the generic offline-failure toast.
                if ("P00159".equals(code)) {
                    PassportPingback.sendPingback("dev_offverif");
                    ConfirmDialog.createTwoButtonDialog(activity,
                            activity.getString(R.string.psdk_offline_device),
                            activity.getString(R.string.psdk_offline_device_sms_verify),
                            activity.getString(R.string.psdk_btn_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportPingback.sendEvent("dev_verifcncl", "dev_offverif");
                                }
                            },
                            activity.getString(R.string.psdk_please_verify_phone),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportPingback.sendEvent("dev_offverifgo", "dev_offverif");
                                    // The device to act on is stored in MdeviceState and the login
                                    // type is set to 2 before the verification page opens; the
                                    // account's mobile number is passed to that page under
                                    // phoneNumber.
                                    MdeviceState.getInstance().setSelectedDevice(device);
                                    LoginHelper.getInstance().setLoginType(2);
                                    Bundle data = new Bundle();
                                    data.putString("phoneNumber", VipUtils.getMobile());
                                    activity.showPageWithDataDefault(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal(), data);
                                }
                            });
                } else {
                    ToastUtils.showToastRes(activity, R.string.psdk_offline_device_fail);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error shows a retry toast and leaves the list unchanged.
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }, device, "", "", "", "");
    }

    /**
     * 删除信任设备
     */
    private void deleteDevice(final OnlineDeviceInfo.Device device) {
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        MdeviceRequests.deleteTrustDevice(new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // Removes the device and writes the shortened list back into the cached
                // trust-device info so MdeviceState and this adapter agree, then refreshes and
                // asks the listener to reload.
                devices.remove(device);
                OnlineDeviceInfo info = MdeviceState.getInstance().getTrustDevices();
                info.deviceList = devices;
                MdeviceState.getInstance().setTrustDevices(info);
                setDevices(devices);
                ToastUtils.showToastRes(activity, R.string.psdk_delete_device_success);
                if (listener != null) {
                    listener.requestDeviceList(false);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoadingDialog();
                // Same verification branch as in logoutDevice, but with login type 3 and
                // delete-specific pingbacks.
                if ("P00159".equals(code)) {
                    PassportPingback.sendPingback("prot_delverif");
                    ConfirmDialog.createTwoButtonDialog(activity,
                            activity.getString(R.string.psdk_delete_device),
                            activity.getString(R.string.psdk_offline_device_sms_verify),
                            activity.getString(R.string.psdk_btn_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportPingback.sendEvent("prot_verifcncl", "prot_delverif");
                                }
                            },
                            activity.getString(R.string.psdk_please_verify_phone),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportPingback.sendEvent("prot_delverifgo", "prot_delverif");
                                    MdeviceState.getInstance().setSelectedDevice(device);
                                    LoginHelper.getInstance().setLoginType(3);
                                    Bundle data = new Bundle();
                                    data.putString("phoneNumber", VipUtils.getMobile());
                                    activity.showPageWithDataDefault(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal(), data);
                                }
                            });
                } else {
                    ToastUtils.showToastRes(activity, R.string.psdk_delete_device_fail);
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }, device, "", "", "", "");
    }

    /**
     * The mode picks the footer content, in line with the mode split used for the rows.
     */
    private void bindFooter(PLL view) {
        if (this.mode == 0) {
            showEmptyTip(view);
        } else {
            showTrustLimitFooter(view);
        }
    }

    /**
     * 显示设备页提示文案
     */
    private void showEmptyTip(PLL view) {
        // The margins below are raw pixels.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The footer gets PtrLayoutParams, and its earlier children are cleared before a single
        // tip TextView is added, so rebinding never stacks tips.
        PtrAbstractLayout.PtrLayoutParams ptrLayoutParams = new PtrAbstractLayout.PtrLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(ptrLayoutParams);
        view.removeAllViewsInLayout();
        TextView tipView = new TextView(this.activity);
        layout.leftMargin = 24;
        layout.rightMargin = 30;
        layout.topMargin = 18;
        tipView.setLayoutParams(layout);
        tipView.setLineSpacing(0, 1.2f);
        tipView.setText(R.string.psdk_device_page_tip);
        tipView.setTextColor(Color.parseColor("#666666"));
        tipView.setTextSize(12);
        view.addView(tipView);
    }

    /**
     * 显示添加信任设备入口或数量上限提示
     */
    private void showTrustLimitFooter(PLL footer) {
        // When the cached list of devices that could be added is known and empty, the whole footer
        // is hidden and nothing else is built.
        OnlineDeviceInfo all = MdeviceState.getInstance().getAddTrustDevices();
        if(all != null && all.deviceList != null && all.deviceList.size() == 0) {
            footer.setVisibility(View.GONE);
            return;
        } else {
            footer.setVisibility(View.VISIBLE);
        }
        OnlineDeviceInfo info = MdeviceState.getInstance().getTrustDevices();
        // Without cached trust info the limit is 0, so the size test below fails and the limit
        // notice is shown.
        int trustLimit = info != null ? info.maxSafeNum : 0;
        // Clears old children so a rebound footer holds exactly one tip.
        if (footer.getChildCount() > 0) {
            footer.removeAllViews();
        }
        footer.setLayoutParams(new PtrAbstractLayout.PtrLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tip = new TextView(this.activity);
        // The height of 120 and the left padding of 30 are raw pixels.
        tip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        tip.setBackgroundColor(Color.parseColor("#ffffff"));
        tip.setGravity(Gravity.CENTER_VERTICAL);
        tip.setPadding(30, 0, 0, 0);
        tip.setTextSize(15);
        // Below the limit the footer is a green clickable entry. For example, with a limit of 5,
        // three devices show the entry that opens the add dialog, while five devices show the
        // notice.
        if(devices != null && devices.size() < trustLimit) {
            tip.setText(this.activity.getString(R.string.psdk_add_trust_device));
            tip.setTextColor(Color.argb(255, 11, 190, 6));
            tip.setClickable(true);
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.sendEvent("dev_protadd", "prot_ok");
                    AddTrustDeviceDialog dialog = new AddTrustDeviceDialog();
                    // Once the dialog closes, the rows are reloaded from the cached trust list,
                    // which the dialog may have changed.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            OnlineDeviceInfo info = MdeviceState.getInstance().getTrustDevices();
                            if(info != null) {
                                setDevices(info.deviceList);
                            }
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), "addTrustDevice");
                }
            });
        } else {
            // Builds the add text followed by the limit in full-width brackets, finds where the
            // limit text starts, and enlarges only that part to 24 px. The whole tip is drawn at
            // 77/255 alpha, about 30%, and is not clickable.
            String limit = this.activity.getString(R.string.psdk_trust_device_limit, trustLimit);
            String s = this.activity.getString(R.string.psdk_add_trust_device) + "（" + limit + "）";
            int start = s.indexOf(limit);
            int end = start + limit.length();
            SpannableStringBuilder style = new SpannableStringBuilder(s);
            style.setSpan(new AbsoluteSizeSpan(24), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(style);
            tip.setTextColor(Color.argb(77, 11, 190, 6));
            tip.setClickable(false);
        }
        footer.addView(tip);
    }
}
