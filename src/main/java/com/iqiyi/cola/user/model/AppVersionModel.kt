/*
 * Epoxy model that writes the assigned version string into its holder's version view on bind.
 */
package com.iqiyi.cola.user.model

import com.airbnb.epoxy.EpoxyModelWithHolder

abstract class AppVersionModel : EpoxyModelWithHolder<VersionHolder>() {
    lateinit var version: String

    override fun bind(holder: VersionHolder) {
        super.bind(holder)
        holder.versionView.text = version
    }
}
