/*
 * Receives WX SDK callbacks and routes them. Each activity instance processes only its first
 * intent. onNewIntent, which onCreate also calls, registers the app id from the passport client
 * config and hands the intent to IWXAPI, which calls back onReq or onResp. A request either
 * forwards an in-app message or opens the welcome route. An auth response is either broadcast as a
 * bare code or turned into a login through ThirdPartyLogin2, with subclasses supplying result
 * handling and the login listener.
 */
package com.velreren.wxentry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin2;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginListener;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public abstract class WXEntryActivityAbstract extends AnimatableBaseActivity implements IWXAPIEventHandler {
    /**
     * Set on the first onNewIntent, so a repeated delivery to the same instance is logged and
     * ignored.
     */
    private boolean handled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the launch intent through the same path as later intents, so the handled guard
        // covers both.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (handled) {
            LogBuffer.log("WXEntryActivityAbstract: ", "weixin callback twice, so return");
            return;
        }
        handled = true;

        String w_appid = PassportCore.getSdkSettings().getClientConfig().getAppKeys().appId;
        IWXAPI api = WXAPIFactory.createWXAPI(this, w_appid, true);
        api.registerApp(w_appid);

        try {
            // If the SDK does not handle the intent, or throws, the activity closes instead of
            // staying open with nothing to do.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        PassportHelper.onWeixinCallback(this);
        // Any request other than a show-message command only launches the welcome route; in both
        // cases the activity finishes afterwards.
        if (req.getType() != ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            QYIntent qyIntent = new QYIntent("iqiyi://router/welcome");
            ActivityRouter.getInstance().start(this, qyIntent);
        } else {
            handleShowMessage((ShowMessageFromWX.Req) req);
        }
        finish();
    }

    private void handleShowMessage(ShowMessageFromWX.Req req) {
        WXMediaMessage wxMsg = req.message;
        PassportCore.getSdkClient().handleWxMessage(this, wxMsg.messageExt);
    }

    @Override
    public void onResp(BaseResp resp) {
        PassportHelper.onWeixinCallback(this);
        // Only auth responses enter the login flow; every other response type is reported by its
        // errCode through notifyError, ERR_OK included.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleAuthResp(resp);
        } else {
            notifyError(resp);
        }
    }

    private void handleAuthResp(BaseResp resp) {
        if (resp == null) {
            return;
        }

        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // The auth code is logged as "***", or as null when absent, so the code itself stays out
        // of the log buffer.
        LogBuffer.logFormat("WXEntryActivityAbstract: ",
                "[errCode] = %s , [errStr] = %s , [state] = %s , [code] = %s , [openId] = %s,  [transaction] = %s , [type] = %s",
                authResp.errCode, authResp.errStr, authResp.state, authResp.code != null ? "***" : null,
                authResp.openId, authResp.transaction, authResp.getType());
        LoginManager.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        // For a pending login of type 2 no login happens here: the code goes out as a local
        // broadcast and the activity closes before handleAuthResult runs.
        if (loginInfo != null && loginInfo.type == 2) {
            // the requester only needs the auth code
            Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
            intent.putExtra("code", authResp.code);
            LocalBroadcastManager.getInstance(PassportCore.getContext()).sendBroadcast(intent);
            finish();
            return;
        }

        // The subclass reacts to every errCode first; only ERR_OK then exchanges the code for a
        // login, whose outcome arrives on the listener.
        handleAuthResult(authResp.errCode);
        if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // onStart runs first so the loading state is shown before the login call.
            getLoginCallback().onStart();
            ThirdPartyLogin2.loginWeixin(authResp.code, getLoginCallback());
        }
    }

    private void notifyError(BaseResp resp) {
        if (resp == null) {
            return;
        }
        PassportCore.getSdkClient().onWxResp(resp.errCode);
        finish();
    }

    /**
     * Called twice per login, for onStart and for the login call, so it should return the same
     * instance each time.
     */
    protected abstract ThirdPartyLoginListener getLoginCallback();

    /**
     * Gets every auth errCode except for type 2 logins; the base class does not finish on failure
     * codes, so the implementation must.
     */
    protected abstract void handleAuthResult(int errCode);
}
