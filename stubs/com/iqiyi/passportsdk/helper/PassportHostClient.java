// Stand-in for the host app's passport plugin framework (PassportCore.getClient()): this app installs no passport plugin.
package com.iqiyi.passportsdk.helper;

import org.velreren.video.module.icommunication.Callback;

/**
 * The host client of the passport SDK. Its plugin proxy reports that the passport plugin is not
 * installed, and requests meant for the plugin fail their callback with no answer.
 */
public class PassportHostClient {
    private final PluginProxy pluginProxy = new PluginProxy();

    public PluginProxy getPluginProxy() {
        return pluginProxy;
    }

    private final SdkLogin sdkLogin = new SdkLogin();

    /** The host's own login SDKs (carrier one-key login, WeChat): none are built in here. */
    public SdkLogin getSdkLogin() {
        return sdkLogin;
    }

    /** The app serves the mainland region only. */
    public boolean isMainlandRegion() {
        return true;
    }

    public boolean isOverseas() {
        return false;
    }

    public boolean isTaiwanMode() {
        return false;
    }

    /** Page actions go to the app's page navigator. */
    public void handleAction(android.os.Bundle bundle) {
        com.iqiyi.passport.api.PassportClient.getSdkSettings().openPage(bundle);
    }

    public static class SdkLogin {
        public boolean isBuiltInPlugin() {
            return false;
        }

        public boolean isPluginInstalled() {
            return false;
        }

        /** The WeChat app id from the app's keys. */
        public String getWechatAppId() {
            return com.iqiyi.passport.api.PassportClient.getSdkSettings().getClientConfig().getAppKeys().appId;
        }

        /** No carrier SDK: the phone number cannot be fetched. */
        public void fetchMobileNumber(android.content.Context context, int operator, Callback callback) {
            if (callback != null) {
                callback.onFail(null);
            }
        }
    }

    public static class PluginProxy {
        public boolean isPassportPluginInstalled() {
            return false;
        }

        /** Nothing to prepare without the plugin. */
        public void prepareActivityResult() {
        }

        /**
         * Would read the plugin's login result for an OK page result; with no plugin there is no
         * result to report, so the callback is not called.
         */
        public void checkActivityResult(com.iqiyi.passportsdk.thirdparty.result.ActivityCallback callback) {
        }

        public void requestGet(String url, boolean retry, int requestId, Callback<String> callback) {
            if (callback != null) {
                callback.onFail(null);
            }
        }

        public void requestPost(String url, boolean entity, int requestId, Callback<String> callback) {
            if (callback != null) {
                callback.onFail(null);
            }
        }
    }

    // Added for LoginDialogPresenter: the host's third-party login handler.
    private final HostLoginHandler loginHandler = new HostLoginHandler();

    public HostLoginHandler getLoginHandler() {
        return loginHandler;
    }

    // for LoginTypeOuterHelper: the login guide opens the lite login page on the action it chose
    // ("loginAction" of json; none given opens the default page).
    public void openLoginPage(android.app.Activity activity, String json, int requestCode) {
        int action = -1;
        try {
            if (json != null && json.length() > 0) {
                action = new org.json.JSONObject(json).optInt("loginAction", -1);
            }
        } catch (org.json.JSONException e) {
            action = -1;
        }
        org.velreren.android.video.ui.account.lite.LiteAccountActivity.start(activity, action);
    }

    private final ModuleHandler moduleHandler = new ModuleHandler();

    // for LoginTypeOuterHelper: which third-party logins the host offers. QQ's SDK is not in
    // this build; WeChat follows the passport's WeChat switch.
    public ModuleHandler getModuleHandler() {
        return moduleHandler;
    }

    public static class ModuleHandler {
        public boolean isQqLoginEnabled() {
            return false;
        }

        public boolean isQqAvailable(android.content.Context context) {
            return false;
        }

        public boolean isWechatLoginEnabled() {
            return com.iqiyi.passportsdk.bean.LoginSwitches.isWxEnabled();
        }
    }

    private final IntentHandler intentHandler = new IntentHandler();

    // for LoginByMobileUI: the host's handling of the login page's intent; the host adds nothing.
    public IntentHandler getIntentHandler() {
        return intentHandler;
    }

    public static class IntentHandler {
        public void handleIntent(android.content.Intent intent, Object loginConfig) {
    }
    }

    // for PhoneUnderLoginUI: the host's QQ sign-in, the same one PassportCore's network handler
    // asks (no QQ SDK here: an authorization is refused).

    // Added for PhoneUnderLoginUI: the host's QQ sign-in. No QQ SDK is built in, so every
    // authorization is refused at once.
    private final QqAuth qqAuth = new QqAuth();

    public QqAuth getQqAuth() {
        return qqAuth;
    }

    public static class QqAuth {
        public void authorize(android.app.Activity activity,
                com.iqiyi.passportsdk.http.callback.ResultCallback callback) {
            com.iqiyi.passportsdk.PassportCore.getInstance().getNetworkHandler().requestAuth(activity, callback);
        }
    }

    // for AvatarUploadHelper: the camera and storage permission answers, told to the user by
    // PassportCore's permission handler.
    private final PermissionListener permissionListener = new PermissionListener();

    public PermissionListener getPermissionListener() {
        return permissionListener;
    }

    public static class PermissionListener {
        public void onCameraPermissionResult(android.app.Activity activity, boolean needExplain, boolean allow) {
            com.iqiyi.passportsdk.PassportCore.getInstance().getPermissionHandler().onCameraPermission(activity, needExplain, allow);
        }

        public void onCameraPermissionDenied(android.app.Activity activity, boolean needExplain, boolean allow) {
            com.iqiyi.passportsdk.PassportCore.getInstance().getPermissionHandler().onCameraDenied(activity, needExplain, allow);
        }

        public void onStoragePermissionResult(android.app.Activity activity, boolean needExplain, boolean allow) {
            com.iqiyi.passportsdk.PassportCore.getInstance().getPermissionHandler().onStoragePermission(activity, needExplain, allow);
        }

        public void onStoragePermissionDenied(android.app.Activity activity, boolean needExplain, boolean allow) {
            com.iqiyi.passportsdk.PassportCore.getInstance().getPermissionHandler().onStorageDenied(activity, needExplain, allow);
    }

        /** Refused: the callback hears onFailure with no result. */
        public void authorize(android.app.Activity activity,
                              com.iqiyi.passportsdk.http.callback.ResultCallback callback) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }
}
