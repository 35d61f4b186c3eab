/*
 * Static, stateless helpers used by the passport login screens. Colors are read from the current
 * ThemeManager theme, and session and device values are read from PassportClient, LoginManager and
 * DeviceIdentity at call time. Both verification pages are opened in PWebViewActivity for a
 * result, routed to a fragment when one is given and otherwise to the activity. The phone account
 * screen is instead started by class name in a new task.
 */
package com.iqiyi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.psdk.res.PassportResources;

import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * UI辅助类
 */
public class LoginUiHelper {

    /**
     * 设置协议文本，颜色为空时使用主题颜色
     */
    public static void setProtocolText(Activity activity, TextView textView) {
        String content = activity.getString(PassportResources.StringRes.psdk_default_protocol);
        // The value read here is the configured protocol color string; when it is null or empty,
        // the theme's tag color is parsed instead.
        String protocolUrl = PassportClient.getSdkNetwork().getProtocolColor();
        int color = PBUtils.isNullOrEmpty(protocolUrl) ? PBUtils.parseColor(ThemeManager.getInstance().getTheme().colorTag) : PBUtils.parseColor(protocolUrl);
        PBUtils.setHtmlText(textView, content, color);
    }

    public static void initViews(View view, Activity activity) {
        PBUtils.showKeyboard(view, activity);
    }

    public static void setupActivity(Activity activity) {
        PBUtils.hideKeyboard(activity);
    }

    /**
     * 滑动验证（ 在PWebViewActivity中使用 ）
     */
    public static void startSlideVerify(Activity activity, Fragment fragment, int requestCode, String token, int requestType) {
        Intent intent = new Intent(activity, PWebViewActivity.class);
        // LiteAccountActivity callers get H5TYPE 2 and an address with nobar=1; every other
        // activity gets H5TYPE 3 and an address without it.
        if (activity instanceof LiteAccountActivity) {
            intent.putExtra("H5TYPE", 2);
            intent.putExtra("H5URL", "https://security.video-portal.example/static/verifycenter/page/native-slide.html?nobar=1&token=" + token);
        } else {
            intent.putExtra("H5TYPE", 3);
            intent.putExtra("H5URL", "https://security.video-portal.example/static/verifycenter/page/native-slide.html?token=" + token);
        }
        intent.putExtra("H5TITLE", activity.getString(PassportResources.StringRes.psdk_slide_to_secure_detect));
        intent.putExtra("inspect_request_type", requestType);
        // With a non-null fragment the result is delivered to that fragment's onActivityResult;
        // otherwise the activity receives it, in both cases under requestCode.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 滑动验证（ 在PWebViewActivity中使用 )
     */
    @Deprecated
    public static void startCaptchaVerify(Activity activity, Fragment fragment, int requestCode) {
        String qurey = "";
        UserInfo.LoginResponse loginResponse = PassportClient.getUserInfo().getLoginResponse();
        final boolean isLogin = PassportClient.isLoggedIn();

        String uid = "", uname = "";
        // When logged out, uid and username stay empty strings, so the query still carries both
        // keys with blank values.
        if (isLogin) {
            uid = loginResponse.getUid();
            uname = loginResponse.uname;
        }
        String api = PassportClient.getSdkConfig().getAgentType();
        String dfp = DeviceIdentity.getDfp();
        String deviceId = PassportClient.getSdkConfig().getDeviceId();
        String qc5 = LoginManager.getInstance().getSessionId();
        int type = 1;
        // Only request codes strictly between 1500 and 1900 take this branch, giving H5TYPE 2.
        // Because the base address already has a query part here, the parameters start with '&'.
        // For example, 1600 lands here, while 1500 or 1900 fall through to type 1 with the
        // parameters starting at '?'.
        if (requestCode > 1500 && requestCode < 1900) {
            qurey += "&uid=" + uid + "&username=" + uname + "&api=" + api + "&dfp=" + dfp + "&device_id=" + deviceId + "&qc5=" + qc5;
            type = 2;
            qurey = "https://www.video-portal.example/login/mobile/captcha?nobar=1" + qurey;
        } else {
            qurey += "?uid=" + uid + "&username=" + uname + "&api=" + api + "&dfp=" + dfp + "&device_id=" + deviceId + "&qc5=" + qc5;
            qurey = "https://www.video-portal.example/login/mobile/captcha" + qurey;
        }
        Intent intent = new Intent(activity, PWebViewActivity.class);
        intent.putExtra("H5TYPE", type);
        intent.putExtra("H5URL", qurey);
        intent.putExtra("H5TITLE", activity.getString(PassportResources.StringRes.psdk_slide_to_verify));
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    //打码处理
    public static String maskPhone(String countryCode, String phone) {
        if (PBUtils.isNullOrEmpty(phone)) {
            return "";
        }
        StringBuilder result = new StringBuilder();

        // The "+code " prefix is added before the length check, so short numbers still carry it;
        // for example, code 86 and phone 1234 give "+86 1234".
        if (!PBUtils.isNullOrEmpty(countryCode)) {
            result.append("+").append(countryCode).append(" ");
        }

        int length = phone.length();
        if (length < 6) {
            return result.append(phone).toString();
        } else {
            // Four middle characters are replaced with stars, and the kept prefix is half of what
            // remains, rounded down. For an 11-digit phone, startNo is (11-4)/2 = 3, so the first
            // 3 characters, "****" and the last 4 are kept; a 6-digit phone keeps 1 and 1.
            int startNo = (length - 4) / 2;
            String start = phone.substring(0, startNo);
            String end = phone.substring(startNo + 4, length);

            result.append(start).append("****").append(end);
        }

        return result.toString();
    }

    public static void launchPhoneAccount(Context context, int actionId) {
        launchPhoneAccount(context, actionId, false, -1);
    }

    public static void launchPhoneAccount(Context context, int actionId, Bundle bundle) {
        launchPhoneAccount(context, actionId, bundle, false, -1);
    }

    public static void launchPhoneAccount(Context context, int actionId, boolean toastLoginFailed, int loginType) {
        launchPhoneAccount(context, actionId, null, toastLoginFailed, loginType);
    }

    /**
     * Every overload ends here, with the defaults of no bundle, toastLoginFailed false and
     * loginType -1. The NEW_TASK flag lets a non-Activity context start the screen.
     */
    public static void launchPhoneAccount(Context context, int actionId, Bundle bundle, boolean toastLoginFailed, int loginType) {
        Intent intent = new Intent();
        intent.setClassName(context, "org.velreren.android.video.ui.account.PhoneAccountActivity");
        intent.putExtra("actionid", actionId);
        intent.putExtra("loginType", loginType);
        intent.putExtra("toastLoginFailed", toastLoginFailed);
        intent.putExtra("key_bundle", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setRoundedBackground(View view) {
        ColorTheme theme = ThemeManager.getInstance().getTheme();

        GradientDrawable gd = new GradientDrawable();
        int radius = PBUtils.dipToPx(8.0F);
        // Radii are x/y pairs clockwise from the top-left, so the first four entries round both
        // top corners by 8dp and the bottom corners stay square.
        float[] radii = new float[8];
        radii[0] = radius;
        radii[1] = radius;
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = 0;//右下角的圆角半径
        radii[5] = 0;
        radii[6] = 0;//左下角的圆角半径
        radii[7] = 0;
        gd.setCornerRadii(radii);

        // The fill is the theme's white, with Color.WHITE passed as the default.
        gd.setColor(PBUtils.parseColorOrDefault(theme.colorWhite, Color.WHITE));
        view.setBackgroundDrawable(gd);
    }

    /**
     * Ends the account pages shown in the given context with the result code: an Activity is
     * finished with it; any other context has no page to end.
     */
    public static void finishPages(Context context, int resultCode) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setResult(resultCode);
            activity.finish();
        }
    }
}
