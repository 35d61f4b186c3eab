/*
 * Subclasses AppCompatTextView with an empty companion, adding no behaviour beyond the base text
 * view.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class WordsRestrictionTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?): AppCompatTextView(context, attrs) {

    companion object WordsRestrictionCompanion {
    }
}
