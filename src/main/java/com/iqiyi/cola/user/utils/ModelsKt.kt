/*
 * Turns a builder lambda into an anonymous EpoxyController that runs it in buildModels, then
 * attaches it and builds models at once.
 */
package com.iqiyi.cola.user.utils

import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyRecyclerView

internal inline fun EpoxyRecyclerView.withModels(crossinline buildModelsCallback: EpoxyController.() -> Unit) {
    val epoxyController = object : EpoxyController() {
        override fun buildModels() = buildModelsCallback()
    }
    setControllerAndBuildModels(epoxyController)
}
