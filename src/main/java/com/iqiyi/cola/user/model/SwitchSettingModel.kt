/*
 * Binds a settings row with a title, an optional subtitle, a switch, an avatar, a cache size and a
 * red dot. Its side work runs through Rx subscriptions collected in one CompositeDisposable. bind
 * starts a click stream and may start an avatar user load and an I/O cache-size read. unbind
 * clears all of them, so late results are not delivered after unbind.
 */
package com.iqiyi.cola.user.model

import android.text.TextUtils
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.ViewIds
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class SwitchSettingModel : EpoxyModelWithHolder<SettingItemHolder>() {
    lateinit var title: String

    var subtitle: String? = null

    var avatarVisible = false

    var needsCacheSize = false

    val clickable = true

    val switchState = SwitchState.INVAILD.value

    lateinit var listener: () -> Unit

    /**
     * The row stores the int value of a state, not the enum, and bind compares against these
     * values.
     */
    enum class SwitchState(val value: Int) {
        OPEN(0), CLOSE(-1), INVAILD(1)
    }

    lateinit var checklistener: (Boolean) -> Unit

    /**
     * Cleared on unbind, not disposed, so the same container can take the subscriptions of the
     * next bind.
     */
    private val disposables = CompositeDisposable()


    override fun bind(holder: SettingItemHolder) {
        super.bind(holder)

        // Ignore repeated clicks within one second
        disposables.add(RxView.clicks(holder.itemView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            val reddot = holder.itemView.findViewById<View>(ViewIds.id.setting_reddot)
            reddot.visibility = View.GONE
            listener()
        }))
        // Setting a click listener makes a view clickable, so this comes after the click stream is
        // attached to apply the configured value.
        holder.itemView.isClickable = clickable
        holder.titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        holder.titleView.text = title
        holder.contentView.visibility = if (TextUtils.isEmpty(subtitle)) View.GONE else View.VISIBLE
        holder.contentView.text = subtitle
        // A value that matches none of the three cases leaves the switch as it was.
        when {
            switchState == SwitchState.INVAILD.value -> {
                holder.switchView.visibility = View.GONE
            }
            switchState == SwitchState.OPEN.value -> {
                holder.switchView.visibility = View.VISIBLE
                holder.switchView.isChecked = true
            }
            switchState == SwitchState.CLOSE.value -> {
                holder.switchView.visibility = View.VISIBLE
                holder.switchView.isChecked = false
            }
        }

        // This is attached after the checked state is applied, so the isChecked writes above do
        // not reach this callback.
        holder.switchView.setOnCheckedChangeListener { buttonView, isChecked -> checklistener(isChecked) }

        holder.avatarView.visibility = if (avatarVisible) View.VISIBLE else View.GONE
        if (avatarVisible) {
            // The user arrives through UserAvatarConsumer, which loads the icon and may show the
            // red dot. Errors only go to ErrorLogger.
            disposables.add(((holder.itemView.context.applicationContext) as QYGameApp).loginSource.getUser(null, true).subscribe(UserAvatarConsumer(holder), ErrorLogger))
        }
        if (needsCacheSize) {
            // The empty string only triggers the chain. The size is computed on the I/O scheduler
            // and then shown on the main thread.
            disposables.add(Single.just("").subscribeOn(Schedulers.io()).map(CacheSizeMapper(holder)).observeOn(AndroidSchedulers.mainThread()).subscribe(CacheSizeBinder(holder)))
        }
        holder.enterView.visibility = if (clickable) View.VISIBLE else View.GONE
    }

    override fun unbind(holder: SettingItemHolder) {
        disposables.clear()
        super.unbind(holder)
    }

}
