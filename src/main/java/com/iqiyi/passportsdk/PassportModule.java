/*
 * Answers requests from other modules that arrive as PassportExBean objects, each selected by an
 * action code. getDataFromModule hands a bean to dispatchData, which calls resolveData and returns
 * its value synchronously. sendDataToModule hands a bean to sendData, which first tries
 * handleModuleSend and otherwise calls handleActions; results go back through the Callback. Both
 * paths reject beans that fail isSpecialBean, and recycle the bean in a finally block once the
 * switch returns. Beans of any other ModuleBean type go to the superclass. A single instance is
 * built lazily by the nested holder class.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.cache.UserTable;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.RequestCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowEntry;
import com.iqiyi.passportsdk.login.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.UserRefreshCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.network.CommonParams;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.pui.PuiInitializer;

import java.util.TreeMap;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportModule extends PassportModuleImpl {

    /**
     * The JVM initializes this holder on the first getExtraModule call, so INSTANCE is created
     * once and only then, without explicit locking.
     */
    private static class InstanceHolder {
        private static PassportModule INSTANCE = new PassportModule();
    }

    public static PassportModule getExtraModule() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private, so getExtraModule is the only way to obtain the instance.
     */
    private PassportModule() {
    }

    /**
     * Returns null when the bean fails isSpecialBean or its action is unknown. The finally block
     * recycles the bean even if a getter throws, so callers must not touch the bean after this
     * call.
     */
    public <V> V dispatchData(PassportExBean bean) {
        try {
            if (!isSpecialBean(bean)) {
                return null;
            }
            // The cast to V is unchecked. If the caller expects the wrong type, the
            // ClassCastException appears at the caller's assignment, not here; for example, action
            // 100 yields whatever isLogin returns.
            return (V)resolveData(bean);
        } finally {
            PassportExBean.recycle(bean);
        }
    }


    /**
     * 按指令码取数据，未知指令返回 null
     */
    private Object resolveData(PassportExBean bean) {
        Object result = null;
        // Codes 100–133 read user and VIP state, and 227–258 cover phone, email, voice and SMS
        // flows. Actions 120, 121, 1200 and 1211 pass bean.enabled through. Actions 125 and 128
        // read bean.extras directly, so callers must set extras for them.
        switch (bean.getAction()) {
            case 100:
                result = isLogin();
                break;
            case 101:
                result = getUserInfo();
                break;
            case 102:
                result = getUserId();
                break;
            case 103:
                result = getUserName();
                break;
            case 104:
                result = getUserIcon();
                break;
            case 105:
                result = getUserAuth();
                break;
            case 106:
                result = isValidVip();
                break;
            case 107:
                result = getVipType();
                break;
            case 108:
                result = getRenewType();
                break;
            case 109:
                result = getVipLevel();
                break;
            case 110:
                result = getCashierType();
                break;
            case 111:
                result = getVipDueDate();
                break;
            case 112:
                result = getUserLevel();
                break;
            case 113:
                result = getUserPhone();
                break;
            case 114:
                result = getUserEmail();
                break;
            case 115:
                result = getSnsBindInfo();
                break;
            case 116:
                result = getWeixinBindInfo();
                break;
            case 117:
                result = getWeiboBindInfo();
                break;
            case 118:
                result = isNewPaymentSystem();
                break;
            case 119:
                result = hasValidVipInCurrentTimeZone();
                break;
            case 120:
                result = hasValidVipInCurrentTimeZoneEx(bean.enabled);
                break;
            case 121:
                result = hasValidAutomaticPaymentProduct(bean.enabled);
                break;
            case 122:
                result = getAccountType();
                break;
            case 123:
                result = getVipExpireTime();
                break;
            case 124:
                result = getVipExpireTimeByVipType();
                break;
            case 125:
                result = getAccountTypeByVipType(bean.extras.getString("action"));
                break;
            case 126:
                result = isVipExpiredSinceLastLogin();
                break;
            case 127:
                result = getLastVipType();
                break;
            case 128:
                result = getUserLevelIcon(bean.extras.getString("url"));
                break;
            case 129:
                result = isNewUserByArea();
                break;
            case 130:
                result = isWetermPlatValid();
                break;
            case 131:
                result = isWetermRedPacketValid();
                break;
            case 132:
                result = isBdussMissing();
                break;
            case 133:
                result = isPtidMissing();
                break;

            case 227:
                result = sendPhoneMsg();
                break;
            case 228:
                result = phoneMsgLogin();
                break;
            case 229:
                result = phoneMsgRegister();
                break;
            case 230:
                result = phoneMsgFast();
                break;
            case 231:
                result = phoneMsgRetrieve();
                break;
            case 232:
                result = phoneMsgEnroll();
                break;
            case 233:
                result = checkPhoneNum();
                break;

            case 241:
                result = sendEmailMsg();
                break;
            case 242:
                result = emailMsgLogin();
                break;
            case 243:
                result = checkEmailNum();
                break;
            case 244:
                result = emailMsgRetrieve();
                break;
            case 245:
                result = emailMsgEnroll();
                break;
            case 246:
                result = emailMsgFast();
                break;
            case 247:
                result = modifyEmail();
                break;

            case 250:
                result = sendVoiceMsg();
                break;
            case 251:
                result = voiceMsgLogin();
                break;
            case 252:
                result = voiceMsgRegister();
                break;
            case 253:
                result = voiceMsgFast();
                break;
            case 254:
                result = voiceMsgRetrieve();
                break;
            case 255:
                result = voiceMsgEnroll();
                break;

            case 256:
                result = sendSmsMsg();
                break;
            case 257:
                result = sendSmsMsgEx();
                break;
            case 258:
                result = isChinaMobileNum();
                break;

            case 308:
                result = getWeixinLoginResult();
                break;
            case 309:
                result = getWeixinBindResult();
                break;

            // Case order has no effect in a switch, so 239 can sit among the 300-range codes.
            case 239:
                result = getBindReward();
                break;
            case 302:
                result = uploadUserInfo();
                break;
            case 314:
                result = getDevAuthStatus();
                break;
            case 1200:
                result = queryStatus(bean.enabled);
                break;
            case 1211:
                result = queryExtraStatus(bean.enabled);
                break;
            // An unknown action leaves result null, and dispatchData returns that null.
            default:
                break;
        }
        return result;
    }

    /**
     * 百度同步API同步
     */
    private void syncBaiduInfo(PassportExBean bean) {
        LogBuffer.log("PassportModuleV2-->", "syncInfoForBaiduSDK");
        // Dispatches with code 2 and no result callback, so the caller gets no report of the
        // outcome.
        PassportCore.getClientBridge().getBaiduSdkHandler().dispatch(2, bean, null);
    }

    /**
     * 从百度获取登录信息
     */
    private void getLoginInfoFromBaidu(PassportExBean bean, Callback callback) {
        LogBuffer.log("PassportModuleV2-->", "getLoginInfoFromBaiduSDK");
        // The caller's callback is invoked on success and on failure. The callback may be null.
        PassportCore.getClientBridge().getBaiduSdkHandler().dispatch(1, bean, new ResultCallback() {
            @Override
            public void onFailed(Object o) {
                LogBuffer.log("PassportModuleV2-->", "getLoginInfoFromBaiduSDK  onFailed");
                if (callback != null) {
                    callback.onFail(o);
                }
            }

            @Override
            public void onSuccess(Object o) {
                // The success payload is cast to PassportExBean. Any other type from the handler
                // throws ClassCastException before the callback runs.
                deliverSuccess((PassportExBean) o);
            }

            public void deliverSuccess(PassportExBean passportExBean) {
                LogBuffer.log("PassportModuleV2-->", "getLoginInfoFromBaiduSDK  onSuccess");
                if (callback != null) {
                    callback.onSuccess(passportExBean);
                }
            }
        });
    }

    /**
     * The callback must be non-null on the success, failure and error paths. onError reports
     * onFail(null). The fail code is stored before onFail so the callback can
     * already read it from LoginManager.
     */
    private void requestLoginCheck(boolean force, Callback callback) {
        // Action 202 passes force true and action 263 passes false; both share this callback
        // wiring.
        PassportCore.registerStatusListener(force, new RequestCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String msg) {
                LoginManager.getInstance().setLastFailCode(code);
                callback.onFail(msg);
            }

            @Override
            public void onError() {
                callback.onFail(null);
            }
        });
    }

    /**
     * 通过特殊的bc码分发
     */
    private boolean isSpecialBean(PassportExBean bean) {
        // A null bean returns false, and so does any bean whose module code is not 8388608.
        return null != bean && bean.getModule() == 8388608;
    }

    @Override
    public String getModuleName() {
        return "passport";
    }

    @Override
    public <V> V getDataFromModule(ModuleBean bean) {
        // Any ModuleBean that is not a PassportExBean goes to the superclass, which decides the
        // result.
        if (bean instanceof PassportExBean) {
            return dispatchData((PassportExBean)bean);
        }
        return super.getDataFromModule(bean);
    }

    @Override
    public <V> void sendDataToModule(ModuleBean bean, Callback<V> callback) {
        if (bean instanceof PassportExBean) {
            sendData((PassportExBean)bean, callback);
        } else {
            super.sendDataToModule(bean, callback);
        }
    }

    /**
     * handleModuleSend reads the action before anything else, so the bean must be non-null.
     * Actions 218, 2180 and 313 are forwarded there without the module-code check and without
     * being recycled here. For the other actions, a non-special bean calls callback.onFail(null)
     * directly, so callback must be non-null.
     */
    public <V> void sendData(PassportExBean bean, Callback<V> callback) {
        if (handleModuleSend(bean, callback)) {
            return;
        }

        try {
            if (!isSpecialBean(bean)) {
                callback.onFail(null);
                return;
            }
            handleActions(bean, callback);
        } finally {
            // Recycling happens once handleActions returns or throws, whether or not the action
            // has finished.
            PassportExBean.recycle(bean);
        }
    }

    private <V> boolean handleModuleSend(PassportExBean bean, Callback<V> callback) {
        switch (bean.getAction()) {
            case 218:
            case 2180:
                // Both codes are forwarded to the "passport_extra" module, which takes over the
                // callback.
                ModuleManager.getInstance().getModule("passport_extra", false).sendDataToModule(bean, callback);
                return true;
            case 313:
                // If the "passport_extra" module lookup returns null, the core is initialized for
                // this process from the bean's context, listener, callback and authCookie, and
                // PuiInitializer runs. In that branch the caller's callback is not invoked.
                ICommunication module = ModuleManager.getInstance().getModule("passport_extra", true);
                if (null == module) {
                    PassportCore.initForProcess(bean.context, bean.listener, bean.callback, bean.authCookie);
                    PuiInitializer.init();
                } else {
                    module.sendDataToModule(bean, callback);
                }
                return true;
            default:
                return false;
        }
    }

    private <V> void handleActions(PassportExBean bean, Callback<V> callback) {
        // Several codes share a handler: 200 and 204 both call login with bean.loginToken, and 216
        // logs in with the token from extras.
        switch (bean.getAction()) {
            case 200:
            case 204:
                login(bean.loginToken, callback);
                break;
            case 201:
                // The flag is inverted: enabled true turns background login off, and enabled false
                // turns it on.
                PassportCore.setLoginInBackground(!bean.enabled);
                break;
            case 202:
                requestLoginCheck(true, callback);
                break;
            case 203:
                logout(callback);
                break;
            case 205:
                relogin(callback);
                break;
            case 206:
                checkSsoLogin(bean.userName, callback);
                break;
            case 207:
                // This login uses the token from VipUtils and passes a null callback, so the
                // caller's callback is never notified.
                login(VipUtils.getLoginToken(), (Callback) null);
                break;
            case 208:
                updateAutomaticProtocol(callback);
                break;
            case 209:
                updateAutomaticProtocolEx(bean.loginToken, callback);
                break;
            case 210:
                clearCacheData();
                break;
            case 211:
                registerCommonParams(bean.extras, callback);
                break;
            case 212:
                phonePartLogin(bean.loginToken, callback);
                break;
            case 213:
                enableDolbyForce();
                break;
            case 214:
                updateLocalVipInfo(bean.context, callback);
                break;
            case 215:
                thirdPartyOauth(callback);
                break;
            case 216:
                // For 216, 217, 219, 237 and 305, null extras skip the action without calling the
                // callback. In contrast, 226, 315, 316 and 240 read extras without a check.
                if (null != bean.extras) {
                    // AuthorizationActivity logs in with the token, as 200 and 204 do.
                    login(bean.extras.getString("token"), callback);
                }
                break;
            case 217:
                if (null != bean.extras) {
                    thirdPartyBind(bean.extras.getString("token"), callback);
                }
                break;
            case 219:
                if (null != bean.extras) {
                    handleLoginError(bean.extras.getInt("resultCode"), callback);
                }
                break;
            case 220:
                clearAppData(callback);
                break;
            case 221:
                showSvipTab();
                break;
            case 222:
                setCut(bean.enabled, callback);
                break;
            case 223:
                setOldInterflow();
                break;
            case 224:
                LoginHelper.getInstance().clearLocalData();
                break;
            case 225:
                modifyPassword(callback);
                break;
            case 226:
                GuideReLoginActivity.start(bean.context, bean.extras.getString("msg"), bean.extras.getString("code"));
                break;
            case 234:
                modifyPhone(callback);
                break;
            case 235:
                clearPhone(callback);
                break;
            case 236:
                addClearCacheKey(bean.extras, callback);
                break;
            case 237:
                if (null != bean.extras) {
                    thirdPartySingleBindResult(bean.extras.getString("token"), callback);
                }
                break;
            case 238:
                initUserInfoByRegister(callback);
                break;
            case 261:
                startInitAppInstallListTask();
                break;
            case 262:
                // The context must be an Activity or the cast throws. A null context returns early
                // and leaves the callback untouched.
                Activity activity = (Activity) bean.context;
                if (activity == null) {
                    return;
                }
                PassportClient.registerLogoutReceiver(activity);
                break;
            case 263:
                requestLoginCheck(false, callback);
                break;
            case 264:
                getChongboUuid(callback);
                break;
            case 265:
                cancelChongboHomeTimer();
                break;
            case 266:
                registerCommonParamsDelay(bean, callback);
                break;
            case 267:
                getCommonParamsObj(bean.context, callback);
                break;
            case 268:
                deleteCacheAccount(bean.context);
                break;
            case 269:
                loadCacheUserInfo(bean.context, callback);
                break;
            case 270:
                syncBaiduInfo(bean);
                break;
            case 271:
                getLoginInfoFromBaidu(bean, callback);
                break;
            case 300:
                modifyName(bean.userInfo);
                break;
            case 301:
                modifyIcon();
                break;
            case 303:
                refreshUserInfo();
                break;
            case 304:
                refreshUserHeadInfo(bean.loginToken);
                break;
            case 305:
                if (null != bean.extras) {
                    updateVerifyStatus(bean.extras.getInt("verify_status"));
                }
                break;
            case 306:
                InterflowEntry.setDeviceRegistered(true);
                break;
            case 307:
                enableUserIcon();
                break;
            case 310:
                // Unlike 262, this cast has no null check before InterflowActivity.start.
                InterflowActivity.start((Activity) bean.context);
                break;
            case 311:
                getInterflowBindGuide(bean.context, callback);
                break;
            case 312:
                PassportCore.getConfigHolder().setConfig(bean.config);
                break;
            case 315:
                sendLogWithoutFlag(bean.extras.getString("log"));
                break;
            case 316:
                authErrorPingback(bean.extras.getString("uri"), bean.extras.getString("fc"), bean.extras.getString("sc"),
                        bean.extras.getString("ec"), bean.extras.getString("emsg"));
                break;
            case 317:
                setLoginToken(bean.loginToken);
                break;
            case 318:
                // The new UserTable is discarded, so only what its constructor does matters.
                new UserTable(bean.context);
                break;
            case 2201:
                sendG113Pingback(callback);
                break;
            case 2202:
                // The callback is optional here. When present, it gets onSuccess(null) after the
                // refresh completes.
                LoginManager.getInstance().refreshUserInfo(new UserRefreshCallback() {

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
                break;
            case 240:
                // A raw cast: the serializable under "treemap" must be a TreeMap, or a
                // ClassCastException is thrown.
                CommonParams.addCommonParams((TreeMap) bean.extras.getSerializable("treemap"));
                break;
            case 259:
                loadCacheFriendList(callback);
                break;
            case 1318:
                refreshRpage();
                break;
            case 2620:
                PassportClient.unregisterLogoutReceiver();
                break;
            default:
                // Unknown actions report onFail(null) when a callback is given. Many known cases,
                // such as 201, 210 or 213, never call the callback at all.
                if (null != callback) {
                    callback.onFail(null);
                }
                break;
        }
    }
}
