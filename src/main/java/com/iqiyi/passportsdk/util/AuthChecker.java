/*
 * Runs a throttled account re-check each time the lifecycle monitor reports that the app went to
 * the background. The last check time is stored in LoginPrefs. When more than the configured
 * number of minutes has passed, the check stamps the new time and then, on the SDK account store's
 * executor, refreshes the user's info and fetches remote config, in that order. The refresh
 * registers a listener under the current user id. A failure with code A00001 and a non-empty
 * response logs the user out and shows the server's message. The config fetch only runs when a
 * LoginPrefs switch is on.
 */
package com.iqiyi.passportsdk.util;

import android.app.Application;
import android.text.TextUtils;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.UrlBuilder;
import com.iqiyi.passportsdk.AppLifecycleMonitor;
import com.iqiyi.passportsdk.helper.DeviceCallback;

public class AuthChecker {

    public static void init(Application app) {
        AppLifecycleMonitor.getInstance().register(app, new AppLifecycleMonitor.ForegroundListener() {

            @Override
            public void onForeground() {
                Logger.log("AuthChecker", "onFontToBack");
            }

            @Override
            public void onBackground() {
                Logger.log("AuthChecker", "onBackToFont");
                long lastTime = LoginPrefs.getLastCheckTime();
                long now = System.currentTimeMillis();
                // 距上次检查超过配置的分钟数才重新检查
                if (now - lastTime > LoginPrefs.getCheckIntervalMinutes() * 60 * 1000L) {
                    // The timestamp is saved before the work runs, so another background event
                    // within the interval is skipped even if this refresh fails.
                    LoginPrefs.setLastCheckTime(now);
                    PassportClient.getSdkAccountStore().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Both steps run one after the other in the same task, so the config
                            // fetch starts only after refreshSelfInfo returns.
                            refreshSelfInfo();
                            fetchRemoteConfig();
                        }
                    });
                } else {
                    Logger.log("AuthChecker", "onBackToFont within 5 minute");
                }
            }
        });
    }

    private static void refreshSelfInfo() {
        String authcookie = UserInfoHelper.getUserId();
        // With no user id there is nothing to refresh, so the method returns before registering
        // any listener.
        if (TextUtils.isEmpty(authcookie)) {
            Logger.log("AuthChecker", "authcookie is null , so return");
            return;
        }

        PassportClient.registerListener(authcookie, new DeviceCallback() {

            @Override
            public void onNetworkError() {
                Logger.log("AuthChecker", "refresh selfInfo error, onNetworkError");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String errcode, String response) {

                if ("A00001".equals(errcode)) {
                    // Since errcode already equals A00001, only an empty response can stop the
                    // logout here.
                    if (TextUtils.isEmpty(errcode) || TextUtils.isEmpty(response)) {
                        Logger.log("AuthChecker", "code or msg is null， so return");
                        return;
                    }
                    // Logs out first, then shows the server's code and message.
                    PassportClient.logoutWithFlag(true);
                    PassportClient.eventBus.showMessage(errcode, response);
                } else {
                    Logger.log("AuthChecker", "refresh selfInfo error, code :" + errcode + "msg: " + response);
                }
            }

        });
    }

    private static void fetchRemoteConfig() {
        if (!LoginPrefs.isIosSwitchEnabled(PassportClient.getContext())) {
            Logger.log("AuthChecker", "switch from ios is off");
            return;
        }

        String bossPlatformUrl = UrlBuilder.getBaseUrl();
        String authCookie = UrlBuilder.getUrl(PassportClient.getContext());
        String url = buildConfigUrl();
        // Passes the value from UrlBuilder.getUrl as the auth cookie, along with the base URL and
        // the per-product config URL.
        PassportClient.getSdkAccountStore().fetchConfig(authCookie, bossPlatformUrl, url);
    }

    private static String buildConfigUrl() {
        return "http://static-s.example/sdks/" + getProductId() + ".json";
    }

    public static String getProductId() {
        String platformId = PassportClient.getSdkConfig().getProductId() + "_10.7.0";
        return "android_QYLogin_" + platformId;
    }
}
