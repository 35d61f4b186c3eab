package com.iqiyi.cola.main

import com.yumi.android.sdk.ads.publish.YumiMedia
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener

/**
 * The app's one rewarded-video slot (Yumi SDK), shared by every screen that offers a video for
 * stamina.
 */
class VideoAdManager private constructor() {

    private val media = YumiMedia()

    fun isMediaPrepared(): Boolean = media.isMediaPrepared

    fun showVideo() = media.showMedia()

    fun setMediaListener(listener: IYumiMediaListener) = media.setMediaEventListener(listener)

    companion object {
        private val shared by lazy { VideoAdManager() }

        @JvmStatic
        fun getInstance(): VideoAdManager = shared
    }
}
