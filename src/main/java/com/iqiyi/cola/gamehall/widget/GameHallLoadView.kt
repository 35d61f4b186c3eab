/*
 * Shows a loading screen that begins with a spinner and switches to an image and a gradient
 * progress bar once progress arrives. It is a KProgressHUD Determinate driven by setProgress: the
 * first call reveals the image and bar and hides the spinner, and every call writes the new
 * percent. Child views are fetched through findCachedView.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.view.GradientProgressBar
import com.kaopiz.kprogresshud.Determinate

class GameHallLoadView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Determinate {

    /**
     * Runs before viewCache below is initialised; init only inflates the layout, so it does not
     * touch the cache.
     */
    init {
        init(context, attrs, defStyleAttr)
    }

    private var viewCache: HashMap<Int, View>? = null

    fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_game_hall_load_view, this)
    }

    /**
     * The max is not kept, so setProgress hands its value to the bar as a percent without scaling.
     */
    override fun setMax(max: Int) {
    }

    override fun setProgress(progress: Int) {
        // The visibility check limits the Glide load to a call that finds the image hidden, so
        // repeated progress ticks do not reload it.
        if ((findCachedView(ViewIds.Id.gameUpgradingIv) as ImageView).visibility != View.VISIBLE) {
            (findCachedView(ViewIds.Id.gameUpgradingIv) as ImageView).run {
                visibility = View.VISIBLE
            }
            GlideApp.with(findCachedView(ViewIds.Id.gameUpgradingIv) as ImageView)
                    .loadResourceId(R.drawable.game_preparing_white)
                    .into(findCachedView(ViewIds.Id.gameUpgradingIv) as ImageView)
        }
        if ((findCachedView(ViewIds.Id.gameUpgradingPB) as GradientProgressBar).visibility != View.VISIBLE) {
            (findCachedView(ViewIds.Id.gameUpgradingPB) as GradientProgressBar).run {
                visibility = View.VISIBLE
            }
        }
        if ((findCachedView(ViewIds.Id.contentLoadingView) as SpinLoadingView).visibility != View.GONE) {
            (findCachedView(ViewIds.Id.contentLoadingView) as SpinLoadingView).run {
                visibility = View.GONE
            }
        }

        (findCachedView(ViewIds.Id.gameUpgradingPB) as GradientProgressBar).percent = progress.toFloat()
    }

    fun setBackPressed(onBackPress: () -> Unit) {
        (findCachedView(ViewIds.Id.virtualBackBtn) as ImageView).setOnClickListener { onBackPress() }
    }

    // Looks up a child view by id, caching the result.
    fun findCachedView(id: Int): View {
        if (null == viewCache) {
            viewCache = hashMapOf()
        }

        // An id missing from the layout stores null and fails the !! below; entries are never
        // removed.
        if (null == viewCache?.get(id)) {
            viewCache?.set(id, findViewById(id))
        }
        return viewCache?.get(id)!!
    }
}
