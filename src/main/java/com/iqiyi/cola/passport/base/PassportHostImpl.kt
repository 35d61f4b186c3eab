package com.iqiyi.cola.passport.base

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import com.iqiyi.passportsdk.callback.Marker
import com.iqiyi.passportsdk.iface.PassportStorageHandler
import com.iqiyi.passportsdk.model.LoginCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executors

/**
 * Threads, folders, keyboard and downloads for the passport SDK (its getSdkAccountStore()).
 */
class PassportHostImpl : PassportStorageHandler {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val client by lazy { OkHttpClient() }

    override fun execute(task: Runnable) {
        EXECUTOR.execute(task)
    }

    override fun post(task: Runnable) {
        mainHandler.post(task)
    }

    /** The part of the window the soft keyboard covers, in pixels. */
    override fun getKeyboardHeight(activity: Activity): Int {
        val root = activity.window.decorView
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        return Math.max(0, root.rootView.height - visible.bottom)
    }

    /** Reports code 1 when the keyboard opens and 0 when it closes. */
    override fun addKeyboardListener(activity: Activity, callback: LoginCallback): ViewTreeObserver.OnGlobalLayoutListener {
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private var shown = false
            override fun onGlobalLayout() {
                val now = getKeyboardHeight(activity) > activity.window.decorView.rootView.height / 4
                if (now != shown) {
                    shown = now
                    callback.onCodeChanged(if (now) 1 else 0)
                }
            }
        }
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    override fun removeKeyboardListener(activity: Activity, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    override fun getDirectory(context: Context, name: String): File {
        val dir = File(context.filesDir, name)
        dir.mkdirs()
        return dir
    }

    override fun getPublicDir(context: Context, type: String): String {
        return (context.getExternalFilesDir(type) ?: getDirectory(context, type)).absolutePath
    }

    /** Fetches the SDK's remote config and keeps its text, keyed by its URL, in the passport prefs. */
    override fun fetchConfig(authCookie: String, platform: String, url: String) {
        execute(Runnable {
            try {
                val request = Request.Builder().url(url).header("Cookie", "P00001=$authCookie").build()
                client.newCall(request).execute().use { response ->
                    val body = response.body()?.string()
                    if (response.isSuccessful && body != null) {
                        org.velreren.context.QyContext.getAppContext()
                            .getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
                            .edit().putString(url, body).apply()
                    }
                }
            } catch (e: Exception) {
                // The SDK works without its remote config.
            }
        })
    }

    override fun downloadFile(url: String, fileName: String, localPath: String, marker: Marker?) {
        execute(Runnable {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        val dir = File(localPath)
                        dir.mkdirs()
                        File(dir, fileName).outputStream().use { out -> body.byteStream().copyTo(out) }
                    }
                }
            } catch (e: Exception) {
                // A failed download leaves no file behind.
            }
        })
    }

    companion object {
        private val EXECUTOR = Executors.newCachedThreadPool()
        private const val CONFIG_PREFS = "com.iqiyi.cola.passport.config"
    }
}
