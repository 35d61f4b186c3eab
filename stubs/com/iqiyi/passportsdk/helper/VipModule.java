// Stand-in for the host's VIP plugin (PassportCore.getVipModule()): this app has no VIP mission service, so a mission request fails.
package com.iqiyi.passportsdk.helper;

import org.velreren.video.module.icommunication.Callback;

/** The host's VIP plugin as the profile editor asks it for the VIP mission incentive. */
public class VipModule {
    private final VipApi vipApi = new VipApi();

    public VipApi getVipApi() {
        return vipApi;
    }

    public static class VipApi {
        /** No VIP mission service: the callback fails with no data. */
        public void requestVipMission(int type, Callback callback) {
            if (callback != null) {
                callback.onFail(null);
            }
        }
    }
}
