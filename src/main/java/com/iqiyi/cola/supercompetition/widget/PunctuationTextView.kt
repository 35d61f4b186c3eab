package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Rules text view of the weekly rules dialog. With punctuation conversion on, half-width
 * punctuation in the text is shown as its full-width form, so Chinese rules wrap evenly.
 */
class PunctuationTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var punctuationConvert = false

    fun setPunctuationConvert(convert: Boolean) {
        punctuationConvert = convert
        text = text
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The super constructor calls this before the field is set; the flag then reads false.
        val shown = if (punctuationConvert && text is String) toFullWidth(text) else text
        super.setText(shown, type)
    }

    private fun toFullWidth(text: String): String {
        val chars = text.toCharArray()
        for (i in chars.indices) {
            val c = chars[i]
            if (c in HALF_WIDTH) {
                chars[i] = (c.code + 0xFEE0).toChar()
            }
        }
        return String(chars)
    }

    private companion object {
        const val HALF_WIDTH = ",.:;!?()"
    }
}
