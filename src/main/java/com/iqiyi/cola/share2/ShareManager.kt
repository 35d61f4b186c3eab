/*
 * Wraps the social SDK for sharing to QQ, QZone, WeChat and WeChat Moments. init must run first so
 * the SDK and platform keys are set. Share methods map a caller's platform index to SDK media and
 * start a ShareAction on the activity. shareText stores a result callback in the companion, and
 * finishWithResult later delivers the final result to it and clears it.
 */
package com.iqiyi.cola.share2

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.cola.wxapi.ResultCodes
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class ShareManager private constructor(context: Context) {

    /**
     * Forwards SDK auth events to a ShareCallback, converting media with toPlatform, so media
     * other than WeChat or QQ throws. The callback is dropped after complete, cancel or error, so
     * it hears at most one end event; onStart keeps it.
     */
    inner class ShareAuthListener(private var callback: ShareCallback? = null) : UMAuthListener {
        override fun onComplete(shareMedia: SHARE_MEDIA, i: Int, userInfo: MutableMap<String, String>) {

            // Adds the code field under "code" only when the SDK's map lacks that key, so an SDK
            // value is never overwritten.
            if (!userInfo.containsKey("code")) userInfo.put("code", code)
            callback?.onComplete(shareMedia.toPlatform(), i, userInfo)
            this.callback = null
        }

        override fun onCancel(shareMedia: SHARE_MEDIA, i: Int) {
            callback?.onCancel(shareMedia.toPlatform(), i)
            this.callback = null
        }

        override fun onError(shareMedia: SHARE_MEDIA, i: Int, throwable: Throwable) {
            callback?.onError(shareMedia.toPlatform(), i, throwable)
            this.callback = null
        }

        override fun onStart(shareMedia: SHARE_MEDIA) {
            callback?.onStart(shareMedia.toPlatform())
        }
    }

    val code = ""
    private val shareApi = UMShareAPI.get(context)
    private val authListener = ShareAuthListener()

    companion object : SingletonHolder<ShareManager, Context>(::ShareManager) {

        // Must run before any share call: enables SDK logging only when debugmode is true and
        // registers the app key plus WeChat and QQ credentials with the application context.
        fun init(context: Context, debugmode: Boolean = false) {
            UMConfigure.setLogEnabled(debugmode)
            UMConfigure.init(context.applicationContext, "YOUR_UMENG_APP_KEY", "umeng", 1, "")
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        }

        fun shareWebPage(platformIndex: Int, activity: Activity, url: String,
                         title: String, iconUrl: String, description: String) {
            // Index 0 is QQ, 1 QZone, 2 WeChat; any other value, such as 3 or -1, falls to WeChat
            // Moments.
            val cPlatform = when (platformIndex) {
                0 -> SHARE_MEDIA.QQ
                1 -> SHARE_MEDIA.QZONE
                2 -> SHARE_MEDIA.WEIXIN
                else -> SHARE_MEDIA.WEIXIN_CIRCLE
            }
            val umWeb = UMWeb(url)
            umWeb.setTitle(title)
            umWeb.setThumb(UMImage(activity, iconUrl))
            umWeb.setDescription(description)

            // No listener is attached here, so web-page shares never touch the stored result
            // callback.
            ShareAction(activity)
                    .setPlatform(cPlatform)
                    .withMedia(umWeb)
                    .share()
        }

        // Set by shareText, then read and cleared by finishWithResult.
        private var callback: ShareResultCallback? = null
        fun setCallback(shareCallback: ShareResultCallback?) {
            callback = shareCallback
        }

        fun shareText(platformIndex: Int, activity: Activity, shareText: String, callback: ShareResultCallback?) {
            setCallback(callback)
            val cPlatform = when (platformIndex) {
                0 -> SHARE_MEDIA.QQ
                1 -> SHARE_MEDIA.QZONE
                2 -> SHARE_MEDIA.WEIXIN
                else -> SHARE_MEDIA.WEIXIN_CIRCLE
            }
            ShareAction(activity)
                    .setPlatform(cPlatform)
                    .withText(shareText)
                    .setCallback(object : UMShareListener {
                        override fun onResult(platform: SHARE_MEDIA?) {
                        }

                        override fun onCancel(platform: SHARE_MEDIA?) {
                        }

                        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                        }

                        // Only the start event reports, sending the pending code; the final result
                        // goes through finishWithResult.
                        override fun onStart(platform: SHARE_MEDIA?) {
                            if (callback != null) {
                                callback.onResult(ResultCodes.getPending())
                            }
                        }
                    })
                    .share()
        }

        fun isWechatInstalled(activity: Activity): Boolean {
            return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)
        }

        // Passes the host activity's result on to the SDK; a NoSuchMethodError from it is
        // swallowed and the call returns normally.
        fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, activity: Activity) {
            try {
                UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, intent)
            } catch (e: NoSuchMethodError) {

            }

        }


    }

    interface ShareResultCallback {
        fun onResult(result: Int)
    }

    /**
     * Sends result to the stored callback, and the finally block finishes the activity in every
     * case.
     */
    fun finishWithResult(activity: Activity, result: Int) {

        try {
            callback?.onResult(result)
        } catch (e: Exception) {
            // If the callback throws an Exception, it is called once more with the common error
            // code.
            callback?.onResult(ResultCodes.getCommError());
        } finally {
            activity.finish()
        }

        // Cleared after use, so a repeat call reports nothing until shareText or setCallback sets
        // a new callback.
        callback = null
    }
}
