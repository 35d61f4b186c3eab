/*
 * Backs the device list in AddTrustDeviceDialog, where the user picks devices to add as trusted.
 * Each row shows an icon, a name and login data, and tapping the row toggles its selection. The
 * check image's enabled state serves as the visible selected flag, backed by selectedDevices so a
 * rebind restores it. Selection is capped so that already trusted devices plus checked ones stay
 * below maxSafeNum from MdeviceState, and every change is reported to the dialog through
 * updateSelection.
 */
package com.iqiyi.account.primarydevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.i.device.AddTrustDeviceDialog;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.psdk.base.R;

import org.velreren.android.video.ui.account.base.PuiPresenterActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import psdk.view.PRL;

public class TrustDeviceAdapter extends RecyclerView.Adapter {
    private PuiPresenterActivity activity;
    private List<OnlineDeviceInfo.Device> devices;
    /**
     * Number of currently selected rows; it changes together with selectedDevices.
     */
    private int checkedCount = 0;
    /**
     * Outlives holder recycling; bind reads it to restore each row's check state.
     */
    private Set<OnlineDeviceInfo.Device> selectedDevices = new HashSet<OnlineDeviceInfo.Device>();
    private AddTrustDeviceDialog callback;

    public TrustDeviceAdapter(Context activity, AddTrustDeviceDialog dialog) {
        this.activity = (PuiPresenterActivity) activity;
        this.callback = dialog;
    }

    /**
     * A null list is ignored and the previous data stays.
     */
    public void setDevices(List<OnlineDeviceInfo.Device> devices) {
        if (devices != null) {
            this.devices = devices;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createDeviceViewHolder(viewGroup, viewType);
    }

    public TrustDeviceViewHolder createDeviceViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.psdk_add_trust_device_item, viewGroup, false);
        return new TrustDeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        this.bindDeviceViewHolder((TrustDeviceViewHolder) holder, position);
    }

    public void bindDeviceViewHolder(final TrustDeviceViewHolder holder, int position) {
        final OnlineDeviceInfo.Device device = this.devices.get(position);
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
        if (TextUtils.isEmpty(name)) {
            name = device.platform;
        }
        holder.nameText.setText(name);
        holder.platformText.setText(device.loginTime + "  " + device.location);
        // The check image's enabled state is the visible selected flag.
        holder.checkBox.setEnabled(selectedDevices.contains(device));
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(holder.checkBox, device);
            }
        });
    }

    /**
     * 更换选中状态
     */
    private void toggleSelection(ImageView checkBox, OnlineDeviceInfo.Device device) {
        // Deselecting is always allowed and lowers the count.
        if(checkBox.isEnabled()) {
            checkBox.setEnabled(false);
            checkedCount--;
            selectedDevices.remove(device);
            callback.updateSelection(device,false);
        } else {
            OnlineDeviceInfo info = MdeviceState.getInstance().getTrustDevices();
            if(info != null && info.deviceList != null) {
                // Example: with maxSafeNum 5 and 3 trusted devices, a first pick passes (0+3<5)
                // and so does a second (1+3<5), but a third (2+3) shows the limit toast. If the
                // cached trust info or its list is missing, taps on unselected rows do nothing.
                if((checkedCount+info.deviceList.size()) < info.maxSafeNum) {
                    checkBox.setEnabled(true);
                    checkedCount++;
                    selectedDevices.add(device);
                    callback.updateSelection(device,true);
                } else {
                    int diaHeight = callback.getDialogHeight();
                    // The toast sits at the bottom centre, raised by half the dialog height.
                    int offsetY = diaHeight/2;
                    String tip = String.format(activity.getString(R.string.psdk_trust_device_limit), info.maxSafeNum);
                    ToastUtils.makeToastAt(this.activity, tip, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, offsetY).show();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows; this adapter has no footer.
        if (this.devices != null && this.devices.size() > 0) {
            return this.devices.size();
        } else {
            return 0;
        }
    }

    public class TrustDeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView platformIcon;
        private TextView nameText;
        private TextView platformText;
        private PRL itemRoot;
        private ImageView checkBox;

        public TrustDeviceViewHolder(View view) {
            super(view);
            this.itemRoot = (PRL) view.findViewById(R.id.rl_item_root);
            this.checkBox = (ImageView) view.findViewById(R.id.img_check_status);
            // Every new row starts unselected; bind then sets the real state.
            this.checkBox.setEnabled(false);
            this.platformIcon = (ImageView) view.findViewById(R.id.iv_device_platform);
            this.nameText = (TextView) view.findViewById(R.id.tv_device_name);
            this.platformText = (TextView) view.findViewById(R.id.tv_device_platform);
        }
    }
}
