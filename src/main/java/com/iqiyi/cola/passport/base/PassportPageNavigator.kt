/*
 * Gives the passport SDK its network-side settings and page hooks. The login status and the user,
 * session and SSO keys cleared on logout live in one private SharedPreferences file. Pingbacks go
 * out on a lazily built OkHttpClient, and pages open the SDK's account activity from the
 * application context. Every is/use switch, and finger login, returns false. The config JSON is
 * parsed here separately from PassportDeviceInfo's copy.
 */
package com.iqiyi.cola.passport.base

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.config.AppKeys
import com.iqiyi.passportsdk.config.ColorTheme
import com.iqiyi.passportsdk.iface.PassportNetworkHandler
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.velreren.context.QyContext
import java.io.IOException
import java.util.Collections

/**
 * The app's settings and page hooks for the passport SDK (its getSdkSettings()): the login state the SDK
 * reports is kept in the app's passport prefs; pages open the SDK's account activity.
 */
class PassportPageNavigator : PassportNetworkHandler {

    private val config: PassportConfig by lazy {
        Gson().fromJson(LoginConfig.getConfigJson(), PassportConfig::class.java)
    }
    /**
     * Built on the first pingback and reused for every later one.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Looked up again on every write rather than kept.
     */
    private fun prefs() = QyContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private val accountSettings = object : PassportNetworkHandler.AccountSettings {
        override fun setLoginStatus(status: Int, message: String?) {
            // apply() writes in the background; a null message is stored as an empty string.
            prefs().edit().putInt(KEY_STATUS, status).putString(KEY_STATUS_MSG, message ?: "").apply()
        }

        override fun clearLoginInfo() {
            // Removes only the status pair; the user, session and SSO keys each have their own
            // clear method.
            prefs().edit().remove(KEY_STATUS).remove(KEY_STATUS_MSG).apply()
        }

        override fun clearUserCache() {
            prefs().edit().remove(KEY_USER).apply()
        }

        override fun clearSession() {
            prefs().edit().remove(KEY_SESSION).apply()
        }

        override fun clearSsoState() {
            prefs().edit().remove(KEY_SSO).apply()
        }
    }

    private val clientConfig = object : PassportNetworkHandler.ClientConfig {
        // Default instances, created once and returned on every call.
        private val appKeys = AppKeys()
        private val theme = ColorTheme()
        override fun getAppKeys(): AppKeys = appKeys
        override fun getColorTheme(): ColorTheme = theme
    }

    private val switchConfig = object : PassportNetworkHandler.SwitchConfig {
        override fun isFingerLoginEnable(): Boolean = false
    }

    private val eventBus = object : PassportNetworkHandler.EventBus {
        // A synchronized LinkedHashSet, so registering the same subscriber twice keeps one entry,
        // in first-registration order, and one unregister removes it.
        val subscribers: MutableSet<Any> = Collections.synchronizedSet(LinkedHashSet())
        override fun register(subscriber: Any) {
            subscribers.add(subscriber)
        }

        override fun unregister(subscriber: Any) {
            subscribers.remove(subscriber)
        }
    }

    private val activityRegistry = object : PassportNetworkHandler.ActivityRegistry {
        // A synchronized list, so duplicates are kept and each unregister removes one occurrence.
        val activities: MutableList<Activity> = Collections.synchronizedList(ArrayList())
        override fun register(activity: Activity) {
            activities.add(activity)
        }

        override fun unregister(activity: Activity) {
            activities.remove(activity)
        }
    }

    override fun getAccountSettings(): PassportNetworkHandler.AccountSettings = accountSettings

    override fun getClientConfig(): PassportNetworkHandler.ClientConfig = clientConfig

    override fun getSwitchConfig(): PassportNetworkHandler.SwitchConfig = switchConfig

    override fun getEventBus(): PassportNetworkHandler.EventBus = eventBus

    override fun getActivityRegistry(): PassportNetworkHandler.ActivityRegistry = activityRegistry

    override fun isLiteMode(): Boolean = false

    override fun isPtidLocked(): Boolean = false

    override fun isInternational(): Boolean = false

    override fun isTaiwan(): Boolean = false

    override fun isPendantEnabled(): Boolean = false

    override fun useAlternatePlatform(): Boolean = false

    /**
     * The config color is stored without the '#'. Example: bgViewColor "FF8800" gives "#FF8800",
     * and a missing value gives "#FFFFFF".
     */
    override fun getMainBackgroundColor(): String = "#" + (config.bgViewColor ?: "FFFFFF")

    override fun getDarkBackgroundColor(): String = "#222222"

    /** Fires the SDK's pingback URL and forgets the answer. */
    override fun sendPingback(url: String) {
        try {
            // Enqueued asynchronously so the caller never waits; failures are ignored.
            client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = Unit
                // Closing the response gives its connection back to the client.
                override fun onResponse(call: Call, response: Response) = response.close()
            })
        } catch (e: IllegalArgumentException) {
            // not a URL
        }
    }

    /** Opens the SDK's full-screen account page with the page arguments it was given. */
    override fun openPage(bundle: Bundle) {
        val context = QyContext.getAppContext()
        // The activity is named by a string, so it is resolved only when started, and the SDK's
        // page arguments pass through unchanged. NEW_TASK is needed because the application
        // context is not an Activity.
        val intent = Intent().setClassName(context, ACCOUNT_ACTIVITY)
            .putExtras(bundle)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Tells the user the server ended the session (type 1: pushed by the server) and logs out. */
    override fun showLogoutDialog(activity: Activity, message: String, type: Int) {
        // Logout happens first, whatever state the activity is in; only the dialog is skipped for
        // a finishing activity.
        PassportClient.logout()
        if (activity.isFinishing) return
        // Posted to the UI thread because the dialog must be built there; the OK button only
        // dismisses it.
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    companion object {
        /**
         * The one file that holds every KEY_* entry below.
         */
        private const val PREFS = "com.iqiyi.cola.passport.prefs"
        private const val KEY_STATUS = "passport_login_status"
        private const val KEY_STATUS_MSG = "passport_login_status_msg"
        private const val KEY_USER = "passport_user_cache"
        private const val KEY_SESSION = "passport_session"
        private const val KEY_SSO = "passport_sso"
        private const val ACCOUNT_ACTIVITY = "org.velreren.android.video.ui.account.PhoneAccountActivity"
    }
}
