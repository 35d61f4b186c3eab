/*
 * Gathers three helpers: toasts shown on the application context, dp and sp conversions, and
 * network callbacks registered on the connectivity service. Every toast path returns silently when
 * the context is null, and the top-level extensions at the end forward to show. A callback given
 * to registerNetworkCallback must later be passed as the same object to unregisterNetworkCallback.
 */
package com.iqiyi.cola.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.support.v4.app.Fragment
import android.widget.Toast

object ToastUtils {

    /**
     * Shows text on the application context, so a toast outlives the screen that raised it.
     * duration is Toast.LENGTH_SHORT / LENGTH_LONG.
     */
    @JvmStatic
    @JvmOverloads
    fun show(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        val ctx = context?.applicationContext ?: return
        // A null text still shows a toast, with empty text.
        Toast.makeText(ctx, text ?: "", duration).show()
    }

    @JvmStatic
    fun show(context: Context?, resId: Int) {
        val ctx = context?.applicationContext ?: return
        // resId must name a string resource; Toast.makeText throws Resources.NotFoundException for
        // an id that does not exist.
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?) = show(context, text)

    /**
     * Returns the unrounded float, unlike dpToPx: at density 1.5, 5dp gives 7.5f here but 8 there.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float = DensityUtil.dpToPxFloat(context, dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = DensityUtil.dpToPx(context, dp)

    /**
     * scaledDensity includes the user's font scale; at 2.3, 14sp gives 32.2 + 0.5, truncated to
     * 32.
     */
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int =
        (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /** Watches every network, so callback hears when the connection is lost or comes back. */
    @JvmStatic
    fun registerNetworkCallback(context: Context, request: NetworkRequest = NetworkRequest.Builder().build(),
                                callback: ConnectivityManager.NetworkCallback) {
        connectivity(context).registerNetworkCallback(request, callback)
    }

    @JvmStatic
    fun unregisterNetworkCallback(context: Context, callback: ConnectivityManager.NetworkCallback) {
        connectivity(context).unregisterNetworkCallback(callback)
    }

    /**
     * A hard cast, so a missing service throws here instead of returning a default.
     */
    private fun connectivity(context: Context) =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}

fun Context.toast(text: CharSequence?) = ToastUtils.show(this, text)

/**
 * Nothing is shown while the fragment is detached, since its context is then null.
 */
fun Fragment.toast(text: CharSequence?) = ToastUtils.show(context, text)

fun show(context: Context?, text: CharSequence?) = ToastUtils.show(context, text)

fun show(context: Context?, resId: Int) = ToastUtils.show(context, resId)
