/*
 * Every member only forwards: the dp overloads end in DensityUtil.dpToPx, which rounds to the
 * nearest pixel, and the toast overloads end in ToastUtils.show, which shows nothing when the
 * context is null.
 */
package com.iqiyi.cola.util

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.Toast

/** The screens' one-stop helper: dp sizes through DensityUtil, toasts through ToastUtils. */
object DensityUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = DensityUtil.dpToPx(context, dp)

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, so call this
     * only while it is.
     */
    @JvmStatic
    fun dpToPx(fragment: Fragment, dp: Float): Int = dpToPx(fragment.requireContext(), dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun dp2px(fragment: Fragment, dp: Float): Int = dpToPx(fragment, dp)

    @JvmStatic
    fun dip(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    @JvmOverloads
    fun toast(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) =
        ToastUtils.show(context, text, duration)

    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) =
        toast(context, text, duration)

    /**
     * A detached fragment has a null context, so this toast is silently dropped rather than
     * throwing.
     */
    @JvmStatic
    @JvmOverloads
    fun showToast(fragment: Fragment, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) =
        toast(fragment.context, text, duration)

    @JvmStatic
    fun toastRes(context: Context?, resId: Int) = ToastUtils.show(context, resId)
}
