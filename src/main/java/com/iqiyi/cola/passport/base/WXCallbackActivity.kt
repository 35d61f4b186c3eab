/*
 * Extends the WeChat entry activity so that, after the parent handles a response, every non-login
 * response reports its error code to ShareManager.
 */
package com.iqiyi.cola.passport.base

import com.iqiyi.cola.share2.ShareManager
import com.velreren.wxentry.WXLoginActivity
import com.tencent.mm.opensdk.modelbase.BaseResp

open class WXCallbackActivity : WXLoginActivity() {

    override fun onResp(resp: BaseResp) {
        super.onResp(resp)

        // 1 is the WeChat send-auth (login) response type
        if (resp.type != 1) {
            ShareManager.getInstance(application).finishWithResult(this, resp.errCode)
        }
    }
}
