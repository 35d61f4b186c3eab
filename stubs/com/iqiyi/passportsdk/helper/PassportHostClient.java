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
}
