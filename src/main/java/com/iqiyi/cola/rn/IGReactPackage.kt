/*
 * Registers the two native modules with React Native and no view managers. Each
 * createNativeModules call builds a fresh IGAppModule and IGNetModule for that context and keeps
 * the latest pair in the lateinit fields.
 */
package com.iqiyi.cola.rn

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class IGReactPackage : ReactPackage {

    private lateinit var appModule: IGAppModule
    private lateinit var netModule: IGNetModule

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        appModule = IGAppModule(reactContext)
        netModule = IGNetModule(reactContext)
        return listOf(appModule, netModule)
    }

}
