package com.iqiyi.cola.push2

import android.content.Context
import android.os.Build
import com.iqiyi.net.DeviceInfo
import com.iqiyi.offlinepush.OfflinePushManager
import com.iqiyi.pushsdk.PushSdkManager
import com.iqiyi.pushsdk.config.PushConfig

object PushInitializer {

    /**
     * Builds the full PushConfig before handing it to PushSdkManager.init; startPush comes only
     * after init, so keep those two calls last and in this order.
     */
    fun initPush(context: Context, appVer: String) {
        val pushConfig = PushConfig()
        pushConfig.setAppId(19)
        pushConfig.setDeviceId(DeviceInfo.getBaseIqid())
        pushConfig.setPlatform(3)
        pushConfig.setAppVersion(appVer)
        pushConfig.setOsVersion(Build.VERSION.RELEASE)
        pushConfig.setUserId("0")
        pushConfig.setEnvironment(0)
        pushConfig.setPushType(1)
        //MI
        pushConfig.setMiAppId("YOUR_MI_APP_ID")//设置小米的app id
        pushConfig.setMiAppKey("YOUR_MI_APP_KEY")//设置小米的app key
        //OPPO
        pushConfig.setOppoKey("YOUR_OPPO_APP_KEY")//设置OPPO的 key
        pushConfig.setOppoSecret("YOUR_OPPO_APP_SECRET")//设置OPPO的 secret
        pushConfig.setSignKey("YOUR_SIGN_KEY")//设置应用申请的signKey
        pushConfig.setDebug(false)
        PushSdkManager.init(context, pushConfig, false)
        PushSdkManager.startPush()
        // Offline push: the channel is negotiated with the push host among the vendor channels
        // just started, for this device, signed with the app's sign key.
        val offlineConfig = com.iqiyi.pushservice.PushConfig.PushConfigBuilder(context)
                .setType(pushConfig.getType())
                .setKey(pushConfig.getAppVersion())
                .setValue(pushConfig.getValue())
                .setId(context.packageName)
                .setSecret(pushConfig.getSignKey())
                .build()
        OfflinePushManager.getInstance().startOfflineMsgPush(context, offlineConfig, "push.example",
                pushConfig.getDeviceId(), PushSdkManager.getPushServices())
    }
}
