/*
 * Constraint layout that inflates layout_love_pet_progress_item into itself when created and adds
 * no behavior of its own; both shorter constructors chain to the three-argument one.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import com.iqiyi.cola.R

class LovePetProgressView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_love_pet_progress_item, this)
    }
}
