/*
 * Holds the HtmlUrlTextView that shows an HTML body, found by its view id on first access.
 */
package com.iqiyi.cola.user.model

import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R
import com.iqiyi.cola.user.utils.HtmlUrlTextView

class BodyHolder : KotlinEpoxyHolder() {

    val bodyTextView: HtmlUrlTextView by bind(R.id.tv_body)

}
