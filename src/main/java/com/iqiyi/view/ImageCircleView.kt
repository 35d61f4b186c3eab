package com.iqiyi.view

import android.content.Context
import android.util.AttributeSet
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Avatar view: draws its image cropped to a circle, with an optional border
 * (setBorderColor / setBorderWidth).
 */
open class ImageCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CircleImageView(context, attrs, defStyle)
