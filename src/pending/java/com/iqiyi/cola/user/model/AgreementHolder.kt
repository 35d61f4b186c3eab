package com.iqiyi.cola.user.model

import android.widget.Button
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * Click throttling for these buttons is done in AgreementModel.
 */
class AgreementHolder : a_2() {

    val agreeButton: Button by a(R.id.agree)
    val disAgreeButton: Button by a(R.id.disagree)

}
