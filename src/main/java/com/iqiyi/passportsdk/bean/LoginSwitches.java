/*
 * Decides which third-party login channels to show from a server switch object. parse reads the
 * qqweb, qqsdk, wx, wbweb and wbsdk entries into ChannelConfig objects and stores them, along with
 * authStatus, on the LoginSwitches instance held by LoginManager; the static is...Enabled checks
 * read back from that same instance. A channel whose config was never parsed counts as enabled.
 */
package com.iqiyi.passportsdk.bean;

import com.iqiyi.passportsdk.login.LoginManager;

import org.json.JSONObject;

public class LoginSwitches {
    /**
     * Per-channel settings; show controls visibility here, while action and the messages are kept
     * as received.
     */
    public static class ChannelConfig {
        public int show;
        public int action;
        public String message;
        public String message1;
        public String message2;
    }

    public ChannelConfig qqWeb;
    public ChannelConfig qqSdk;
    public ChannelConfig wx;
    public ChannelConfig wbWeb;
    public ChannelConfig wbSdk;

    public static boolean isQqWebEnabled() {
        ChannelConfig config = LoginManager.getInstance().getLoginSwitches().qqWeb;
        // Enabled when no config exists or show is exactly 1; show 0, show 2 or a missing show
        // value (optInt gives 0) all hide the channel.
        return config == null || config.show == 1;
    }

    public static boolean isQqSdkEnabled() {
        ChannelConfig config = LoginManager.getInstance().getLoginSwitches().qqSdk;
        return config == null || config.show == 1;
    }

    public static boolean isWxEnabled() {
        ChannelConfig config = LoginManager.getInstance().getLoginSwitches().wx;
        return config == null || config.show == 1;
    }

    public static boolean isWbWebEnabled() {
        ChannelConfig config = LoginManager.getInstance().getLoginSwitches().wbWeb;
        return config == null || config.show == 1;
    }

    public static boolean isWbSdkEnabled() {
        ChannelConfig config = LoginManager.getInstance().getLoginSwitches().wbSdk;
        return config == null || config.show == 1;
    }

    /**
     * objSwitches must not be null. Only channels present in it are replaced; a channel absent
     * from this object keeps the config from an earlier parse, or stays null and therefore
     * enabled.
     */
    public static void parse(JSONObject objSwitches) {
        ChannelConfig config;
        JSONObject objChannel;
        objChannel = objSwitches.optJSONObject("qqweb");
        if (objChannel != null) {
            // A fresh ChannelConfig per channel, so a replaced channel never keeps fields from its
            // earlier config.
            config = new ChannelConfig();
            config.show = objChannel.optInt("show");
            config.action = objChannel.optInt("action");
            // Only the qqweb and wbweb entries read msg1 and msg2; for the other channels message1
            // and message2 stay null.
            config.message = objChannel.optString("msg");
            config.message1 = objChannel.optString("msg1");
            config.message2 = objChannel.optString("msg2");
            LoginManager.getInstance().getLoginSwitches().qqWeb = config;
        }

        objChannel = objSwitches.optJSONObject("qqsdk");
        if (objChannel != null) {
            config = new ChannelConfig();
            config.show = objChannel.optInt("show");
            config.action = objChannel.optInt("action");
            config.message = objChannel.optString("msg");
            LoginManager.getInstance().getLoginSwitches().qqSdk = config;
        }

        objChannel = objSwitches.optJSONObject("wx");
        if (objChannel != null) {
            config = new ChannelConfig();
            config.show = objChannel.optInt("show");
            config.action = objChannel.optInt("action");
            config.message = objChannel.optString("msg");
            LoginManager.getInstance().getLoginSwitches().wx = config;
        }

        objChannel = objSwitches.optJSONObject("wbweb");
        if (objChannel != null) {
            config = new ChannelConfig();
            config.show = objChannel.optInt("show");
            config.action = objChannel.optInt("action");
            config.message = objChannel.optString("msg");
            config.message1 = objChannel.optString("msg1");
            config.message2 = objChannel.optString("msg2");
            LoginManager.getInstance().getLoginSwitches().wbWeb = config;
        }

        objChannel = objSwitches.optJSONObject("wbsdk");
        if (objChannel != null) {
            config = new ChannelConfig();
            config.show = objChannel.optInt("show");
            config.action = objChannel.optInt("action");
            config.message = objChannel.optString("msg");
            LoginManager.getInstance().getLoginSwitches().wbSdk = config;
        }
        // Used by PassportHelper.isCommonLoginType: the authStatus switch ("1" or "2" turn it on).
        if (objSwitches.has("authStatus")) {
            // authStatus is only overwritten when the key is present, so an earlier value survives
            // a switch object without it.
            LoginManager.getInstance().getLoginSwitches().authStatus = objSwitches.optString("authStatus");
        }
    }

    // Used by PassportHelper.isCommonLoginType; null until the switches carry it.
    public String authStatus;
}
