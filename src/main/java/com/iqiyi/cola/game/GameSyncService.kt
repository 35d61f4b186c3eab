/*
 * A bound Android service that connects a client over a binder with subscribers inside this
 * process through the default EventBus. On binding, and again on each initGame call, it reads the
 * user and pingback info, stores the user's request parameters, initialises OneTime, caches the
 * user and sets the pingback device id. Calls to sendToGame are posted onto the EventBus.
 * ReceiveFromGameEvent posts go the other way and are broadcast to every remote callback
 * registered through the binder. The service registers with the EventBus in onCreate and
 * unregisters in onUnbind and onDestroy, so events only flow while it is created and bound.
 */
package com.iqiyi.cola.game

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.game.event.GameInitEvent
import com.iqiyi.cola.game.event.ReceiveFromGameEvent
import com.iqiyi.cola.game.event.ReceiveFromMainEvent
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.PingbackInfo
import com.iqiyi.cola.models.User
import com.iqiyi.cola.onetime.OneTime
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.net.DeviceInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class GameSyncService : Service() {

    /**
     * Holds the remote callbacks that clients register through the binder. Each broadcast must be
     * wrapped in a beginBroadcast/finishBroadcast pair.
     */
    private val callbacks = RemoteCallbackList<IGameConnCallback>()

    /**
     * This stub is returned from onBind, so every client call reaches the service through these
     * methods.
     */
    private val gameConnection: IGameConnInterface = object : IGameConnInterface.IGameConnInterfaceStub() {

        // Repeats the setup that onBind does, using the user and pingback info carried in the
        // event. Any exception during setup is swallowed, so the icon preload below still runs.
        override fun initGame(event: GameInitEvent) {
            Logger.d(TAG, "initGame $event")
            try {
                val user = event.userInfo
                val pingbackInfo = event.pingBackInfo
                ApiBaseParamInterceptor.getInstance().putUserParams(user)
                OneTime.setTestMode(false)
                OneTime.init(application, user.colaId, phone = user.phone, deviceId = DeviceInfo.getBaseIqid(), extraParams = ApiBaseParamInterceptor.getInstance().params)
                (application as QYGameApp).loginSource.cacheUser(user)
                PingbackManager2.deviceId = pingbackInfo.de
            } catch (e: Exception) {
            }
            // Posting to the main looper runs the preloads on the UI thread, whatever thread
            // delivered initGame.
            Handler(Looper.getMainLooper()).post {
                // Preload the images of the first players
                if (!event.startConfig.userInfoList.isEmpty()) {
                    // The number of preloads depends on list size. One player loads no icons, two
                    // or three players load icons 0 and 1, and four or more load icons 0 to 3.
                    // Players after the fourth are never preloaded.
                    if (event.startConfig.userInfoList.size >= 2) {
                        GlideApp.with(this@GameSyncService).load(event.startConfig.userInfoList[0].userIcon).preload()
                        GlideApp.with(this@GameSyncService).load(event.startConfig.userInfoList[1].userIcon).preload()
                    }
                    if (event.startConfig.userInfoList.size >= 4) {
                        GlideApp.with(this@GameSyncService).load(event.startConfig.userInfoList[2].userIcon).preload()
                        GlideApp.with(this@GameSyncService).load(event.startConfig.userInfoList[3].userIcon).preload()
                    }
                }
            }
        }

        override fun sendToGame(event: ReceiveFromMainEvent) {
            Logger.d(TAG, "sendToGame: $event")
            // Delivered to whichever subscriber in this process handles ReceiveFromMainEvent, on
            // that subscriber's declared thread mode.
            EventBus.getDefault().post(event)
        }

        override fun registerCallback(callback: IGameConnCallback?) {
            Logger.d(TAG, "registerCallback: $callback")
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: IGameConnCallback?) {
            callbacks.unregister(callback)
        }

        override fun isRunning(): Boolean {
            // Returns the application's foreground flag, not whether this service is alive.
            return (application as QYGameApp).isForeGround
        }
    }

    /**
     * Reads the User and PingbackInfo extras under USER_INFO and PINGBACK_INFO. If an extra is
     * missing, the !! throws and the remaining setup steps are skipped, but the binder is still
     * returned.
     */
    override fun onBind(intent: Intent): IBinder {
        try {
            val user = intent.getParcelableExtra<User>(USER_INFO)
            val pingbackInfo = intent.getParcelableExtra<PingbackInfo>(PINGBACK_INFO)
            ApiBaseParamInterceptor.getInstance().putUserParams(user!!)
            OneTime.setTestMode(false)
            OneTime.init(application, user.colaId, phone = user.phone, deviceId = DeviceInfo.getBaseIqid(), extraParams = ApiBaseParamInterceptor.getInstance().params)
            (application as QYGameApp).loginSource.cacheUser(user)
            PingbackManager2.deviceId = pingbackInfo!!.de
        } catch (e: Exception) {
        }
        return gameConnection.asBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // This registration is what lets onReceiveFromGameEvent receive posts.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        EventBus.getDefault().unregister(this)
        return super.onUnbind(intent)
    }

    /**
     * POSTING mode runs this handler on whichever thread posted the event. beginBroadcast returns
     * a snapshot count of callbacks, and finishBroadcast sits in finally so every begin is always
     * paired, even if a callback throws.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Throws(RemoteException::class)
    fun onReceiveFromGameEvent(event: ReceiveFromGameEvent) {
        Logger.d(TAG, "onReceiveFromGameEvent: ${event.gameSyncMsg}")
        val n = callbacks.beginBroadcast()
        try {
            for (i in 0 until n) {
                val callback = callbacks.getBroadcastItem(i)
                callback?.onReceiveFromGame(event)
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }

    companion object {
        private const val TAG = "GameSyncService"
        private const val USER_INFO = "USER_INFO"
        // GameController binds with the PingbackInfo under this key.
        private const val PINGBACK_INFO = "de"
    }

}
