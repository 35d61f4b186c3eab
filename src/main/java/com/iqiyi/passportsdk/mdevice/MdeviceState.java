/*
 * Process-wide in-memory store for multi-device data: the MdeviceInfo read by MdeviceHelper's flag
 * checks, the online, trusted and add-trust device lists, a selected device, agent info and a
 * protection level. Values live only as long as the process, every field but protectLevel starts
 * null, and each setter simply replaces the previous value.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.login.DeviceAgentParser;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

public class MdeviceState {

    /**
     * Starts at 3 and keeps that value until setProtectLevel is called.
     */
    private int protectLevel = 3;
    private MdeviceInfo mdeviceInfo;
    private OnlineDeviceInfo onlineDevices;
    private OnlineDeviceInfo trustDevices;
    /**
     * A single device kept on its own, apart from the lists, for flows that act on one chosen
     * device.
     */
    private OnlineDeviceInfo.Device selectedDevice;
    private DeviceSettings deviceSettings;
    private OnlineDeviceInfo addTrustDevices;
    private DeviceAgentParser.AgentInfo agentInfo;

    private MdeviceState() {
    }

    /**
     * The holder class below is loaded on first use, so the single instance is created lazily the
     * first time this is called.
     */
    public static MdeviceState getInstance() {
        return SingletonHolder.instance;
    }

    public MdeviceInfo getMdeviceInfo() {
        return mdeviceInfo;
    }

    public void setMdeviceInfo(MdeviceInfo mdeviceInfo) {
        this.mdeviceInfo = mdeviceInfo;
    }

    public OnlineDeviceInfo getOnlineDevices() {
        return onlineDevices;
    }

    public void setOnlineDevices(OnlineDeviceInfo onlineDevices) {
        this.onlineDevices = onlineDevices;
    }

    public OnlineDeviceInfo getTrustDevices() {
        return trustDevices;
    }

    public void setTrustDevices(OnlineDeviceInfo trustDevices) {
        this.trustDevices = trustDevices;
    }

    public int getProtectLevel() {
        return protectLevel;
    }

    public void setProtectLevel(int protectLevel) {
        this.protectLevel = protectLevel;
    }

    public OnlineDeviceInfo.Device getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(OnlineDeviceInfo.Device selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public OnlineDeviceInfo getAddTrustDevices() {
        return addTrustDevices;
    }

    public void setAddTrustDevices(OnlineDeviceInfo addTrustDevices) {
        this.addTrustDevices = addTrustDevices;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public DeviceAgentParser.AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(DeviceAgentParser.AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
    }

    /**
     * JVM class initialization runs once and is thread-safe, so every caller gets the same
     * MdeviceState without explicit locking.
     */
    private static class SingletonHolder {
        private static MdeviceState instance = new MdeviceState();
    }
}
