/*
 * Epoxy model for a settings exit row that shows the title, collapses it when visible is false,
 * and calls logoutListener when tapped. Both title and logoutListener must be assigned before
 * bind. A click subscription is opened in bind and disposed in unbind.
 */
package com.iqiyi.cola.user.model

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class LogoutModel : EpoxyModelWithHolder<SettingExitHolder>() {
    lateinit var title: String
    var visible: Boolean = true
    lateinit var logoutListener: () -> Unit

    private var clicks: Disposable? = null

    override fun bind(holder: SettingExitHolder) {
        super.bind(holder)
        holder.titleView.visibility = if (visible) View.VISIBLE else View.GONE
        holder.titleView.text = title
        // throttleFirst on the main thread lets only the first tap in each one-second window
        // through, so two taps 300 ms apart trigger logoutListener once.
        clicks = RxView.clicks(holder.titleView)
                .throttleFirst(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { logoutListener() })
    }

    override fun unbind(holder: SettingExitHolder) {
        // Disposing here stops a recycled holder's subscription from firing the old listener,
        // because clicks is replaced on every bind.
        clicks?.dispose()
        super.unbind(holder)
    }
}
