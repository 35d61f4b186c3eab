/*
 * Bottom-anchored dialog fragment that lists candidate devices from
 * MdeviceState.getAddTrustDevices and lets the user pick some to add as trusted devices. The
 * adapter reports each checkbox change through updateSelection, which maintains selectedDevices
 * and enables the add button only while that list is non-empty. Pressing add sends comma-joined
 * ids and names through MdeviceRequests.addTrustDevice. On success, selected devices whose ids
 * appear in the returned array are dropped from the selection, and the rest are appended to the
 * shared trusted list and removed from the candidate list before the dialog closes. Views and the
 * adapter are rebuilt on every onResume.
 */
package com.iqiyi.i.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.account.primarydevice.TrustDeviceAdapter;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

/**
 * 添加正常登录设备对话框
 */

public class AddTrustDeviceDialog extends DialogFragment implements View.OnClickListener {

    private View contentView;
    private Dialog dialog;
    private TextView addButton;
    private ImageView closeButton;
    private PtrSimpleRecyclerView deviceList;
    private org.velreren.android.video.ui.account.base.PuiPresenterActivity activity;
    private TrustDeviceAdapter deviceAdapter;
    private List<OnlineDeviceInfo.Device> selectedDevices;//确定添加常用设备后，选中的设备集合
    /**
     * Caches the last value measured by getDialogHeight.
     */
    private int height = 0;
    private DialogInterface.OnDismissListener dismissListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.psdk_add_trust_device, container);
        dialog = getDialog();
        // Window features must be requested before the dialog's content is set, which is why this
        // is done during onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Bottom gravity, full width, zero decor padding and a transparent background make the
        // content span the screen edge to edge at the bottom.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The host activity must be a PuiPresenterActivity, or this cast throws.
        activity = (org.velreren.android.video.ui.account.base.PuiPresenterActivity) getActivity();
        PassportPingback.sendShow(getPingbackTag());
        return contentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new adapter is created on each resume and refilled from MdeviceState, while
        // selectedDevices is left as it was.
        bindViews();
        //只有数据不为空的时候才去需要更新数据
        loadDevices();
    }

    /**
     * 加载可以被信任的设备集合
     */
    private void loadDevices() {
        OnlineDeviceInfo onlineDeviceInfo = MdeviceState.getInstance().getAddTrustDevices();
        // When there are no candidates, setDevices is skipped.
        if (onlineDeviceInfo != null && onlineDeviceInfo.deviceList.size() != 0) {
            deviceAdapter.setDevices(onlineDeviceInfo.deviceList);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(dismissListener != null){
            // Fires on every stop, including when the app is backgrounded, and passes null as the
            // DialogInterface.
            dismissListener.onDismiss(null);
        }
    }

    private void bindViews() {
        addButton = (TextView) contentView.findViewById(R.id.btn_add_device);
        closeButton = (ImageView) contentView.findViewById(R.id.img_close);
        deviceList = (PtrSimpleRecyclerView) contentView.findViewById(R.id.ptr_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets this dialog so it can call updateSelection.
        deviceAdapter = new TrustDeviceAdapter(activity,this);
        deviceList.setAdapter(deviceAdapter);
        // Pull-to-refresh and load-more are both off, so the list only shows what was set at
        // resume.
        deviceList.setPullRefreshEnable(false);
        deviceList.setPullLoadEnable(false);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_device) {
            PassportPingback.sendClick("dev_addtr", getPingbackTag());
            submitTrustDevices();
        } else if (id == R.id.img_close) {
            PassportPingback.sendClick("dev_addcls", getPingbackTag());
            // Closing does not submit anything.
            dialog.dismiss();
        }
    }

    /**
     * 更新选中设备的列表
     */
    public void updateSelection(OnlineDeviceInfo.Device device, boolean selected) {
        // The list is created lazily on the first selection change.
        if (selectedDevices == null) {
            selectedDevices = new ArrayList<>();
        }

        if (selected) {
            // add does not check for duplicates, and remove drops only the first equal element.
            // Selecting and then deselecting one device returns the size to 0, which disables the
            // button.
            selectedDevices.add(device);
        } else {
            selectedDevices.remove(device);
        }
        if (selectedDevices.size() > 0) {
            addButton.setEnabled(true);
            addButton.setClickable(true);
        } else {
            addButton.setEnabled(false);
            addButton.setClickable(false);
        }
    }

    /**
     * 添加安全设备
     */
    private void submitTrustDevices() {
        StringBuilder idsBuilder = new StringBuilder();
        StringBuilder modelsBuilder = new StringBuilder();
        for (OnlineDeviceInfo.Device device : selectedDevices) {
            // Stamps each device with the current time in whole seconds since the epoch, cast to
            // int.
            device.addTime = (int) (System.currentTimeMillis() / 1000);
            // Two devices with ids "a" and "b" build "a,b," here.
            idsBuilder.append(device.deviceId).append(",");
            modelsBuilder.append(device.deviceName).append(",");
        }
        // Removing the trailing comma gives "a,b". This needs at least one selected device.
        idsBuilder.deleteCharAt(idsBuilder.length() - 1);
        modelsBuilder.deleteCharAt(modelsBuilder.length() - 1);

        // Both callback paths dismiss this loading dialog before doing anything else.
        activity.showLoading(getString(R.string.psdk_loading_wait));
        MdeviceRequests.addTrustDevice(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleDevices((JSONArray) data);
            }

            @Override
            public void onFailed(Object data) {
                activity.dismissLoadingDialog();
                // A String failure is shown in a confirm dialog after this dialog closes. Any
                // other failure shows a network toast and leaves this dialog open.
                if (data instanceof String) {
                    dialog.dismiss();
                    ConfirmDialog.showMessageDialog(activity, (String) data, activity.getString(R.string.psdk_btn_OK), null);
                } else {
                    ToastUtils.showToastRes(activity,R.string.psdk_tips_network_fail_and_try);
                }
            }

            private void handleDevices(JSONArray jsonArray) {
                activity.dismissLoadingDialog();
                if (jsonArray != null && jsonArray.length()!=0) {
                    // Each returned id removes every selected device whose deviceId equals it, so
                    // those devices are left out of the steps below.
                    String id = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            id = jsonArray.getString(i);
                        } catch (JSONException e) {
                            LogBuffer.log("AddTrustDeviceDialog-->", e.getMessage());
                        }
                        Iterator<OnlineDeviceInfo.Device> iterator = selectedDevices.iterator();
                        while (iterator.hasNext()) {
                            OnlineDeviceInfo.Device device = iterator.next();
                            if (id.equals(device.deviceId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
                // The remaining selection is appended to the shared trusted list, and the list is
                // then written back, even when it is null.
                OnlineDeviceInfo trustDevices = MdeviceState.getInstance().getTrustDevices();
                if (trustDevices != null && trustDevices.deviceList != null) {
                    trustDevices.deviceList.addAll(selectedDevices);
                }
                MdeviceState.getInstance().setTrustDevices(trustDevices);
                // The same devices are removed from the candidate list by equals.
                removeDevices(selectedDevices);
                dialog.dismiss();
            }
        }, idsBuilder.toString(), modelsBuilder.toString());
    }

    /**
     * 移除被成功添加的安全设备
     */
    private void removeDevices(List<OnlineDeviceInfo.Device> devices) {
        // Does nothing when the list is null or empty.
        if (devices == null || devices.size() == 0) return;
        OnlineDeviceInfo addTrustDevices = MdeviceState.getInstance().getAddTrustDevices();
        if (addTrustDevices != null && addTrustDevices.deviceList.size() != 0) {
            addTrustDevices.deviceList.removeAll(devices);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        this.dismissListener = listener;
    }

    public int getDialogHeight(){
        // Reads the decor view's current height, which is 0 before the window has been laid out.
        height = dialog.getWindow().getDecorView().getHeight();
        return height;
    }

    private String getPingbackTag() {
        // The same tag marks both the show event and the click events.
        return "dev_addtr";
    }
}
