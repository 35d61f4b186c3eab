/*
 * Subclasses the simple marquee and, once the parent has refreshed its child views, applies the
 * same text shadow to every view the factory returns.
 */
package com.gongwen.marqueen

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

class ShadowedSimpleMarqueeView<E : Any> @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : SimpleMarqueeView<E>(context, attributeSet) {
    // Gives the text of every page an orange drop shadow.
    override fun refreshChildViews() {
        // The parent runs first, so the shadow is applied to the views as they stand after its
        // refresh.
        super.refreshChildViews()
        factory.getMarqueeViews().let {
            for(textView in it) {
                with(textView) {
                    // Radius 6, offset 2 right and 2 down.
                    setShadowLayer(6f, 2f, 2f, Color.rgb(255, 142, 20))
                }
            }
        }
    }
}
