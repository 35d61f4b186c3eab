package com.iqiyi.cola.goldlottery

import com.airbnb.epoxy.EpoxyController

// The Kotlin builder Epoxy's processor writes for SignInCarouselModel (the processor does not run in this
// build).

inline fun EpoxyController.signInCarousel(modelInitializer: SignInCarouselModelBuilder.() -> Unit) {
    SignInCarouselModel().apply { modelInitializer() }.addTo(this)
}
