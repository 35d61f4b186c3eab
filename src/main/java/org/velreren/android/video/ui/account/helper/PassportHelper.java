/*
 * Static helpers that the account screens use to decide and start login paths: carrier one-key
 * login, SMS login, WeChat authorization, web pages, verification pages and logout. One-key login
 * runs as a chain. isOneKeyLoginAvailable gates it and stores the SIM operator in LoginManager.
 * prefetchPhoneNumber fetches the number in the background, and oneKeyLogin picks the mobile or
 * SMS dialog from the prefetch result. The prefetch state is shared between an in-memory flag and
 * a timestamp kept in shared preferences; isPrefetchValid checks both against that stored
 * operator, so the availability check must have run first in the process. Most remaining methods
 * are thin wrappers that forward to these helpers or to the inherited LoginUiHelper launchers.
 */
package org.velreren.android.video.ui.account.helper;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.h.dialog.LogoutFragment;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.login.sms.BottomDialogFragment;
import com.iqiyi.login.sms.LiteSmsLoginDialog;
import com.iqiyi.pui.lite.LiteMobileLoginDialog;
import com.iqiyi.pui.mobile.MobileLoginManager;
import com.iqiyi.pui.util.SimUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public class PassportHelper extends LoginUiHelper {
    /**
     * Set only through setPrefetching. Because it lives in memory, it resets to false on a new
     * process even when the stored timestamp is still recent, so a prefetch never outlives the
     * process.
     */
    private static boolean prefetching;

    public PassportHelper() {
    }

    /**
     * True only when the current login status is none of 7, 17 or 30 and the switch's authStatus
     * is exactly "1" or "2". A null authStatus gives false, because equals is called on the
     * literal.
     */
    public static boolean isCommonLoginType() {
        return LoginManager.getInstance().getLoginStatus() != 7 &&
                LoginManager.getInstance().getLoginStatus() != 17 &&
                LoginManager.getInstance().getLoginStatus() != 30 &&
                ("1".equals(LoginManager.getInstance().getLoginSwitches().authStatus) || "2".equals(LoginManager.getInstance().getLoginSwitches().authStatus));
    }

    /**
     * Returns true if either of the two package names resolves and the platform is above API 14. A
     * NameNotFoundException means that package is absent; it is logged and not rethrown.
     */
    public static boolean isFacebookInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed1;
        boolean installed2;

        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            installed1 = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed1 = false;
            LogBuffer.log("PassportHelper--> ", e.getMessage());
        }

        try {
            pm.getPackageInfo("com.facebook.wakizashi", 0);
            installed2 = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed2 = false;
            LogBuffer.log("PassportHelper--> ", e.getMessage());
        }

        // Both lookups have run by this point, so each missing package has already been logged,
        // even on a platform too old to pass this check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && (installed1 || installed2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only reads the carrier-support preference; it neither checks the prefetch timestamp nor
     * starts a fetch.
     */
    public static boolean isPrefetchSupported() {
        return PassportPrefs.isCarrierSupported(com.iqiyi.passportsdk.PassportCore.getContext());
    }

    public static boolean isSimSupported() {
        // Only SIM state 1 counts as supported; every other stored value gives false.
        if (PassportPrefs.getSimState(com.iqiyi.passportsdk.PassportCore.getContext()) == 1) {
            return true;
        }
        return false;
    }


    /**
     * Ignores the context and always returns false.
     */
    public static boolean isLoginBlocked(Context context) {
        return false;
    }

    /**
     * Maps a login type to its dialog title resource. Types not listed, and type 1, fall back to
     * the initial resource. For example, 28 gives the second title, while 99 keeps the default.
     */
    public static int getSnsTitleRes(int loginType) {
        int title = R.string.psdk_sns_title_baidu;
        if (loginType == 22) {
            title = R.string.psdk_sns_title_huawei;
        } else if (loginType == 28) {
            title = R.string.psdk_sns_title_facebook;
        } else if (loginType == 2) {
            title = R.string.psdk_sns_title_weibo;
        } else if (loginType == 5) {
            title = R.string.psdk_sns_title_zfb;
        } else if (loginType == 4) {
            title = R.string.psdk_sns_title_qq;
        } else if (loginType == 30) {
            title = R.string.psdk_sns_title_xiaomi;
        } else if (loginType == 1) {
            title = R.string.psdk_sns_title_baidu;
        }else if (loginType == 32) {
            title = R.string.psdk_sns_title_google;
        }else if (loginType == 15) {
            title = R.string.psdk_once_login;
        }
        return title;
    }

    public static void openSystemWebview(String url) {
        try {
            // A null url makes Uri.parse throw. That, and having no app to handle the view action,
            // both end in the catch below, so callers never see an exception.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The passport context may not be an Activity, and Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            com.iqiyi.passportsdk.PassportCore.getContext().startActivity(intent);
        } catch (Exception e) {
            LogBuffer.logFormat("PassportHelper--> ", "jump2SysWebview:%s", e.getMessage());
        }
    }

    public static void startTransition() {
        // The host app's page navigator reads the "action" key; openAppealPage uses the same
        // bundle shape with a different action.
        Bundle bundle = new Bundle();
        bundle.putString("action", "transition");
        com.iqiyi.passportsdk.PassportCore.getSdkSettings().openPage(bundle);
    }

    public static void loginWithWechat(final Context context) {
        sendWechatAuth(context, true);
    }

    /**
     * The useTransition argument is not read. Every caller gets the same request flow.
     */
    public static void sendWechatAuth(final Context context, boolean useTransition) {
        // The login type is recorded before the install and version checks, so it is stored even
        // when no request is sent.
        DeviceUtils.recordLoginType(String.valueOf(29));
        String wechatAppID = com.iqiyi.passportsdk.PassportCore.getSdkSettings().getClientConfig().getAppKeys().appId;
        IWXAPI weixinApi =
                WXAPIFactory.createWXAPI(context, wechatAppID, true);
        // The app id must be registered with the WeChat API object before sendReq; the id comes
        // from the client config's app keys.
        weixinApi.registerApp(wechatAppID);

        if (!weixinApi.isWXAppInstalled()) {
            ToastUtils.showToastRes(context, R.string.psdk_weixin_dialog_msg_no_weixin_app);
            return;
        }
        // Rejects installed WeChat versions whose supported API level is below the one this SDK
        // build was compiled against.
        if (weixinApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
            ToastUtils.showToastRes(context, R.string.psdk_weixin_dialog_msg_weixin_not_support);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user info, and the fixed state string returns with the authorization
        // answer.
        req.scope = "snsapi_userinfo";
        req.state = "iqiyi";
        weixinApi.sendReq(req);
    }

    public static void loginWechatAndClose(Activity activity) {
        loginWithWechat(activity);
        // The activity finishes right after the attempt, including when a toast above ended it
        // early. The toast was built with this activity's context before it closed.
        activity.finish();
    }

    public static String getOperatorProtocolText(Activity activity) {
        // Operator 2 and 3 each get their own text. Any other value, including 1 or an operator
        // never set, falls back to the third protocol text.
        return LoginManager.getInstance().getOperator() == 2 ? activity
                .getString(R.string.psdk_default_protocol_witi_cucc)
                :
                LoginManager.getInstance().getOperator() == 3 ? activity
                        .getString(R.string.psdk_default_protocol_witi_ctcc)
                        :
                        activity.getString(R.string.psdk_default_protocol_witi_cmcc);
    }

    public static void setOperatorProtocolText(final Activity activity, TextView textView) {
        String text = getOperatorProtocolText(activity);
        // An empty network-supplied color falls back to the theme's dark text color.
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
        // nothing here catches it.
        String linkColor = PassportCore.getSdkNetwork().getProtocolColor();
        int color;
        if (TextUtils.isEmpty(linkColor)) {
            linkColor = ThemeManager.getInstance().getTheme().colorTextDark;
        }
        color = Color.parseColor(linkColor);
        PBUtils.setHtmlText(textView, text, color);
    }

    /**
     * Valid only while the flag is set, the stored timestamp is at most 300000 ms old, and the
     * SIM's operator still matches the one LoginManager holds. Either failure also clears the
     * flag.
     */
    public static boolean isPrefetchValid() {
        if (prefetching) {
            long prefetchTime = PreferenceUtils.getLong("IS_PREFETCH_MOBILE_PHONE_OVER",
                    0L, "com.iqiyi.passportsdk.SharedPreferences");
            long intervalTime = System.currentTimeMillis() - prefetchTime;
            LogBuffer.logFormat("LoginFlow", "interval time is %d", intervalTime);
            // The comparison is strict. For example, a timestamp stored at t checked at t+300000
            // still passes, while t+300001 expires.
            if (intervalTime > 300000) {
                LogBuffer.log("LoginFlow", "prefech time over");
                setPrefetching(false);
                return false;
            }
            int currentOper = LoginManager.getInstance().getOperator();
            // The operator stored by isOneKeyLoginAvailable is compared with a fresh SIM read, so
            // a swapped SIM invalidates the prefetched number.
            if (SimUtils.getOperatorType(com.iqiyi.passportsdk.PassportCore.getContext()) != currentOper) {
                LogBuffer.log("LoginFlow", "prefech sim change");
                setPrefetching(false);
                return false;
            } else
                return true;
        }
        return false;
    }

    public static void setPrefetching(boolean prefetch) {
        // Only a true value refreshes the timestamp. Clearing the flag leaves the old time in
        // preferences, where it is ignored because the flag guards the check.
        prefetching = prefetch;
        if (prefetching)
            PreferenceUtils.saveLong("IS_PREFETCH_MOBILE_PHONE_OVER",
                    System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void prefetchPhoneNumber(final Context context, final Callback callback) {

        // The work is posted through the account store rather than run on the caller's thread. The
        // callback runs wherever MobileLoginManager invokes it.
        com.iqiyi.passportsdk.PassportCore.getSdkAccountStore().post(new Runnable() {
            @Override
            public void run() {
                PassportPingback.sendPingback("quick_getphone");
                // Clears any earlier number first, so a failed fetch cannot leave a stale number
                // for the dialog to show.
                LoginManager.getInstance().setPhoneNumber(null);
                // The operator read here is the one isOneKeyLoginAvailable stored. If that check
                // never ran, whatever value LoginManager already holds is used.
                final int oper = LoginManager.getInstance().getOperator();
                // The carrier login is built into this app (MobileLoginManager); there is no
                // passport plugin to fetch through.
                MobileLoginManager mobileLoginManager = new MobileLoginManager();
                mobileLoginManager.getMobileNumber(context, oper, callback);
            }
        });
    }

    public static void startVerificationPhoneActivity(int which, String msg) {
        Context context = com.iqiyi.passportsdk.PassportCore.getContext();
        Intent intent = new Intent();
        // The activity is named by string inside the app's own package, so renaming that class
        // breaks this launch without a compile error.
        intent.setClassName(context.getPackageName(), "org.velreren.android.video.ui.account.dialog.VerificationPhoneActivity");
        intent.putExtra("which", which);
        intent.putExtra("msg", msg);
        // Needed because the passport context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showLogoutDialog(final Context context, final Callback callback) {
        // When youth mode is on, that page opens instead and no logout dialog is shown.
        if (jumpToYouthModel()) {
            return;
        }
        // A non-FragmentActivity context shows nothing and the callback is never called.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            LogoutFragment logoutFragment = new LogoutFragment();
            logoutFragment.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the right-hand button reports back, with a null result. Dismissing the
                    // dialog any other way leaves the callback uncalled.
                    callback.onSuccess(null);
                }
            });
            // Showing a fragment on a finishing activity can fail during state saving, so the
            // dialog is dropped instead.
            if (activity.isFinishing()) {
                Logger.log("PassportHelper--> ", " activity is finishing , so return\u00f8");
                return;
            }
            logoutFragment.show(activity.getSupportFragmentManager(), "logoutdialogfragment");
        }
    }

    public static boolean jumpToYouthModel() {
        // Returns true only after routing to the youth-mode page, so callers such as
        // showLogoutDialog know to stop.
        if (!isYouthModeOn()) {
            return false;
        }
        Logger.log("PassportHelper--> ", "jump to youth page");
        QYIntent qyIntent = new QYIntent("iqiyi://router/youth_model_keep");
        qyIntent.withParams("type", 3);
        ActivityRouter.getInstance().start(com.iqiyi.passportsdk.PassportCore.getContext(), qyIntent);
        return true;
    }

    private static boolean isYouthModeOn() {
        return LoginPrefs.isYouthModeEnabled();
    }

    public static void startModifyPhone(Context context) {
        // The security page is wrapped by buildUserUrl, which logs the user in or out in the web
        // session first and then redirects to this page.
        String url = buildUserUrl("https://m.video.example/m5/security/verifyPhone.html?isHideNav=1&f=CHANGEPHONE");
        PWebViewActivity.startWithTitle(context, url, context.getString(R.string.psdk_modify_phone_num_title));
    }

    /**
     * Builds a user-page URL that carries the session and redirects to the given url. For example,
     * user id "abc" and target T give
     * ...user.html?from=app&overwrite=1&authcookie=abc&redirect_url= followed by T URL-encoded. An
     * empty id gives &logout=1 instead.
     */
    private static String buildUserUrl(String url) {
        StringBuilder userUrl = new StringBuilder("https://m.video.example/user.html?from=app");
        String authcookie;
        authcookie = UserInfoHelper.getUserId();
        if (!TextUtils.isEmpty(authcookie)) {
            // The id is appended as it is; only the redirect target is encoded.
            userUrl.append("&overwrite=1").append("&authcookie=").append(authcookie);
        } else {
            userUrl.append("&logout=1");
        }
        userUrl.append("&redirect_url=");
        userUrl.append(URLEncoder.encode(url));
        return userUrl.toString();
    }

    /**
     * Runs a chain of gates, each sending its own statistic and returning false on failure:
     * region, mobile-login switch, carrier data switch, API level and device brand. Then, if
     * READ_PHONE_STATE is granted, it checks the per-carrier switch for the SIM's operator. It
     * returns true only for operators 1, 2 or 3 whose switch is on.
     */
    public static boolean isOneKeyLoginAvailable(Context context) {
        boolean isMainland = !com.iqiyi.passportsdk.PassportCore.getSdkSettings().isTaiwan() && !PassportCore.getSdkSettings().isInternational();
        LogBuffer.log("PassportHelper--> ", "isMainland is " + isMainland);
        if (!isMainland) {
            PassportPingback.sendStatistic("4", "A3");
            return false;
        }

        // The carrier login is built in (MobileLoginManager), so the plugin check always passes.
        boolean isPassportPluginInstalled = true;
        LogBuffer.log("PassportHelper--> ", "isPassportPluginInstalled " + isPassportPluginInstalled);
        // This branch cannot be taken while the flag above is fixed to true.
        if (!isPassportPluginInstalled) {
            PassportPingback.sendStatistic("4", "A1");
            return false;
        }

        boolean isMobileLoginOpen = PassportPrefs.isMobileLoginOpen(context);
        LogBuffer.log("PassportHelper--> ", "isMobileLoginOpen is " + isMobileLoginOpen);
        if (!isMobileLoginOpen) {
            PassportPingback.sendStatistic("4", "A4");
            return false;
        }

        boolean isNeedJudgeDataOn = true;
        // When the preference demands the data-switch check, only carrier types 1 and 3 pass. Any
        // other type fails with both the A10 and A5 statistics sent.
        if (PassportPrefs.isDataSwitchNeeded(context)) {
            int carrierType = SimUtils.getCarrierType(context);
            if (carrierType != 1 && carrierType != 3) {
                PassportPingback.sendStatistic("4", "A10");
                isNeedJudgeDataOn = false;
            }
        }
        LogBuffer.log("PassportHelper--> ", "isNeedJudgeDataOn is " + isNeedJudgeDataOn);
        if (!isNeedJudgeDataOn) {
            PassportPingback.sendStatistic("4", "A5");
            return false;
        }

        boolean apiLevel = true;
        // Preference value 1 blocks platforms below API 21. Other preference values allow every
        // API level.
        if (PassportPrefs.getApiLevel(context) == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PassportPingback.sendStatistic("4", "A13");
            apiLevel = false;
        }
        LogBuffer.log("PassportHelper--> ", "apiLevel is " + apiLevel);
        if (!apiLevel) {
            return false;
        }
        boolean isOPPOSix = true;
        // This gate applies only when its preference is on, the brand matches the literal exactly
        // and the platform is API 23 or higher.
        if (PassportPrefs.isOppoSix(context) && ("OPPO".equals(android.os.Build.BRAND))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PassportPingback.sendStatistic("4", "A12");
                isOPPOSix = false;
            }
        }
        LogBuffer.log("PassportHelper--> ", "isOPPOSix is " + isOPPOSix);
        if (!isOPPOSix) {
            return false;
        }
        boolean cmccLogin, cuccLogin, ctccLogin;
        cmccLogin = PassportPrefs.isCmccOpen(context);
        cuccLogin = PassportPrefs.isCuccOpen(context);
        ctccLogin = PassportPrefs.isCtccOpen(context);
        LogBuffer.log("PassportHelper--> ", "isCMCCLoginOpen is " + cmccLogin
                + " isCUCCLoginOpen is " + cuccLogin + " isCTCCLoginOpen is " + ctccLogin);

        boolean isMobileOper = false;
        boolean isUnicomOper = false;
        boolean isTelecomOper = false;
        // 0 is PackageManager.PERMISSION_GRANTED. Without the permission the operator is neither
        // read nor stored, and the method returns false.
        if (0 == android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {

            int oper = SimUtils.getOperatorType(context);
            // Storing the operator here is a side effect that isPrefetchValid, prefetchPhoneNumber
            // and getOperatorProtocolText depend on. It is stored even when that carrier's switch
            // is off.
            LoginManager.getInstance().setOperator(oper);
            switch (oper) {
                case 1:
                    LogBuffer.log("PassportHelper--> ", "get operator from imsi.(" + ("mobile") + ")");
                    isMobileOper = cmccLogin;
                    if (!cmccLogin) {
                        PassportPingback.sendStatistic("1", "A4");
                    }
                    break;
                case 2:
                    LogBuffer.log("PassportHelper--> ", "get operator from imsi.(" + ("unicom") + ")");
                    isUnicomOper = cuccLogin;
                    if (!cuccLogin) {
                        PassportPingback.sendStatistic("2", "A4");
                    }

                    break;
                case 3:
                    LogBuffer.log("PassportHelper--> ", "get operator from imsi.(" + ("telecom") + ")");
                    isTelecomOper = ctccLogin;
                    if (!ctccLogin) {
                        PassportPingback.sendStatistic("3", "A4");
                    }
                    break;
            }
        }
        LogBuffer.log("PassportHelper--> ", "isMobileOperator is " + isMobileOper
                + " isUnicomOperator is " + isUnicomOper + " isTelecomOperator is " + isTelecomOper);
        // At most one flag can be true, since the switch sets only the flag for the SIM's
        // operator. Operator 0 or any unknown value leaves all three false.
        return isMobileOper || isUnicomOper || isTelecomOper;

    }

    /**
     * A still-valid prefetch skips the network call and opens the mobile dialog at once. Otherwise
     * a loading view covers the fetch, and the outcome picks the mobile or SMS dialog.
     */
    public static void oneKeyLogin(final BaseAccountActivity activity, final BottomDialogFragment dialog) {
        if (isPrefetchValid()) {
            finishOneKeyLogin(true, activity, dialog);
            return;
        }
        activity.showLoading(activity.getString(R.string.psdk_on_loading));
        prefetchPhoneNumber(activity, new Callback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                finishOneKeyLogin(true, activity, dialog);
            }

            @Override
            public void onFail(Object object) {
                LogBuffer.log("PassportHelper--> ", "lite prefetch phone fail");
                // Failure shows a toast and then falls back to SMS login through
                // finishOneKeyLogin.
                ToastUtils.showToastRes(activity, R.string.psdk_mobile_login_failed);
                finishOneKeyLogin(false, activity, dialog);
            }
        });
    }

    /**
     * On success the mobile dialog replaces the current one. On failure the SMS dialog replaces
     * it, unless the current dialog already is the SMS dialog, which then stays open. The loading
     * view is dismissed on every path, including the direct path where none was shown.
     */
    private static void finishOneKeyLogin(boolean isDirectShow, BaseAccountActivity activity, BottomDialogFragment dialog) {
        if (isDirectShow) {
            LiteMobileLoginDialog.show((FragmentActivity) activity);
            dialog.dismiss();
        } else if(!(dialog instanceof LiteSmsLoginDialog)) {
            activity.dismissLoadingDialog();
            LiteSmsLoginDialog.showDialog(activity);
            dialog.dismiss();
        }
        activity.dismissLoadingDialog();
    }

    /**
     * Clears the cached passport tokens and the environment check result.
     */
    public static void clearPassportCache() {
        // Clears all four cached tokens together, so later requests cannot mix old and new values.
        LoginHelper.getInstance().setRefreshToken(null);
        LoginHelper.getInstance().setAuthToken(null);
        LoginHelper.getInstance().setFingerprintKey(null);
        LoginHelper.getInstance().setSessionId(null);
        LoginManager.getInstance().setLoginConfig((CheckEnvResult) null);
    }

    public static void releaseLoginPresenter() {
        ThrottledTask task = LoginManager.getInstance().getLoginRequest();
        // A pending task is finished and dropped only while no user is logged in. After a login it
        // is left in place.
        if (task != null && !PassportClient.isLoggedIn()) {
            task.onFinish();
            LoginManager.getInstance().setLoginRequest(null);
        }
    }

    /** Opens the full-screen account activity on the given action (see PhoneAccountActivity). */
    public static void toAccountActivity(Context context, int actionId) {
        // Both overloads hand straight to the inherited launcher. The longer one also passes
        // whether to toast a failed login and which login type to use.
        LoginUiHelper.launchPhoneAccount(context, actionId);
    }

    public static void toAccountActivity(Context context, int actionId, boolean toastLoginFailed, int loginType) {
        LoginUiHelper.launchPhoneAccount(context, actionId, toastLoginFailed, loginType);
    }

    public static void dismissLoading(BaseAccountActivity activity) {
        // A null activity is skipped, so callbacks that outlive their screen can call this.
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // Same null guard as dismissLoading. showKeyboard below has no such guard and passes
            // its arguments as they are.
            PBUtils.hideKeyboard(activity);
        }
    }

    public static void showKeyboard(EditText editText, Activity activity) {
        PBUtils.showKeyboard(editText, activity);
    }

    /** The WeChat entry was reached with an answer for the request sendWechatAuth made. */
    public static void onWeixinCallback(Activity activity) {
        LogBuffer.log("PassportHelper--> ", "weixin callback in " + activity.getClass().getSimpleName());
    }

    /** Back from an account page: the soft keyboard is hidden and the activity finishes. */
    public static void exitActivity(Activity activity) {
        View focus = activity.getCurrentFocus();
        // The soft keyboard is hidden through the focused view's window token. With no focused
        // view there is no token, and only the finish runs.
        if (focus != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        activity.finish();
    }

    /**
     * The steps of a login-status check (PassportModuleImpl.checkLoginStatus): 0 the check
     * starts, 1 its answer came, 2 not logged in and no login wanted, 3 the server rejected the
     * session (A00101), 4 the check failed (msg: the server's message, or null), 5 logged in,
     * 6 not logged in and the login page opens. Outside a page only 3, 4 and 6 show anything.
     */
    public static void handleTask(int task, String msg) {
        Context context = PassportCore.getContext();
        switch (task) {
            case 3:
                // The logout runs before the toast, so the session is gone when the user sees the
                // message.
                PassportCore.logout();
                ToastUtils.showToastRes(context, R.string.psdk_login_failure);
                break;
            case 4:
                // A null or empty server message falls back to the generic network-failure text.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(context, R.string.psdk_tips_network_fail_and_try);
                } else {
                    ToastUtils.showToast(context, msg);
                }
                break;
            case 6:
                // Opens the full-screen account page on action 1. Every step not listed here does
                // nothing.
                toAccountActivity(context, 1);
                break;
            default:
                break;
        }
    }

    /** Third-party login through the full-screen account page (for example 6: Baidu). */
    public static void startThirdPartyLogin(Activity activity, int actionId) {
        toAccountActivity(activity, actionId);
    }

    /** The slide verification page; its answer goes to fragment (when given) or activity. */
    public static void startVerifyPage(Activity activity, android.support.v4.app.Fragment fragment, int requestCode,
                                       String token, int requestType) {
        // This method and the next two forward the same arguments to the inherited
        // startSlideVerify, so all three open the same page.
        startSlideVerify(activity, fragment, requestCode, token, requestType);
    }

    public static void startSecureVerification(Activity activity, android.support.v4.app.Fragment fragment,
                                               int requestCode, String token, int requestType) {
        startSlideVerify(activity, fragment, requestCode, token, requestType);
    }

    public static void startSecurityVerify(Activity activity, android.support.v4.app.Fragment fragment,
                                           int requestCode, String token, int requestType) {
        startSlideVerify(activity, fragment, requestCode, token, requestType);
    }

    /** Quick login of the lite flow (action 27): WeChat, then the lite page closes. */
    public static void launchQuickLogin(Activity activity) {
        loginWechatAndClose(activity);
    }

    public static boolean canUseMobileLogin(Context context) {
        // Same gates and side effects as isOneKeyLoginAvailable, including storing the operator.
        return isOneKeyLoginAvailable(context);
    }

    /** The carrier prefetch; the callback gets what it hands over (the number it found). */
    public static void prefetchMobileToken(Context context, Callback callback) {
        prefetchPhoneNumber(context, callback);
    }

    /** The app has no appeal page of its own. */
    public static boolean canOpenAppeal() {
        return false;
    }

    /** Appeal is a page of the host: the action goes to the app's page navigator. */
    public static void openAppealPage() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "appeal");
        PassportCore.getSdkSettings().openPage(bundle);
    }

    public static void openBrowser(String url) {
        openSystemWebview(url);
    }

    public static void setMobileProtocolText(Activity activity, TextView textView) {
        // Same color fallback as setOperatorProtocolText, since it forwards there.
        setOperatorProtocolText(activity, textView);
    }

    /** Devices with SIM support open on SMS login, the others on phone and password. */
    public static boolean isSmsLoginFirst() {
        // Reads the same SIM state preference as isSimSupported, so only state 1 opens on SMS.
        return isSimSupported();
    }
}
