/*
 * Hosts a WaitingFragment full screen, built from the gameDetail, teamRoomInfo and teamRoleList
 * intent extras, and hides the system bars. Back is honoured only once the fragment reports
 * started. At that point the fragment is told loading has ended before the default back handling
 * runs.
 */
package com.iqiyi.cola.gamehall

import android.os.Build
import android.os.Bundle
import android.view.View
import com.iqiyi.cola.base.BaseActivity
import org.cocos2dx.lib.Cocos2dxReflectionHelper

class WaitingActivity : BaseActivity() {

    private var fragment: WaitingFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setConfigStatusBar(false)
        super.onCreate(savedInstanceState)
        hideSystemUi()
        // Only a fresh start adds the fragment. On recreation the fragment manager restores it,
        // but this field stays null, so back then goes straight to the default handling.
        if (savedInstanceState == null) {
            fragment = WaitingFragment.newInstance(
                intent.getParcelableExtra("gameDetail"),
                intent.getParcelableExtra("teamRoomInfo"),
                intent.getParcelableArrayListExtra("teamRoleList")
            )
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment!!)
                .commit()
        }
    }

    override fun onBackPressed() {
        // While the fragment exists but has not started, the back press is swallowed.
        if (fragment == null || fragment!!.started) {
            fragment?.onLoadingEnded()
            super.onBackPressed()
        }
    }

    private fun hideSystemUi() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT >= 19) {
            // Each flag is looked up by name on View and OR-ed into one mask, and each !! throws
            // if a lookup returns null. setSystemUiVisibility is then called reflectively on the
            // decor view, on API 19 and above only.
            val uiOptions = Cocos2dxReflectionHelper.getConstantValue<Int>(
                View::class.java, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION"
            )!!.toInt() or
                    Cocos2dxReflectionHelper.getConstantValue<Int>(
                View::class.java, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN"
            )!!.toInt() or
                    Cocos2dxReflectionHelper.getConstantValue<Int>(
                View::class.java, "SYSTEM_UI_FLAG_HIDE_NAVIGATION"
            )!!.toInt() or
                    Cocos2dxReflectionHelper.getConstantValue<Int>(
                View::class.java, "SYSTEM_UI_FLAG_FULLSCREEN"
            )!!.toInt() or
                    Cocos2dxReflectionHelper.getConstantValue<Int>(
                View::class.java, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY"
            )!!.toInt() or
                    Cocos2dxReflectionHelper.getConstantValue<Int>(
                View::class.java, "SYSTEM_UI_FLAG_LAYOUT_STABLE"
            )!!.toInt()
            Cocos2dxReflectionHelper.invokeInstanceMethod<Any>(
                window.decorView, "setSystemUiVisibility",
                arrayOf<Class<*>>(Integer.TYPE), arrayOf<Any>(uiOptions)
            )
        }
    }
}
