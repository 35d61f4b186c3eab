/*
 * Binds a settings row with a title, a subtitle, an about text and an optional switch. Views with
 * empty text are hidden. Switch changes go to checklistener, and taps on the about text go to
 * actionlistener. title, subTitle, settingAbout and both listeners are lateinit, so bind fails if
 * any is unset.
 */
package com.iqiyi.cola.user.model

import android.text.TextUtils
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder

abstract class SwitchWithAboutModel : EpoxyModelWithHolder<SettingItemHolder2>() {
    val label: String? = null

    lateinit var title: String

    lateinit var subTitle: String

    lateinit var settingAbout: String

    /**
     * Holds an int from ToggleState, and defaults to INVAILD, which hides the switch.
     */
    var switchState = ToggleState.INVAILD.value

    lateinit var listener: () -> Unit

    enum class ToggleState(val value: Int) {
        OPEN(0), CLOSE(-1), INVAILD(1)
    }

    lateinit var checklistener: (Boolean) -> Unit

    lateinit var actionlistener: () -> Unit

    override fun bind(holder: SettingItemHolder2) {
        super.bind(holder)
        holder.titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        holder.titleView.text = title
        holder.subtitleView.visibility = if (TextUtils.isEmpty(subTitle)) View.GONE else View.VISIBLE
        holder.subtitleView.text = subTitle
        holder.settingAbout.visibility = if (TextUtils.isEmpty(settingAbout)) View.GONE else View.VISIBLE
        holder.settingAbout.text = settingAbout

        if (switchState == ToggleState.INVAILD.value) {
            holder.switchView.visibility = View.GONE
        } else if (switchState == ToggleState.OPEN.value) {
            holder.switchView.visibility = View.VISIBLE
            holder.switchView.isChecked = true
        } else if (switchState == ToggleState.CLOSE.value) {
            holder.switchView.visibility = View.VISIBLE
            holder.switchView.isChecked = false
        }

        // The listener is set after isChecked, so the state written during this bind does not call
        // checklistener.
        holder.switchView.setOnCheckedChangeListener { _, isChecked -> checklistener(isChecked) }

        holder.settingAbout.setOnClickListener { actionlistener() }

    }
}
