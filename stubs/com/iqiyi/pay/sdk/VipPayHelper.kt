// Stand-in for the in-house pay SDK's com.iqiyi.pay.sdk.VipPayHelper (served by no registry): keeps the
// merchant credentials MainActivity.initSdks hands it; a payment stand-in, so nothing is ever paid.
package com.iqiyi.pay.sdk

import android.content.Context

class VipPayHelper private constructor(val context: Context) {

    var userId: String? = null
        private set
    var payKey: String? = null
        private set
    var paySecret: String? = null
        private set
    var payExtra: String? = null
        private set

    fun init(userId: String, payKey: String, paySecret: String, payExtra: String?) {
        this.userId = userId
        this.payKey = payKey
        this.paySecret = paySecret
        this.payExtra = payExtra
    }

    /** The stand-in answers unpaid. */
    fun isPaid(): Boolean = false

    companion object {
        @Volatile
        private var instance: VipPayHelper? = null

        @JvmStatic
        fun getInstance(context: Context): VipPayHelper =
            instance ?: synchronized(this) {
                instance ?: VipPayHelper(context.applicationContext ?: context).also { instance = it }
            }
    }
}
