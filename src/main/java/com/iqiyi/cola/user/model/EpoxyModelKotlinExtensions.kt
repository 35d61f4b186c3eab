package com.iqiyi.cola.user.model

import com.airbnb.epoxy.EpoxyController

// What Epoxy's processor writes for the agreement models: one builder call per model, added to
// the controller that is building its models.

inline fun EpoxyController.agreementHeader(modelInitializer: AgreementHeaderModelBuilder.() -> Unit) {
    AgreementHeaderModel().apply { modelInitializer() }.addTo(this)
}

inline fun EpoxyController.agreementBody(modelInitializer: AgreementBodyModelBuilder.() -> Unit) {
    AgreementBodyModel().apply { modelInitializer() }.addTo(this)
}

inline fun EpoxyController.agreementBottom(modelInitializer: ClickableModelBuilder.() -> Unit) {
    AgreementBottomModel().apply { modelInitializer() }.addTo(this)
}
