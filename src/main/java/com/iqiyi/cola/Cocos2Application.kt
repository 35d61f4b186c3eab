package com.iqiyi.cola

import android.app.Activity
import com.iqiyi.cola.util2.ForegroundTracker

@Suppress("unused")
class Cocos2Application : GameAppBase(), ForegroundTracker.ForegroundListener {
    override fun onProcessCreate() {
        super.onProcessCreate()
        // The tracker is registered before this listener is added. The cast to QYGameApp throws if
        // mApplication is another type.
        ForegroundTracker.register(mApplication)
        ForegroundTracker.addListener(this)
    }

    override fun onEnterForeground(activity: Activity) {
        (mApplication as QYGameApp).isForeGround = true
    }

    override fun onEnterBackground(activity: Activity) {
        (mApplication as QYGameApp).isForeGround = false
    }

    /**
     * Names the process this logic belongs to; it differs from the cocos1 variant.
     */
    override fun getProcessName(): String {
        return "com.iqiyi.cola:cocos2"
    }
}
