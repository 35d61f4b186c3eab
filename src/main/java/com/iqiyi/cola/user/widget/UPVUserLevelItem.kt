/*
 * A custom ConstraintLayout that inflates its own level title layout when it is constructed. Once
 * setUpViews receives a UserLevel, it shows the level as text and the experience on a progress
 * bar.
 */
package com.iqiyi.cola.user.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.user.model.UserLevel
import com.iqiyi.view.LtRoundedProgressBar
import java.util.Locale

class UPVUserLevelItem : ConstraintLayout {
    /**
     * Passes defStyle 0, so XML inflation also reaches initView through the three-argument
     * constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_user_profile_user_level_title, this)
    }

    fun setUpViews(userLevel: UserLevel) {
        val levelView = findViewById<TextView>(R.id.userLevel)!!
        // Locale.CHINA fixes the number formatting, so level 5 renders as "Lv.5".
        levelView.text = String.format(Locale.CHINA, "Lv.%d", userLevel.level)
        // The bar's maximum is set from the level's experience span before the progress is set, so
        // userExp 30 with a span of 100 is shown as 30 of 100.
        findViewById<LtRoundedProgressBar>(R.id.progressUserLevel)!!.max = userLevel.userExpForUserLevel
        findViewById<LtRoundedProgressBar>(R.id.progressUserLevel)!!.progress = userLevel.userExp
    }

    companion object
}
