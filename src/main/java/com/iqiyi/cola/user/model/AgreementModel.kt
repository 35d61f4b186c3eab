/*
 * Epoxy model for the agreement row. On each bind it turns clicks on the holder's two buttons into
 * streams, and each stream calls its matching listener.
 */
package com.iqiyi.cola.user.model

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class AgreementModel : EpoxyModelWithHolder<AgreementHolder>() {

    /**
     * Must be set before the first click, since a click reads this lateinit and throws if it is
     * still unset.
     */
    lateinit var agreeListener: () -> Unit

    lateinit var disAgreeListener: () -> Unit


    override fun bind(holder: AgreementHolder) {
        super.bind(holder)
        // throttleFirst lets the first click through and drops any others within one second, so a
        // double tap calls agreeListener once.
        val agreeClicks = RxView.clicks(holder.agreeButton).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        agreeClicks.subscribeBy(onNext = {
            agreeListener()
        })
        val disAgreeClicks = RxView.clicks(holder.disAgreeButton).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        disAgreeClicks.subscribeBy(onNext = {
            disAgreeListener()
        })

    }

}
