/*
 * Static checks that decide which login entries may be offered. Each one combines flags from
 * PassportCore's login config with LoginSwitches, reads them at call time and keeps no state. The
 * plain checks also accept a web switch, while the strict checks require the SDK path.
 */
package com.iqiyi.pui.login;

import android.content.Context;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.bean.LoginSwitches;
import com.iqiyi.passport.util.PBUtils;

public class LoginConditions {
    /**
     * 判断是否可以短信登录：需要 isSmsLoginAllowed 与 isWxEnabled，
     * isNetCheck 为 true 时还需满足 isNetworkConnected
     */
    public static boolean canLoginWithSms(Context context, boolean isNetCheck) {
        if (PassportCore.getInstance().getLoginConfig().isSmsLoginAllowed()
                && LoginSwitches.isWxEnabled()) {
            // With isNetCheck false the result rests only on the two flags; with it true,
            // isNetworkConnected must also pass.
            return isNetCheck ? isNetworkConnected(context) : true;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        // canLoginWithSms's network check therefore depends on whatever isWeChatInstalled reports
        // for this context.
        return PBUtils.isWeChatInstalled(context);
    }

    /**
     * 需要 isPhoneLoginAllowed，同时满足以下条件之一：
     * isQqSdkEnabled 且 isQqSdkSupported；isQqWebEnabled
     */
    public static boolean isPhoneLoginEnabled(Context context) {
        // Because of && short-circuiting, isQqSdkSupported is called only when the QQ SDK switch
        // is on. For example, if phone login is allowed, the SDK switch is off and the web switch
        // is on, this returns true while isPhoneLoginStrict returns false.
        return PassportCore.getInstance().getLoginConfig().isPhoneLoginAllowed() &&
                ((LoginSwitches.isQqSdkEnabled() &&
                PassportCore.getInstance().getLoginConfig().isQqSdkSupported(context)) ||
                LoginSwitches.isQqWebEnabled());
    }

    /**
     * 需要 isPhoneLoginAllowed、isQqSdkEnabled 与 isQqSdkSupported 同时成立
     */
    public static boolean isPhoneLoginStrict(Context context) {
        // Same as isPhoneLoginEnabled without the web fallback, so it is true only when the SDK
        // path itself is usable.
        return PassportCore.getInstance().getLoginConfig().isPhoneLoginAllowed() &&
                LoginSwitches.isQqSdkEnabled() &&
                PassportCore.getInstance().getLoginConfig().isQqSdkSupported(context);
    }

    /**
     * 需要 isSecondaryLoginAllowed，同时满足以下条件之一：
     * isWbSdkEnabled 且 isWbSdkSupported；isWbWebEnabled
     */
    public static boolean isSecondaryLoginEnabled(Context context) {
        // Mirrors isPhoneLoginEnabled for the Wb switches: the web switch alone is enough once
        // isSecondaryLoginAllowed holds.
        return PassportCore.getInstance().getLoginConfig().isSecondaryLoginAllowed() &&
                ((LoginSwitches.isWbSdkEnabled() &&
                PassportCore.getInstance().getLoginConfig().isWbSdkSupported(context)) ||
                LoginSwitches.isWbWebEnabled());
    }

    /**
     * 需要 isSecondaryLoginAllowed、isWbSdkEnabled 与 isWbSdkSupported 同时成立
     */
    public static boolean isSecondaryLoginStrict(Context context) {
        // Strict form of isSecondaryLoginEnabled, so isWbWebEnabled has no effect here.
        return PassportCore.getInstance().getLoginConfig().isSecondaryLoginAllowed() &&
                LoginSwitches.isWbSdkEnabled() &&
                PassportCore.getInstance().getLoginConfig().isWbSdkSupported(context);
    }
}
