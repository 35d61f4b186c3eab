/*
 * Holds the agree and disagree buttons of an Epoxy row, each found by view id on first access.
 */
package com.iqiyi.cola.user.model

import android.widget.Button
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class AgreementHolder : KotlinEpoxyHolder() {

    val agreeButton: Button by bind(R.id.agree)
    val disAgreeButton: Button by bind(R.id.disagree)

}
