package com.iqiyi.cola.user.model

import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R
import com.iqiyi.cola.user.utils.HtmlUrlTextView

/**
 * bodyTextView must sit in a FrameLayout, because HtmlBodyModel casts its layout params.
 */
class BodyHolder : a_2() {

    val bodyTextView: HtmlUrlTextView by a(R.id.tv_body)

}
