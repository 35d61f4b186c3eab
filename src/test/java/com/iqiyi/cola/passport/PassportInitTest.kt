/*
 * Checks that PassportInitializer2.init, run after the SDK's static singletons are cleared, leaves
 * the app context, four request services, the five component handlers and the account UI objects
 * in place. The test resets those globals and starts init. It then polls until both the bootstrap
 * flag and the UI delegate are set, and only after that does it assert the registrations by type.
 */
package com.iqiyi.cola.passport

import android.app.Application
import com.iqiyi.accountflow.AccountFlowProxy
import com.iqiyi.accountpage.AccountUiBridge
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.PassportBootstrap
import com.iqiyi.passportsdk.PassportInitHolder
import com.iqiyi.passportsdk.PassportInitializer2
import com.iqiyi.passportsdk.callback2.PassportApi
import com.iqiyi.passportsdk.interflow.api.InterflowApi
import com.iqiyi.passportsdk.internal.PassportComponents
import com.iqiyi.passportsdk.mdevice.MdeviceService
import com.iqiyi.passportsdk.network.PBHttpProxy
import com.iqiyi.pui.AccountUiManager
import com.iqiyi.pui.PassportLoginUiImpl
import com.iqiyi.pui.PhoneAccountController
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.velreren.android.video.ui.account.api.AccountApi

/**
 * PassportInitializer2.init as GameAppBase calls it (through PassportFacade.init) in a process that has not
 * started the SDK yet: its bootstrap thread registers the request services, installs the app's handlers and
 * the account UI delegate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassportInitTest {

    @Test
    fun initRegistersServicesHandlersAndUiDelegate() {
        // a fresh process: nothing started (an earlier test in this JVM may have started the SDK)
        PassportBootstrap.initialized = false
        // Each of these resets is checked by an assert below, so a value left by an earlier test
        // in the same JVM cannot make that assert pass.
        PassportInitHolder.instance = null
        AccountFlowProxy.delegate = null
        AccountUiManager.instance = null
        PhoneAccountController.factory = null
        val app = RuntimeEnvironment.getApplication()

        // Returns without waiting, because the work runs on the bootstrap thread. That is why the
        // loop below polls before any assert.
        PassportInitializer2.init(app, app.packageName)

        // The deadline is 15 s. The loop waits for both the initialized flag and the delegate, so
        // the asserts never run between the two being set.
        val end = System.currentTimeMillis() + 15_000
        while (!PassportBootstrap.initialized || AccountFlowProxy.delegate == null) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the passport bootstrap")
            Thread.sleep(20)
        }
        // assertSame requires the SDK to keep the very Application instance passed to init.
        assertSame(app, PassportClient.getContext())
        assertNotNull(PassportClient.getService(PassportApi::class.java))
        assertNotNull(PassportClient.getService(InterflowApi::class.java))
        assertNotNull(PassportClient.getService(MdeviceService::class.java))
        assertNotNull(PassportClient.getService(AccountApi::class.java))
        // Each slot is checked only by the class it holds, and the slot names pair with those
        // classes exactly as written: storage holds PassportPageNavigator and accountStore holds
        // PassportThemeConfig.
        val components = PassportComponents.getInstance()
        assertTrue(components.config is PassportDeviceInfo)
        assertTrue(components.httpClient is PBHttpProxy)
        assertTrue(components.storage is PassportPageNavigator)
        assertTrue(components.dependency is PassportHostImpl)
        assertTrue(components.accountStore is PassportThemeConfig)
        assertTrue(AccountFlowProxy.delegate is PassportLoginUiImpl)
        assertTrue(AccountUiManager.instance is AccountUiBridge)
        // The factory is only required to be non-null; its type is not checked.
        assertNotNull(PhoneAccountController.factory)
    }
}
