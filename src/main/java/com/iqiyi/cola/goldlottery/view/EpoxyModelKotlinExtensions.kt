package com.iqiyi.cola.goldlottery.view

import com.airbnb.epoxy.EpoxyController

// The Kotlin builders Epoxy's processor writes for the sign-in models (the processor does not run in this
// build): each makes a model, lets the block set it up and adds it to the controller.

inline fun EpoxyController.signInTopView(modelInitializer: SignInTopViewModelBuilder.() -> Unit) {
    SignInTopViewModel().apply { modelInitializer() }.addTo(this)
}

inline fun EpoxyController.signInLoadingView(modelInitializer: SignInItemViewModelBuilder.() -> Unit) {
    SignInLoadingViewModel().apply { modelInitializer() }.addTo(this)
}

inline fun EpoxyController.signInErrorView(modelInitializer: SignInErrorViewModelBuilder.() -> Unit) {
    SignInErrorViewModel().apply { modelInitializer() }.addTo(this)
}

inline fun EpoxyController.signInBottomView(modelInitializer: SignInBottomViewModelBuilder.() -> Unit) {
    SignInBottomViewModel().apply { modelInitializer() }.addTo(this)
}
