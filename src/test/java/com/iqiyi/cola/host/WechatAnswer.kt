package com.iqiyi.cola.host

import android.content.Intent
import android.os.Bundle
import com.iqiyi.cola.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.RuntimeEnvironment
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/**
 * Test harness (not the app's code): the intent WeChat sends back to the app's WXEntryActivity with its auth
 * answer ([code] for an approved sign-in; [errCode] as WeChat reports it).
 */
fun wechatAnswer(code: String?, errCode: Int = BaseResp.ErrCode.ERR_OK): Intent {
    val resp = SendAuth.Resp()
    resp.errCode = errCode
    resp.code = code
    resp.state = "cola"
    val extras = Bundle()
    resp.toBundle(extras)
    val content = "weixin://sendresp"
    val sdkVersion = 0x27000D00
    return Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
        .putExtras(extras)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", sdkVersion)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", WxChecksum.a(content, sdkVersion, "com.tencent.mm"))
        .putExtra("_wxapi_command_type", 1)
}
