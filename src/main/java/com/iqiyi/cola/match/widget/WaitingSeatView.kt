/*
 * Seat tile for the waiting screen, inflated into itself. bindSeat switches between two states,
 * both loaded with Glide. An empty seat shows the loading image and the skin's portrait
 * background. An occupied seat shows the rounded avatar and the gender icon. Both states then
 * apply the skin's outer portrait background.
 */
package com.iqiyi.cola.match.widget

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class WaitingSeatView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_vertial_waiting_seat, this)
    }

    fun bindSeat(user: DockView.DockUser?, res: DockView.Skin) {
        // A null user means the seat is still empty.
        if (user == null) {
            findViewById<ImageView>(R.id.genderIv).setImageDrawable(null)
            findViewById<ImageView>(R.id.waitIv).apply {
                visibility = View.VISIBLE
                // A loadingRes of 0 counts as no animation, so the image is cleared instead of
                // loaded.
                if (res.loadingRes == 0) setImageDrawable(null)
                else GlideApp.with(this@WaitingSeatView).load(res.loadingRes).into(findViewById<ImageView>(R.id.waitIv))

            }

            GlideApp.with(this@WaitingSeatView).load(res.portraitBg).into(findViewById<ImageView>(R.id.portraitIv))
        } else {

            findViewById<ImageView>(R.id.genderIv).apply {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.waitIv).apply {
                // INVISIBLE rather than GONE keeps the wait image's space in the ConstraintLayout.
                visibility = View.INVISIBLE
            }

            // portraitBg shows until the avatar loads. The transform rounds the corners by 25dp
            // converted to pixels, with a margin of Color.TRANSPARENT (0).
            GlideApp.with(this)
                    .load(user.userIcon)
                    .placeholder(res.portraitBg)
                    .transform(RoundedCornersTransformation(DensityUtil.dimenToPx(context, R.dimen.dp_25), Color.TRANSPARENT))
                    .into(findViewById<ImageView>(R.id.portraitIv))


            GlideApp.with(this@WaitingSeatView)
                    .load(getGenderIcon(user.gender))
                    .into(findViewById<ImageView>(R.id.genderIv))
        }

        // This runs in both branches, so the outer background always follows the current skin.
        findViewById<View>(R.id.portraitOutV).setBackgroundResource(res.portraitOuterBg)
    }

    /**
     * Gender 1 maps to pipei_icon_nan. Every other value, including 0, maps to pipei_icon_nv.
     */
    private fun getGenderIcon(gender: Int) = when (gender) {
        1 -> R.drawable.pipei_icon_nan
        else -> R.drawable.pipei_icon_nv
    }
}
