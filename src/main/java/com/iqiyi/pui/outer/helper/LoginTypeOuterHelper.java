/*
 * Chooses which login entry to offer the user and reports the choice as a JSON object. Every
 * public entry point moves its work onto PassportCore's work executor. checkGuide limits how often
 * the guide appears, using a show count and a last-shown time kept in PassportPrefs.
 * startAutoLogin and loginWithOtherWay each pick a login action and hand it to deliverLoginResult,
 * which posts the JSON to the callback through PBUtils.post. When the guide path receives one of
 * the accepted actions, launchLogin opens the login page on the UI thread with that JSON.
 */
package com.iqiyi.pui.outer.helper;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.JsonUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.helper.PassportHostClient;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public class LoginTypeOuterHelper {
    private static final String TAG = "PassportLoginTypeOuterHelper:";
    /**
     * Eagerly created singleton. The private constructor means getInstance is the only way to get
     * an instance.
     */
    private static final LoginTypeOuterHelper instance = new LoginTypeOuterHelper();

    public static LoginTypeOuterHelper getInstance() {
        return instance;
    }

    private LoginTypeOuterHelper() {
    }

    /**
     * 在后台线程中检查是否需要弹出登录引导框
     *
     * @param context 界面上下文
     */
    public void checkGuide(final Context context) {
        // The check reads prefs and can start a phone-number prefetch, so it runs off the caller's
        // thread. The login page is opened only later, through launchLogin's runOnUiThread.
        PassportCore.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                showGuideIfNeeded(context);
            }
        });
    }

    public void startLoginActivity(Context context) {
        // The context must be an Activity, because it is cast without a check.
        PassportCore.getClient().openLoginPage((Activity) context, "", 20001);
    }

    private void showGuideIfNeeded(Context context) {
        // The guide path later casts the context to Activity, so any other context stops here.
        if (!(context instanceof Activity)) {
            LogBuffer.log(TAG, "context not a activity so return");
            return;
        }
        // 总开关关闭，不处理
        if (!PassportPrefs.isGuideEnabled()) {
            LogBuffer.log(TAG, "guide switch 1 is off, so return");
            return;
        }
        // When the last-update time is nonzero and differs from the saved stamp, the count is
        // capped at 1 and the show time is pulled back to at most one week ago. Example: count 3,
        // last shown yesterday, new stamp: the count becomes 1 and the time becomes now minus 7
        // days. The weekly check below then passes, 1 < 3, and the guide is shown.
        long dtNow = NetworkUtils.getLastUpdateTime(context);
        long dtStored = PassportPrefs.getSavedStamp();
        // 取保存的弹窗次数和上次弹窗时间
        int showNum = PassportPrefs.getGuideShowCount();
        long showTimeStored = PassportPrefs.getGuideShowTime();

        // 与保存的值不同时：弹窗次数最多记为1次，上次弹窗时间最晚记为一周前
        if (dtNow != 0 && dtNow != dtStored) {
            if (showNum > 1) {
                PassportPrefs.setGuideShowCount(1);
                showNum = 1;
            }
            // 604800000 ms = 7 × 24 × 3600 × 1000, which is one week.
            long duration = System.currentTimeMillis() - 604800000;
            if (showTimeStored > duration) {
                PassportPrefs.setGuideShowTime(duration);

                showTimeStored = duration;
            }
            // Saving the new stamp makes the reset happen only once for each new update time.
            PassportPrefs.saveStamp(dtNow);
        }


        // 是否弹过框
        if (showTimeStored == 0) {
            //没弹过框
            showGuideDialog((Activity) context);
            LogBuffer.log(TAG, "first enter，so showDialog");
        } else {
            // 弹过框
            long now = System.currentTimeMillis();
            // A stored time of 0 means the guide was never shown. Otherwise, if less than a week
            // has passed, nothing happens at all.
            long clickTimeDuration = now - showTimeStored;
            long weekDuration = 604800000;
            // 比较距上次弹框是否达到一周，不到则不处理

            if (clickTimeDuration >= weekDuration) {
                // 达到一周

                /**弹框次数少于3次*/
                if (showNum < 3) {
                    showGuideDialog((Activity) context);
                    LogBuffer.log(TAG, "first enter or now - lastshowTime  duration >= 7天 & show num < 3次，so showDialog");
                } else {
                    // 已弹3次及以上，按是否关闭过弹框处理
                    handleGuideClosed(context);
                }
            }

        }
    }

    /**
     * Reached only after a week has passed and the guide has been shown 3 or more times. If the
     * guide was closed and isTodayNotRemind is set, the flag, time and count are all reset to
     * zero, so the next check treats the guide as never shown. If it was closed without that flag,
     * it is shown only while the close count is under 3. If it was not closed, it is marked closed
     * and shown, so the first pass here always shows it.
     */
    private void handleGuideClosed(Context context) {
        boolean closedFalg = PassportPrefs.isGuideClosed();
        boolean todayNotReminded = PassportPrefs.isTodayNotRemind();

        if (closedFalg) {
            if (todayNotReminded) {
                PassportPrefs.setGuideClosed(false);
                PassportPrefs.setGuideShowTime(0L);
                PassportPrefs.setGuideShowCount(0);
                showGuideDialog((Activity) context);
            } else if (PassportPrefs.getGuideCloseCount() < 3) {
                LogBuffer.log(TAG, "close time < 3, show dialog");
                showGuideDialog((Activity) context);
            }
        } else {
            PassportPrefs.setGuideClosed(true);
            showGuideDialog((Activity) context);
        }
    }


    private void showGuideDialog(final Activity activity) {
        // No dialog is built here: the login-option check runs, and its JSON goes to
        // handleLoginAction. The cast to JSONObject relies on deliverLoginResult always passing
        // one.
        loginWithOtherWay(activity, new Callback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }

            public void handleResult(JSONObject result) {
                handleLoginAction(activity, result);
            }
        });
    }

    private void handleLoginAction(Activity activity, JSONObject result) {
        boolean showLogin = false;
        // Only actions 27, 28, 33, 35 and 40 open the login page. Any other value, including the
        // default 10 from chooseOtherLoginWay, ends here with no UI.
        int loginAction = JsonUtils.readInt(result, "loginAction");
        switch (loginAction) {
            case 27:
            case 28:
            case 33:
            case 35:
            case 40:
                showLogin = true;
                break;
            default:
                break;
        }

        if (!showLogin) {
            return;
        }
        // The whole result is passed to the login page as JSON text.
        launchLogin(activity, String.valueOf(result), loginAction);
    }

    private void preFetchPhoneNum(Context context, Callback listener) {
        // The guide path allows 3 s for the prefetch; auto-login allows 4 s.
        long nwTimeout = 3000L;
        fetchPhoneNum(context, nwTimeout, listener);
    }

    private void fetchPhoneNum(final Context context, final long nwTimeout, final Callback listener) {
        final long tStart = System.currentTimeMillis();
        PassportHelper.prefetchPhoneNumber(context, new Callback() {
            @Override
            public void onSuccess(Object data) {
                // 不阻塞用户等待
                if (System.currentTimeMillis() - tStart > nwTimeout) {
                    onFail(null);
                    return;
                }
                if (listener != null) {
                    // The listener receives null. tryMobileLogin reads the phone number itself
                    // afterwards from LoginManager.getPrefetchPhone.
                    listener.onSuccess(null);
                    LogBuffer.log(TAG, "preMobilePhoneNum success");
                }
            }

            @Override
            public void onFail(Object data) {
                if (listener != null) {
                    listener.onFail(null);
                    LogBuffer.log(TAG, "preMobilePhoneNum failed");
                }
            }
        });
    }


    private void launchLogin(final Activity activity, final String json, final int loginAction) {
        // A finishing or null activity gets nothing. Request code 2 marks this path, unlike 20001
        // in startLoginActivity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PassportCore.getClient().openLoginPage(activity, json, 2);
            }
        });
    }

    /**
     * startAutoLogin
     */
    public void startAutoLogin(final Context context, final Callback listener) {
        PassportCore.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                tryAutoLogin(context, listener);
            }
        });
    }

    private void tryAutoLogin(Context context, final Callback listener) {
        // A null context falls back to the app context. fContext is the final copy the anonymous
        // callbacks need.
        if (context == null) {
            context = PassportCore.getContext();
        }
        final Context fContext = context;

        // First try the existing prefetch. Otherwise prefetch with a 4 s limit and try again.
        // Every fallback delivers action -1 with an empty user name.
        if (PassportHelper.isPrefetchValid() && tryMobileLogin(context, listener)) {
            return;
        }

        if (PassportHelper.isOneKeyLoginAvailable(context)) {
            long nwTimeout = 4000L;
            fetchPhoneNum(context, nwTimeout, new Callback() {
                @Override
                public void onSuccess(Object data) {
                    if (!tryMobileLogin(fContext, listener)) {
                        deliverLoginAction(fContext, "", -1, "", listener);
                    }
                }

                @Override
                public void onFail(Object data) {
                    deliverLoginAction(fContext, "", -1, "", listener);
                }
            });
        } else {
            deliverLoginAction(context, "", -1, "", listener);
        }
    }


    /**
     * CheckOtherLoginWay
     */
    public void loginWithOtherWay(final Context context, final Callback listener) {
        PassportCore.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkLoginOptions(context, listener);
            }
        });
    }

    /**
     * @return 为true表示能进行一键登录,为false则引导到新的登录界面上
     */
    private boolean tryMobileLogin(Context context, Callback callback) {
        // Returns true after delivering action 40 in two cases. The first is when no last user
        // name is stored. The second is when the masked area code plus name equals the prefetched
        // phone, or the name contains "@". Otherwise it returns false without calling back, and
        // the caller picks another way.
        final UserInfo userInfo = PassportCore.getUserInfo();
        String uid = userInfo.getLastUname();
        String cipherPhoneNum = LoginManager.getInstance().getPrefetchPhone();
        if (PBUtils.isNullOrEmpty(uid)) {
            callMobileLogin(context, cipherPhoneNum, callback);
            return true;
        } else if ((LoginUiHelper.maskPhone(userInfo.getAreaCode(), uid).equals(cipherPhoneNum)) || (!TextUtils.isEmpty(uid) && uid.contains("@"))) {
            callMobileLogin(context, cipherPhoneNum, callback);
            return true;
        }
        return false;
    }

    private void checkLoginOptions(Context context, Callback<JSONObject> callback) {
        if (context == null) {
            context = PassportCore.getContext();
        }
        final Context fContext = context;
        UserInfo userInfo = PassportCore.getUserInfo();
        String uid = userInfo.getLastUname();
        String uname = userInfo.getAreaCode();

        if (FingerprintLoginHelper.isFingerLoginEnabled()) {
            // With fingerprint login enabled, action 35 is sent first. Despite its name, uname
            // holds the area code. The display name is the masked phone when both the area code
            // and the last name are nonempty; otherwise it is the raw last name.
            uname = (!TextUtils.isEmpty(uname) && !PBUtils.isNullOrEmpty(uid)) ? LoginUiHelper.maskPhone(uname, uid) : uid;
            deliverLoginAction(fContext, uname, 35, null, callback);
            LogBuffer.log(TAG, "return finger login");
            return;
        }
        // Mobile login comes second, using a still-valid prefetch. If there is none, a fresh
        // prefetch runs and is tried once before chooseOtherLoginWay.
        if (PassportHelper.isPrefetchValid() && tryMobileLogin(fContext, callback)) {
            LogBuffer.log(TAG, "return mobile login");
            return;
        }

        if (PassportHelper.isOneKeyLoginAvailable(fContext)) {
            preFetchPhoneNum(fContext, new Callback() {
                @Override
                public void onSuccess(Object data) {
                    if (tryMobileLogin(fContext, callback)) {
                        LogBuffer.log(TAG, "pre phoneNum success, return mobile login");
                        return;
                    }
                    chooseOtherLoginWay(fContext, callback);
                }

                @Override
                public void onFail(Object data) {
                    chooseOtherLoginWay(fContext, callback);
                }
            });
        } else {
            chooseOtherLoginWay(fContext, callback);
        }
    }

    private void chooseOtherLoginWay(Context context, Callback callback) {
        LogBuffer.log(TAG, "checkOtherLoginWay");
        PassportHostClient.ModuleHandler moduleNetworkHandler = PassportCore.getClient().getModuleHandler();
        // Action 10 is the fallback. An operator type that cannot be parsed becomes 0 and keeps
        // 10. Type 4 gives 28 only if isQqLoginEnabled and isQqAvailable both pass. Type 29 gives
        // 27 only if the package is installed and isWechatLoginEnabled passes.
        int loginAction = 10;
        // The user name here comes from getUname, not getLastUname as in the other paths.
        String cipherUserId = PassportCore.getUserInfo().getUname();
        switch (NetworkUtils.parseIntOrDefault(DeviceUtils.getOperatorType(), 0)) {
            case 4:
                if (moduleNetworkHandler.isQqLoginEnabled() && moduleNetworkHandler.isQqAvailable(context)) {
                    loginAction = 28;
                    LogBuffer.log(TAG, "checkOtherLoginWay, return QQ");
                }
                break;
            case 29:
                if (NetworkUtils.isPackageInstalled(context, "com.tencent.mm") && moduleNetworkHandler.isWechatLoginEnabled()) {
                    loginAction = 27;
                    LogBuffer.log(TAG, "checkOtherLoginWay, return wechat");
                }
                break;
            default:
                break;
        }

        deliverLoginAction(context, cipherUserId, loginAction, null, callback);
    }

    private void callMobileLogin(Context context, String cipherPhoneNum, Callback callback) {
        String protocol = "";
        // Operators 1 to 3 each pick their own protocol string. Any other value leaves the
        // protocol empty, and deliverLoginResult replaces it with the default. The operator
        // travels as a string and is parsed back to an int in the JSON.
        final int operator = LoginManager.getInstance().getOperator();
        switch (operator) {
            case 1:
                protocol = PassportCore.getContext().getString(R.string.psdk_default_protocol_witi_cmcc_single);
                LogBuffer.log(TAG, "mobile callback return 中国移动");
                break;
            case 2:
                protocol = PassportCore.getContext().getString(R.string.psdk_default_protocol_witi_cucc_single);
                LogBuffer.log(TAG, "mobile callback return 中国联通");
                break;
            case 3:
                protocol = PassportCore.getContext().getString(R.string.psdk_default_protocol_witi_ctcc_single);
                LogBuffer.log(TAG, "mobile callback return 中国电信");
                break;
            default:
                LogBuffer.log(TAG, "mobile callback return nono");
                break;
        }
        deliverLoginResult(context, cipherPhoneNum, 40, protocol, String.valueOf(operator), callback);
        LogBuffer.log(TAG, "mobile login type : ");
    }

    private void deliverLoginAction(Context context, String userName, int loginAction, String protocol, Callback callback) {
        deliverLoginResult(context, userName, loginAction, protocol, "", callback);
    }

    private void deliverLoginResult(Context context, String userName, int loginAction, String protocol, String operator, final Callback callback) {
        // Null or empty protocols, as from deliverLoginAction, become the default protocol string.
        if (TextUtils.isEmpty(protocol)) {
            protocol = PassportCore.getContext().getString(R.string.psdk_default_protocol);
        }
        LogBuffer.log(TAG, "return loginaction is " + loginAction);
        final JSONObject json = new JSONObject();
        // The JSON always carries otherLoginAction 10. A JSONException is only logged, and the
        // callback still receives whatever fields were put.
        try {
            json.put("userName", userName);
            json.put("loginAction", loginAction);
            json.put("operator", NetworkUtils.parseIntOrDefault(operator, 1));
            json.put("protocol", protocol);
            json.put("otherLoginAction", 10);
        } catch (JSONException e) {
            LogBuffer.log(TAG, e.getMessage());
        }
        // With a null callback, the result is built and dropped. Otherwise onSuccess runs in a
        // posted Runnable, not on the worker thread that chose the action.
        if (callback != null) {
            PBUtils.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(json);
                }
            });
        }
    }

}
