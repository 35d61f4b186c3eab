package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportConfig;
import com.iqiyi.passportsdk.mdevice.MdeviceService;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.pui.PuiInitializer;

import org.velreren.android.video.ui.account.api.AccountApi;

public final class PassportInitializer extends PassportCore {
    @Deprecated
    public static Context getAppContext() {
        return getContext();
    }

    @Deprecated
    public static UserInfo getCurrentUserInfo() {
        return getUserInfo();
    }

    /**
     * Does the same as initForProcess and adds more steps for the main process. initCore must run
     * first, because it registers PassportApi and sets initState to 2 before this method moves it
     * to 3.
     */
    public static void initFull(Context context, PassportConfig passportConfig, PassportCallback passportCallback, String process) {
        String processName = PBUtils.isNullOrEmpty(process) ? PBUtils.getProcessName(context) : process;
        boolean equals = context.getPackageName().equals(processName);
        PassportCore.initCore(context, passportConfig, passportCallback, equals);
        if (equals) {
            PassportCore.registerService(MdeviceService.class);
            PassportCore.registerService(AccountApi.class);
            PuiInitializer.init();
            PuiComponentInit.registerComponents();
            // Only the main process reaches state 3. Other processes never run the UI or device
            // setup above.
            PassportCore.initState = 3;
        }
    }
}
